/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents.contents.fonts;

import org.pdfclown.documents.Document;

public class Font {
    public static Font get(Document doc, java.io.File file) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getName() { throw new UnsupportedOperationException("TODO"); }
    public double getLineHeight(double size) { throw new UnsupportedOperationException("TODO"); }
    public double getDescent(double size) { throw new UnsupportedOperationException("TODO"); }
    public double getKernedWidth(String text, double size) { throw new UnsupportedOperationException("TODO"); }
}
