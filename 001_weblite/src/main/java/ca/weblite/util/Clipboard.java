package ca.weblite.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * Files and images on the system clipboard.
 */
public class Clipboard {

    /**
     * The files on the clipboard, or null when it holds none.
     */
    public static File[] pasteFiles() {
        try {
            Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if (t != null && t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                List<?> files = (List<?>) t.getTransferData(DataFlavor.javaFileListFlavor);
                return files.toArray(new File[files.size()]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the image on the clipboard to a temporary PNG and returns it; with no image there,
     * says so on the component and returns null.
     */
    public static File pasteImageAsTempFile(Component parent) {
        try {
            Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if (t != null && t.isDataFlavorSupported(DataFlavor.imageFlavor)) {
                Image img = (Image) t.getTransferData(DataFlavor.imageFlavor);
                BufferedImage im = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = im.getGraphics();
                g.setColor(java.awt.Color.white);
                g.fillRect(0, 0, im.getWidth(), im.getHeight());
                g.drawImage(img, 0, 0, null);
                g.dispose();
                File f = File.createTempFile("pasted-", ".png");
                ImageIO.write(im, "png", f);
                return f;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JOptionPane.showMessageDialog(parent, "The clipboard holds no files or image to convert.");
        return null;
    }
}
