/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents.contents.fonts;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.pdfclown.documents.Document;

public class Font {
    public final PDFont pdfbox;

    public Font(PDFont pdfbox) {
        this.pdfbox = pdfbox;
    }

    /** A TrueType font file, embedded as a subset when the document is saved. */
    public static Font get(Document doc, java.io.File file) {
        try {
            return new Font(PDType0Font.load(doc.pdfbox, file));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public String getName() {
        return pdfbox.getName();
    }

    /** Ascent less descent. */
    public double getLineHeight(double size) {
        PDFontDescriptor d = pdfbox.getFontDescriptor();
        return (d.getAscent() - d.getDescent()) * size / 1000;
    }

    /** Below the baseline, so negative. */
    public double getDescent(double size) {
        return pdfbox.getFontDescriptor().getDescent() * size / 1000;
    }

    /** Throws NullPointerException when the font cannot encode the text. */
    public double getKernedWidth(String text, double size) {
        try {
            return pdfbox.getStringWidth(text) * size / 1000;
        } catch (IllegalArgumentException ex) {
            throw new NullPointerException(ex.getMessage());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
