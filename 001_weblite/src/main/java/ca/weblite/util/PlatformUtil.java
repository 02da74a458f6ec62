package ca.weblite.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Platform services, kept as one shared instance that a platform's start may replace.
 * Bookmarks are files remembered under a key across runs, in a preferences node.
 */
public class PlatformUtil {

    private static PlatformUtil instance;

    public static PlatformUtil instance() {
        if (instance == null) {
            instance = new PlatformUtil();
        }
        return instance;
    }

    public static void instance(PlatformUtil util) {
        instance = util;
    }

    private Preferences bookmarks() {
        return Preferences.userNodeForPackage(PlatformUtil.class).node("bookmarks");
    }

    /**
     * Remembers the file under the key; a null file forgets the key.
     */
    public void addBookmark(String key, File file) {
        if (file == null) {
            bookmarks().remove(key);
        } else {
            bookmarks().put(key, file.getAbsolutePath());
        }
    }

    public Map<String, File> getBookmarks() {
        Map<String, File> out = new HashMap<String, File>();
        try {
            Preferences p = bookmarks();
            for (String key : p.keys()) {
                out.put(key, new File(p.get(key, null)));
            }
        } catch (BackingStoreException ex) {
            throw new RuntimeException(ex);
        }
        return out;
    }
}
