/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.files;

public enum SerializationModeEnum {
    Standard
}
