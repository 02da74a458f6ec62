package ca.weblite.ocr.lang;

/**
 * A Tesseract language: its code (the name of its .traineddata file) and its name.
 */
public class LanguagePack {

    private final String code;
    private final String name;

    public LanguagePack(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LanguagePack && ((LanguagePack) o).code.equals(code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
