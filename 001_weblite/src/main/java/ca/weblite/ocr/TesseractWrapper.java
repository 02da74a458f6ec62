package ca.weblite.ocr;

import java.awt.Image;
import java.io.IOException;

/**
 * Recognises the text of one image with Tesseract. Subclasses decide how Tesseract is reached
 * (TesseractWrapperJNI in the process, TesseractWrapperCLI as a command); the factory set here
 * decides which one the application uses.
 */
public abstract class TesseractWrapper {

    /**
     * Tesseract's page segmentation modes, with the number Tesseract knows them by.
     */
    public static enum SegmentationMode {
        AUTO_OSD(1), AUTO(3);

        private final int value;

        SegmentationMode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public abstract static class Factory {
        public abstract TesseractWrapper newTesseractWrapper(Image inputImage, String lang);
        public abstract TesseractWrapper newTesseractWrapper(String inputImagePath, String lang);
    }

    private static Factory factory;

    public static Factory getFactory() {
        if (factory == null) {
            factory = new TesseractWrapperJNI.Factory();
        }
        return factory;
    }

    public static void setFactory(Factory f) {
        factory = f;
    }

    protected Image inputImage;
    protected String inputImagePath;
    protected String lang;
    protected boolean outputHOCR;
    protected SegmentationMode segmentationMode;
    private boolean hardWrap = true;
    private String lineSeparator = "\n";

    public TesseractWrapper(Image inputImage, String lang) {
        this.inputImage = inputImage;
        this.lang = lang;
    }

    public TesseractWrapper(String inputImagePath, String lang) {
        this.inputImagePath = inputImagePath;
        this.lang = lang;
    }

    public abstract String getText() throws IOException;

    /**
     * Runs Tesseract with hOCR output and parses the result.
     */
    public HOCRDocument getHOCRDocument() throws IOException {
        boolean old = outputHOCR;
        outputHOCR = true;
        try {
            return new HOCRDocument(getText());
        } finally {
            outputHOCR = old;
        }
    }

    public boolean isHardWrap() {
        return hardWrap;
    }

    public void setHardWrap(boolean hardWrap) {
        this.hardWrap = hardWrap;
    }

    public String getLineSeparator() {
        return lineSeparator;
    }

    public void setLineSeparator(String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    public void setSegmentationMode(SegmentationMode mode) {
        this.segmentationMode = mode;
    }
}
