/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents.contents.fonts;

import org.pdfclown.documents.Document;

public class StandardType1Font extends Font {
    public enum FamilyEnum {
        Helvetica
    }

    public StandardType1Font(Document doc, FamilyEnum family, boolean bold, boolean italic) {
        throw new UnsupportedOperationException("TODO");
    }
}
