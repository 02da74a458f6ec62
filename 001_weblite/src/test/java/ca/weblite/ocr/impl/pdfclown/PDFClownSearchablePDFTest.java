/*
 * Checks that PDFClownSearchablePDF gives PDFs and images a text layer lying over the drawn words.
 * Each test draws words into an image while recording their boxes in points, runs OCR or adds hOCR
 * text, saves, and reads the word boxes back through pdftotext -bbox to compare within a
 * tolerance. setUp points ScoobyView at the helper next to the tessdata folder and copies any
 * missing eng and rus data from the system tessdata folder. ScoobyView also renders a page before
 * and after to show the layer is invisible.
 */
package ca.weblite.ocr.impl.pdfclown;

import static org.junit.Assert.*;

import ca.weblite.ocr.HOCRDocument;
import ca.weblite.util.FileUtil;
import ca.weblite.util.ScoobyView;
import java.awt.*;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.util.Matrix;
import org.junit.BeforeClass;
import org.junit.Test;

public class PDFClownSearchablePDFTest {
    /**
     * TESSDATA_PREFIX must be set in the environment, since new File(null) throws when the class
     * loads.
     */
    static final File TESSDATA = new File(System.getenv("TESSDATA_PREFIX"));

    @BeforeClass
    public static void setUp() throws Exception {
        // The page helper is expected in the folder that holds tessdata.
        ScoobyView.setPath(new File(TESSDATA.getParentFile(), "ScoobyView").getPath());
        for (String lang : new String[]{"eng", "rus"}) {
            File f = new File(TESSDATA, lang + ".traineddata");
            if (!f.exists()) {
                // Copies only a missing file, so a second run reuses the first run's copy.
                Files.copy(new File("/usr/share/tesseract-ocr/5/tessdata", f.getName()).toPath(), f.toPath());
            }
        }
    }

    /** Words drawn one a line on a w x h point image at s pixels a point; boxes gets their boxes in points. */
    static BufferedImage draw(int w, int h, int s, Map<String, Rectangle2D> boxes, String... words) {
        // A one-byte gray image, which lets the rendered pages be compared byte by byte later.
        BufferedImage img = new BufferedImage(w * s, h * s, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w * s, h * s);
        g.setColor(Color.BLACK);
        g.setFont(new Font("SansSerif", Font.BOLD, 32 * s));
        for (int i = 0; i < words.length; i++) {
            // Word i sits at x=30 points with its baseline at 70+60i points; with s=3 and i=1 that
            // is pixel (90, 390).
            g.drawString(words[i], 30 * s, (70 + 60 * i) * s);
            Rectangle r = g.getFont().createGlyphVector(g.getFontRenderContext(), words[i]).getPixelBounds(null, 30 * s, (70 + 60 * i) * s);
            // Pixel bounds divided by s give the box in points, measured from the top left like
            // the pdftotext output.
            boxes.put(words[i], new Rectangle2D.Double(r.x / (double) s, r.y / (double) s, r.width / (double) s, r.height / (double) s));
        }
        return img;
    }

    /** "page word" to the word's box on the page as shown, through pdftotext -bbox. */
    static Map<String, Rectangle2D> words(File pdf) throws Exception {
        String out = FileUtil.readFully(new ProcessBuilder("pdftotext", "-bbox", pdf.getPath(), "-").start().getInputStream());
        // "<page " matches with group 1 null and marks a new page; otherwise the four coordinates
        // and the word text are captured.
        Matcher m = Pattern.compile("<page |<word xMin=\"(\\S+)\" yMin=\"(\\S+)\" xMax=\"(\\S+)\" yMax=\"(\\S+)\">([^<]*)<").matcher(out);
        Map<String, Rectangle2D> words = new HashMap<String, Rectangle2D>();
        // Starts at -1 so the first page tag counts as page 0.
        int page = -1;
        while (m.find()) {
            if (m.group(1) == null) {
                page++;
            } else {
                Rectangle2D r = new Rectangle2D.Double();
                r.setFrameFromDiagonal(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)),
                        Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4)));
                // A word found twice on one page keeps only its last box.
                words.put(page + " " + m.group(5), r);
            }
        }
        return words;
    }

    /** Each word of boxes lies on the page over its box: left, right and bottom within tol points. */
    static void assertOver(Map<String, Rectangle2D> found, int page, Map<String, Rectangle2D> boxes, double tol) {
        for (Map.Entry<String, Rectangle2D> e : boxes.entrySet()) {
            Rectangle2D b = e.getValue(), w = found.get(page + " " + e.getKey());
            // A missing word fails too, and the message lists every word found for diagnosis.
            assertTrue(e.getKey() + " " + b + " on page " + page + ": " + found, w != null && Math.abs(w.getMinX() - b.getMinX()) < tol
                    && Math.abs(w.getMaxX() - b.getMaxX()) < tol && Math.abs(w.getMaxY() - b.getMaxY()) < tol);
        }
    }

    static File temp(String suffix) throws Exception {
        File f = File.createTempFile("searchable", suffix);
        f.deleteOnExit();
        return f;
    }

    static File ocr(File src, String lang, int start, int end, final List<String> progress) throws Exception {
        PDFClownSearchablePDF pdf = new PDFClownSearchablePDF(src, lang, 150);
        // Records each report as "page:completed".
        pdf.runOCR(start, end, new PDFClownSearchablePDF.ProgressListener() {
            @Override
            public void update(int page, int completed) {
                progress.add(page + ":" + completed);
            }
        });
        File out = temp(".pdf");
        pdf.save(out);
        return out;
    }

    /** The names of the fonts that a page uses, without subset tags. */
    static String fonts(File pdf, int page) throws Exception {
        PDDocument doc = PDDocument.load(pdf);
        PDResources res = doc.getPage(page).getResources();
        Set<String> names = new TreeSet<String>();
        for (COSName n : res.getFontNames()) {
            names.add(res.getFont(n).getName().replaceAll(".*\\+", ""));
        }
        doc.close();
        return names.toString();
    }

    @Test
    public void pageRangeOfPdfWithTurnedPages() throws Exception {
        String[][] text = {{"APPLE"}, {"HOUSE", "GARDEN"}, {"WINTER", "MARKET"}, {"ORANGE", "SILVER"}};
        List<Map<String, Rectangle2D>> boxes = new ArrayList<Map<String, Rectangle2D>>();
        File src = temp(".pdf");
        PDDocument doc = new PDDocument();
        for (int i = 0; i < 4; i++) {
            // Page i shows 360 x 300 points, turned by i * 90 degrees.
            boxes.add(new HashMap<String, Rectangle2D>());
            BufferedImage img = draw(360, 300, 3, boxes.get(i), text[i]);
            // Odd pages swap width and height, so once turned each page shows 360 x 300 points
            // like the image.
            float w = i % 2 == 0 ? 360 : 300, h = i % 2 == 0 ? 300 : 360;
            PDPage page = new PDPage(new PDRectangle(w, h));
            page.setRotation(i * 90);
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            // Rotates the content by i*90 degrees counterclockwise and shifts it back into the
            // media box; page 1 (300 x 360) moves right by w=300, page 2 by (360, 300), page 3 up
            // by h=360, so the page's own rotation shows the image upright.
            cs.transform(Matrix.getRotateInstance(Math.toRadians(i * 90), i == 1 || i == 2 ? w : 0, i > 1 ? h : 0));
            cs.drawImage(LosslessFactory.createFromImage(doc, img), 0, 0, 360, 300);
            cs.close();
        }
        doc.save(src);
        doc.close();
        List<String> progress = new ArrayList<String>();
        // OCR runs pages 1 to 3 only, counted from 0, so page 0 with APPLE is left alone.
        File out = ocr(src, "eng", 1, 3, progress);
        // Each page reports once before and once after its OCR; page 1 starts at 0 done and ends
        // at 1, page 3 ends at 3.
        assertEquals("[1:0, 1:1, 2:1, 2:2, 3:2, 3:3]", progress.toString());
        Map<String, Rectangle2D> found = words(out);
        // Two words on each of pages 1 to 3 make six; APPLE must not appear.
        assertEquals(6, found.size());
        for (int i = 1; i < 4; i++) {
            assertOver(found, i, boxes.get(i), 3);
        }
        // The text layer is invisible: the page looks as before.
        File a = temp(".tif"), b = temp(".tif");
        new ScoobyView().exportPageToTiff(src, a, 2, 40);
        new ScoobyView().exportPageToTiff(out, b, 2, 40);
        // Equal bytes at 40 dpi for page 2 mean the added text changed nothing visible.
        assertArrayEquals(((DataBufferByte) ImageIO.read(a).getRaster().getDataBuffer()).getData(),
                ((DataBufferByte) ImageIO.read(b).getRaster().getDataBuffer()).getData());
    }

    @Test
    public void imageToSearchablePdf() throws Exception {
        Map<String, Rectangle2D> boxes = new HashMap<String, Rectangle2D>();
        File tif = temp(".tif");
        ImageIO.write(draw(400, 200, 1, boxes, "QUICK", "FOXES"), "tif", tif);
        // A single image becomes page 0, so the range is 0 to 0.
        File out = ocr(tif, "eng", 0, 0, new ArrayList<String>());
        assertOver(words(out), 0, boxes, 3);
    }

    @Test
    public void russianIsWrittenWithCJKFont() throws Exception {
        Map<String, Rectangle2D> boxes = new HashMap<String, Rectangle2D>();
        File png = temp(".png");
        ImageIO.write(draw(400, 200, 1, boxes, "МОСКВА", "ЗИМА"), "png", png);
        File out = ocr(png, "rus", 0, 0, new ArrayList<String>());
        assertOver(words(out), 0, boxes, 3);
        // The Cyrillic words must be written with this one font and no other.
        assertEquals("[WenQuanYiZenHei]", fonts(out, 0));
    }

    @Test
    public void wordNoFontEncodesIsSkippedAndAddedFontIsTriedNext() throws Exception {
        File src = temp(".pdf");
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage(new PDRectangle(400, 300)));
        doc.addPage(new PDPage(new PDRectangle(400, 300)));
        doc.save(src);
        doc.close();
        // The hOCR page is 800 x 600 pixels on a 400 x 300 point page, so each box halves: Hello
        // at 100..300 by 100..160 becomes 50..150 by 50..80 points, as the boxes below expect.
        HOCRDocument hocr = new HOCRDocument("<html><body><div class='ocr_page' title='bbox 0 0 800 600'>"
                + "<span class='ocr_line' title='bbox 100 100 700 160'><span class='ocrx_word' title='bbox 100 100 300 160'>Hello</span>"
                + "<span class='ocrx_word' title='bbox 400 100 700 160'>Привет</span></span></div></body></html>");
        PDFClownSearchablePDF pdf = new PDFClownSearchablePDF(src, "eng", 144);
        // Without an added font, only Hello is written on page 0; the word the font can't encode
        // is skipped.
        pdf.addText(hocr, 0);
        // The added font is tried next, so page 1 also gets the Cyrillic word.
        pdf.addFont(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
        pdf.addText(hocr, 1);
        File out = temp(".pdf");
        pdf.save(out);
        Map<String, Rectangle2D> found = words(out);
        // Sorted through a TreeSet so the list has a fixed order.
        assertEquals("[0 Hello, 1 Hello, 1 Привет]", new TreeSet<String>(found.keySet()).toString());
        Map<String, Rectangle2D> boxes = new HashMap<String, Rectangle2D>();
        boxes.put("Hello", new Rectangle2D.Double(50, 50, 100, 30));
        boxes.put("Привет", new Rectangle2D.Double(200, 50, 150, 30));
        assertOver(found, 1, boxes, 1);
        // Page 1 uses Helvetica for Hello and the added DejaVuSans for the Cyrillic word.
        assertEquals("[DejaVuSans, Helvetica]", fonts(out, 1));
    }
}
