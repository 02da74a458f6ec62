/*
 * Checks how ScoobyView exports one PDF page to a TIFF: through the helper program named by
 * setPath, with a helper that fails, and through a delegate that takes the helper's place. The
 * path and the delegate are static, so each test sets the path it needs and reset clears the
 * delegate after it.
 */
package ca.weblite.util;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Test;

public class ScoobyViewTest {
    /**
     * A fixed name in the temp folder; the delegate test checks this name, and reset deletes the
     * file after each test.
     */
    final File tiff = new File(System.getProperty("java.io.tmpdir"), "scoobyview-test.tif");

    /** Two pages: 144x72 and 72x144 points. */
    static File pdf() throws IOException {
        File f = File.createTempFile("scooby", ".pdf");
        f.deleteOnExit();
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage(new PDRectangle(144, 72)));
        doc.addPage(new PDPage(new PDRectangle(72, 144)));
        doc.save(f);
        doc.close();
        return f;
    }

    @After
    public void reset() {
        ScoobyView.setDelegate(null);
        tiff.delete();
    }

    @Test
    public void helperRendersPageAtDpi() throws IOException {
        ScoobyView.setPath(new File(System.getProperty("user.dir"), "../stubs/ScoobyView").getPath());
        // Page 1 is the second page, 72x144 points: at 100 dpi, 72 points (one inch) gives 100
        // pixels wide and 144 points gives 200 pixels high.
        new ScoobyView().exportPageToTiff(pdf(), tiff, 1, 100);
        BufferedImage im = ImageIO.read(tiff);
        assertEquals(100, im.getWidth());
        assertEquals(200, im.getHeight());
    }

    @Test(expected = IOException.class)
    public void failingHelperThrows() throws IOException {
        ScoobyView.setPath("/bin/false");
        new ScoobyView().exportPageToTiff(pdf(), tiff, 0, 100);
    }

    @Test
    public void delegateIsUsedWhenSet() throws IOException {
        // With /bin/false as the helper, any run of it would throw, so the test passing shows the
        // delegate alone did the work.
        ScoobyView.setPath("/bin/false");
        final StringBuilder called = new StringBuilder();
        ScoobyView.setDelegate(new ScoobyView.Delegate() {
            @Override
            public void exportPageToTiff(File pdf, File out, int page, int dpi) {
                called.append(out.getName() + " " + page + " " + dpi);
            }
        });
        new ScoobyView().exportPageToTiff(pdf(), tiff, 1, 150);
        assertEquals("scoobyview-test.tif 1 150", called.toString());
    }
}
