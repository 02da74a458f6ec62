package ca.weblite.ocr.lang;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Knows the Tesseract languages (languages.properties beside this class: code=name) and which of
 * them are installed, as .traineddata files in the tessdata folder.
 */
public class LanguageManager {

    private static Properties known;

    private String tessDataPath;
    private final List<LanguagePack> installed = new ArrayList<LanguagePack>();

    private static synchronized Properties known() {
        if (known == null) {
            known = new Properties();
            try {
                InputStream in = LanguageManager.class.getResourceAsStream("languages.properties");
                try {
                    known.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
        return known;
    }

    public LanguageManager tessDataPath(String path) {
        this.tessDataPath = path;
        return this;
    }

    public String tessDataPath() {
        return tessDataPath;
    }

    /**
     * Lists again the packs whose .traineddata lies in the tessdata folder.
     */
    public synchronized void refreshInstalled() {
        installed.clear();
        File[] files = new File(tessDataPath).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            if (name.endsWith(".traineddata")) {
                LanguagePack pack = findLanguagePack(name.substring(0, name.length() - ".traineddata".length()));
                if (pack != null) {
                    installed.add(pack);
                }
            }
        }
    }

    public synchronized List<LanguagePack> installed() {
        return new ArrayList<LanguagePack>(installed);
    }

    /**
     * The pack of a Tesseract language code, or null for a code that is not one.
     */
    public LanguagePack findLanguagePack(String code) {
        String name = known().getProperty(code);
        return name == null ? null : new LanguagePack(code, name);
    }
}
