/*
 * Starts the macOS build of the application. A subclass supplies the disabled features and the
 * edition, and run() builds and publishes the Application instance from them. It then sends output
 * to a log file when the bundled-app property is present, points Tesseract at its tessdata
 * directory, and installs either a command-line or a JNI Tesseract wrapper factory. Finally it
 * runs CLIController directly, or wires macOS open-file, about and preferences events to an
 * ApplicationFrameController and shows that frame on the event thread. isCLI and setArgs must be
 * set before run() is called.
 */
package ca.weblite.pdfocrx.app.osx;

import ca.weblite.jna.Environment;
import ca.weblite.objc.util.CocoaUtils;
import ca.weblite.ocr.TesseractWrapper;
import ca.weblite.ocr.TesseractWrapperCLI;
import ca.weblite.ocr.TesseractWrapperJNI;
import ca.weblite.pdfocrx.app.Application;
import ca.weblite.pdfocrx.controllers.swing.AboutFrameController;
import ca.weblite.pdfocrx.controllers.swing.ApplicationFrameController;
import ca.weblite.pdfocrx.controllers.swing.CLIController;
import ca.weblite.pdfocrx.controllers.swing.EnterpriseEditionUpgradePrompt;
import ca.weblite.pdfocrx.controllers.swing.OCRPreferencesFormController;
import ca.weblite.util.PlatformUtil;
import ca.weblite.util.ScoobyView;
import ca.weblite.util.Version;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.PreferencesHandler;

import java.awt.EventQueue;
import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main class of the OSX version of the application.  Sets up global settings,
 * logging, the ScoobyView delegate and the Tesseract wrapper, and
 * launches the main controller.
 * 
 */
public abstract class OSXMain implements Runnable {
    
    /**
     * When true, run() hands the arguments to CLIController and returns without building any Swing
     * frame or macOS handlers; OSXMainCLI sets it directly before calling run().
     */
    boolean isCLI;
    /**
     * Read only by CLIController; stays null unless setArgs is called, which the Community and
     * Enterprise entry points do not do.
     */
    private String[] args;
    /**
     * run() disables each returned feature on the new Application before publishing it, so an
     * empty set leaves every feature enabled.
     */
    protected abstract Set<Application.Feature> getDisabledFeatures();
    protected abstract Application.Edition getEdition();
    
    public void setArgs(String[] args){
        this.args = args;
    }
    
    public void run(){
        
        PrintStream ps = null;
        
        
        // Falls back to "10.0.0" when the os.version property is absent.
        Version osVersion = new Version(System.getProperty("os.version", "10.0.0"));
        Version minVersion = new Version("10.7.3");
        if ( osVersion.compareTo(minVersion) < 0 ){
            
        }
        
            
            
            // Creates an autorelease pool on the calling thread; invokeAndWait below blocks until
            // the event thread has one too, so both threads have a pool before the setup that
            // follows.
            CocoaUtils.createAutoreleasePool();
            if ( !EventQueue.isDispatchThread()){
                try {
                    EventQueue.invokeAndWait(new Runnable(){
                        public void run(){
                            CocoaUtils.createAutoreleasePool();
                        }
                    });
                } catch (InterruptedException ex) {
                    // Failures here are only logged, and startup carries on.
                    Logger.getLogger(OSXMain.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InvocationTargetException ex) {
                    Logger.getLogger(OSXMain.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            try {
                
                final OSXPlatformUtil platform = new OSXPlatformUtil();
                
                
                // Requests for a disabled feature show the enterprise upgrade prompt, and the
                // prompt's result becomes the return value.
                Application app = new Application(){
                    @Override
                    protected boolean alertFeatureDisallowed(Feature feature) {
                        return new EnterpriseEditionUpgradePrompt()
                                .promptUpgrade(feature);
                    }
                };
                
                
                
                
                
                for ( Application.Feature feature : this.getDisabledFeatures()){
                    app.disableFeature(feature);
                }
                app.setEdition(this.getEdition());
                
                
                
                
                
                
                
               
                // Published only after features and edition are set, so anything reading the
                // shared instance later sees it fully configured.
                Application.setInstance(app);
                
                
                
                
                
             
                
                ScoobyView.setDelegate(new OSXScoobyViewDelegate());
                
                // The presence of this property selects the bundled-app layout; without it,
                // ScoobyView, tessdata and the tesseract binary are resolved against the working
                // directory and output stays on the console.
                if ( System.getProperties().containsKey("ApplicationSupportDirectory") ){
                    
                    File logFile = new File(System.getProperty("LibraryDirectory")+"/Logs", "pdfocrx.log");
                    app.setLogFile(logFile);
                    // The previous run's log is renamed to pdfocrx.lastrun.log and its path is
                    // exposed as the LastLogFile property; logFile is rebuilt so the new log keeps
                    // the plain name.
                    if ( logFile.exists()){
                        File oldLog = new File(logFile.getParentFile(), "pdfocrx.lastrun.log");
                        logFile.renameTo(oldLog);
                        System.setProperty("LastLogFile", oldLog.getAbsolutePath());
                        logFile = new File(System.getProperty("LibraryDirectory")+"/Logs", "pdfocrx.log");
                        
                        
                    }
                    try {
                        logFile.createNewFile();
                    } catch ( IOException ex){
                        ex.printStackTrace(System.err);
                    }
     
                    try {
                        // From here on System.out and System.err both write to the log file, so
                        // the diagnostic prints below end up in the log and not on the console.
                        ps = new PrintStream(new FileOutputStream(logFile));
     
                        System.setErr(ps);
                        System.setOut(ps);
                    } catch ( Exception ex){
                        Logger.getLogger(OSXMain.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    
                    File currDir = new File(".");
                    System.out.println("Current directory is "+currDir.getAbsolutePath());
                    System.out.println("User dir is "+System.getProperty("user.dir"));
                    
                    // Called before the tessdata path is derived from the application support
                    // directory below.
                    platform.setupTessData();
                    
                    
                    ScoobyView.setPath(new File("Contents/MacOS/ScoobyView").getAbsolutePath());
                    
                    File applicationSupport = platform.getApplicationSupportDirectory();
                    // For example, an application support directory of /A/Support gives dataDir
                    // /A/Support/tessdata, and TESSDATA_PREFIX becomes its parent, /A/Support.
                    final File dataDir = new File(applicationSupport,"tessdata").getAbsoluteFile();
                    Environment.POSIX env = new Environment.POSIX();
                    
                    // The final argument of 1 lets setenv overwrite any TESSDATA_PREFIX already in
                    // the process environment.
                    env.setenv("TESSDATA_PREFIX", dataDir.getParent(), 1);
                    System.setProperty("TessDataPath", dataDir.getAbsolutePath());
                    app.setTessDataPath(dataDir.getAbsolutePath());
                    
                    for ( Map.Entry e : System.getenv().entrySet()){
                        System.out.println("ENV["+e.getKey()+"]="+e.getValue());
                    }
                    
                    
                    // Resolved against the working directory. If the binary is missing,
                    // TesseractWrapperType is forced to JNI, which overrides any CLI setting made
                    // before launch.
                    final File tessBinary = new File("./Contents/MacOS/tesseract").getAbsoluteFile();
                    if ( !tessBinary.exists() ){
                        System.out.println("The tesseract binary cannot be found. "+tessBinary+". Using JNI");
                        System.setProperty("TesseractWrapperType", "JNI");
                        
                    }
                    // TesseractWrapperType defaults to CLI, and any value other than "CLI" selects
                    // the JNI factory.
                    if ( "CLI".equals(System.getProperty("TesseractWrapperType", "CLI"))){
                        System.out.println("Using Tesseract in CLI mode");
                        // Every wrapper this factory creates is given the absolute path of the
                        // bundled binary and an environment array holding the single
                        // TESSDATA_PREFIX entry computed above.
                        TesseractWrapper.setFactory( new TesseractWrapperCLI.Factory(){
                            
                            @Override
                            public TesseractWrapper newTesseractWrapper(Image inputImage, String lang) {
                                // The cast depends on the base CLI factory returning a
                                // TesseractWrapperCLI.
                                TesseractWrapperCLI out = (TesseractWrapperCLI)super.newTesseractWrapper(inputImage, lang);
                                out.setTesseractCMD(tessBinary.getAbsolutePath());
                                out.setTesseractENV(new String[]{"TESSDATA_PREFIX="+dataDir.getParent()});
                                
                                return out;
                            }
                            
                            @Override
                            public TesseractWrapper newTesseractWrapper(String inputImagePath, String lang) {
                                TesseractWrapperCLI out = (TesseractWrapperCLI)super.newTesseractWrapper(inputImagePath, lang);
                                out.setTesseractCMD(tessBinary.getAbsolutePath());
                                out.setTesseractENV(new String[]{"TESSDATA_PREFIX="+dataDir.getParent()});
                                
                                return out;
                            }
                        });
                    } else {
                        System.out.println("Using Tesseract in JNI mode");
                        TesseractWrapper.setFactory(new TesseractWrapperJNI.Factory());
                    }
                    
                    
                } else {
                    
                    
                    
                    
                    // Development layout: every path here is relative to the working directory
                    // instead of the app bundle.
                    ScoobyView.setPath(new File("ScoobyView").getAbsolutePath());
                    final File dataDir = new File("tessdata").getAbsoluteFile();
                    System.out.println("Data dir: "+dataDir.getParent());
                    Environment.POSIX env = new Environment.POSIX();
                    env.setenv("TESSDATA_PREFIX", dataDir.getParent(), 1);
                    
                    app.setTessDataPath(dataDir.getAbsolutePath());
                    // Stays relative here; the factories below make it absolute when they build
                    // each command.
                    final File tessBinary = new File("tessbinlibs-snowleopard/tesseract");
                    if ( !tessBinary.exists() ){
                        System.setProperty("TesseractWrapperType", "JNI");
                        
                    }
                    if ( "CLI".equals(System.getProperty("TesseractWrapperType", "CLI"))){
                        System.out.println("Using CLI Tesseract");
                        TesseractWrapper.setFactory( new TesseractWrapperCLI.Factory(){
                            
                            @Override
                            public TesseractWrapper newTesseractWrapper(Image inputImage, String lang) {
                                TesseractWrapperCLI out = (TesseractWrapperCLI)super.newTesseractWrapper(inputImage, lang);
                                out.setTesseractCMD(tessBinary.getAbsolutePath());
                                out.setTesseractENV(new String[]{"TESSDATA_PREFIX="+dataDir.getParent()});
                                return out;
                            }
                            
                            @Override
                            public TesseractWrapper newTesseractWrapper(String inputImagePath, String lang) {
                                TesseractWrapperCLI out = (TesseractWrapperCLI)super.newTesseractWrapper(inputImagePath, lang);
                                out.setTesseractCMD(tessBinary.getAbsolutePath());
                                out.setTesseractENV(new String[]{"TESSDATA_PREFIX="+dataDir.getParent()});
                                return out;
                            }
                        });
                    } else {
                        System.out.println("Using JNI Tesseract");
                        TesseractWrapper.setFactory(new TesseractWrapperJNI.Factory());
                    }
                }
               
                
                System.out.println(System.getProperty("java.library.path"));
                // Registered only after the tessdata and wrapper setup, in both layouts.
                PlatformUtil.instance(platform);
                
                // Command-line mode finishes inside cli.run() and returns before any window or
                // macOS handler is created.
                if ( isCLI ){
                    CLIController cli = new CLIController(args);
                    cli.run();
                    return;
                }
                final ApplicationFrameController ctrl = new ApplicationFrameController(app);
                // macOS open-file events are handed to the event thread through invokeLater, and a
                // job is created there for the whole batch of files.
                com.apple.eawt.Application.getApplication().setOpenFileHandler(
                        new OpenFilesHandler(){

                    @Override
                    public void openFiles(AppEvent.OpenFilesEvent ofe) {
                        EventQueue.invokeLater(new Runnable(){
                            public void run(){
                                ctrl.createJobForFiles(ofe.getFiles().toArray(new File[]{}));
                            }
                        });
                        
                    }
                });
                // The About and Preferences entries are removed from the frame's own menus because
                // the macOS application menu handlers registered below take over those actions.
                ctrl.hideAboutMenuItem();
                com.apple.eawt.Application.getApplication().setAboutHandler(new AboutHandler(){

                    @Override
                    public void handleAbout(AppEvent.AboutEvent ae) {
                        EventQueue.invokeLater(new AboutFrameController(app));
                        
                    }
                });
                ctrl.hidePreferencesMenuItem();
                com.apple.eawt.Application.getApplication().setPreferencesHandler(new PreferencesHandler(){

                    @Override
                    public void handlePreferences(AppEvent.PreferencesEvent pe) {
                        EventQueue.invokeLater(new OCRPreferencesFormController(app, ctrl.getApplicationFrame()));
                        
                    }
                
                });
                
                
                // The frame is shown last, after every macOS handler is in place.
                EventQueue.invokeLater(ctrl);
                
            } catch ( IOException ex){
                // An IOException from any setup step ends run() here, so neither the CLI
                // controller nor the frame is started.
                Logger.getLogger(OSXMain.class.getName()).log(Level.SEVERE, null, ex);
            } 
        
    }
    
    
    
}
