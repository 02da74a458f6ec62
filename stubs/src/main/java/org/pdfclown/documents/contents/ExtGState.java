/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents.contents;

import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.pdfclown.documents.Document;

public class ExtGState {
    public final PDExtendedGraphicsState pdfbox = new PDExtendedGraphicsState();

    public ExtGState(Document doc) {
    }

    public void setFillAlpha(double alpha) {
        pdfbox.setNonStrokingAlphaConstant((float) alpha);
    }

    public void setStrokeAlpha(double alpha) {
        pdfbox.setStrokingAlphaConstant((float) alpha);
    }
}
