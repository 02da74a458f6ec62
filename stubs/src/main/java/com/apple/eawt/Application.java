/* Stand-in for Apple's Java extensions (com.apple.eawt, the macOS host): it keeps the handlers the program gives it; no application menu sends events on this machine. */
package com.apple.eawt;

public class Application {
    private static final Application INSTANCE = new Application();

    private OpenFilesHandler openFileHandler;
    private AboutHandler aboutHandler;
    private PreferencesHandler preferencesHandler;

    public static Application getApplication() {
        return INSTANCE;
    }

    public void setOpenFileHandler(OpenFilesHandler handler) {
        openFileHandler = handler;
    }

    public OpenFilesHandler getOpenFileHandler() {
        return openFileHandler;
    }

    public void setAboutHandler(AboutHandler handler) {
        aboutHandler = handler;
    }

    public AboutHandler getAboutHandler() {
        return aboutHandler;
    }

    public void setPreferencesHandler(PreferencesHandler handler) {
        preferencesHandler = handler;
    }

    public PreferencesHandler getPreferencesHandler() {
        return preferencesHandler;
    }
}
