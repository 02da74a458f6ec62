package ca.weblite.util;

import java.io.IOException;

public class PDFUtil {
    public static void createPDFFromImage(String pdfPath, String imagePath) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }
}
