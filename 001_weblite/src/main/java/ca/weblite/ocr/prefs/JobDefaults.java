package ca.weblite.ocr.prefs;

import ca.weblite.ocr.OCRJob;

/**
 * Fills a new job with the stored default settings, and stores a job's settings as the defaults.
 */
public interface JobDefaults {
    void loadDefaults(OCRJob job);
    void saveDefaults(OCRJob job);
}
