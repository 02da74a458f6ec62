/*
 * Runs each command-line job as a separate JVM running OSXMainCLI, with the test classpath, a
 * chosen working folder and TESSDATA_PREFIX set to that folder's tessdata. It then checks the exit
 * code, the combined output and the files written. cli stores the child's output in the field out,
 * so assertions read it after each call and pass it as the failure message.
 */
package ca.weblite.pdfocrx.app.osx;

import ca.weblite.util.FileUtil;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import vendor.VendorServer;

import static org.junit.Assert.*;

/** The command-line jobs, each run as stubs/run runs it: OSXMainCLI in a child JVM. */
public class OSXMainCLITest {

    static final File STUBS = new File("../stubs").getAbsoluteFile();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    String out, opt = "-Djava.awt.headless=true";

    int cli(File dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), opt,
                "-Djava.util.prefs.userRoot=" + new File("target/cli-prefs").getAbsolutePath(),
                OSXMainCLI.class.getName()));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        pb.environment().put("TESSDATA_PREFIX", new File(dir, "tessdata").getPath());
        Process p = pb.start();
        // Reading the output to its end before waitFor keeps the child from blocking on a full
        // pipe.
        out = FileUtil.readFully(p.getInputStream());
        return p.waitFor();
    }

    /**
     * Black bold text on a white 700x120 image, for the OCR engine to read.
     */
    static BufferedImage draw(String text) {
        BufferedImage im = new BufferedImage(700, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 700, 120);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 44));
        g.drawString(text, 30, 80);
        return im;
    }

    String png(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        ImageIO.write(draw(text), "png", f);
        return f.getPath();
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void imageToTextBesideWithDownloadedLanguage() throws Exception {
        File work = tmp.newFolder("work"), data = new File(work, "tessdata"), repo = tmp.newFolder("repo");
        data.mkdir();
        // Links the ScoobyView program, the tesseract folder and the eng and osd packs into the
        // working folder; rus is left out, so the child has to download it.
        for (String f : new String[]{"ScoobyView", "tessbinlibs-snowleopard", "tessdata/eng.traineddata", "tessdata/osd.traineddata"}) {
            Files.createSymbolicLink(new File(work, f).toPath(), new File(STUBS, f).toPath());
        }
        FileUtil.copyFile(new File("/usr/share/tesseract-ocr/5/tessdata/rus.traineddata"), new File(repo, "rus.traineddata"));
        // Port 0 lets the system pick a free port, which getPort reads back for the URL.
        VendorServer server = new VendorServer(0, repo, new File(repo, "forms.log")).start();
        try {
            opt = "-DLanguageRepositoryBaseURL=http://127.0.0.1:" + server.getPort() + "/lang/";
            assertEquals(out, 0, cli(work, "convert", "-l", "rus", png("ru.png", "Привет мир")));
            assertTrue(out, out.contains("Language pack successfully installed"));
            assertTrue(new File(data, "rus.traineddata").isFile());
            assertTrue(read(new File(tmp.getRoot(), "ru.txt")).contains("Привет мир"));
        } finally {
            server.stop();
        }
    }

    // Waits for OSXScoobyViewDelegate (PDF pages through OSXMain).
    @Test
    public void firstPageOfFirstFileIntoDir() throws Exception {
        File pdf = tmp.newFile("multi.pdf"), dir = tmp.newFolder("out");
        PDDocument doc = new PDDocument();
        for (String word : new String[]{"Alpha Page", "Bravo Page"}) {
            PDPage page = new PDPage();
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            // The 700x120 image is scaled into 525x90 points at (40, 500), so the page holds its
            // text only as pixels and must go through OCR.
            cs.drawImage(LosslessFactory.createFromImage(doc, draw(word)), 40, 500, 525, 90);
            cs.close();
        }
        doc.save(pdf);
        doc.close();
        // none.png does not exist and other.png comes after the PDF; a single output file holding
        // only page one's text shows that the missing file is passed over and nothing past the
        // PDF's first page is written.
        assertEquals(out, 0, cli(STUBS, "convert", "-l", "eng", "-d", dir.getPath(), "none.png", pdf.getPath(),
                png("other.png", "Other")));
        assertEquals("[multi.txt]", Arrays.toString(dir.list()));
        assertEquals("Alpha Page", read(new File(dir, "multi.txt")).trim());
    }

    // A page for each frame, the first one read.
    @Test
    public void multiPageTiffToSearchablePdf() throws Exception {
        // tif names the file after the first word of its first text, so this writes Hello.tif in
        // the temporary root; adding an empty string turns the Path into a String.
        String tif = OSXMainTest.tif(tmp.getRoot().toPath(), "Hello World", "Second") + "";
        assertEquals(out, 0, cli(STUBS, "convert", "-f", "pdf", tif));
        PDDocument doc = PDDocument.load(new File(tmp.getRoot(), "Hello.searchable.pdf"));
        String text = new PDFTextStripper().getText(doc);
        // The pattern allows only whitespace around Hello World, so any text read from the Second
        // frame fails the check.
        assertTrue(text, doc.getNumberOfPages() == 2 && text.matches("(?s)\\s*Hello\\s*World\\s*"));
        doc.close();
    }

    /**
     * Expects exit code 1 and the reason printed after the FAILED header; callers pass the start
     * of the reason and, where it is fixed, its ::END marker.
     */
    void fails(String reason, String... args) throws Exception {
        assertEquals(out, 1, cli(STUBS, args));
        assertTrue(out, out.contains("FAILED.  REASON:\n" + reason));
    }

    @Test
    public void failuresExitOneWithFramedReason() throws Exception {
        String img = png("a.png", "A"), bad = tmp.newFile("bad.pdf").getPath();
        assertEquals(0, cli(STUBS, "-h"));
        assertTrue(out, out.contains("usage: pdfocrx.exe"));
        fails("Language xyz is not currently supported.\n::END REASON::", "-l", "xyz", img);
        fails("Output directory /nonexistent does not exist\n::END", "-d", "/nonexistent", img);
        fails("No files specified for conversion\n::END", "convert", "none.png");
        // bad.pdf is an empty file; only the start of its reason is fixed, and the cause after it
        // is not checked.
        fails("Conversion of " + bad + " failed: ", bad);
    }
}
