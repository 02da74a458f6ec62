/*
 * Covers settings that outlive an Application, output file naming, and running jobs through
 * OCRJobQueue. Before each test the static Tesseract factory is set to JNI and ScoobyView to the
 * helper under ../stubs with no delegate, since other tests may have changed them. run adds one
 * job to a fresh queue, shuts the queue down and waits up to two minutes, while an observer
 * records the first item's status and page count at every notification.
 */
package ca.weblite.pdfocrx.app;

import ca.weblite.ocr.*;
import ca.weblite.ocr.OCRSettings.OutputMode;
import ca.weblite.util.ScoobyView;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class JobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void engine() {
        TesseractWrapper.setFactory(new TesseractWrapperJNI.Factory());
        ScoobyView.setDelegate(null);
        ScoobyView.setPath(new File("../stubs/ScoobyView").getAbsolutePath());
    }

    /**
     * Joins every settings value into one string so two settings objects compare by a single
     * equals.
     */
    static String str(OCRSettings s) {
        return Arrays.asList(s.language(), s.outputMode(), s.overwriteOriginal(), s.overwriteTarget(),
                s.searchablePDFSuffix(), s.textSuffix(), s.inputQuality(), s.autoDetectOrientation(),
                s.saveInSameDir(), s.isRepairOutput(), s.isHardWrap()).toString();
    }

    @Test
    public void settingsSurviveRestart() throws Exception {
        OCRSettings s = new OCRSettings().language("rus").outputMode(OutputMode.SEARCHABLE_PDF)
                .overwriteOriginal(true).overwriteTarget(true).searchablePDFSuffix(".o.pdf").textSuffix(".o.txt")
                .inputQuality(OCRSettings.InputQuality.Low).autoDetectOrientation(false).saveInSameDir(true);
        s.setRepairOutput(false);
        s.setHardWrap(false);
        Application a = new Application();
        a.setOCRSettings(s);
        a.setAppSettings(new AppSettings().promptMode(AppSettings.PromptMode.NOPROMPT).autoOpen(false));
        a.setOutputFolder(tmp.getRoot());

        // A new Application reading what a set shows the settings outlive the instance.
        Application b = new Application();
        assertEquals(str(s), str(b.getOCRSettings()));
        assertEquals("NOPROMPT false", b.getAppSettings().promptMode() + " " + b.getAppSettings().autoOpen());
        OCRJob job = new OCRJob();
        // loadDefaults copies the stored settings and output folder into the job.
        b.getJobDefaults().loadDefaults(job);
        assertEquals(str(s), str(job.ocrSettings()));
        assertEquals(tmp.getRoot(), job.outputFolder());

        job.ocrSettings().textSuffix(".t.txt");
        // Saving the job's changed settings and new folder must be what a third Application reads
        // back.
        b.getJobDefaults().saveDefaults(job.outputFolder(tmp.newFolder()));
        Application c = new Application();
        assertEquals(".t.txt", c.getOCRSettings().textSuffix());
        assertEquals(job.outputFolder(), c.getOutputFolder());
    }

    static File out(OCRSettings s, File folder, File in) {
        // Builds a one-file job and returns the output file planned for that file.
        return new OCRJob().ocrSettings(s).outputFolder(folder).add(in).getInputFiles().get(0).outputFile();
    }

    @Test
    public void outputNaming() throws Exception {
        File in = tmp.newFile("scan.pdf"), dir = tmp.newFolder("out");
        OCRSettings s = new OCRSettings().textSuffix(".t.txt").searchablePDFSuffix(".s.pdf");
        assertEquals(new File(dir, "scan.t.txt"), out(s, dir, in));
        new File(dir, "scan.t.txt").createNewFile();
        // Once scan.t.txt exists the next name gains "-1" before the suffix.
        assertEquals(new File(dir, "scan-1.t.txt"), out(s, dir, in));
        assertEquals(new File(dir, "scan.t.txt"), out(s.overwriteTarget(true), dir, in));
        // Settings are changed in place, so overwriteTarget stays on here; overwriteOriginal makes
        // the output the input file itself.
        assertEquals(in, out(s.overwriteOriginal(true), dir, in));
        // saveInSameDir ignores dir and puts the PDF suffix beside the input.
        assertEquals(new File(tmp.getRoot(), "scan.s.pdf"), out(s.overwriteOriginal(false).saveInSameDir(true).outputMode(OutputMode.SEARCHABLE_PDF), dir, in));
    }

    static List<String> run(OCRJob job) throws Exception {
        final List<String> heard = new ArrayList<String>();
        final OCRJob.Item item = job.getInputFiles().get(0);
        item.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                // Records status and pages done at each notification, e.g. "IN_PROGRESS 1".
                heard.add(item.status() + " " + item.pagesComplete());
            }
        });
        OCRJobQueue queue = new OCRJobQueue();
        queue.add(job);
        // Shutting down right after adding lets awaitTermination return once the job has finished.
        queue.shutdown();
        assertTrue(queue.awaitTermination(2, TimeUnit.MINUTES));
        return heard;
    }

    File pdf(String name, String... words) throws Exception {
        File pdf = new File(tmp.getRoot(), name);
        PDDocument doc = new PDDocument();
        for (String word : words) {
            PDPage page = new PDPage();
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            cs.beginText();
            cs.setFont(PDType1Font.HELVETICA_BOLD, 40);
            cs.newLineAtOffset(72, 600);
            // Each word gets its own page as "<word> Page", so the text shows which pages were
            // read.
            cs.showText(word + " Page");
            cs.endText();
            cs.close();
        }
        doc.save(pdf);
        doc.close();
        return pdf;
    }

    @Test
    public void pageRangeLimitsPagesAndProgressIsHeard() throws Exception {
        OCRJob job = new OCRJob().add(pdf("doc.pdf", "Alpha", "Bravo", "Charlie")).pageRange(1, 2);
        job.ocrSettings().saveInSameDir(true).inputQuality(OCRSettings.InputQuality.Low);
        // pageRange(1, 2) counts from 0, so it is described as pages 2-3.
        assertEquals("pages 2-3 of 3", job.getInputFiles().get(0).pagesDescription());
        // One notification at start and after each of two pages, then COMPLETE with 2 pages done.
        assertEquals(Arrays.asList("IN_PROGRESS 0", "IN_PROGRESS 1", "IN_PROGRESS 2", "COMPLETE 2"), run(job));
        String text = new String(Files.readAllBytes(new File(tmp.getRoot(), "doc.txt").toPath()));
        // Only Bravo and Charlie appear, in order; Alpha's page was not read.
        assertTrue(text, text.matches("(?s)Bravo Page\\s+Charlie Page\\s*"));
    }

    @Test
    public void failingItemReportsFailedWithMessage() throws Exception {
        // The output folder does not exist, which makes the item fail.
        OCRJob job = new OCRJob().add(pdf("in.pdf", "Delta")).outputFolder(new File(tmp.getRoot(), "gone"));
        job.ocrSettings().inputQuality(OCRSettings.InputQuality.Low);
        List<String> heard = run(job);
        // The last notification is FAILED, with the count at 1 page, and the item's message must
        // name the folder.
        assertEquals("FAILED 1", heard.get(heard.size() - 1));
        assertTrue(job.getInputFiles().get(0).message().contains("gone"));
    }
}
