/*
 * Starts an edition of the application in a child JVM running main below, and checks the lines
 * starting with @ that the child prints. Each test builds a folder under target/osxmain holding
 * the tessdata and tesseract binary it needs. run then passes in the output folder, the edition
 * and the file groups. The child starts OSXMainCE or OSXMainEE and opens each group through the
 * open-files handler. It prints its settings, the controllers it saw and the result of every
 * queued job item.
 */
package ca.weblite.pdfocrx.app.osx;

import ca.weblite.ocr.*;
import ca.weblite.ocr.ui.swing.*;
import ca.weblite.pdfocrx.app.Application;
import ca.weblite.pdfocrx.controllers.swing.*;
import ca.weblite.pdfocrx.ui.swing.*;
import ca.weblite.util.*;
import com.apple.eawt.AppEvent;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.prefs.Preferences;
import javax.imageio.*;
import javax.imageio.stream.ImageOutputStream;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.*;
import static java.nio.file.Files.*;
import static java.util.stream.Collectors.*;
import static org.junit.Assert.*;

/** Each test starts an edition in a child JVM (main below) from a folder laid out as it needs. */
public class OSXMainTest {
    /**
     * TESS is the tessdata folder named by TESSDATA_PREFIX; BIN is made absolute so that links to
     * it work from any folder.
     */
    static final Path TESS = Paths.get(System.getenv("TESSDATA_PREFIX")),
            BIN = Paths.get("../stubs/tessbinlibs-snowleopard/tesseract").toAbsolutePath();

    /**
     * Five minutes, above the four that run waits for the child.
     */
    @Test(timeout = 300000)
    public void enterpriseConvertsAllPagesOfSeveralFiles() throws Exception {
        Path d = dir("ee", true);
        String r = run(d, "", "EE", pdf(d, "Alpha one", "Bravo two", "Charlie three") + "," + tif(d, "Delta picture") + "," + tif(d, "Kilo one", "Lima two"));
        // The Enterprise run has all three features and hides the upgrade item; with the linked
        // binary present it uses the CLI wrapper.
        assertTrue(r, r.contains("@ENTERPRISE [true, true, true] upgrade=false log=null cli=true"));
        assertTrue(r, r.contains("COMPLETE Alpha one Bravo two Charlie three") && r.contains("COMPLETE Delta picture")
                && r.contains("@item 2 pages COMPLETE Kilo one Lima two"));
    }

    @Test(timeout = 300000)
    public void communityStopsBatchAndMultiPageAtThePrompt() throws Exception {
        Path d = dir("ce", true), one = tif(d, "Echo");
        String r = run(d, "", "CE", one + "," + tif(d, "Foxtrot"), pdf(d, "Golf", "Hotel") + "", tif(d, "Kilo", "Lima") + "", one + "");
        assertTrue(r, r.contains("@COMMUNITY [false, false, false] upgrade=true"));
        // only the one-page file reaches the options form; nothing is queued
        assertEquals(r, 2, r.split("OCRJobFormController").length);
        assertFalse(r, r.contains("@item"));
    }

    @Test(timeout = 300000)
    public void bundleLayout() throws Exception {
        // There is no tessbinlibs folder here: the binary sits in Contents/MacOS and the packs in
        // Contents/Resources/tessdata.
        Path d = dir("bundle", false), res = mk(d, "Contents/Resources/tessdata"), sup = mk(d, "sup/tessdata"), logs = mk(d, "lib/Logs");
        createSymbolicLink(res.resolve("eng.traineddata"), TESS.resolve("eng.traineddata"));
        createSymbolicLink(mk(d, "Contents/MacOS").resolve("tesseract"), BIN);
        write(res.resolve("fra.traineddata"), "bundle".getBytes());
        write(sup.resolve("fra.traineddata"), "mine".getBytes());
        write(logs.resolve("pdfocrx.log"), "old run".getBytes());
        // ApplicationSupportDirectory is sup's parent, whose tessdata folder is sup;
        // LibraryDirectory is the lib folder that holds Logs.
        String r = run(d, "-DApplicationSupportDirectory=" + sup.getParent() + " -DLibraryDirectory=" + d + "/lib", "EE", tif(d, "India") + "");
        assertTrue(r, r.contains(logs + "/pdfocrx.log cli=true lm=" + sup + " last=" + logs + "/pdfocrx.lastrun.log") && r.contains("COMPLETE India"));
        // The support folder's own fra pack is kept; setupTessData copies only packs that are
        // missing there.
        assertEquals("mine", read(sup.resolve("fra.traineddata")));
        // The log of the earlier run is moved to pdfocrx.lastrun.log.
        assertEquals("old run", read(logs.resolve("pdfocrx.lastrun.log")));
        assertTrue(read(logs.resolve("pdfocrx.log")).contains("Using Tesseract in CLI mode"));
        // the About and Preferences handlers open their windows
        assertTrue(r, r.contains("About PDF OCR X] ") && r.contains("AboutFrameController OCRPreferencesFormController"));
    }

    @Test(timeout = 300000)
    public void missingBundledBinaryFallsBackToJNI() throws Exception {
        // Only tessdata is linked and there is no tesseract binary, so the child must not pick the
        // CLI wrapper.
        Path d = dir("jni", false);
        createSymbolicLink(d.resolve("tessdata"), TESS);
        String r = run(d, "", "EE", tif(d, "Juliet") + "");
        assertTrue(r, r.contains("cli=false") && r.contains("COMPLETE Juliet"));
    }

    static Path dir(String name, boolean binary) throws IOException {
        // Each call makes a fresh, uniquely named folder; with binary set it also links tessdata
        // and tessbinlibs-snowleopard/tesseract. The out subfolder is made here and d is returned.
        Path d = createTempDirectory(mk(Paths.get("target").toAbsolutePath(), "osxmain"), name);
        if (binary) {
            createSymbolicLink(d.resolve("tessdata"), TESS);
            createSymbolicLink(mk(d, "tessbinlibs-snowleopard").resolve("tesseract"), BIN);
        }
        return mk(d, "out").getParent();
    }

    static Path mk(Path d, String path) throws IOException {
        return createDirectories(d.resolve(path));
    }

    static String read(Path f) throws IOException {
        return new String(readAllBytes(f));
    }

    /** Runs main below in a JVM with the options jvm, from the folder d. */
    static String run(Path d, String jvm, String... args) throws Exception {
        // Skipped without a display, since the child opens Swing windows.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Djava.util.prefs.userRoot=" + d + "/prefs", "-cp", System.getProperty("java.class.path")));
        if (!jvm.isEmpty()) cmd.addAll(Arrays.asList(jvm.split(" ")));
        cmd.add(OSXMainTest.class.getName());
        cmd.add(d + "/out");
        cmd.addAll(Arrays.asList(args));
        File log = d.resolve("child.log").toFile();
        Process p = new ProcessBuilder(cmd).directory(d.toFile()).redirectErrorStream(true).redirectOutput(log).start();
        // A child still running after four minutes is killed; the log written so far is still
        // read.
        if (!p.waitFor(4, TimeUnit.MINUTES)) p.destroyForcibly();
        return readAllLines(log.toPath()).stream().filter(l -> l.startsWith("@")).collect(joining("\n"));
    }

    static Path pdf(Path d, String... pages) throws IOException {
        Path f = d.resolve("multi.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (String s : pages) {
                PDPage p = new PDPage();
                doc.addPage(p);
                try (PDPageContentStream c = new PDPageContentStream(doc, p)) {
                    c.beginText(); c.setFont(PDType1Font.HELVETICA_BOLD, 28); c.newLineAtOffset(72, 600); c.showText(s); c.endText();
                }
            }
            doc.save(f.toFile());
        }
        return f;
    }

    /** A TIFF with a page for each text. */
    static Path tif(Path d, String... texts) throws IOException {
        // Named after the first word of the first text: "Kilo one" gives Kilo.tif. Calling it with
        // no texts throws at texts[0].
        Path f = d.resolve(texts[0].split(" ")[0] + ".tif");
        ImageWriter w = ImageIO.getImageWritersBySuffix("tif").next();
        try (ImageOutputStream o = ImageIO.createImageOutputStream(f.toFile())) {
            w.setOutput(o);
            w.prepareWriteSequence(null);
            for (String text : texts) {
                BufferedImage im = new BufferedImage(700, 150, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = im.createGraphics();
                g.fillRect(0, 0, 700, 150);
                g.setColor(Color.BLACK);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
                g.drawString(text, 30, 90);
                w.writeToSequence(new IIOImage(im, null, null), null);
            }
            w.endWriteSequence();
        }
        return f;
    }

    static void settle() throws Exception {
        // Three empty tasks run in turn on the event thread, so events queued before them, and
        // those those events queue in turn, are handled before going on.
        for (int i = 0; i < 3; i++) EventQueue.invokeAndWait(() -> { });
    }

    /** The child: main(output folder, edition, groups of files opened together); closes dialogs as they show. */
    public static void main(String[] a) throws Exception {
        // The @ lines go to the stream held at start, whatever System.out becomes later.
        PrintStream out = System.out;
        // Filled on the event thread and read by the main thread at the end, hence a thread-safe
        // list.
        List<String> posted = new CopyOnWriteArrayList<>();
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(new EventQueue() {
            @Override
            protected void dispatchEvent(AWTEvent e) {
                String s = e.paramString();
                // An event whose text names a controller object is cut down to its simple class
                // name: "...swing.AboutFrameController@1b6d" gives AboutFrameController.
                if (s.contains("Controller@")) posted.add(s.replaceAll(".*\\.(\\w+)@.*", "$1"));
                super.dispatchEvent(e);
            }
        });
        Thread closer = new Thread(() -> {
            for (;;) {
                // Every 300 ms, each showing dialog is disposed on the event thread, so modal
                // prompts do not stop the run.
                for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing()) EventQueue.invokeLater(w::dispose);
                try { Thread.sleep(300); } catch (InterruptedException ex) { return; }
            }
        });
        closer.setDaemon(true);
        closer.start();
        Preferences.userNodeForPackage(OCRApplicationFrame.class).putBoolean("firstRun", false);
        new PlatformUtil().addBookmark("OUTPUT_FOLDER", new File(a[0]));
        boolean ce = a[1].equals("CE");
        // Only the Enterprise run skips prompting; the Community run keeps the default mode, and
        // its test checks what the prompt stops.
        if (!ce) Preferences.userNodeForPackage(Application.class).node("APP_SETTINGS").put("promptMode", "NOPROMPT");
        (ce ? new OSXMainCE() : new OSXMainEE()).run();
        settle();
        Application app = Application.getInstance();
        // One line: the edition, tryFeature for each Feature, whether the upgrade item shows, the
        // log file, whether the CLI factory is in use, the tessdata path and LastLogFile.
        out.println("@" + app.getEdition() + " " + Arrays.stream(Application.Feature.values()).map(app::tryFeature).collect(toList()) + " upgrade="
                + ((ApplicationMenu) ApplicationFrameController.getInstance().getApplicationFrame().getJMenuBar()).getUpgradeMenuItem().isVisible()
                + " log=" + app.getLogFile() + " cli=" + (TesseractWrapper.getFactory() instanceof TesseractWrapperCLI.Factory) + " lm=" + app.getLanguageManager().tessDataPath() + " last=" + System.getProperty("LastLogFile"));
        com.apple.eawt.Application eawt = com.apple.eawt.Application.getApplication();
        for (int i = 2; i < a.length; i++) {
            // Each argument from index 2 is a group: its comma-separated paths arrive as one
            // open-files event, and settle lets the windows it opens appear before the next group.
            eawt.getOpenFileHandler().openFiles(new AppEvent.OpenFilesEvent(Arrays.stream(a[i].split(",")).map(File::new).collect(toList())));
            settle();
        }
        eawt.getAboutHandler().handleAbout(new AppEvent.AboutEvent());
        eawt.getPreferencesHandler().handlePreferences(new AppEvent.PreferencesEvent());
        settle();
        out.println("@" + Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).map(Frame::getTitle).collect(toList()) + " " + String.join(" ", posted));
        OCRJobQueue q = app.getJobQueue();
        // After shutdown no new jobs are taken; waiting up to three minutes lets the queued jobs
        // finish before the items are listed.
        q.shutdown();
        q.awaitTermination(3, TimeUnit.MINUTES);
        for (OCRJob.Item it : q.items())
            out.println("@item " + it.pagesDescription() + " " + it.status() + " " + (it.status() == OCRJob.Status.COMPLETE ? read(it.outputFile().toPath()).replaceAll("\\s+", " ") : it.message()));
        // The child exits here, since open windows and the event thread would otherwise keep it
        // running.
        System.exit(0);
    }
}
