/*
 * Reads image files frame by frame with the first ImageIO reader that accepts them, and can turn
 * such a file into a PDF. Each public method opens its own reader through reader() and closes both
 * stream and reader through close() in a finally block, so nothing stays open between calls.
 * createPDFFromImage sizes each page to its frame, one pixel to one point, and embeds the frame
 * losslessly.
 */
package ca.weblite.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

public class PDFUtil {
    /**
     * Writes a PDF showing the image, a page for each of its frames, one point a pixel.
     */
    public static void createPDFFromImage(String pdfPath, String imagePath) throws IOException {
        ImageReader reader = reader(new File(imagePath));
        PDDocument doc = new PDDocument();
        try {
            // getNumImages(true) lets the reader scan the whole file to count frames, e.g. a
            // three-page TIFF gives frames 0, 1 and 2, one page each.
            for (int i = 0, n = reader.getNumImages(true); i < n; i++) {
                BufferedImage img = reader.read(i);
                PDPage page = new PDPage(new PDRectangle(img.getWidth(), img.getHeight()));
                doc.addPage(page);
                PDPageContentStream cs = new PDPageContentStream(doc, page);
                cs.drawImage(LosslessFactory.createFromImage(doc, img), 0, 0);
                cs.close();
            }
            // Saving happens after every page is added; on any failure the finally block still
            // closes the document and the reader.
            doc.save(pdfPath);
        } finally {
            doc.close();
            close(reader);
        }
    }

    /**
     * The number of frames (pages) in an image file; a multi-page TIFF has several.
     */
    public static int numFrames(File image) throws IOException {
        ImageReader reader = reader(image);
        try {
            return reader.getNumImages(true);
        } finally {
            close(reader);
        }
    }

    /**
     * The frame at index (from 0) of an image file.
     */
    public static BufferedImage readFrame(File image, int index) throws IOException {
        ImageReader reader = reader(image);
        try {
            return reader.read(index);
        } finally {
            close(reader);
        }
    }

    private static ImageReader reader(File image) throws IOException {
        ImageInputStream in = ImageIO.createImageInputStream(image);
        // createImageInputStream gives null when it cannot make a stream for the file; that case
        // and a file no reader accepts both end in the same IOException, closing the stream first
        // if there is one.
        Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
        if (readers == null || !readers.hasNext()) {
            if (in != null) {
                in.close();
            }
            throw new IOException("Not a readable image: " + image);
        }
        // Only the first matching reader is used.
        ImageReader reader = readers.next();
        reader.setInput(in);
        return reader;
    }

    private static void close(ImageReader reader) throws IOException {
        ((ImageInputStream) reader.getInput()).close();
        reader.dispose();
    }
}
