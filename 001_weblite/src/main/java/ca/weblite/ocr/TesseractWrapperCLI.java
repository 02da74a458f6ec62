package ca.weblite.ocr;

import ca.weblite.util.FileUtil;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the tesseract command on the image and reads the text (or hOCR) it writes.
 */
public class TesseractWrapperCLI extends TesseractWrapper {

    public static class Factory extends TesseractWrapper.Factory {

        @Override
        public TesseractWrapper newTesseractWrapper(Image inputImage, String lang) {
            return new TesseractWrapperCLI(inputImage, lang);
        }

        @Override
        public TesseractWrapper newTesseractWrapper(String inputImagePath, String lang) {
            return new TesseractWrapperCLI(inputImagePath, lang);
        }
    }

    private String tesseractCMD = "tesseract";
    private String[] tesseractENV;

    public TesseractWrapperCLI(Image inputImage, String lang) {
        super(inputImage, lang);
    }

    public TesseractWrapperCLI(String inputImagePath, String lang) {
        super(inputImagePath, lang);
    }

    public void setTesseractCMD(String cmd) {
        this.tesseractCMD = cmd;
    }

    /**
     * Entries of the form NAME=VALUE, set in the command's environment over the inherited one.
     */
    public void setTesseractENV(String[] env) {
        this.tesseractENV = env;
    }

    @Override
    public String getText() throws IOException {
        File tmpImage = null;
        File outBase = File.createTempFile("tesseract-", "");
        String input = inputImagePath;
        try {
            if (input == null) {
                // Drawn on white, so transparent pixels reach Tesseract as white.
                tmpImage = FileUtil.writeTempPNG(inputImage, "tesseract-");
                input = tmpImage.getPath();
            }
            List<String> cmd = new ArrayList<String>();
            cmd.add(tesseractCMD);
            cmd.add(input);
            cmd.add(outBase.getPath());
            cmd.add("-l");
            cmd.add(lang);
            if (segmentationMode != null) {
                cmd.add("--psm");
                cmd.add(String.valueOf(segmentationMode.value()));
            }
            if (outputHOCR) {
                // A variable rather than the hocr config file, which a tessdata folder may lack.
                cmd.add("-c");
                cmd.add("tessedit_create_hocr=1");
            }
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
            if (tesseractENV != null) {
                Map<String, String> env = pb.environment();
                for (String e : tesseractENV) {
                    int eq = e.indexOf('=');
                    env.put(e.substring(0, eq), e.substring(eq + 1));
                }
            }
            Process p = pb.start();
            String log = FileUtil.readFully(p.getInputStream());
            int code;
            try {
                code = p.waitFor();
            } catch (InterruptedException ex) {
                throw new IOException(ex);
            }
            File result = new File(outBase.getPath() + (outputHOCR ? ".hocr" : ".txt"));
            if (code != 0 || !result.exists()) {
                throw new IOException("tesseract failed (" + code + "): " + log);
            }
            String out;
            InputStream in = new FileInputStream(result);
            try {
                out = FileUtil.readFully(in);
            } finally {
                in.close();
                result.delete();
            }
            if (!outputHOCR) {
                out = wrap(out);
            }
            if (!"\n".equals(getLineSeparator())) {
                out = out.replaceAll("\n", getLineSeparator());
            }
            return out;
        } finally {
            outBase.delete();
            if (tmpImage != null) {
                tmpImage.delete();
            }
        }
    }

    /**
     * The same rules as TesseractWrapperJNI: hard wrap keeps every line break with none after
     * the last line; soft wrap joins lines with a space, and a blank line that is not the last
     * becomes a paragraph break.
     */
    private String wrap(String out) {
        String[] lines = out.split("\n", -1);
        int n = lines.length;
        // A trailing newline ends the last line; it does not start another.
        if (n > 0 && lines[n - 1].isEmpty()) {
            n--;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < n; i++) {
            text.append(lines[i]);
            boolean more = i + 1 < n;
            if (isHardWrap()) {
                if (more) {
                    text.append('\n');
                }
            } else if (lines[i].trim().length() == 0 && more) {
                text.append("\n\n");
            } else if (more && lines[i + 1].trim().length() > 0) {
                text.append(' ');
            }
        }
        return text.toString();
    }
}
