package ca.weblite.pdfclown.documents.contents.fonts;

import java.io.File;
import java.io.IOException;

import org.pdfclown.documents.Document;
import org.pdfclown.documents.contents.fonts.Font;

public class CJKFont {
    public static Font loadChineseSimplified(Document doc) throws IOException { throw new UnsupportedOperationException("TODO"); }
    public static Font loadChineseTraditional(Document doc) throws IOException { throw new UnsupportedOperationException("TODO"); }
    public static Font loadJapanese(Document doc) throws IOException { throw new UnsupportedOperationException("TODO"); }
    public static Font loadKorean(Document doc) throws IOException { throw new UnsupportedOperationException("TODO"); }
    public static Font get(Document doc, File file) { throw new UnsupportedOperationException("TODO"); }
}
