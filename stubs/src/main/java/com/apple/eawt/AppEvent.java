/* Stand-in for Apple's Java extensions (com.apple.eawt, the macOS host): it keeps the handlers the program gives it; no application menu sends events on this machine. */
package com.apple.eawt;

import java.io.File;
import java.util.List;

public class AppEvent {
    public static class OpenFilesEvent extends AppEvent {
        private final List<File> files;

        public OpenFilesEvent(List<File> files) {
            this.files = files;
        }

        public List<File> getFiles() {
            return files;
        }
    }

    public static class AboutEvent extends AppEvent {
    }

    public static class PreferencesEvent extends AppEvent {
    }
}
