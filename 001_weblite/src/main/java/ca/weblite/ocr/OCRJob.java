package ca.weblite.ocr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A set of input files converted with the same settings. Each file is an Item, which observers
 * watch for its status and progress.
 */
public class OCRJob extends Observable {

    public static enum Status {
        PENDING, IN_PROGRESS, COMPLETE, FAILED, CANCELLED
    }

    public class Item extends Observable {
        private final File inputFile;
        private File outputFile;
        private Status status = Status.PENDING;
        private String message;
        private int numPages = -1;
        private int pagesComplete;

        Item(File inputFile) {
            this.inputFile = inputFile;
        }

        public OCRJob job() {
            return OCRJob.this;
        }

        public File inputFile() {
            return inputFile;
        }

        /**
         * Where the result goes, chosen on the first call: the input itself when overwriting
         * the original; else the input's base name with the output mode's suffix, in the
         * input's folder or the job's output folder. An existing file is replaced only with
         * overwriteTarget; otherwise a free name is taken.
         */
        public synchronized File outputFile() {
            if (outputFile == null) {
                OCRSettings s = ocrSettings;
                if (s.overwriteOriginal()) {
                    return outputFile = inputFile;
                }
                File dir = s.saveInSameDir() || outputFolder == null
                        ? inputFile.getAbsoluteFile().getParentFile() : outputFolder;
                String name = inputFile.getName();
                int dot = name.lastIndexOf('.');
                String base = dot > 0 ? name.substring(0, dot) : name;
                String suffix = s.outputMode() == OCRSettings.OutputMode.SEARCHABLE_PDF
                        ? s.searchablePDFSuffix() : s.textSuffix();
                File out = new File(dir, base + suffix);
                for (int i = 1; out.exists() && !s.overwriteTarget(); i++) {
                    out = new File(dir, base + "-" + i + suffix);
                }
                outputFile = out;
            }
            return outputFile;
        }

        public Status status() {
            return status;
        }

        void status(Status status, String message) {
            this.status = status;
            this.message = message;
            setChanged();
            notifyObservers();
        }

        public String message() {
            return message;
        }

        /**
         * The page count of a PDF; an image's number of frames (1 if no reader here takes it).
         */
        public synchronized int numPages() {
            if (numPages < 0) {
                numPages = 1;
                if (ca.weblite.util.FileUtil.isPDF(inputFile)) {
                    try {
                        PDDocument doc = PDDocument.load(inputFile);
                        try {
                            numPages = doc.getNumberOfPages();
                        } finally {
                            doc.close();
                        }
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                } else {
                    try {
                        numPages = ca.weblite.util.PDFUtil.numFrames(inputFile);
                    } catch (IOException ex) {
                        // Tesseract may still read it; converting reports what fails.
                    }
                }
            }
            return numPages;
        }

        public int startPage() {
            return Math.min(startPage, endPage());
        }

        public int endPage() {
            return Math.min(endPage, numPages() - 1);
        }

        public int pagesComplete() {
            return pagesComplete;
        }

        void pagesComplete(int pages) {
            pagesComplete = pages;
            setChanged();
            notifyObservers();
        }

        public String pagesDescription() {
            int pages = endPage() - startPage() + 1;
            if (pages == numPages()) {
                return pages == 1 ? "1 page" : pages + " pages";
            }
            if (pages == 1) {
                return "page " + (startPage() + 1) + " of " + numPages();
            }
            return "pages " + (startPage() + 1) + "-" + (endPage() + 1) + " of " + numPages();
        }
    }

    private OCRSettings ocrSettings = new OCRSettings();
    private File outputFolder;
    private final List<Item> items = new ArrayList<Item>();
    private int startPage = 0;
    private int endPage = Integer.MAX_VALUE;

    public OCRSettings ocrSettings() {
        return ocrSettings;
    }

    public OCRJob ocrSettings(OCRSettings settings) {
        this.ocrSettings = settings;
        return this;
    }

    public File outputFolder() {
        return outputFolder;
    }

    public OCRJob outputFolder(File folder) {
        this.outputFolder = folder;
        return this;
    }

    public OCRJob add(File f) {
        items.add(new Item(f));
        setChanged();
        return this;
    }

    public List<Item> getInputFiles() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Limits the pages converted to start..end, counted from 0 and inclusive.
     */
    public OCRJob pageRange(int start, int end) {
        this.startPage = start;
        this.endPage = end;
        return this;
    }
}
