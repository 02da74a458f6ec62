/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents.contents.fonts;

import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.pdfclown.documents.Document;

public class StandardType1Font extends Font {
    public enum FamilyEnum {
        Helvetica
    }

    public StandardType1Font(Document doc, FamilyEnum family, boolean bold, boolean italic) {
        super(bold ? (italic ? PDType1Font.HELVETICA_BOLD_OBLIQUE : PDType1Font.HELVETICA_BOLD)
                : (italic ? PDType1Font.HELVETICA_OBLIQUE : PDType1Font.HELVETICA));
    }
}
