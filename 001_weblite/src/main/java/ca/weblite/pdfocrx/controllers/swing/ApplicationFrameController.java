/*
 * Controls the main window: it builds the OCR application frame and its menu, turns picked,
 * dropped or pasted files into OCRJob objects, and either adds them to the app's job queue or
 * hands them to a job-form controller. The constructor records itself as the static instance and
 * calls init(), which creates the frame and menu as anonymous subclasses whose callbacks lead into
 * doSelectFile, doPaste and createJobForFiles. run() shows the frame and, the first time for a
 * user's preference node, asks about sending platform details. An observer on the job queue
 * repacks the frame shortly after each queue notification. main() sets the working-directory paths
 * and queues a new controller on the event thread.
 */
package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.jna.Environment;
import ca.weblite.ocr.OCRJob;
import ca.weblite.ocr.ui.swing.OCRApplicationFrame;
import ca.weblite.ocr.ui.swing.OCRJobQueueBrowser;
import ca.weblite.pdfocrx.app.AppSettings;
import ca.weblite.pdfocrx.app.Application;
import ca.weblite.pdfocrx.ui.swing.ApplicationMenu;
import ca.weblite.util.Clipboard;
import ca.weblite.util.FileUtil;
import ca.weblite.util.HTTPForm;
import ca.weblite.util.ScoobyView;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class ApplicationFrameController implements Runnable {
    
    /**
     * These extensions are passed as the filter to the open-files dialog in doSelectFile.
     */
    public static String[] ALLOWED_INPUT_TYPES = new String[]{"tif", "pdf", "tiff", "gif", "png", "bmp", "jpg", "jpeg"};
    /**
     * The constructor sets this, so getInstance() returns the most recently built controller, or
     * null if none has been built.
     */
    private static ApplicationFrameController instance=null;
    
    
    
    
    private ImageIcon icon;
    private ApplicationMenu menuBar;
    private OCRApplicationFrame applicationFrame;
    private final Application app;
    
    
    public static ApplicationFrameController getInstance(){
        return instance;
    }
    
    /**
     * Each queue notification is moved onto the event thread. There a one-shot Swing timer packs
     * the frame 100 ms later, and setRepeats(false) makes it fire only once per notification.
     */
    private final Observer jobQueueObserver = new Observer(){

        @Override
        public void update(Observable o, Object arg) {
            EventQueue.invokeLater(new Runnable(){

                @Override
                public void run() {
                    Timer timer = new Timer(100, new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            applicationFrame.pack();
                        }
                    });
                    timer.setRepeats(false);
                    timer.start();
                    
                }
                
            });
        }
        
    };
    
    public ApplicationFrameController(Application app){
        instance = this;
        this.app = app;
        init();
        
    }
    
    private void init(){
        
        
        // Refreshes the installed-language list before any frame or job is created.
        app.getLanguageManager().refreshInstalled();
        
        // The frame's callbacks feed picked or dropped files into the same job-creation path as
        // the menu, and the tile buttons act on each item's output file.
        applicationFrame = new OCRApplicationFrame( "PDF OCR X", app.getJobQueue()){

            @Override
            protected void handleSelectFile() {
                doSelectFile();
            }

            @Override
            protected void handleFilesSelected(File[] files) {
                createJobForFiles(files);

            }

            @Override
            protected void handleOpenClicked(OCRJobQueueBrowser.OCRJobTile parentTile) {
                try {
                    // The output file is resolved to its canonical path. An IOException from that
                    // lookup or from Desktop.open is rethrown unchecked on the event thread.
                    openFile(parentTile.item().outputFile().getAbsoluteFile().getCanonicalFile());
                } catch ( IOException ex){
                    throw new RuntimeException(ex);
                }
            }

            @Override
            protected void handleRevealClicked(OCRJobQueueBrowser.OCRJobTile parentTile) {
                revealFile(parentTile.item().outputFile().getAbsoluteFile());
            }

            @Override
            protected void handleRateConversionClicked(OCRJobQueueBrowser.OCRJobTile parentTile) {
                EventQueue.invokeLater(new RatingController(app, parentTile.item()));
            }
            
            
            
        };
        applicationFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        if (icon != null) applicationFrame.setIconImage(icon.getImage());
        
        menuBar = new ApplicationMenu(){
            @Override
            protected void handleFileOpen() {
                doSelectFile();
            }

            @Override
            protected void handlePaste() {
                doPaste();
            }

            @Override
            protected void handlePreferences() {
                doHandlePreferences();
            }

            @Override
            protected void handleUpgrade() {
                // These menu actions use the global Application instance, not the app passed to
                // this controller.
                EventQueue.invokeLater(new UpgradeController(Application.getInstance()));
            }

            @Override
            protected void handleUsersGuide() {
                EventQueue.invokeLater(new ShowUserGuideController(Application.getInstance()));
            }

            @Override
            protected void handleAbout() {
                EventQueue.invokeLater(new AboutFrameController(Application.getInstance()));
            }
           
        };
        applicationFrame.setJMenuBar(menuBar);
        // The ENTERPRISE edition hides the upgrade menu item; the other editions keep it.
        if ( Application.Edition.ENTERPRISE.equals(app.getEdition()) ){
            menuBar.getUpgradeMenuItem().setVisible(false);
        }
        
        // If loading the bundled icon throws, the exception is ignored and the frame keeps its
        // default icon.
        try {
            
            icon = new ImageIcon(ApplicationFrameController.class.getResource("/ca/weblite/pdfocrx/images/pdfocrx_icon.png"));
            applicationFrame.setIconImage(icon.getImage());
            
        } catch ( Exception ex ){
           
        }
        
        // From here on, every job-queue notification triggers the delayed repack.
        app.getJobQueue().addObserver(jobQueueObserver);
    }
    
    /**
     * A cancelled dialog (null) or an empty selection creates no job.
     */
    private void doSelectFile(){
        File[] files = FileUtil.showOpenFilesDialog(applicationFrame, "Select Files to Convert", null, Arrays.asList(ALLOWED_INPUT_TYPES));
        if ( files == null || files.length == 0 ){
            return;
        }
        createJobForFiles(files);
    }
    
    /**
     * Files on the clipboard take priority. Only when there are none is a clipboard image written
     * to a temporary file, which is marked for deletion when the JVM exits.
     */
    private void doPaste(){
        File[] files = Clipboard.pasteFiles();
        if ( files != null && files.length > 0 ){
            createJobForFiles(files);
            return;
        }
        
        
        File imgFile = Clipboard.pasteImageAsTempFile(applicationFrame);
        if ( imgFile != null ){
            imgFile.deleteOnExit();
            createJobForFiles(new File[]{imgFile});
        }
        
    }
    
    /**
     * Queues the about window for the app held by this controller.
     */
    private void doShowAboutFrame(){
        
        EventQueue.invokeLater(new AboutFrameController(app));
        
        
        
        
    }
    
    /**
     * Builds one job from the given files, starting from the saved job defaults, then gates it by
     * feature. More than one file without BATCH_CONVERT needs tryFeature to succeed; otherwise the
     * method returns with no job. For example, with three plain files and BATCH_CONVERT still not
     * enabled after the trial, the loop adds the first file and breaks, so the job holds one file.
     */
    public void createJobForFiles(File[] files){
        OCRJob job = new OCRJob();
        
        app.getJobDefaults().loadDefaults(job);
        
        if ( files.length > 1 && !app.isFeatureEnabled(Application.Feature.BATCH_CONVERT) ){
            if ( !app.tryFeature(Application.Feature.BATCH_CONVERT) ) return;
            
        }
        
        
        
        // Directories are expanded one level, and only when BATCH_CONVERT is enabled. Without it,
        // a directory adds nothing and the loop stops after the first plain file.
        for (File f : files){
            if ( f.isDirectory() ){
                if ( app.isFeatureEnabled(Application.Feature.BATCH_CONVERT) ){
                    for ( File subFile : f.listFiles() ){
                        job.add(subFile);
                    }
                }
            } else {
                job.add(f);
                if ( !app.isFeatureEnabled(Application.Feature.BATCH_CONVERT)){
                    break;
                }
            }
        }
        
        // An empty job, for example a single directory without BATCH_CONVERT, ends here silently.
        if ( job.getInputFiles().isEmpty() ) return;
        
        // Only the first input file's page count is checked against MULTIPAGE.
        if ( !app.isFeatureEnabled(Application.Feature.MULTIPAGE)
                && job.getInputFiles().get(0).numPages() > 1 ){
            if ( !app.tryFeature(Application.Feature.MULTIPAGE) ) return;
        }
        
        if ( !app.isFeatureEnabled(Application.Feature.MULTIPAGE)){
            // If we are not in the Pro version .. then make sure
            // to turn multi-page conversion off.
            job.pageRange(0,0);
        }
        if ( app.getAppSettings().promptMode() == AppSettings.PromptMode.PROMPT ){
            // If we are set to prompt for conversion options, then
            // we open up the OCRJobForm
            OCRJobFormController jobForm = new OCRJobFormController(app, job, applicationFrame);
            EventQueue.invokeLater(jobForm);

        } else {
            // Otherwise we do it without prompting.
            if ( !app.tryFeature(Application.Feature.NOPROMPT) ) return;
            
            // If we're set to overwrite the original then we don't need to 
            // do anything else.  Otherwise check if we have a writable
            // output dir
            if ( !job.ocrSettings().overwriteOriginal() && (job.outputFolder() == null || !job.outputFolder().canWrite())){
                // The output folder is either not set or not writable
                // lets prompt the user for another one.
                File output = FileUtil.showOpenDirectoryDialog(applicationFrame, "Select Output Directory", null, null);
                // Cancelling the directory dialog drops the job.
                if ( output == null ){
                    return;
                }
                job.outputFolder(output);
                // The chosen folder is saved into the job defaults, so later jobs loaded from the
                // defaults start with it.
                app.getJobDefaults().saveDefaults(job);
                job.notifyObservers();
            }
            
            app.getJobQueue().add(job);
            app.getJobQueue().notifyObservers();
            
        }
    }
    
    private void doHandlePreferences(){
        OCRPreferencesFormController ctrl = new OCRPreferencesFormController(app, applicationFrame);
        EventQueue.invokeLater(ctrl);
    }
    
    /**
     * Errors from opening the file with the desktop are rethrown unchecked.
     */
    private void openFile(File f){
        try {
            Desktop.getDesktop().open(f);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    private void revealFile(File f){
        FileUtil.revealFile(f);
    }

    @Override
    public void run() {
        // The frame is shown before the first-run prompt, so the prompt can use it as its parent.
        applicationFrame.setVisible(true);
        
        // if it's the first run of the software, then let the developer know what
        // platform the user is using.
        Preferences prefs = getPreferenceNode();
        // The flag reads as true when it is absent, so the question appears once per user
        // preference node.
        boolean firstRun = prefs.getBoolean("firstRun", true);
        if ( firstRun ){
            int res = JOptionPane.showConfirmDialog(applicationFrame, "<html><body><p style='width:200px;'>"
                    + "Thank you for installing PDF OCR X. "
                    + "In order to provide the best product possible, it helps us to "
                    + "know which platforms its users are using. </p><br><br><p style='width:200px'>"
                    + "Is it okay for PDF OCR X to share this information with the developers, "
                    + "purely for development purposes?</p>"
                    + "</body></html>", "Help Us Improve", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if ( res == JOptionPane.YES_OPTION){

                // On a yes, the OS name, version and arch are joined with no separator into one
                // details parameter, and each missing property becomes Unknown. For example, name
                // A, version B and arch C are sent as ABC. The form is posted to the
                // REGISTRATION_URL property, and a failure is printed and ignored.
                HTTPForm form = new HTTPForm(app.getProperty("REGISTRATION_URL"));
                String details = System.getProperty("os.name", "Unknown");
                details += System.getProperty("os.version", "Unknown");
                details += System.getProperty("os.arch", "Unknown");
                form.addParam("details", details);
                try {

                    form.submit();
                } catch ( Exception ex ){
                    ex.printStackTrace();
                }
            } else {
                System.out.println("You chose no");
            }
            
            
        }
        // The flag is set to false whatever the answer or the submit result, and it is flushed so
        // the question is not asked again. Flush errors are only printed.
        prefs.putBoolean("firstRun", false);
        try {
            prefs.flush();
        } catch ( Exception ex ){
            ex.printStackTrace();
        }
        
    }

    
    
    
    /**
     * Paths are resolved against the working directory. TESSDATA_PREFIX is set through the POSIX
     * environment wrapper to the parent of ./tessdata, which is the working directory itself,
     * before the app is built. The controller is constructed on the calling thread, and only its
     * run() is queued on the event thread.
     */
    public static void main(String[] args){
        ScoobyView.setPath(new File("ScoobyView").getAbsolutePath());
        
        File dataDir = new File("tessdata").getAbsoluteFile();
        System.out.println("Data dir: "+dataDir.getParent());
        Environment.POSIX env = new Environment.POSIX();
        
        
        env.setenv("TESSDATA_PREFIX", dataDir.getParent(), 1);
        EventQueue.invokeLater(new ApplicationFrameController(new Application()));
        
    }

    /**
     * These hide methods rely on the menu that init() builds during construction.
     */
    public void hidePreferencesMenuItem() {
        
        menuBar.getPreferencesMenuItem().setVisible(false);
        
    }
    
    public void hideHelpMenu(){
        menuBar.getHelpMenu().setVisible(false);
    }
    
    public void hideAboutMenuItem(){
        menuBar.getAboutMenuItem().setVisible(false);
    }

    public OCRApplicationFrame getApplicationFrame() {
        return applicationFrame;
    }
    
    
    /**
     * Delegates to the app's job queue, so callers can wait for queued conversions after calling
     * shutdown().
     */
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return app.getJobQueue().awaitTermination(timeout, unit);
    }
    
    public void shutdown(){
        app.getJobQueue().shutdown();
    }
    
    
    
    /**
     * The preference node is keyed on the package of OCRApplicationFrame, not on this class's
     * package.
     */
    private Preferences getPreferenceNode(){
        return Preferences.userNodeForPackage(OCRApplicationFrame.class);
    }

    

   
    
}
