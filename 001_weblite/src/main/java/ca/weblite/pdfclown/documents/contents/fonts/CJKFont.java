package ca.weblite.pdfclown.documents.contents.fonts;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.pdfclown.documents.Document;
import org.pdfclown.documents.contents.fonts.Font;

/**
 * Fonts for Chinese, Japanese and Korean (and Cyrillic) text, from a TrueType collection whose
 * glyphs cover those scripts (Debian's fonts-wqy-zenhei), embedded as a subset on save.
 */
public class CJKFont {
    static final File COLLECTION = new File("/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc");

    public static Font loadChineseSimplified(Document doc) throws IOException { return load(doc, COLLECTION); }
    public static Font loadChineseTraditional(Document doc) throws IOException { return load(doc, COLLECTION); }
    public static Font loadJapanese(Document doc) throws IOException { return load(doc, COLLECTION); }
    public static Font loadKorean(Document doc) throws IOException { return load(doc, COLLECTION); }

    /** The first font of a TrueType collection file. */
    public static Font get(Document doc, File file) {
        try {
            return load(doc, file);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static Font load(Document doc, File file) throws IOException {
        final List<TrueTypeFont> fonts = new ArrayList<TrueTypeFont>();
        // The collection stays open: the subset is read from it when the document is saved.
        new TrueTypeCollection(file).processAllFonts(new TrueTypeCollection.TrueTypeFontProcessor() {
            @Override
            public void process(TrueTypeFont ttf) {
                fonts.add(ttf);
            }
        });
        if (fonts.isEmpty()) {
            throw new IOException("No font in " + file);
        }
        return new Font(PDType0Font.load(doc.pdfbox, fonts.get(0), true));
    }
}
