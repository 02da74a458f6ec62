package ca.weblite.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

public class PDFUtil {
    /**
     * Writes a one-page PDF showing the image, one point a pixel.
     */
    public static void createPDFFromImage(String pdfPath, String imagePath) throws IOException {
        BufferedImage img = ImageIO.read(new File(imagePath));
        if (img == null) {
            throw new IOException("Not a readable image: " + imagePath);
        }
        PDDocument doc = new PDDocument();
        try {
            PDPage page = new PDPage(new PDRectangle(img.getWidth(), img.getHeight()));
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            cs.drawImage(LosslessFactory.createFromImage(doc, img), 0, 0);
            cs.close();
            doc.save(pdfPath);
        } finally {
            doc.close();
        }
    }
}
