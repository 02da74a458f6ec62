/*
 * Checks OCR through each of three wrapper factories and two directly built wrappers, on images
 * drawn in code. draw lays out the text, png writes it to a temp file, and each factory reads it
 * back as plain text, soft-wrapped text or an hOCR tree of pages, lines and words. The factory set
 * through setFactory is static shared state, so textFromImage resets it to null when done.
 */
package ca.weblite.ocr;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;

public class TesseractWrapperTest {
    /**
     * The parent of the working directory, under which the stubs folder with the binary and its
     * data is found.
     */
    static final File ROOT = new File(System.getProperty("user.dir")).getParentFile();
    /**
     * Two paragraphs of two lines with an empty line between them; ">" makes each paragraph's
     * first line indented.
     */
    static final String[] TEXT = {">The quick brown fox", "jumps over the lazy dog.", "", ">A second paragraph", "starts here."};

    /** Lines of 40px serif text from y=100, 55px apart; ">" indents by 80px, "" leaves a gap. */
    static BufferedImage draw(String... lines) {
        BufferedImage im = new BufferedImage(1000, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        // Fills the whole image with the graphics' starting color before switching to black for
        // the text.
        g.fillRect(0, 0, 1000, 600);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SERIF, Font.PLAIN, 40));
        int y = 100;
        for (String l : lines) {
            g.drawString(l.replace(">", ""), l.startsWith(">") ? 140 : 60, y);
            // Traced for TEXT: baselines fall at 100, 155, 210 (empty, nothing drawn), 250 and
            // 305, which is where the last line's check expects "starts".
            y += l.isEmpty() ? 40 : 55;
        }
        return im;
    }

    static String png(BufferedImage im) throws IOException {
        File f = File.createTempFile("tess", ".png");
        // Each image lives only for the test run.
        f.deleteOnExit();
        ImageIO.write(im, "png", f);
        return f.getPath();
    }

    /** The bundled Tesseract 3 binary's stand-in, set up as OSXMain's factory does. */
    static final TesseractWrapper.Factory BUNDLED = new TesseractWrapperCLI.Factory() {
        @Override
        public TesseractWrapper newTesseractWrapper(String path, String lang) {
            // Builds the wrapper as the plain CLI factory does, then swaps its command and
            // environment so Tesseract runs from ROOT/stubs with TESSDATA_PREFIX pointing there.
            TesseractWrapperCLI t = (TesseractWrapperCLI) super.newTesseractWrapper(path, lang);
            t.setTesseractCMD(new File(ROOT, "stubs/tessbinlibs-snowleopard/tesseract").getPath());
            t.setTesseractENV(new String[]{"TESSDATA_PREFIX=" + new File(ROOT, "stubs")});
            return t;
        }
    };

    static final TesseractWrapper.Factory[] FACTORIES = {
        new TesseractWrapperJNI.Factory(), new TesseractWrapperCLI.Factory(), BUNDLED};

    @Test
    public void textFromImage() throws IOException {
        String path = png(draw(">Hello world,", "good morning."));
        try {
            for (TesseractWrapper.Factory f : FACTORIES) {
                TesseractWrapper.setFactory(f);
                // The first line is drawn indented, yet the result must begin with "Hello" and
                // keep the line break; trim removes any surrounding whitespace the engines add.
                assertEquals("Hello world,\ngood morning.",
                        TesseractWrapper.getFactory().newTesseractWrapper(path, "eng").getText().trim());
            }
        } finally {
            // Restores the default factory even when an assertion fails, so later tests don't
            // inherit the last one.
            TesseractWrapper.setFactory(null);
        }
    }

    @Test
    public void softWrapJoinsLinesAndKeepsParagraphs() throws IOException {
        BufferedImage im = draw(TEXT);
        for (TesseractWrapper t : new TesseractWrapper[]{
                new TesseractWrapperJNI(im, "eng"), new TesseractWrapperCLI(im, "eng")}) {
            // With the default hard wrap each drawn line stays a line and the empty line becomes a
            // blank line between paragraphs.
            assertEquals("The quick brown fox\njumps over the lazy dog.\n\nA second paragraph\nstarts here.", t.getText());
            t.setHardWrap(false);
            t.setLineSeparator("\r\n");
            String nl = System.setProperty("line.separator", "\r\n");
            // Soft wrap joins a paragraph's lines with a space and separates paragraphs with two
            // of the chosen separators.
            assertEquals("The quick brown fox jumps over the lazy dog.\r\n\r\nA second paragraph starts here.", t.getText());
            System.setProperty("line.separator", nl);
        }
    }

    @Test
    public void hocrPagesLinesAndWords() throws Exception {
        String path = png(draw(TEXT));
        for (TesseractWrapper.Factory f : FACTORIES) {
            HOCRDocument doc = f.newTesseractWrapper(path, "eng").getHOCRDocument();
            // An object whose equals accepts any OCRPage serves as the match passed to
            // findElements.
            List<HOCRDocument.OCRElement> pages = doc.findElements(new Object() {
                @Override
                public boolean equals(Object o) {
                    return o instanceof HOCRDocument.OCRPage;
                }
            });
            assertEquals(1, pages.size());
            assertEquals(new Rectangle(0, 0, 1000, 600), pages.get(0).getBBox());
            List<HOCRDocument.OCRLine> lines = doc.findLinesInShape(pages.get(0).getBBox());
            // Four lines, because the empty string draws nothing.
            assertEquals(4, lines.size());
            List<HOCRDocument.OCRWord> words = lines.get(3).getWords();
            assertEquals("starts", words.get(0).getText());
            assertEquals("here.", words.get(1).getText());
            Rectangle r = words.get(0).getBBox();
            // "starts" drawn at x=60 on the baseline y=305, 40px tall type
            assertTrue(r.toString(), Math.abs(r.x - 60) < 6 && Math.abs(r.y + r.height - 305) < 4 && r.height > 20 && r.width > 90);
            // A shape down to y=110 takes in only the first line, whose baseline is at 100.
            assertEquals(1, doc.findLinesInShape(new Rectangle(0, 0, 1000, 110)).size());
        }
    }

    @Test(expected = IOException.class)
    public void missingLanguageFailsOnCLI() throws IOException {
        // Asks the CLI wrapper for "deu", whose data the test expects to be absent, so getText
        // must throw IOException.
        new TesseractWrapperCLI(png(draw("Hello")), "deu").getText();
    }
}
