/*
 * Gathers Swing file choosers, extension checks, desktop calls and small I/O helpers. The two open
 * dialogs share one chooser builder, which adds a filter by lower-cased extension when a list is
 * given; isPDF uses the same extension rule. getIcon and writeTempPNG both redraw an image into a
 * new BufferedImage, one to resize a system icon, the other to flatten an image onto white before
 * saving it. readFully is what HTTPForm uses to read a reply.
 */
package ca.weblite.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * File dialogs and small file helpers.
 */
public class FileUtil {

    /**
     * Returns null on cancel or close; directories can be selected as well as files, so callers
     * receive both and must handle each.
     */
    public static File[] showOpenFilesDialog(Component parent, String title, File dir, List<String> extensions) {
        JFileChooser chooser = chooser(title, dir, extensions);
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFiles();
    }

    /**
     * Only directories can be chosen here; the selected one is returned, or null on cancel or
     * close.
     */
    public static File showOpenDirectoryDialog(Component parent, String title, File dir, List<String> extensions) {
        JFileChooser chooser = chooser(title, dir, extensions);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile();
    }

    /**
     * A null dir leaves JFileChooser at its default start folder; in the filter, directories
     * always pass so the user can still navigate, and the description is the same whatever the
     * list holds.
     */
    private static JFileChooser chooser(String title, File dir, final List<String> extensions) {
        JFileChooser chooser = new JFileChooser(dir);
        chooser.setDialogTitle(title);
        if (extensions != null) {
            chooser.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    return f.isDirectory() || extensions.contains(extension(f));
                }

                @Override
                public String getDescription() {
                    return "Images and PDFs";
                }
            });
        }
        return chooser;
    }

    /**
     * The text after the last dot, lower-cased with the root locale so the result does not vary
     * with the user's language, e.g. "Scan.Final.PDF" gives "pdf" and "README" gives "".
     */
    private static String extension(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Opens the folder that holds the file.
     */
    public static void revealFile(File f) {
        try {
            // getAbsoluteFile makes sure a relative name still has a parent folder to open; an I/O
            // failure is rethrown unchecked.
            Desktop.getDesktop().open(f.getAbsoluteFile().getParentFile());
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static boolean isPDF(File f) {
        return "pdf".equals(extension(f));
    }

    /**
     * The system's icon for the file, drawn at size x size pixels.
     */
    public static Icon getIcon(File f, int size) {
        Icon icon = FileSystemView.getFileSystemView().getSystemIcon(f);
        if (icon == null) {
            return null;
        }
        // The icon is first painted at its own size into an ARGB image, keeping transparency,
        // because only an Image can be scaled with getScaledInstance.
        BufferedImage im = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = im.getGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        // Width and height are both set to size, e.g. a 16x16 icon with size 48 comes out 48x48.
        return new ImageIcon(im.getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    /**
     * Writes the image, drawn on white so that transparent pixels come out white, to a new
     * temporary PNG whose name starts with prefix.
     */
    public static File writeTempPNG(Image img, String prefix) throws IOException {
        // The image has no alpha channel, so it is filled white before drawing; transparent pixels
        // of img then end up white.
        BufferedImage im = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics g = im.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, im.getWidth(), im.getHeight());
        g.drawImage(img, 0, 0, null);
        g.dispose();
        // createTempFile picks a unique name starting with prefix and ending in .png; nothing here
        // deletes the file.
        File f = File.createTempFile(prefix, ".png");
        ImageIO.write(im, "png", f);
        return f;
    }

    public static void copyFile(File src, File dest) throws IOException {
        // REPLACE_EXISTING overwrites dest if it already exists.
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Reads the stream to its end as UTF-8 text.
     */
    public static String readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Bytes are collected in 8 KB chunks and decoded only at the end, so a UTF-8 character
        // split across two chunks still decodes correctly.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }
}
