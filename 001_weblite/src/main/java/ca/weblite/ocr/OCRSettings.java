/*
 * Holds the options a job applies to all of its files: Tesseract language, plain text or
 * searchable PDF output, how output files are named and placed, rendering resolution, orientation
 * detection and line wrapping. OCRJob reads the naming options when it picks an output file, and
 * OCRJobQueue reads the rest when converting. The field values below are the defaults until a
 * setter changes them.
 */
package ca.weblite.ocr;

/**
 * The options of one conversion: language, output format and naming, and how pages are read.
 * Setters are fluent; importSettings copies every option from another instance.
 */
public class OCRSettings {

    public static enum OutputMode {
        TEXT, SEARCHABLE_PDF
    }

    /**
     * How finely pages are rasterised before recognition.
     */
    public static enum InputQuality {
        /**
         * OCRJobQueue passes dpi to the page renderer or the searchable-PDF builder; High, the
         * default, gives 300.
         */
        Low(150), Medium(200), High(300);

        private final int dpi;

        InputQuality(int dpi) {
            this.dpi = dpi;
        }

        public int dpi() {
            return dpi;
        }
    }

    /**
     * A Tesseract language code, handed unchanged to the wrapper that runs Tesseract.
     */
    private String language = "eng";
    private OutputMode outputMode = OutputMode.TEXT;
    /**
     * When set, the result replaces the input file itself and the directory, suffix and
     * overwriteTarget options are ignored.
     */
    private boolean overwriteOriginal;
    /**
     * Without it, an existing target gets a numbered name instead: scan.txt taken leads to
     * scan-1.txt, then scan-2.txt.
     */
    private boolean overwriteTarget;
    /**
     * Appended to the input's base name: scan.pdf becomes scan.searchable.pdf, or scan.txt in text
     * mode.
     */
    private String searchablePDFSuffix = ".searchable.pdf";
    private String textSuffix = ".txt";
    private InputQuality inputQuality = InputQuality.High;
    /**
     * Used only for searchable PDFs, where it selects Tesseract's AUTO_OSD segmentation instead of
     * AUTO.
     */
    private boolean autoDetectOrientation = true;
    /**
     * Puts the output beside the input even when the job has its own output folder.
     */
    private boolean saveInSameDir;
    private boolean repairOutput = true;
    /**
     * Passed to each TesseractWrapper in text mode. When true, Tesseract's line breaks are kept;
     * when false, lines are joined into paragraphs.
     */
    private boolean hardWrap = true;

    public String language() {
        return language;
    }

    public OCRSettings language(String language) {
        this.language = language;
        return this;
    }

    public OutputMode outputMode() {
        return outputMode;
    }

    public OCRSettings outputMode(OutputMode outputMode) {
        this.outputMode = outputMode;
        return this;
    }

    public boolean overwriteOriginal() {
        return overwriteOriginal;
    }

    public OCRSettings overwriteOriginal(boolean overwriteOriginal) {
        this.overwriteOriginal = overwriteOriginal;
        return this;
    }

    public boolean overwriteTarget() {
        return overwriteTarget;
    }

    public OCRSettings overwriteTarget(boolean overwriteTarget) {
        this.overwriteTarget = overwriteTarget;
        return this;
    }

    public String searchablePDFSuffix() {
        return searchablePDFSuffix;
    }

    public OCRSettings searchablePDFSuffix(String suffix) {
        this.searchablePDFSuffix = suffix;
        return this;
    }

    public String textSuffix() {
        return textSuffix;
    }

    public OCRSettings textSuffix(String suffix) {
        this.textSuffix = suffix;
        return this;
    }

    public InputQuality inputQuality() {
        return inputQuality;
    }

    public OCRSettings inputQuality(InputQuality inputQuality) {
        this.inputQuality = inputQuality;
        return this;
    }

    public boolean autoDetectOrientation() {
        return autoDetectOrientation;
    }

    public OCRSettings autoDetectOrientation(boolean autoDetectOrientation) {
        this.autoDetectOrientation = autoDetectOrientation;
        return this;
    }

    public boolean saveInSameDir() {
        return saveInSameDir;
    }

    public OCRSettings saveInSameDir(boolean saveInSameDir) {
        this.saveInSameDir = saveInSameDir;
        return this;
    }

    public boolean isRepairOutput() {
        return repairOutput;
    }

    /**
     * Unlike the fluent setters above, this and setHardWrap return nothing, so they cannot be
     * chained.
     */
    public void setRepairOutput(boolean repairOutput) {
        this.repairOutput = repairOutput;
    }

    public boolean isHardWrap() {
        return hardWrap;
    }

    public void setHardWrap(boolean hardWrap) {
        this.hardWrap = hardWrap;
    }

    /**
     * Copies each field, so later changes to either object do not affect the other. All the values
     * are strings, enums or booleans, so no copied value is shared mutably.
     */
    public void importSettings(OCRSettings s) {
        language = s.language;
        outputMode = s.outputMode;
        overwriteOriginal = s.overwriteOriginal;
        overwriteTarget = s.overwriteTarget;
        searchablePDFSuffix = s.searchablePDFSuffix;
        textSuffix = s.textSuffix;
        inputQuality = s.inputQuality;
        autoDetectOrientation = s.autoDetectOrientation;
        saveInSameDir = s.saveInSameDir;
        repairOutput = s.repairOutput;
        hardWrap = s.hardWrap;
    }
}
