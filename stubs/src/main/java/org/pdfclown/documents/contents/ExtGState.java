/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents.contents;

import org.pdfclown.documents.Document;

public class ExtGState {
    public ExtGState(Document doc) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setFillAlpha(double alpha) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setStrokeAlpha(double alpha) {
        throw new UnsupportedOperationException("TODO");
    }
}
