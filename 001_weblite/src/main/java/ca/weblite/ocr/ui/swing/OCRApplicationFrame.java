/*
 * Builds the main window from a top panel (a drop hint and a Select Files button) above a queue
 * browser, and routes each user action to an empty protected handle method that a subclass
 * overrides. Tile clicks in the browser are forwarded to the frame's handlers, the button calls
 * handleSelectFile, and a file list dropped anywhere on the window becomes an array passed to
 * handleFilesSelected. The frame keeps no state besides the browser.
 */
package ca.weblite.ocr.ui.swing;

import ca.weblite.ocr.OCRJobQueue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

/**
 * The main window: a Select button and the job queue's tiles. Files dropped on the window go to
 * handleFilesSelected; subclasses act on the handle methods.
 */
public class OCRApplicationFrame extends JFrame {
    private final OCRJobQueueBrowser browser;

    public OCRApplicationFrame(String title, OCRJobQueue queue) {
        super(title);
        // An anonymous subclass so that each tile callback is forwarded to the frame's method of
        // the same name, which a subclass of the frame can override.
        browser = new OCRJobQueueBrowser(queue) {
            @Override
            public void handleOpenClicked(OCRJobTile tile) {
                OCRApplicationFrame.this.handleOpenClicked(tile);
            }

            @Override
            public void handleRevealClicked(OCRJobTile tile) {
                OCRApplicationFrame.this.handleRevealClicked(tile);
            }

            @Override
            protected void handleRateConversionClicked(OCRJobTile tile) {
                OCRApplicationFrame.this.handleRateConversionClicked(tile);
            }
        };
        JPanel top = new JPanel(new GridBagLayout());
        top.setPreferredSize(new Dimension(550, 80));
        top.add(new JLabel("Drop images or PDF files here, or "));
        JButton select = new JButton("Select Files...");
        select.addActionListener(e -> handleSelectFile());
        top.add(select);
        add(top, BorderLayout.NORTH);
        add(browser, BorderLayout.CENTER);
        // canImport accepts only file lists, so a drop of text or a bare image is refused and
        // importData is reached only for the file-list flavor.
        setTransferHandler(new TransferHandler() {
            @Override
            public boolean canImport(TransferSupport s) {
                return s.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
            }

            @Override
            public boolean importData(TransferSupport s) {
                try {
                    List<?> files = (List<?>) s.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    handleFilesSelected(files.toArray(new File[files.size()]));
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Sizes the window to its content, menu bar included, and centres it when it is first shown.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        pack();
        setLocationRelativeTo(null);
    }

    protected void handleSelectFile() {
    }

    protected void handleFilesSelected(File[] files) {
    }

    protected void handleOpenClicked(OCRJobQueueBrowser.OCRJobTile tile) {
    }

    protected void handleRevealClicked(OCRJobQueueBrowser.OCRJobTile tile) {
    }

    protected void handleRateConversionClicked(OCRJobQueueBrowser.OCRJobTile tile) {
    }
}
