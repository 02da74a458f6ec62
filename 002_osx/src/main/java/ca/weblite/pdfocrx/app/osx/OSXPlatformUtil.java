package ca.weblite.pdfocrx.app.osx;

import ca.weblite.util.FileUtil;
import ca.weblite.util.PlatformUtil;

import java.io.File;
import java.io.IOException;

/**
 * The platform services of the application bundle: the user's Application Support folder (the
 * ApplicationSupportDirectory system property, set by the bundle's launcher) and the tessdata
 * folder kept there.
 */
public class OSXPlatformUtil extends PlatformUtil {
    public File getApplicationSupportDirectory() {
        String dir = System.getProperty("ApplicationSupportDirectory");
        return dir == null ? null : new File(dir);
    }

    /**
     * Makes the tessdata folder in the Application Support folder and copies into it each
     * language pack of the bundle (Contents/Resources/tessdata, from the working directory, the
     * bundle root) that it lacks. Packs already there, or installed later, are kept.
     */
    public void setupTessData() throws IOException {
        File dest = new File(getApplicationSupportDirectory(), "tessdata");
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("Cannot create " + dest);
        }
        File[] packs = new File("Contents/Resources/tessdata").listFiles();
        if (packs == null) {
            return;
        }
        for (File pack : packs) {
            File target = new File(dest, pack.getName());
            if (pack.getName().endsWith(".traineddata") && !target.exists()) {
                FileUtil.copyFile(pack, target);
            }
        }
    }
}
