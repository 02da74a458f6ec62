/*
 * Fetches the index of downloadable language codes from a base URL and keeps it in a list guarded
 * by its own lock. A pack is installed by streaming its file into the language manager's tessdata
 * folder, which is then rescanned. refreshLanguagePacks must run before any download, since a pack
 * missing from the current list is refused.
 */
package ca.weblite.ocr.lang;

import ca.weblite.util.FileUtil;
import ca.weblite.util.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The language packs offered for download: {@code <base>index.txt} lists one code a line, and
 * {@code <base><code>.traineddata} is the pack itself.
 */
public class LanguageRepository {

    private LanguageManager languageManager;
    /**
     * Joined to file names by plain concatenation, so it should end with a slash: a base ending in
     * "/packs/" gives ".../packs/index.txt".
     */
    private String baseUrl;
    private final List<String> available = new ArrayList<String>();

    public LanguageRepository languageManager(LanguageManager mgr) {
        this.languageManager = mgr;
        return this;
    }

    public LanguageRepository baseUrl(String url) {
        this.baseUrl = url;
        return this;
    }

    public void refreshLanguagePacks() throws IOException {
        InputStream in = new URL(baseUrl + "index.txt").openStream();
        String index;
        try {
            index = FileUtil.readFully(in);
        } finally {
            in.close();
        }
        synchronized (available) {
            available.clear();
            // trim removes spaces and the carriage return that CRLF line ends leave behind; blank
            // lines are skipped.
            for (String line : index.split("\n")) {
                if (line.trim().length() > 0) {
                    available.add(line.trim());
                }
            }
        }
    }

    /**
     * Downloads the pack into the language manager's tessdata folder, telling the listener how
     * many bytes have arrived, then lists the installed packs again.
     */
    public void downloadAndInstallLanguagePack(LanguagePack pack, ProgressListener listener) throws IOException {
        synchronized (available) {
            if (!available.contains(pack.getCode())) {
                throw new IOException("Language pack " + pack.getCode() + " is not available from " + baseUrl);
            }
        }
        File dir = new File(languageManager.tessDataPath());
        dir.mkdirs();
        File dest = new File(dir, pack.getCode() + ".traineddata");
        // The download is written under a .part name and renamed only once complete.
        // refreshInstalled lists only names ending in .traineddata, so it never counts a partial
        // file.
        File tmp = new File(dir, pack.getCode() + ".traineddata.part");
        InputStream in = new URL(baseUrl + pack.getCode() + ".traineddata").openStream();
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[65536];
                long total = 0;
                int n;
                // The loop stops when read returns -1 at end of stream. The listener receives the
                // running total, for example 65536 and then 131072 after two full reads.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    total += n;
                    listener.update(total);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // If renaming fails, the partial file is removed and nothing new is listed as installed.
        if (!tmp.renameTo(dest)) {
            tmp.delete();
            throw new IOException("Could not install " + dest);
        }
        // Rescans the folder so that installed() now includes the new pack.
        languageManager.refreshInstalled();
    }
}
