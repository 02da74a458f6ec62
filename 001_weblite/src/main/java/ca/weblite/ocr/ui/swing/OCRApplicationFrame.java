package ca.weblite.ocr.ui.swing;

import ca.weblite.ocr.OCRJobQueue;

import java.io.File;

import javax.swing.JFrame;

public class OCRApplicationFrame extends JFrame {
    public OCRApplicationFrame(String title, OCRJobQueue queue) {
        super(title);
    }

    protected void handleSelectFile() {
    }

    protected void handleFilesSelected(File[] files) {
    }

    protected void handleOpenClicked(OCRJobQueueBrowser.OCRJobTile tile) {
    }

    protected void handleRevealClicked(OCRJobQueueBrowser.OCRJobTile tile) {
    }

    protected void handleRateConversionClicked(OCRJobQueueBrowser.OCRJobTile tile) {
    }
}
