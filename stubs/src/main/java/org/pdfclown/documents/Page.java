/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents;

import java.awt.geom.Rectangle2D;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class Page {
    /** The page's clockwise turn when shown: 0, 90, 180 and 270 degrees. */
    public enum RotationEnum {
        Downward, Leftward, Upward, Rightward
    }

    public final PDDocument document;
    public final PDPage pdfbox;

    Page(PDDocument document, PDPage pdfbox) {
        this.document = document;
        this.pdfbox = pdfbox;
    }

    public Rectangle2D getCropBox() {
        return box(pdfbox.getCropBox());
    }

    public Rectangle2D getArtBox() {
        return box(pdfbox.getArtBox());
    }

    private static Rectangle2D box(PDRectangle r) {
        return new Rectangle2D.Double(r.getLowerLeftX(), r.getLowerLeftY(), r.getWidth(), r.getHeight());
    }

    public RotationEnum getRotation() {
        return RotationEnum.values()[(pdfbox.getRotation() % 360 + 360) % 360 / 90];
    }
}
