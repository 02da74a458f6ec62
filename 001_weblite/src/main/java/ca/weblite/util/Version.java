/*
 * Splits a version on dots, keeps each part's leading digits as an int, and orders two versions by
 * comparing those numbers part by part.
 */
package ca.weblite.util;

/**
 * A dotted version number such as 10.7.3, compared part by part as numbers.
 */
public class Version implements Comparable<Version> {

    private final int[] parts;

    public Version(String version) {
        String[] s = version.split("\\.");
        parts = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            // Keeps only leading digits: "3b" gives 3, while "rc1" or the empty part in "1..2"
            // gives 0.
            String digits = s[i].replaceAll("^(\\d*).*$", "$1");
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
    }

    @Override
    public int compareTo(Version o) {
        // A missing trailing part counts as 0, so 10.7 equals 10.7.0 and 10.7.1 is greater than
        // 10.7.
        for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < o.parts.length ? o.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }
}
