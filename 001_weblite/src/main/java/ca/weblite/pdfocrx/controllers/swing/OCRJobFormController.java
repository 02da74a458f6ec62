package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.ocr.OCRJob;
import ca.weblite.pdfocrx.app.Application;

import javax.swing.JFrame;

public class OCRJobFormController implements Runnable {
    public OCRJobFormController(Application app, OCRJob job, JFrame frame) {
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("TODO");
    }
}
