/*
 * Runs Tesseract OCR through the Tess4J library on the image or image path held by the base class,
 * and returns the recognized text. The nested factory hands out this implementation through the
 * base class's factory type. An in-memory image is flattened onto a white canvas, recognized, and
 * reflowed by the hard- or soft-wrap setting before its line endings are rewritten. A file path is
 * recognized directly and gets only the line-ending rewrite.
 */
package ca.weblite.ocr;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Scanner;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

public class TesseractWrapperJNI extends TesseractWrapper {

    /**
     * Each call builds a new wrapper, and the factory keeps no state of its own.
     */
    public static class Factory extends TesseractWrapper.Factory {

        @Override
        public TesseractWrapper newTesseractWrapper(Image inputImage, String lang) {
            return new TesseractWrapperJNI(inputImage, lang);
        }

        @Override
        public TesseractWrapper newTesseractWrapper(String inputImagePath, String lang) {
            return new TesseractWrapperJNI(inputImagePath, lang);
        }

    }

    public TesseractWrapperJNI(Image inputImage, String lang) {
        super(inputImage, lang);
    }

    public TesseractWrapperJNI(String inputImagePath, String lang) {
        super(inputImagePath, lang);
    }


    @Override
    public String getText() throws IOException {
        // The hOCR flag and the language come from inherited fields and are set on the Tesseract
        // instance before every recognition.
        Tesseract tess = Tesseract.getInstance();
        tess.setHocr(outputHOCR); // Enable/disable hOCR output
        tess.setLanguage(lang);

        if (inputImagePath == null) {
            // The image is painted over an opaque white fill, so any transparent pixels reach
            // Tesseract as white.
            BufferedImage im = new BufferedImage(inputImage.getWidth(null), inputImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            Graphics g = im.getGraphics();
            try {
                g.setColor(Color.white);
                g.fillRect(0, 0, inputImage.getWidth(null), inputImage.getHeight(null));
                g.drawImage(inputImage, 0,0, null);
            } finally {
                g.dispose();
            }
            try {
                String out = tess.doOCR(im);
                Scanner scanner = new Scanner(out);
                StringBuilder text = new StringBuilder();
                String sep = System.getProperty("line.separator");
                // Hard wrap keeps Tesseract's line breaks, joins lines with the system separator
                // and adds none after the last line.
                if ( isHardWrap() ) {
                    while (scanner.hasNextLine()) {
                        text.append(scanner.nextLine());
                        if ( scanner.hasNextLine() ) {
                            text.append(sep);
                        }
                    }
                } else {
                    // Soft wrap joins non-blank lines with a space between them. A blank line that
                    // is not the last becomes two separators, which keeps paragraph breaks.
                    while (scanner.hasNextLine()) {
                        String line = scanner.nextLine();
                        // Soft-wrap example: the lines "a", "b", "", "c" give "a b", then two
                        // separators for the blank line, then "c" with no space before it because
                        // the text already ends in a separator.
                        if ( line.trim().length() > 0 && text.length() > 0 && !text.toString().endsWith(sep) ){
                            text.append(' ');
                        }
                        text.append(line);
                        if ( line.trim().length() == 0 ){
                            if ( scanner.hasNextLine() ) {
                                text.append(sep);
                                text.append(sep);
                            }
                        }
                    }
                }
                out = text.toString();

                // Applied to both branches; each "\n" or "\r\n" in the output is rewritten to the
                // configured separator.
                if ( !"\n".equals(getLineSeparator()) ){
                    out = out.replaceAll("\r?\n", getLineSeparator());
                }
                return out;
            } catch (TesseractException tex) {
                // Tesseract failures reach callers as an IOException with the original exception
                // as its cause.
                throw new IOException(tex);
            }

        } else {
            try {
                String out = tess.doOCR(new File(inputImagePath));
                // Output from a file path skips the wrap handling, and only plain "\n" endings are
                // replaced here.
                if ( !"\n".equals(getLineSeparator()) ){
                    out = out.replaceAll("\n", getLineSeparator());
                }
                return out;
            } catch ( TesseractException tex ){
                throw new IOException(tex);
            }
        }
    }
}
