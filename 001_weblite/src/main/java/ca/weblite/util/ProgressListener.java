package ca.weblite.util;

/**
 * Hears how many bytes of a transfer have arrived so far.
 */
public interface ProgressListener {
    void update(long bytes);
}
