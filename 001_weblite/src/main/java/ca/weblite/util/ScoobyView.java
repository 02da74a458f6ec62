package ca.weblite.util;

import java.io.File;
import java.io.IOException;

/**
 * Renders one page of a PDF to a TIFF. The work goes to the delegate when one is set, else to
 * the page helper program at the path set here, run as {@code <pdf> <tiff> <page> <dpi>} with
 * the page counted from 0.
 */
public class ScoobyView {

    public static interface Delegate {
        void exportPageToTiff(File pdf, File tiff, int page, int dpi) throws IOException;
    }

    private static String path = "ScoobyView";
    private static Delegate delegate;

    public static void setPath(String p) {
        path = p;
    }

    public static void setDelegate(Delegate d) {
        delegate = d;
    }

    public void exportPageToTiff(File pdf, File tiff, int page, int dpi) throws IOException {
        if (delegate != null) {
            delegate.exportPageToTiff(pdf, tiff, page, dpi);
            return;
        }
        Process p = new ProcessBuilder(path, pdf.getAbsolutePath(), tiff.getAbsolutePath(),
                String.valueOf(page), String.valueOf(dpi)).redirectErrorStream(true).start();
        String out = FileUtil.readFully(p.getInputStream());
        try {
            if (p.waitFor() != 0) {
                throw new IOException("Failed to render page " + page + " of " + pdf + ": " + out);
            }
        } catch (InterruptedException ex) {
            throw new IOException(ex);
        }
    }
}
