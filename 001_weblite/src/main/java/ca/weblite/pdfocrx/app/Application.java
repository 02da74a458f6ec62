/*
 * Holds the application-wide state of the OCR app: the edition, enabled features, persisted OCR
 * and app settings, the output folder, the language manager and repository, the job queue, and a
 * few URLs and paths. getInstance hands out one shared object, created on first use unless
 * setInstance supplied another. Most getters build their value on the first call from
 * java.util.prefs nodes under this package, PlatformUtil bookmarks, system properties or the
 * resource bundle, then return the cached value. The JobDefaults object ties jobs to the stored
 * settings through the same getters and setters.
 */
package ca.weblite.pdfocrx.app;

import ca.weblite.ocr.OCRJob;
import ca.weblite.ocr.OCRJobQueue;
import ca.weblite.ocr.OCRSettings;
import ca.weblite.ocr.lang.LanguageManager;
import ca.weblite.ocr.lang.LanguageRepository;
import ca.weblite.ocr.prefs.JobDefaults;
import ca.weblite.util.PlatformUtil;

import java.io.File;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.Preferences;

public class Application {
    /**
     * Bundle named after this class's canonical name, loaded when the class initializes. getBundle
     * throws if the bundle is missing, so the class cannot load without it.
     */
    private static ResourceBundle R = ResourceBundle.getBundle(Application.class.getCanonicalName());

    public static enum Edition {
        COMMUNITY, ENTERPRISE;
        
        /**
         * Looks up EDITION_<name>_DESCRIPTION, e.g. EDITION_COMMUNITY_DESCRIPTION, and falls back
         * to the bare constant name when the bundle lacks the key.
         */
        public String localizedDescription(){
            String key = "EDITION_"+name()+"_DESCRIPTION";
            if ( R.containsKey(key)){
                return R.getString(key);
            }
            return name();
        }
    };
    
    public static enum Feature {
        MULTIPAGE, NOPROMPT, BATCH_CONVERT;
        
        /**
         * Same lookup with a FEATURE_ prefix: BATCH_CONVERT reads
         * FEATURE_BATCH_CONVERT_DESCRIPTION and otherwise returns "BATCH_CONVERT".
         */
        public String localizedDescription(){
            String key = "FEATURE_"+name()+"_DESCRIPTION";
            if ( R.containsKey(key)){
                return R.getString(key);
            }
            return name();
        }
    }
    
    private static Application instance = null;
    /**
     * Creates a plain Application on the first call when none was set. After setInstance, calls
     * return the supplied object, and setInstance(null) makes the next call create a fresh one.
     */
    public static Application getInstance(){
        if ( instance == null ){
            instance = new Application();
        }
        return instance;
    }
    
    public static void setInstance(Application app) {
        instance = app;
    }
    
    
    
    /**
     * Starts as COMMUNITY; within this class only setEdition changes it.
     */
    private Edition edition = Edition.COMMUNITY;
    
    /**
     * Version Number for the application.  This should normally be loaded
     * from a properties file in the application bundle resources.
     * It can also be set using
     * setVersionNumber().
     * @see #getVersionNumber()
     * @see #setVersionNumber(java.lang.String) 
     */
    private String versionNumber = null;
    
    private OCRSettings ocrSettings;
    private AppSettings appSettings;
    private File outputFolder;
    private boolean outputFolderLoaded = false;
    private LanguageManager languageManager;
    private LanguageRepository languageRepository;
    private OCRJobQueue jobQueue;
    /**
     * Default base address, replaced in the constructor by the LanguageRepositoryBaseURL system
     * property when that property is present.
     */
    private String languageRepositoryBaseUrl = "http://ocr-vendor.example/pdfocrx/languageRepository/";
    /**
     * Relative path, resolved against the working directory when the language manager is first
     * built; the TessDataPath system property overrides it.
     */
    private String tessDataPath = "tessdata";
    /**
     * All three features start enabled in the constructor; enableFeature and disableFeature edit
     * this set.
     */
    private Set<Feature> features = new HashSet<Feature>();
    private String upgradeUrl;
    private String userGuideUrl;
    private File logFile;
    
    public Application(){
        
        this.languageRepositoryBaseUrl = System.getProperty("LanguageRepositoryBaseURL", this.languageRepositoryBaseUrl);
        this.tessDataPath = System.getProperty("TessDataPath", this.tessDataPath);
        features.add(Feature.MULTIPAGE);
        features.add(Feature.NOPROMPT);
        features.add(Feature.BATCH_CONVERT);
    }
    
    public void setEdition(Edition edition){
        this.edition = edition;
    }
    
    public Edition getEdition(){
        return edition;
    }
    
    public void setVersionNumber(String versionNumber){
        this.versionNumber = versionNumber;
    }
    
    public String getVersionNumber(){
        // Loaded from APP_VERSION_NUMBER in the bundle on the first call, unless setVersionNumber
        // ran first. getString throws if the key is absent.
        if ( versionNumber == null ){
            
            versionNumber = R.getString("APP_VERSION_NUMBER");
            
        }
        return versionNumber;
    }
    
    public void setOutputFolder(File outputFolder){
        this.outputFolder = outputFolder;
        // Also persists the folder as a PlatformUtil bookmark under OUTPUT_FOLDER, so it can be
        // restored later.
        PlatformUtil.instance().addBookmark(OUTPUT_FOLDER, outputFolder);
    }
    
    public File getOutputFolder(){
        // The bookmark store is read only once. The flag is set first, so a missing bookmark
        // (null) is cached rather than looked up again. setOutputFolder leaves the flag alone, so
        // if it runs before the first get, that get still replaces the field with the stored
        // bookmark.
        if ( !outputFolderLoaded ){
            outputFolderLoaded = true;
            outputFolder = PlatformUtil.instance().getBookmarks()
                    .get(OUTPUT_FOLDER);
        }
        return outputFolder;
    }
    
    
    private static final String OUTPUT_FOLDER = "OUTPUT_FOLDER";
    private static final String OCR_SETTINGS = "OCR_SETTINGS";
    private static final String APP_SETTINGS = "APP_SETTINGS";
    public OCRSettings getOCRSettings(){
        // The first call reads each field from the OCR_SETTINGS preferences node, using the second
        // argument as the default when a key is absent. valueOf throws if a stored mode or quality
        // name matches no constant.
        if ( ocrSettings == null ){
            ocrSettings = new OCRSettings();
            Preferences prefs = Preferences.userNodeForPackage(Application.class).node(OCR_SETTINGS);
            ocrSettings.language(prefs.get("language", "eng"));
            ocrSettings.outputMode(OCRSettings.OutputMode.valueOf(prefs.get("outputMode", OCRSettings.OutputMode.TEXT.name())));
            ocrSettings.overwriteOriginal(prefs.getBoolean("overwriteOriginal", false));
            ocrSettings.overwriteTarget(prefs.getBoolean("overwriteTarget", false));
            ocrSettings.searchablePDFSuffix(prefs.get("searchablePDFSuffix", ".searchable.pdf"));
            ocrSettings.textSuffix(prefs.get("textSuffix", ".txt"));
            ocrSettings.setRepairOutput(prefs.getBoolean("repairOutput", true));
            ocrSettings.setHardWrap(prefs.getBoolean("hardWrap", true));
            ocrSettings.inputQuality(OCRSettings.InputQuality.valueOf(prefs.get("inputQuality", OCRSettings.InputQuality.High.name())));
            ocrSettings.autoDetectOrientation(prefs.getBoolean("autoDetectOrientation", true));
            ocrSettings.saveInSameDir(prefs.getBoolean("saveInSameDir", false));
            
            
        }
        // Returns a copy, so callers can edit the result freely. Changes reach the cache and the
        // preferences only through setOCRSettings.
        OCRSettings out = new OCRSettings();
        out.importSettings(ocrSettings);
        return out;
    }
    
    public void setOCRSettings(OCRSettings settings){
        // Makes sure the cache is loaded before importing into it, since ocrSettings could
        // otherwise still be null. Each field is then written back under the same key
        // getOCRSettings reads.
        getOCRSettings();
        ocrSettings.importSettings(settings);
        Preferences prefs = Preferences.userNodeForPackage(Application.class).node(OCR_SETTINGS);
        prefs.put("language", ocrSettings.language());
        prefs.put("outputMode", ocrSettings.outputMode().name());
        prefs.putBoolean("overwriteOriginal", ocrSettings.overwriteOriginal());
        prefs.putBoolean("overwriteTarget", ocrSettings.overwriteTarget());
        prefs.put("searchablePDFSuffix", ocrSettings.searchablePDFSuffix());
        prefs.put("textSuffix", ocrSettings.textSuffix());
        prefs.putBoolean("repairOutput", ocrSettings.isRepairOutput());
        prefs.putBoolean("hardWrap", ocrSettings.isHardWrap());
        prefs.put("inputQuality", ocrSettings.inputQuality().name());
        prefs.putBoolean("autoDetectOrientation", ocrSettings.autoDetectOrientation());
        prefs.putBoolean("saveInSameDir", ocrSettings.saveInSameDir());
    }
    
    public AppSettings getAppSettings(){
        // Loads promptMode (default PROMPT) and autoOpen (default true) from the APP_SETTINGS node
        // once. Unlike getOCRSettings, this returns the cached object itself. Edits made by
        // callers change it in memory, but only setAppSettings stores them.
        if ( appSettings == null ){
            appSettings = new AppSettings();
            Preferences prefs = Preferences.userNodeForPackage(Application.class)
                    .node(APP_SETTINGS); 
            appSettings.promptMode(AppSettings.PromptMode.valueOf(prefs.get("promptMode", "PROMPT")));
            appSettings.autoOpen(prefs.getBoolean("autoOpen", true));
        }return appSettings;
    }
    
    public void setAppSettings(AppSettings settings){
        // Loads the cache first, as setOCRSettings does, then copies the given values in and
        // persists both keys.
        getAppSettings();
        appSettings.importSettings(settings);
        Preferences prefs = Preferences.userNodeForPackage(Application.class)
                .node(APP_SETTINGS); 
        prefs.put("promptMode", appSettings.promptMode().name());
        prefs.putBoolean("autoOpen", appSettings.autoOpen());
    }
    
    public LanguageManager getLanguageManager(){
        if ( languageManager == null ){
            // Built once, with tessDataPath made absolute at that moment; later setTessDataPath
            // calls do not reach an existing manager.
            languageManager = new LanguageManager()
                    .tessDataPath(new File(tessDataPath).getAbsolutePath());
        } return languageManager;
    }
    
    
    public void setLanguageManager(LanguageManager l){
        languageManager = l;
            
    }
    
    public void setTessDataPath(String path){
        tessDataPath = path;
    }
    
    public String getTessDataPath(){
        return tessDataPath;
    }
    
    public LanguageRepository getLanguageRepository(){
        if ( languageRepository == null ){
            // Shares the manager from getLanguageManager and takes the base address current at the
            // first call. Calling setLanguageRepositoryBaseUrl afterwards does not change an
            // existing repository.
            languageRepository = new LanguageRepository()
                    .languageManager(getLanguageManager())
                    .baseUrl(languageRepositoryBaseUrl);
        }
        return languageRepository;
    }
    
    public void setLanguageRepository(LanguageRepository repository){
        languageRepository = repository;
        
    }
    
    
    public void setLanguageRepositoryBaseUrl(String url){
        languageRepositoryBaseUrl = url;
    }
    
    public String getLanguageRepositoryBaseUrl(){
        return languageRepositoryBaseUrl;
    }
    
    public OCRJobQueue getJobQueue(){
        if ( jobQueue == null ){
            // Created on the first request and shared by every later caller until setOCRJobQueue
            // replaces it.
            jobQueue = new OCRJobQueue();
        }
        return jobQueue;
    }
   
    public void setOCRJobQueue(OCRJobQueue queue){
        this.jobQueue = queue;
    } 
    /**
     * Bridges a job and the persisted defaults. Loading gives the job a copy of the stored OCR
     * settings plus the saved output folder. Saving writes the job's settings and folder back to
     * preferences and the bookmark store.
     */
    private JobDefaults defaults = new JobDefaults(){
        @Override
        public void loadDefaults(OCRJob job){
            job.ocrSettings(getOCRSettings());
            job.outputFolder(getOutputFolder());
            
        }
        
        @Override
        public void saveDefaults(OCRJob job){
            setOCRSettings(job.ocrSettings());
            setOutputFolder(job.outputFolder());
        }
        
    };
    
    public JobDefaults getJobDefaults(){
        return defaults;
    }
    
    public void enableFeature(Feature feature){
        features.add(feature);
    }
    
    public void disableFeature(Feature feature){
        features.remove(feature);
    }
    
    public boolean isFeatureEnabled(Feature feature){
        return features.contains(feature);
    }
    
    /**
     * Returns true for an enabled feature. Otherwise the result comes from alertFeatureDisallowed,
     * which returns false in this class and can be overridden to notify the user and decide.
     */
    public boolean tryFeature(Feature feature){
        if ( !isFeatureEnabled(feature)){
            return alertFeatureDisallowed(feature);
        }
        return true;
    }
    
    protected boolean alertFeatureDisallowed(Feature feature){
        return false;
    }
    
    public String getProperty(String key){
        // Throws MissingResourceException when the bundle has no such key.
        return R.getString(key);
    }
    
    
    public String getUpgradeUrl(){
        // Read from the UPGRADE_URL system property on first use, with a built-in default. Setting
        // null makes the next call read it again.
        if ( upgradeUrl == null ) {
            upgradeUrl = System.getProperty("UPGRADE_URL", "http://ocr-vendor.example/pdfocrx");
        }
        return upgradeUrl;
    }
    
    public void setUpgradeUrl(String url){
        upgradeUrl = url;
    }
    
    public String getUserGuideUrl(){
        // Same lazy lookup as getUpgradeUrl, using the USER_GUIDE_URL system property.
        if ( userGuideUrl == null ) {
            userGuideUrl = System.getProperty("USER_GUIDE_URL", "http://ocr-vendor.example/pdfocrx/manual");
        }
        return userGuideUrl;
    }
    
    public void setUserGuideUrl(String url){
        userGuideUrl = url;
    }
    
    /**
     * Sets the Logging file for the application.
     * @param file The file that will be used for logging.
     */
    public void setLogFile(File file){
        this.logFile = file;
    }
    
    /**
     * Returns the log file that is used by this application.
     */
    public File getLogFile(){
        return logFile;
    }
    
}
