/*
 * Builds a window around an about panel, connects the panel's buttons to app actions, and shows it
 * when run() is called. The constructor creates the frame and an anonymous AboutPanel subclass,
 * passing it the edition's localized description and the version number. It hides the upgrade
 * button for the ENTERPRISE edition. Guide and upgrade clicks are handed to their own controllers
 * on the event thread, while website and log-file clicks go through Desktop. Callers construct it
 * and queue run() with EventQueue.invokeLater.
 */
package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.pdfocrx.app.Application;
import ca.weblite.pdfocrx.ui.swing.AboutPanel;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AboutFrameController implements Runnable {
    
    private final AboutPanel aboutPanel;
    /**
     * Also serves as the parent of the log-file dialogs raised from the panel callbacks.
     */
    private final JFrame frame;
    private final Application app;
    
    public AboutFrameController(Application appl){
        this.app = appl;
        frame = new JFrame("About PDF OCR X");
        frame.setLayout(new BorderLayout());
        aboutPanel = new AboutPanel(app.getEdition().localizedDescription(), app.getVersionNumber()){

            @Override
            protected void handleReadUsersGuide() {
                // Queued with invokeLater, so the click handler returns before the guide
                // controller runs.
                EventQueue.invokeLater(new ShowUserGuideController(app));
            }

            @Override
            protected void handleUpgrade() {
                EventQueue.invokeLater(new UpgradeController(AboutFrameController.this.app));
            }

            @Override
            protected void handleVisitWebsite() {
                try {
                    // The target comes from the WEBSITE_URL app property. A malformed value throws
                    // URISyntaxException, and like a browse failure it is only logged, with
                    // nothing shown to the user.
                    Desktop.getDesktop().browse(new URI(app.getProperty("WEBSITE_URL")));
                } catch (IOException | URISyntaxException ex) {
                    Logger.getLogger(AboutFrameController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            @Override
            protected void handleOpenLogFile() {
                // A null log file gets a plain notice instead of an open attempt. An open failure
                // is logged, and its message is shown in an HTML dialog.
                if ( AboutFrameController.this.app.getLogFile() != null ){
                    try {
                        Desktop.getDesktop().open(AboutFrameController.this.app.getLogFile());
                    } catch (IOException ex) {
                        Logger.getLogger(AboutFrameController.class.getName()).log(Level.SEVERE, null, ex);
                        JOptionPane.showMessageDialog(frame, "<html><body><p>There was a problem opening the log file: </p>"
                                + "<p>"+ex.getMessage()+"</p></body></html>");
                    }
                } else {
                    JOptionPane.showMessageDialog(frame, "No log file was set");
                }
            }
            
        };
        
        // The ENTERPRISE edition gets no upgrade button; every other edition keeps it.
        if ( Application.Edition.ENTERPRISE.equals(app.getEdition())){
            aboutPanel.hideUpgradeButton();
        }
        
        frame.add(BorderLayout.CENTER, aboutPanel);
        
    }
    
    
    @Override
    public void run() {
        // Packing sizes the frame to the panel's preferred size before it appears.
        frame.pack();
        frame.setVisible(true);
    }
    
    
}
