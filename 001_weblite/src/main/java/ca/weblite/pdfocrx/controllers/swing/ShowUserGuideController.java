package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.pdfocrx.app.Application;

public class ShowUserGuideController implements Runnable {
    private final Application app;

    public ShowUserGuideController(Application app) {
        this.app = app;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("TODO");
    }
}
