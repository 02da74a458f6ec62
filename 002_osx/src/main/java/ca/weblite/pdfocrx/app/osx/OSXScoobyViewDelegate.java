/*
 * Renders one PDF page, counted from zero, to an RGB image at the given DPI with PDFBox and writes
 * that image as a TIFF.
 */
package ca.weblite.pdfocrx.app.osx;

import ca.weblite.util.ScoobyView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Renders PDF pages in this process, with PDFBox, instead of through the page helper program.
 */
public class OSXScoobyViewDelegate implements ScoobyView.Delegate {
    @Override
    public void exportPageToTiff(File pdf, File tiff, int page, int dpi) throws IOException {
        PDDocument doc = PDDocument.load(pdf);
        try {
            BufferedImage img = new PDFRenderer(doc).renderImageWithDPI(page, dpi, ImageType.RGB);
            // ImageIO.write returns false when no writer handles TIFF; throwing keeps callers from
            // going on without the file.
            if (!ImageIO.write(img, "tiff", tiff)) {
                throw new IOException("No TIFF writer to write " + tiff);
            }
        } finally {
            // Closing in finally releases the document even when rendering or writing fails.
            doc.close();
        }
    }
}
