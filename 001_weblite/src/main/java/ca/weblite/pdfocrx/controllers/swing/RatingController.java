package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.ocr.OCRJob;
import ca.weblite.pdfocrx.app.Application;

public class RatingController implements Runnable {
    public RatingController(Application app, OCRJob.Item item) {
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("TODO");
    }
}
