/*
 * Shows a dialog with a rating list and a comment box for one converted item, and on Send builds a
 * URL-encoded form from the rating, the comment and the job's language and output mode. The post
 * runs on a new thread so the event thread does not wait on the network; the reply or error text
 * is handed back through invokeLater to be shown. Cancel or closing the dialog sends nothing.
 */
package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.ocr.OCRJob;
import ca.weblite.ocr.OCRSettings;
import ca.weblite.pdfocrx.app.Application;
import ca.weblite.util.HTTPForm;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Asks for a rating of a conversion (1 to 5) and a comment, and posts them with the item's
 * language and output mode to RATING_URL, off the event thread; the reply or the error is shown.
 */
public class RatingController implements Runnable {
    private final Application app;
    private final OCRJob.Item item;

    public RatingController(Application app, OCRJob.Item item) {
        this.app = app;
        this.item = item;
    }

    @Override
    public void run() {
        // Listed best first, so 5 is the initial selection.
        JComboBox<Integer> rating = new JComboBox<>(new Integer[]{5, 4, 3, 2, 1});
        JTextArea comment = new JTextArea(5, 30);
        JPanel form = new JPanel(new BorderLayout(5, 5));
        JPanel top = new JPanel();
        top.add(new JLabel("Rate the conversion of " + item.inputFile().getName() + " (5 is best) and comment:"));
        top.add(rating);
        form.add(top, BorderLayout.NORTH);
        form.add(new JScrollPane(comment), BorderLayout.CENTER);
        int r = JOptionPane.showOptionDialog(null, form, "Rate this Conversion", JOptionPane.DEFAULT_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, new String[]{"Send", "Cancel"}, "Send");
        if (r != 0) {
            return;
        }
        OCRSettings s = item.job().ocrSettings();
        // RATING_URL comes from the application's properties; pairs are encoded in the order
        // added, e.g. rating=4&comment=...&language=...&outputMode=TEXT.
        final HTTPForm post = new HTTPForm(app.getProperty("RATING_URL"))
                .addParam("rating", String.valueOf(rating.getSelectedItem()))
                .addParam("comment", comment.getText())
                .addParam("language", s.language())
                .addParam("outputMode", s.outputMode().name());
        new Thread(() -> {
            String msg;
            try {
                msg = "Thank you for your rating. The server replied:\n" + post.submit();
            } catch (Exception ex) {
                msg = "The rating could not be sent: " + ex;
            }
            // Copied into a variable assigned once because msg is set in two branches, and the
            // lambda may capture only effectively final locals.
            final String shown = msg;
            EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(null, shown));
        }).start();
    }
}
