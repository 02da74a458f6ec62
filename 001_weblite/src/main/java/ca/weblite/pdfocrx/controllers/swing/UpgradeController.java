package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.pdfocrx.app.Application;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Opens the upgrade page in the browser.
 */
public class UpgradeController implements Runnable {
    private final Application app;

    public UpgradeController(Application app) {
        this.app = app;
    }

    @Override
    public void run() {
        browse(app.getUpgradeUrl());
    }

    /**
     * Opens the address in the browser; where the desktop cannot, says where to go.
     */
    static void browse(String url) {
        String why = "This system cannot open a web browser.";
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception ex) {
            why = "The web browser could not be opened: " + ex.getMessage();
        }
        JOptionPane.showMessageDialog(null, "<html>" + why + "<br>Please visit " + url + "</html>");
    }
}
