/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents.contents.colorSpaces;

public class DeviceRGBColor {
    public final float r, g, b;

    public DeviceRGBColor(double r, double g, double b) {
        this.r = (float) r;
        this.g = (float) g;
        this.b = (float) b;
    }
}
