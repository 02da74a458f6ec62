/*
 * Shows the jobs of an OCRJobQueue as a vertical, scrollable stack of tiles, one per queue item,
 * each with status text, a thin progress bar and action buttons. The browser observes the queue
 * and each tile observes its own item. Both observers only schedule work with
 * EventQueue.invokeLater, so all rebuilding and relabeling happens on the Swing event thread. The
 * browser's update reconciles the tiles against the queue's current items, and each tile's update
 * rewrites its labels and button visibility from the item's status. Button clicks go to the
 * browser's handle methods, which are empty here, so a subclass supplies their behavior.
 */
package ca.weblite.ocr.ui.swing;

import ca.weblite.ocr.OCRJob;
import ca.weblite.ocr.OCRJobQueue;
import ca.weblite.ocr.OCRSettings;
import ca.weblite.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.plaf.metal.MetalProgressBarUI;

/**
 * Class for displaying the OCR job queue.  It basically lists all of the OCR
 * jobs in the queue's items.  If there are more jobs than can be displayed,
 * then it has a scrollbar to scroll through them.
 * @see OCRJobQueue
 */
public class OCRJobQueueBrowser extends JPanel {
    /**
     * Queue whose items are listed; queueObserver is registered on it in the constructor, and this
     * field is assigned nowhere else.
     */
    private OCRJobQueue jobQueue;
    
    
    JScrollPane scroller;
    /**
     * Vertical BoxLayout panel inside scroller that holds the OCRJobTile children; update() adds
     * and removes tiles here.
     */
    JPanel center;
    
    /**
     * Inner class to display a single OCRJob.  The OCRJobTile displays
     * an OCRJob item (job + file) along with its status and progress.
     */
    public class OCRJobTile extends JPanel implements Observer {
        /**
         * Item this tile renders and observes; change it only through item(OCRJob.Item) so the
         * observer registration stays in step.
         */
        private OCRJob.Item item;
        private JProgressBar progressBar;
        private JLabel fileIconLbl, fileNameLbl, fileSizeLbl, numPagesLbl, fileTypeLbl, progressLbl, statusMessageLbl;
        private JButton openButton, showInFinderButton, rateConversionButton, troubleshootButton;
        private JPanel south;
        
        public OCRJobTile(OCRJob.Item item){
            // Attaches to the item before init builds the widgets. The labels are first filled
            // when the browser calls update() after adding the tile.
            item(item);
            init();
        }
        
        /**
         * Moves this tile's observer registration from the old item to the new one, so the tile
         * never listens to two items; a null argument just detaches. Returns this for chaining,
         * but does not refresh the labels, so call update() afterwards.
         */
        public OCRJobTile item(OCRJob.Item item){
            if ( this.item != null ){
                this.item.deleteObserver(this);
            }
            this.item = item;
            if ( this.item != null ){
                this.item.addObserver(this);
            }
            return this;
        }
        
        public OCRJob.Item item(){
            return item;
        }
        
        private void init(){
            setLayout(new BorderLayout());
            // Fixed 500x100 size; the browser's preferred height of 100 per item matches this.
            setPreferredSize(new Dimension(500, 100));
            // One-pixel gray line on the top edge only, which separates stacked tiles.
            setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
            
            fileIconLbl = new JLabel();
            add(BorderLayout.WEST,fileIconLbl);
            
            JPanel center = new JPanel();
            center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
            JPanel fileNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            fileNameLbl = new JLabel();
            Font fileNameFont = new Font("SansSerif", Font.BOLD, 14);
            fileNameLbl.setFont(fileNameFont);
            fileNamePanel.add(fileNameLbl);
            center.add(fileNamePanel);
            JPanel fileDetailsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            Font smallFont = new Font("SansSerif", Font.ITALIC, 10);
            Font mediumFont = new Font("SansSerif", Font.PLAIN, 10);
            fileSizeLbl = new JLabel();
            fileSizeLbl.setFont(smallFont);
            numPagesLbl = new JLabel();
            numPagesLbl.setFont(smallFont);
            fileTypeLbl = new JLabel();
            fileTypeLbl.setFont(smallFont);
            statusMessageLbl = new JLabel();
            statusMessageLbl.setFont(mediumFont);
            
            fileDetailsPanel.add(fileSizeLbl);
            fileDetailsPanel.add(fileTypeLbl);
            fileDetailsPanel.add(numPagesLbl);
            
            center.add(fileDetailsPanel);

            // The status text sits on the same row as size, type and page count, after them.
            fileDetailsPanel.add(statusMessageLbl);
            add(BorderLayout.CENTER, center);
            
            south = new JPanel();
            
            progressBar = new JProgressBar();
            // Forces the Metal UI so the bar draws at the size set below under any installed look
            // and feel; 3 pixels tall makes it a thin strip.
            progressBar.setUI(new MetalProgressBarUI());
            
            progressBar.setPreferredSize(new Dimension(200, 3));
            
            progressLbl = new JLabel();
            south.add(progressBar);
            

            south.add(progressLbl);

            add(BorderLayout.SOUTH,south);
            
            openButton = new JButton(new AbstractAction("Open"){
                @Override
                public void actionPerformed(ActionEvent e) {
                    handleOpenClicked(OCRJobTile.this);
                }
                
            });
            // Client properties read by the macOS Aqua look and feel to draw small textured
            // buttons; the same pair is set on each button.
            openButton.putClientProperty("JButton.buttonType", "textured");
            openButton.putClientProperty("JComponent.sizeVariant", "mini");
            openButton.setToolTipText("Open the resulting file");
            showInFinderButton = new JButton(new AbstractAction("Reveal"){
                @Override
                public void actionPerformed(ActionEvent e) {
                    handleRevealClicked(OCRJobTile.this);
                }
                
            });
            showInFinderButton.putClientProperty("JButton.buttonType", "textured");
            showInFinderButton.putClientProperty("JComponent.sizeVariant", "mini");
            showInFinderButton.setToolTipText("Show output file's directory.");
            rateConversionButton = new JButton(new AbstractAction("Rate"){
                @Override
                public void actionPerformed(ActionEvent e) {
                    handleRateConversionClicked(OCRJobTile.this);
                }
            });
            rateConversionButton.putClientProperty("JButton.buttonType", "textured");
            rateConversionButton.putClientProperty("JComponent.sizeVariant", "mini");
            rateConversionButton.setToolTipText("Rate this conversion.  Provide feedback and get tips to improve results.");
            
            troubleshootButton = new JButton(new AbstractAction("Troubleshoot"){
                @Override
                public void actionPerformed(ActionEvent e) {
                    handleTroubleshootClicked(OCRJobTile.this);
                }
            });
            troubleshootButton.putClientProperty("JButton.buttonType", "textured");
            troubleshootButton.putClientProperty("JComponent.sizeVariant", "mini");
            troubleshootButton.setToolTipText("Get tips on how to fix this problem, and get help from support.");
            
            // Open, Reveal and Rate sit in a row on the right edge of the tile.
            JPanel east = new JPanel();
            east.add(openButton);
            east.add(showInFinderButton);
            east.add(rateConversionButton);
            add(BorderLayout.EAST, east);
        }
        
        /**
         * Rebuilds every visible part from the item's current state and must run on the event
         * thread. All buttons are hidden first, so each status branch turns on only what it needs.
         * A status other than IN_PROGRESS, FAILED, COMPLETE or CANCELLED is shown as pending. The
         * PDF versus plain-text wording comes from the job's output mode.
         */
        public void update(){
            openButton.setVisible(false);
            showInFinderButton.setVisible(false);
            rateConversionButton.setVisible(false);
            troubleshootButton.setVisible(false);
            if ( OCRJob.Status.IN_PROGRESS.equals(item.status()) ){
                if ( item.job().ocrSettings().outputMode().equals(OCRSettings.OutputMode.SEARCHABLE_PDF)){
                    statusMessageLbl.setText("Converting to searchable PDF page "+item.pagesComplete()+" of "+item.numPages());
                } else {
                    statusMessageLbl.setText("Converting to plain text page "+item.pagesComplete()+" of "+item.numPages());
                }
                progressBar.setVisible(true);
                // Before the first page finishes there is no ratio to show, so the bar animates
                // instead.
                if ( item.pagesComplete() == 0 ){
                    progressBar.setIndeterminate(true);
                } else {
                    progressBar.setIndeterminate(false);

                    double endPage = item.endPage();
                    double startPage = item.startPage();
                    double pagesComplete = item.pagesComplete();
                    // Percent done over the page range, in the bar's default 0 to 100 range:
                    // startPage 1, endPage 11 and 5 pages complete give 5 / 10 * 100 = 50.
                    progressBar.setValue((int)(pagesComplete / (endPage - startPage) * 100.0));

                }
                progressLbl.setVisible(true);
                statusMessageLbl.setVisible(true);
            } else if (OCRJob.Status.FAILED.equals(item.status()) ){
                // The failure text is whatever message the item carries.
                statusMessageLbl.setText(item.message());
                progressBar.setVisible(false);
                progressLbl.setVisible(false);
                statusMessageLbl.setVisible(true);
            } else if (OCRJob.Status.COMPLETE.equals(item.status()) ){
                if ( item.job().ocrSettings().outputMode().equals(OCRSettings.OutputMode.SEARCHABLE_PDF)){
                    statusMessageLbl.setText("Converted to searchable PDF");
                } else {
                    statusMessageLbl.setText("Converted to plain text");
                }
                progressBar.setVisible(false);
                progressLbl.setVisible(false);
                statusMessageLbl.setVisible(true);
                // The output actions appear only once the conversion is complete.
                openButton.setVisible(true);
                showInFinderButton.setVisible(true);
                rateConversionButton.setVisible(true);
            } else if (OCRJob.Status.CANCELLED.equals(item.status()) ){
                if ( item.job().ocrSettings().outputMode().equals(OCRSettings.OutputMode.SEARCHABLE_PDF)){
                    statusMessageLbl.setText("Cancelled conversion to searchable PDF");
                } else {
                    statusMessageLbl.setText("Cancelled conversion to plain text");
                }
                progressBar.setVisible(false);
                progressLbl.setVisible(false);
                statusMessageLbl.setVisible(true);
            } else {
                progressBar.setVisible(false);
                progressLbl.setVisible(false);
                statusMessageLbl.setVisible(true);
                if ( item.job().ocrSettings().outputMode().equals(OCRSettings.OutputMode.SEARCHABLE_PDF)){
                    statusMessageLbl.setText("Pending conversion to searchable PDF");
                } else {
                    statusMessageLbl.setText("Pending conversion to plain text");
                }
                
            }
            
            fileNameLbl.setText(item.inputFile().getName());
            fileNameLbl.setToolTipText(item.inputFile().getAbsolutePath());
            // Size uses whole kilobytes and switches to megabytes above 1024 KB. For example,
            // 3,145,728 bytes gives 3072 KB and shows "3.0 MB", while 500,000 bytes shows "488
            // KB". Anything under 1024 bytes shows "0 KB".
            long bytes = item.inputFile().length();
            long kb = bytes / 1024;
            double mb = 0;
            if ( kb > 1024 ){
                mb = kb / 1024.0;
            }
            String size = mb > 0 ? String.format("%.1f MB", mb) : kb +  " KB";
            fileSizeLbl.setText(size);
            numPagesLbl.setText(item.pagesDescription());
            // Anything FileUtil does not recognize as a PDF is labeled as an image.
            if ( FileUtil.isPDF(item.inputFile())){
                fileTypeLbl.setText("PDF");
            } else {
                fileTypeLbl.setText("Image");
            }
            fileIconLbl.setIcon(FileUtil.getIcon(item.inputFile(), 64));
            
        }

        @Override
        public void update(Observable o, Object arg) {
            EventQueue.invokeLater(new Runnable(){
                public void run(){
                    OCRJobTile.this.update();
                }
            });
            
        }
        
    }
    
    /**
     * Does the same hand-off for queue changes, so the browser-wide update runs later on the event
     * thread. As a field initializer it is already set when the constructor body registers it.
     */
    Observer queueObserver = new Observer(){
        public void update(Observable o, Object arg){
            EventQueue.invokeLater(new Runnable(){
                public void run(){
                    OCRJobQueueBrowser.this.update();
                }
            });
            
        }
    
    };
    
    /**
     * Registers the observer first, then builds the panels. init ends with update(), so tiles for
     * items already queued appear at once.
     */
    public OCRJobQueueBrowser(OCRJobQueue queue){
        this.jobQueue = queue;
        this.jobQueue.addObserver(queueObserver);
        init();
    }
    
    private void init(){
        setLayout(new BorderLayout());
        center = new JPanel();
        center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
        
        scroller = new JScrollPane();
        scroller.setViewportView(center);
        add(BorderLayout.CENTER,scroller);
        
        update();
    }
    
    public void update(){
        // Preferred height is 100 per item, capped at 300. Two items give 200, five give 300, and
        // an empty queue gives 0; the scroll pane handles the overflow.
        setPreferredSize(new Dimension(550,Math.min(300, jobQueue.items().size()*100)));
        
        // Keep tiles for items still in the queue, drop the rest, and add tiles for new items.
        Set<OCRJob.Item> inModel = new HashSet<OCRJob.Item>();
        inModel.addAll(jobQueue.items());
        // getComponents returns an array, so tiles can be removed inside this loop. Items are
        // matched by their equals and hashCode. After the loop, inModel holds only the items that
        // have no tile yet. A tile whose item left the queue is unhooked from that item before
        // removal, so the item stops calling back into a discarded tile.
        for ( Component c : center.getComponents() ){
            if ( c instanceof OCRJobTile ){
                OCRJobTile tile = (OCRJobTile)c;
                if ( inModel.contains(tile.item) ){
                    inModel.remove(tile.item);
                } else {
                    tile.item.deleteObserver(tile);
                    center.remove(c);
                }
            }
        }
        
        OCRJobTile lastTile = null;
        // New tiles are appended in HashSet iteration order, which need not match the queue's
        // order. Each tile is filled at once because its constructor does not call update().
        for ( OCRJob.Item item : inModel ){
            OCRJobTile tile = new OCRJobTile(item);
            center.add(tile);
            tile.update();
        }
        
        // Re-lays out the stack after tiles were added or removed.
        revalidate();
        
        if ( lastTile != null ){
            
            scrollRectToVisible(lastTile.getBounds());
            
        }
        
        
    }
    
    /**
     * Click hooks for the tile buttons. All four are empty in this class, so the buttons do
     * nothing unless a subclass overrides them. The tile is passed so an override can read
     * tile.item().
     */
    public void handleOpenClicked(OCRJobTile parentTile){
        
    }
    
    public void handleRevealClicked(OCRJobTile parentTile){
        
    }
    
    protected void handleRateConversionClicked(OCRJobTile parentTile){
        
    }
    
    protected void handleTroubleshootClicked(OCRJobTile parentTile){
        
    }
    
    
}
