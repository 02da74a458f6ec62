/*
 * Drives the main window as a user would: menu items, buttons, drops, pastes and file choosers are
 * set off on the event thread, while the test thread polls the open windows for the expected
 * dialog or component and clicks its buttons. setUp clears stored preferences for three packages,
 * installs an Application whose feature refusals go through the upgrade prompt, shows the frame,
 * and starts a VendorServer that logs form posts, with HTTP routed to it by proxy properties.
 * Actions use invokeLater so a modal dialog may block the event thread while await and answer deal
 * with it.
 */
package ca.weblite.pdfocrx.controllers.swing;

import static org.junit.Assert.*;

import ca.weblite.ocr.*;
import ca.weblite.ocr.ui.swing.OCRApplicationFrame;
import ca.weblite.pdfocrx.app.*;
import ca.weblite.util.PlatformUtil;
import java.awt.*;
import java.awt.datatransfer.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.*;
import java.util.prefs.Preferences;
import javax.imageio.ImageIO;
import javax.swing.*;
import org.junit.*;
import org.junit.rules.*;
import vendor.VendorServer;

/** The main window's jobs as a user does them; the test thread answers the modal dialogs. */
public class ApplicationFrameControllerTest {
    /**
     * Caps each test, since a dialog nobody answers would block it.
     */
    @Rule public Timeout timeout = Timeout.seconds(180);
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    ApplicationFrameController ctrl;
    VendorServer server;
    File log, out;

    @Before public void setUp() throws Exception {
        // Needs a real display; headless runs skip every test.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        for (Class<?> c : new Class<?>[]{Application.class, PlatformUtil.class, OCRApplicationFrame.class}) {
            // Removing the stored preferences makes each test start as a first run.
            Preferences.userNodeForPackage(c).removeNode();
        }
        app = new Application() {
            // Routes a refused feature to the upgrade prompt, so the refusal shows as a dialog the
            // test can answer.
            @Override protected boolean alertFeatureDisallowed(Feature f) {
                return new EnterpriseEditionUpgradePrompt().promptUpgrade(f);
            }
        };
        File data = new File("../stubs/tessdata").getAbsoluteFile();
        // The message tells how to get the language data in place first.
        assertTrue("stubs/run --prepare first", new File(data, "eng.traineddata").isFile());
        app.setTessDataPath(data.getPath());
        Application.setInstance(app);
        ctrl = new ApplicationFrameController(app);
        EventQueue.invokeAndWait(() -> ctrl.getApplicationFrame().setVisible(true));
        log = tmp.newFile("forms.log");
        out = tmp.newFolder("out");
        // Started on port 0, with the port it really uses read through getPort for the proxy
        // setting below.
        server = new VendorServer(0, tmp.getRoot(), log).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    @After public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // server is null when setUp stopped early, such as on a headless skip, and then there is
        // no queue to shut down.
        if (server != null) { server.stop(); app.getJobQueue().shutdown(); }
        // Disposes every window so dialogs left open don't carry into the next test.
        EventQueue.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test public void firstRunAsksOnceAndPostsThePlatform() throws Exception {
        // The controller is itself a Runnable; running it the first time asks to register,
        // answered Yes.
        EventQueue.invokeLater(ctrl);
        answer("Yes");
        String os = System.getProperty("os.name") + System.getProperty("os.version") + System.getProperty("os.arch");
        // One posted line: the register path with os name, version and arch joined and
        // URL-encoded.
        waitFor(() -> read(log).equals("/pdfocrx/register details=" + URLEncoder.encode(os) + "\n"));
        // A second controller run through a FutureTask lets get wait for it; the log still has one
        // line, so it neither asks nor posts again.
        FutureTask<?> again = new FutureTask<>(new ApplicationFrameController(app), null);
        EventQueue.invokeLater(again);
        again.get(20, TimeUnit.SECONDS);
        assertEquals(1, read(log).split("\n").length);
    }

    @Test public void openOrSelectPromptsAndConvertQueuesWithTheOptionsAsDefaults() throws Exception {
        app.setOCRSettings(app.getOCRSettings().outputMode(OCRSettings.OutputMode.SEARCHABLE_PDF));
        File img = image("Hello brave world");
        menu("Open...");
        choose(img);
        // Cancelling the prompt leaves the queue empty.
        answer("Cancel");
        assertTrue(app.getJobQueue().items().isEmpty());
        click("Select Files...");
        choose(img);
        OCRJobFormController.Form f = await(OCRJobFormController.Form.class, x -> true);
        // Index 0 of the format list picks plain text, which is why the stored mode reads TEXT
        // afterwards.
        EventQueue.invokeAndWait(() -> { f.format.setSelectedIndex(0); f.folder.setText(out.getPath()); });
        answer("Convert");
        OCRJob.Item item = done(1).get(0);
        // The output takes the image's name, Hello_brave_world.png, with .txt in the chosen
        // folder.
        assertEquals(new File(out, "Hello_brave_world.txt"), item.outputFile());
        assertTrue(read(item.outputFile()).contains("brave"));
        await(JLabel.class, l -> "Converted to plain text".equals(l.getText()));
        // Fresh Application instances read the folder and mode chosen in the form, so they became
        // the defaults.
        assertEquals(out, new Application().getOutputFolder());
        assertEquals(OCRSettings.OutputMode.TEXT, new Application().getOCRSettings().outputMode());
    }

    @Test public void preferencesServeTheNextJobAndStart() throws Exception {
        menu("Preferences");
        OCRJobFormController.Form f = await(OCRJobFormController.Form.class, x -> true);
        // Clearing the first checkbox is what turns the prompt mode to NOPROMPT, checked after
        // saving.
        EventQueue.invokeAndWait(() -> { f.folder.setText(out.getPath()); await(JCheckBox.class, c -> true).setSelected(false); });
        answer("Save");
        assertEquals(AppSettings.PromptMode.NOPROMPT, new Application().getAppSettings().promptMode());
        assertEquals(out, new Application().getOutputFolder());
        drop(image("Dropped words"));
        assertTrue(read(done(1).get(0).outputFile()).contains("Dropped"));
    }

    @Test public void noPromptAsksForAnUnwritableFolder() throws Exception {
        // A folder that does not exist makes the drop ask for a folder with a file chooser; the
        // chosen one is stored.
        noPrompt(new File(out, "missing"));
        drop(image("Asked folder"));
        choose(out);
        assertEquals(out, done(1).get(0).outputFile().getParentFile());
        assertEquals(out, new Application().getOutputFolder());
    }

    @Test public void pasteFilesOrImageOrSayNeither() throws Exception {
        noPrompt(out);
        File img = image("Pasted file");
        paste(new Sel(DataFlavor.javaFileListFlavor, Arrays.asList(img)));
        // A pasted image is queued too, and its text is read from the image itself.
        paste(new Sel(DataFlavor.imageFlavor, ImageIO.read(image("Pasted image"))));
        List<OCRJob.Item> items = done(2);
        assertEquals(img, items.get(0).inputFile());
        assertTrue(read(items.get(1).outputFile()).contains("image"));
        paste(new StringSelection("text only"));
        // Text alone is refused with a message and queues nothing, leaving the two earlier items.
        assertTrue(answer("OK").contains("no files or image"));
        assertEquals(2, app.getJobQueue().items().size());
    }

    @Test public void rateShowsTheReplyOrTheError() throws Exception {
        noPrompt(out);
        drop(image("Rated words"));
        done(1);
        click("Rate");
        answer("Send");
        // The server's reply shows the posted form, with a rating of 5 and an empty comment as
        // sent by default.
        assertTrue(answer("OK").contains("/pdfocrx/rate rating=5&comment=&language=eng&outputMode=TEXT"));
        // With the server stopped, sending fails and the error is shown instead.
        server.stop();
        click("Rate");
        answer("Send");
        assertTrue(answer("OK").contains("could not be sent"));
    }

    @Test public void guideUpgradeAndAbout() throws Exception {
        // Runs only where no browser can be opened, so links show as dialogs holding the URL.
        noBrowser();
        menu("User's Guide");
        assertTrue(answer("OK").contains(app.getUserGuideUrl()));
        menu("Upgrade");
        assertTrue(answer("OK").contains(app.getUpgradeUrl()));
        menu("About");
        await(JLabel.class, l -> l.getText().equals(app.getProperty("EDITION_COMMUNITY_DESCRIPTION")));
        await(JLabel.class, l -> l.getText().equals("Version " + app.getVersionNumber()));
        click("Open Log File");
        assertEquals("No log file was set", answer("OK"));
    }

    @Test public void aFeatureOutsideTheEditionStaysRefused() throws Exception {
        noBrowser();
        noPrompt(out);
        // With every feature disabled, dropping two files is refused as a batch conversion, and
        // choosing Upgrade then shows the upgrade URL.
        for (Application.Feature f : Application.Feature.values()) app.disableFeature(f);
        drop(image("One"), image("Two"));
        assertTrue(answer("Upgrade").contains(Application.Feature.BATCH_CONVERT.localizedDescription()));
        assertTrue(answer("OK").contains(app.getUpgradeUrl()));
        // Converting a folder queues nothing either.
        ctrl.createJobForFiles(new File[]{out});
        assertTrue(app.getJobQueue().items().isEmpty());
    }

    /**
     * A one-flavor transferable that hands back its data whatever flavor is asked.
     */
    static class Sel implements Transferable {
        final DataFlavor fl;
        final Object data;
        Sel(DataFlavor fl, Object data) { this.fl = fl; this.data = data; }
        public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{fl}; }
        public boolean isDataFlavorSupported(DataFlavor f) { return fl.equals(f); }
        public Object getTransferData(DataFlavor f) { return data; }
    }

    static void noBrowser() {
        Assume.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
    }

    static void click(String t) {
        // Clicked later on the event thread so a dialog the click opens doesn't block the test
        // thread.
        EventQueue.invokeLater(await(JButton.class, b -> t.equals(b.getText()))::doClick);
    }

    void noPrompt(File folder) {
        app.setAppSettings(new AppSettings().promptMode(AppSettings.PromptMode.NOPROMPT));
        app.setOutputFolder(folder);
    }

    void drop(File... files) {
        OCRApplicationFrame fr = ctrl.getApplicationFrame();
        EventQueue.invokeLater(() -> fr.getTransferHandler().importData(
                new TransferHandler.TransferSupport(fr, new Sel(DataFlavor.javaFileListFlavor, Arrays.asList(files)))));
    }

    void paste(Transferable t) throws Exception {
        EventQueue.invokeAndWait(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null));
        menu("Paste");
    }

    void menu(String text) {
        JMenuBar bar = ctrl.getApplicationFrame().getJMenuBar();
        // Searches every menu's items by text and fails the test if none matches.
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (Component c : bar.getMenu(i).getMenuComponents()) {
                if (text.equals(((JMenuItem) c).getText())) {
                    EventQueue.invokeLater(((JMenuItem) c)::doClick);
                    return;
                }
            }
        }
        fail(text);
    }

    File image(String text) throws Exception {
        BufferedImage im = new BufferedImage(900, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.fillRect(0, 0, 900, 200);
        g.setColor(Color.BLACK);
        g.setFont(new Font("Serif", Font.PLAIN, 56));
        g.drawString(text, 30, 120);
        File f = new File(tmp.getRoot(), text.replace(' ', '_') + ".png");
        return ImageIO.write(im, "png", f) ? f : null;
    }

    List<OCRJob.Item> done(int n) {
        // Waits until exactly n items exist and each is COMPLETE or FAILED, then requires
        // COMPLETE, showing a failed item's message.
        waitFor(() -> app.getJobQueue().items().size() == n && app.getJobQueue().items().stream()
                .allMatch(i -> i.status() == OCRJob.Status.COMPLETE || i.status() == OCRJob.Status.FAILED));
        List<OCRJob.Item> items = app.getJobQueue().items();
        items.forEach(i -> assertEquals(i.message(), OCRJob.Status.COMPLETE, i.status()));
        return items;
    }

    void choose(File f) throws Exception {
        JFileChooser fc = await(JFileChooser.class, x -> true);
        // Selecting and approving happen on the event thread, as Swing needs.
        EventQueue.invokeAndWait(() -> { fc.setSelectedFiles(new File[]{f}); fc.approveSelection(); });
    }

    static String answer(String button) throws Exception {
        JButton b = await(JButton.class, x -> button.equals(x.getText())
                && SwingUtilities.getAncestorOfClass(JOptionPane.class, x) != null);
        // The message is read before the click closes the dialog.
        Object msg = ((JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, b)).getMessage();
        EventQueue.invokeAndWait(b::doClick);
        // An empty task waits until events queued by the click have run.
        EventQueue.invokeAndWait(() -> { });
        return String.valueOf(msg);
    }

    static <T extends Component> T await(Class<T> type, Predicate<T> p) {
        // One-slot array so the lambda can hand back the match.
        T[] found = (T[]) new Component[1];
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && (found[0] = find(w, type, p)) != null));
        return found[0];
    }

    static <T extends Component> T find(Component c, Class<T> type, Predicate<T> p) {
        // Depth-first from each window, skipping components not showing, and returns the first
        // match.
        if (type.isInstance(c) && c.isShowing() && p.test(type.cast(c))) return type.cast(c);
        for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            T t = find(k, type, p);
            if (t != null) return t;
        }
        return null;
    }

    static void waitFor(BooleanSupplier c) {
        // Polls every 50 ms up to 1200 times, about 60 seconds, then asserts once more.
        for (int i = 0; i < 1200 && !c.getAsBoolean(); i++) LockSupport.parkNanos(50000000);
        assertTrue("timed out", c.getAsBoolean());
    }

    static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception ex) {
            // A missing or unreadable file reads as "", so polling can compare before the log is
            // written.
            return "";
        }
    }
}
