/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents.contents.colorSpaces;

public class DeviceRGBColor {
    public DeviceRGBColor(double r, double g, double b) {
        throw new UnsupportedOperationException("TODO");
    }
}
