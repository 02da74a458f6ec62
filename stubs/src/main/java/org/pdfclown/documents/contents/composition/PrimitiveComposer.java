/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents.contents.composition;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.util.Matrix;
import org.pdfclown.documents.contents.ExtGState;
import org.pdfclown.documents.contents.colorSpaces.DeviceRGBColor;
import org.pdfclown.documents.contents.fonts.Font;

/**
 * Draws on a page. Its origin is the top-left corner of the page box it is given, with y up,
 * so points below that corner have negative y. rotate takes its origin as (x, y down) from that
 * corner. showText puts the top (ascent) of the text at the origin.
 */
public class PrimitiveComposer {
    private interface Op {
        void run() throws IOException;
    }

    private final PDPageContentStream cs;
    private Font font;
    private double size;

    public PrimitiveComposer(PDPageContentStream cs, Rectangle2D box) {
        this.cs = cs;
        translate(box.getMinX(), box.getMaxY());
    }

    private void op(Op op) {
        try {
            op.run();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public void applyState(ExtGState state) { op(() -> cs.setGraphicsStateParameters(state.pdfbox)); }
    public void setStrokeColor(DeviceRGBColor c) { op(() -> cs.setStrokingColor(c.r, c.g, c.b)); }
    public void setFillColor(DeviceRGBColor c) { op(() -> cs.setNonStrokingColor(c.r, c.g, c.b)); }
    public void beginLocalState() { op(cs::saveGraphicsState); }
    public void setTextLead(double lead) { op(() -> cs.setLeading((float) lead)); }
    public void setTextRise(double rise) { op(() -> cs.setTextRise((float) rise)); }

    public void setFont(Font font, double size) {
        this.font = font;
        this.size = size;
        op(() -> cs.setFont(font.pdfbox, (float) size));
    }

    public void rotate(double angle, Point2D origin) {
        op(() -> cs.transform(Matrix.getRotateInstance(Math.toRadians(angle), (float) origin.getX(), (float) -origin.getY())));
    }

    public void scale(double sx, double sy) { op(() -> cs.transform(Matrix.getScaleInstance((float) sx, (float) sy))); }
    public void translate(double tx, double ty) { op(() -> cs.transform(Matrix.getTranslateInstance((float) tx, (float) ty))); }

    /** Throws NullPointerException, drawing nothing, when the font cannot encode the text. */
    public void showText(String text) {
        font.getKernedWidth(text, size);
        op(() -> {
            cs.beginText();
            cs.newLineAtOffset(0, (float) -(font.getLineHeight(size) + font.getDescent(size)));
            cs.showText(text);
            cs.endText();
        });
    }

    public void end() { op(cs::restoreGraphicsState); }

    /** Ends the drawing; PageStamper.flush calls it. */
    public void close() { op(cs::close); }
}
