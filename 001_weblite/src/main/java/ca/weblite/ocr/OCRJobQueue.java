/*
 * Takes every item of each added job, records it in a shared list and submits one conversion task
 * per item to a single-threaded executor, so items are converted one after another in the order
 * added. Each task reads its job's settings, then either builds a searchable PDF for the item's
 * page range or runs Tesseract page by page and writes the joined text as UTF-8. Progress and
 * final status are set on the item, whose observers are notified on the worker thread.
 */
package ca.weblite.ocr;

import ca.weblite.ocr.impl.pdfclown.PDFClownSearchablePDF;
import ca.weblite.util.FileUtil;
import ca.weblite.util.PDFUtil;
import ca.weblite.util.ScoobyView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Converts the items of the jobs added to it, one at a time, on a background thread.
 */
public class OCRJobQueue extends Observable {

    /**
     * Synchronized because add may run on a caller's thread while items() copies the list.
     */
    private final List<OCRJob.Item> items = Collections.synchronizedList(new ArrayList<OCRJob.Item>());
    /**
     * The single worker thread is what keeps conversions in strict sequence. shutdown still lets
     * queued items finish, and awaitTermination waits for them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void add(OCRJob job) {
        for (final OCRJob.Item item : job.getInputFiles()) {
            items.add(item);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    convert(item);
                }
            });
        }
        setChanged();
    }

    public List<OCRJob.Item> items() {
        synchronized (items) {
            return new ArrayList<OCRJob.Item>(items);
        }
    }

    public void shutdown() {
        executor.shutdown();
    }

    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }

    private void convert(final OCRJob.Item item) {
        OCRSettings s = item.job().ocrSettings();
        // Set before any work, so observers see the item as started even if choosing the output
        // file then fails.
        item.status(OCRJob.Status.IN_PROGRESS, null);
        try {
            // The output name is fixed on the first call, so any later call returns the same file.
            File out = item.outputFile();
            int dpi = s.inputQuality().dpi();
            if (s.outputMode() == OCRSettings.OutputMode.SEARCHABLE_PDF) {
                PDFClownSearchablePDF pdf = new PDFClownSearchablePDF(item.inputFile(), s.language(), dpi);
                pdf.setSegmentationMode(s.autoDetectOrientation()
                        ? TesseractWrapper.SegmentationMode.AUTO_OSD : TesseractWrapper.SegmentationMode.AUTO);
                try {
                    // Pages are counted from 0 and are inclusive, and the item clamps them to the
                    // document's last page. The listener's completed count feeds straight into the
                    // item's progress.
                    pdf.runOCR(item.startPage(), item.endPage(), new PDFClownSearchablePDF.ProgressListener() {
                        @Override
                        public void update(int page, int completed) {
                            item.pagesComplete(completed);
                        }
                    });
                    pdf.save(out);
                } finally {
                    pdf.close();
                }
            } else {
                StringBuilder text = new StringBuilder();
                for (int i = item.startPage(); i <= item.endPage(); i++) {
                    text.append(pageText(item, i, dpi, s));
                    // Each page's text ends with a newline before the next page starts: pages
                    // giving "a" and "b\n" yield "a\nb\n". While the text is still empty, nothing
                    // is added.
                    if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                        text.append('\n');
                    }
                    // Progress counts the pages done within the range: with startPage 2, finishing
                    // page 4 reports 3.
                    item.pagesComplete(i - item.startPage() + 1);
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    os.write(text.toString().getBytes("UTF-8"));
                } finally {
                    os.close();
                }
            }
            item.status(OCRJob.Status.COMPLETE, null);
        } catch (Throwable t) {
            t.printStackTrace();
            item.status(OCRJob.Status.FAILED, t.getMessage() != null ? t.getMessage() : t.toString());
        }
    }

    /**
     * The text of one page: a PDF's page is rendered to a TIFF first, a frame of a multi-frame
     * image is written to a PNG, a one-frame image is read as it is.
     */
    private String pageText(OCRJob.Item item, int page, int dpi, OCRSettings s) throws IOException {
        File input = item.inputFile(), tmp = null;
        String path = input.getAbsolutePath();
        if (FileUtil.isPDF(input)) {
            tmp = File.createTempFile("ocrpage-", ".tif");
            new ScoobyView().exportPageToTiff(input, tmp, page, dpi);
            path = tmp.getPath();
        } else if (item.numPages() > 1) {
            tmp = File.createTempFile("ocrpage-", ".png");
            ImageIO.write(PDFUtil.readFrame(input, page), "png", tmp);
            path = tmp.getPath();
        }
        try {
            TesseractWrapper tess = TesseractWrapper.getFactory().newTesseractWrapper(path, s.language());
            tess.setHardWrap(s.isHardWrap());
            return tess.getText();
        } finally {
            // The temporary page image is removed whether recognition succeeds or throws.
            if (tmp != null) {
                tmp.delete();
            }
        }
    }
}
