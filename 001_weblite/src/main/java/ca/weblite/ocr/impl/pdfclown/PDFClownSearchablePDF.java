/*
 * Makes a PDF searchable by stamping invisible OCR text over its pages. A non-PDF input is first
 * converted to a temporary PDF, and the PDF Clown document is opened from that. runOCR rasterizes
 * each requested page to a temporary TIFF, runs Tesseract through the TesseractWrapper factory to
 * get hOCR, and passes the result to addText. addText scales each word box from image pixels to
 * the page's crop box and stamps the word with zero alpha in the foreground layer. save then
 * writes the modified document, and close releases it.
 */
package ca.weblite.ocr.impl.pdfclown;

import ca.weblite.ocr.HOCRDocument;
import ca.weblite.ocr.TesseractWrapper;
import ca.weblite.pdfclown.documents.contents.fonts.CJKFont;
import ca.weblite.util.FileUtil;
import ca.weblite.util.PDFUtil;
import ca.weblite.util.ScoobyView;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.pdfclown.documents.Document;
import org.pdfclown.documents.Page;
import org.pdfclown.documents.contents.ExtGState;
import org.pdfclown.documents.contents.colorSpaces.DeviceRGBColor;
import org.pdfclown.documents.contents.composition.PrimitiveComposer;
import org.pdfclown.documents.contents.fonts.Font;
import org.pdfclown.documents.contents.fonts.StandardType1Font;
import org.pdfclown.files.SerializationModeEnum;
import org.pdfclown.tools.PageStamper;
import org.xml.sax.SAXException;

public class PDFClownSearchablePDF {
    /**
     * Shared by all addText calls: each call points it at one page, and its content is written
     * only when it is flushed.
     */
    PageStamper stamper = new PageStamper();
    /**
     * Temporary PDF built from a non-PDF input; it stays null until getPdfFile first needs it, and
     * clearCache sets it back to null.
     */
    File tempPdfFile;
    File file;
    org.pdfclown.files.File pdfFile;
    private final int rasterizeDpi;
    Document pdf;
    String lang="eng";
    /**
     * Candidate fonts, in the order they are tried for each word; if the list is empty, the first
     * addText call adds Helvetica.
     */
    List<Font> fonts;
    /**
     * Null leaves each wrapper at its own default, because runOCR sets the mode only when this
     * field is non-null.
     */
    TesseractWrapper.SegmentationMode segmentationMode;
    
    public PDFClownSearchablePDF(File src, String lang, int rasterizeDpi) throws IOException {
        this.file = src;
        this.rasterizeDpi = rasterizeDpi;
        
        // Opening the document may first convert an image input into the temporary PDF.
        this.pdfFile = new org.pdfclown.files.File(getPdfFile().getPath());
        this.pdf = pdfFile.getDocument();
        this.fonts = new ArrayList<Font>();
        this.lang = lang;
        // A language code selects a bundled font: the codes bul, rus, ukr and mkd fall through to
        // the same loader as kor, and any other code adds no font, which leaves the Helvetica
        // fallback. Switching on a null lang throws NullPointerException.
        switch	(lang) {
			case	"chi_sim":
                            fonts.add(CJKFont.loadChineseSimplified(pdf));
                            break;
			case	"chi_tra":
                            fonts.add(CJKFont.loadChineseTraditional(pdf));
                            break;
			case    "jpn":
                            fonts.add(CJKFont.loadJapanese(pdf));
                            break;
			case    "kor":
                            fonts.add(CJKFont.loadKorean(pdf));
                            break;
			case	"bul":
			case	"rus":
			case 	"ukr": //TODO: We should use Ukrainian font if necessary.
			case    "mkd": //TODO: We should use Macedonian font if necessary.
                            fonts.add(CJKFont.loadKorean(pdf));
                            break;
        }
    }
    
    public void setSegmentationMode(TesseractWrapper.SegmentationMode mode){
        this.segmentationMode = mode;
    }
    
    public TesseractWrapper.SegmentationMode getSegmentationMode(){
        return this.segmentationMode;
    }
    
    public void addFont(File fontFile){
        
        Font font;
        // Font files with a .php suffix are loaded through CJKFont.get and all others through
        // Font.get. The font is appended, so it is tried after any font the constructor loaded.
        if ( fontFile.getName().endsWith(".php") ){
            font = CJKFont.get(pdf, fontFile);
        } else {
            font = Font.get(pdf, fontFile);
        }
        fonts.add(font);
    }
    
    public void sortFonts(final Comparator<String> cmp){
        // Sorting by name changes which font addText tries first for each word.
        Collections.sort(fonts, new Comparator<Font>(){

            @Override
            public int compare(Font o1, Font o2) {
                return cmp.compare(o1.getName(), o2.getName());
            }
            
        });
    }

    @Override
    protected void finalize() throws Throwable {
        if ( pdf != null ){
            pdfFile.close();
        }
        super.finalize();
    }

    private File getPdfFile() throws IOException{
        if (FileUtil.isPDF(file)) {
            return file;
        } else {
           // The temporary PDF is built once and then reused until clearCache deletes it.
           if ( tempPdfFile == null ){
                this.tempPdfFile = File.createTempFile(file.getName(), ".pdf");
                // deleteOnExit still removes the file if clearCache is never reached, for example
                // when runOCR throws.
                tempPdfFile.deleteOnExit();
                PDFUtil.createPDFFromImage(tempPdfFile.getAbsolutePath(), file.getAbsolutePath());
           } 
           return tempPdfFile;
        }
    }
    private void clearCache(){
        if ( tempPdfFile != null && !file.equals(tempPdfFile) ){
            tempPdfFile.delete();
            tempPdfFile = null;
        }
    }
    public void save(File path) throws IOException {
		
	// Serializing to a temporary file first means path is overwritten only after the whole
	// document has been written, and the temporary copy is deleted either way.
	File	tmp = File.createTempFile(path.getName(), ".pdf");
	try {
	    this.pdfFile.save(tmp, SerializationModeEnum.Standard);
	    FileUtil.copyFile(tmp, path);
	} finally {
	    tmp.delete();
	}
    }

    public void close() throws IOException {
        pdfFile.close();
    }
    
    /**
     * Pages run from startPage to endPage inclusive, and the same index goes to the rasterizer and
     * to addText, which looks it up in the document's page list. The listener hears about each
     * page twice: with startPage 2 and endPage 3 it gets (2,0), (2,1), (3,1), (3,2).
     */
    public void runOCR(int startPage, int endPage, ProgressListener listener) throws IOException {
        ScoobyView sv = new ScoobyView();
        int completed = 0;

		
	for	(int i = startPage; i <= endPage; ++i) {
            listener.update(i, completed++);
            File tiff = File.createTempFile("searchablepdf-", ".tif");
            tiff.deleteOnExit();
            // Each page gets its own TIFF and its own wrapper, so no OCR state carries over from
            // one page to the next.
            sv.exportPageToTiff(getPdfFile(), tiff, i, rasterizeDpi);
            TesseractWrapper tess = TesseractWrapper.getFactory()
                    .newTesseractWrapper(tiff.getPath(), lang);
            if ( segmentationMode != null ){
                tess.setSegmentationMode(segmentationMode);
            }
            HOCRDocument doc = tess.getHOCRDocument();
            addText(doc, i);
            tiff.delete();
            listener.update(i, completed);
        }
        // The temporary PDF serves all pages and is removed only after the loop finishes.
        clearCache();
        
	
    }
    

 
    
    /**
     * Flushes the stamper immediately, so the page's text is committed when this call returns.
     */
    public void addText(HOCRDocument doc, int page) {
        addText(doc, page, true);
    }

    public void addText(HOCRDocument doc, int page, boolean flush) {
        if ( fonts.isEmpty() ){
            fonts.add(new StandardType1Font(pdf, StandardType1Font.FamilyEnum.Helvetica, false, false));
        }
        Page p = null;
        try {
            // The matcher's equals accepts only OCRPage instances, and findElements takes it as
            // its search criterion. The first page found supplies the image size in pixels.
            List<HOCRDocument.OCRElement> hpages = doc.findElements(new Object(){
                @Override
                public boolean equals(Object o){
                    if ( o instanceof HOCRDocument.OCRPage ){
                        return true;
                    }
                    return false;
                }
            });
            if ( hpages.isEmpty() ){
                throw new RuntimeException("The HOCRDocument didn't contain a page");
            }
            Rectangle2D pageBounds = hpages.get(0).getBBox().getBounds2D();
            p = pdf.getPages().get(page);
            stamper.setPage(p);
            PrimitiveComposer composer = stamper.getForeground();

            // Zero fill and stroke alpha keep the stamped words invisible while they stay in the
            // page content, so the red colours set below do not show.
            ExtGState state = new ExtGState(pdf);
            state.setFillAlpha(0);
            state.setStrokeAlpha(0);
            composer.applyState(state);
            composer.setStrokeColor(new DeviceRGBColor(1, 50/255d, 50/255d));
            composer.setFillColor(new DeviceRGBColor(1, 50/255d, 50/255d));
            // The offsets shift words by the gap between the crop box and art box edges, so
            // placement is measured from the crop box.
            double offsetX = (p.getCropBox().getMinX() - p.getArtBox().getMinX());
            double offsetY = (p.getArtBox().getMaxY() - p.getCropBox().getMaxY());
            // Scaling maps hOCR pixels to page units: a crop box 612 units wide over an image 2550
            // pixels wide gives scaleX 0.24.
            double scaleX = (p.getCropBox().getWidth()/ pageBounds.getWidth());
            double scaleY = (p.getCropBox().getHeight() / pageBounds.getHeight());
            // On pages turned left or right, the crop box's height spans the image width, so the
            // two crop dimensions swap.
            switch	(p.getRotation()){
                case	Leftward:
                    scaleX = (p.getCropBox().getHeight() / pageBounds.getWidth());
                    scaleY = (p.getCropBox().getWidth() / pageBounds.getHeight());
                break;
                case	Rightward:
                    scaleX = (p.getCropBox().getHeight() / pageBounds.getWidth());
                    scaleY = (p.getCropBox().getWidth() / pageBounds.getHeight());
                break;
            }
            // We will use a font to display hidden text.

            try {
                // Render each word.
                List<HOCRDocument.OCRLine> lines = doc.findLinesInShape(pageBounds);
                for (HOCRDocument.OCRLine line : lines) {
                    List<HOCRDocument.OCRWord> lineWords = line.getWords();

                    for (HOCRDocument.OCRWord word : lineWords) {
                        Rectangle wordBounds = word.getBBox();
                        Rectangle2D wbounds = wordBounds.getBounds2D();
                        // Find the bounding box of the word.
                        Rectangle2D.Double scaledBounds = new Rectangle2D.Double(wbounds.getX() * scaleX, wbounds.getY() * scaleY, wbounds.getWidth() * scaleX, wbounds.getHeight() * scaleY);

                        // Get the text to render.
                        String wordStr = word.getText();
                        // Use compatibility-normalized characters.
                        wordStr = Normalizer.normalize(wordStr, Normalizer.Form.NFKC);

                        // Check if selected font can render this text.
                        for	(Font font : fonts){
                            // Fonts are tried in list order, and the first one that renders
                            // without a NullPointerException is used. A word that fails with every
                            // font is skipped after one message per font.
                            try {
                            // Start a local graphics context within the current content layer.
                            composer.beginLocalState();
        				
                            // Set our line spacing.
                            composer.setTextLead(0);
        			    // Set the text rise.
                            composer.setTextRise(0);
        			
                            /*
                            The following code (using the "showText" operation) has two behaviors:
                            - while rendering text, it paints the current non-stroking color;
                            - after rendering text, it updates the text matrix (translating along the X axis).
                            */
                            // Set the font and its size.
                            double fontSize = 12;
                            // We need to find the best-fit font size to match the detected character height.
                            double th = scaledBounds.getHeight() / (font.getLineHeight(fontSize) + font.getDescent(fontSize));
                            // The size is scaled by the ratio of the box height to the font's line
                            // height plus descent at size 12: a box 24 units high with 15 units at
                            // size 12 gives th 1.6 and a size of 19.2.
                            fontSize *= th;
                            // Set the calculated font size.
                            composer.setFont(font, fontSize);

                            // Get the width of the word.
                            double wordWidth = font.getKernedWidth(wordStr, fontSize);
                            // Get the horizontal scale.
                            double tw = scaledBounds.getWidth() / wordWidth;
                            // Get the translation X for this word.
                            double tx = scaledBounds.getX();
                            // Get the translation Y for this word.
                            double ty = (scaledBounds.getY() + font.getDescent(fontSize));

        				/*
        				Here is where we set the text matrix (which is used by the operations rendering the text).
        				Text matrix coordinates system just starts from the lower-left corner of the page (default transformation matrix),
        				so we adjust them to our document layout.
        				*/
                            switch	(p.getRotation()){
                                // The text matrix is rotated to match the page rotation, about a
                                // crop-box corner chosen for each case.
                                case	Leftward:
                                    composer.rotate(90, new Point2D.Double(0,p.getCropBox().getMaxY()));
                                    break;
                                case	Rightward:
                                    composer.rotate(-90, new Point2D.Double(p.getCropBox().getMaxX(),0));
                                    break;
                                case	Upward:
                                    composer.rotate(180, new Point2D.Double(p.getCropBox().getMaxX()
                                            ,p.getCropBox().getMaxY()));
                                    break;
                            }
                            // tw stretches the word to its box width: a box 100 units wide with an
                            // 80-unit kerned width gives 1.25. The scale is applied before the
                            // translation, so tx+offsetX is divided by tw to keep the word
                            // starting at that x in page units.
                            composer.scale(tw, 1.0);
                            composer.translate(((tx+offsetX)/tw), (-ty-offsetY));

                            // Render the word text.
					
                            composer.showText(wordStr);
                            // End the local graphics context.
                            composer.end();
                            // Leaves the font loop once the word has been drawn.
                            break;
                            } catch (NullPointerException npe){
                                System.err.println("Failed to encode string ["+word.getText()+"] with font "+font.getName());
                                // Ending the local state here keeps each begin matched with an end
                                // before the next font is tried.
                                composer.end();
                            }
                            
                        }
                    }
                }
            } catch (SAXException | IOException ex) {
                // Errors while placing words are logged and fail the page, which is not flushed.
                Logger.getLogger(PDFClownSearchablePDF.class.getName()).log(Level.SEVERE, null, ex);
                throw new RuntimeException(ex);
            }

                 	
            // With flush false, the content stays in the shared stamper until a later flush.
            if (flush) {
                stamper.flush();
            }
        } catch (SAXException | IOException ex) {
            // Parse and I/O failures reach callers unchecked, as a RuntimeException.
            throw new RuntimeException(ex);

        }
    
    }
    /**
     * Receives the current page index and the number of pages finished so far.
     */
    public static interface ProgressListener {
        void update(int page, int completed);
    }
}
