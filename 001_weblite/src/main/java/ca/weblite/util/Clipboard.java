package ca.weblite.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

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
                return FileUtil.writeTempPNG((Image) t.getTransferData(DataFlavor.imageFlavor), "pasted-");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JOptionPane.showMessageDialog(parent, "The clipboard holds no files or image to convert.");
        return null;
    }
}
