package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.pdfocrx.app.Application;

import javax.swing.JFrame;

public class OCRPreferencesFormController implements Runnable {
    public OCRPreferencesFormController(Application app, JFrame frame) {
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("TODO");
    }
}
