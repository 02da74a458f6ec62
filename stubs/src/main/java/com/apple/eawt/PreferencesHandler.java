/* Stand-in for Apple's Java extensions (com.apple.eawt, the macOS host): it keeps the handlers the program gives it; no application menu sends events on this machine. */
package com.apple.eawt;

public interface PreferencesHandler {
    void handlePreferences(AppEvent.PreferencesEvent event);
}
