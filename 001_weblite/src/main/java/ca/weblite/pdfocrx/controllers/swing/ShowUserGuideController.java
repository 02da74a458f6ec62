/*
 * Opens the user's guide address through UpgradeController.browse, which names the address in a
 * message when no browser can be opened.
 */
package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.pdfocrx.app.Application;

/**
 * Opens the user's guide in the browser.
 */
public class ShowUserGuideController implements Runnable {
    private final Application app;

    public ShowUserGuideController(Application app) {
        this.app = app;
    }

    @Override
    public void run() {
        UpgradeController.browse(app.getUserGuideUrl());
    }
}
