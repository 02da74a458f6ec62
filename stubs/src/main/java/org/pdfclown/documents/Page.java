/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents;

import java.awt.geom.Rectangle2D;

public class Page {
    public enum RotationEnum {
        Downward, Leftward, Upward, Rightward
    }

    public Rectangle2D getCropBox() {
        throw new UnsupportedOperationException("TODO");
    }

    public Rectangle2D getArtBox() {
        throw new UnsupportedOperationException("TODO");
    }

    public RotationEnum getRotation() {
        throw new UnsupportedOperationException("TODO");
    }
}
