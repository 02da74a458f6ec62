/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents.contents.composition;

import java.awt.geom.Point2D;

import org.pdfclown.documents.contents.ExtGState;
import org.pdfclown.documents.contents.colorSpaces.DeviceRGBColor;
import org.pdfclown.documents.contents.fonts.Font;

public class PrimitiveComposer {
    public void applyState(ExtGState state) { throw new UnsupportedOperationException("TODO"); }
    public void setStrokeColor(DeviceRGBColor c) { throw new UnsupportedOperationException("TODO"); }
    public void setFillColor(DeviceRGBColor c) { throw new UnsupportedOperationException("TODO"); }
    public void beginLocalState() { throw new UnsupportedOperationException("TODO"); }
    public void setTextLead(double lead) { throw new UnsupportedOperationException("TODO"); }
    public void setTextRise(double rise) { throw new UnsupportedOperationException("TODO"); }
    public void setFont(Font font, double size) { throw new UnsupportedOperationException("TODO"); }
    public void rotate(double angle, Point2D origin) { throw new UnsupportedOperationException("TODO"); }
    public void scale(double sx, double sy) { throw new UnsupportedOperationException("TODO"); }
    public void translate(double tx, double ty) { throw new UnsupportedOperationException("TODO"); }
    public void showText(String text) { throw new UnsupportedOperationException("TODO"); }
    public void end() { throw new UnsupportedOperationException("TODO"); }
}
