/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.tools;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.pdfclown.documents.Page;
import org.pdfclown.documents.contents.composition.PrimitiveComposer;

public class PageStamper {
    private Page page;
    private PrimitiveComposer foreground;

    public void setPage(Page page) {
        this.page = page;
        foreground = null;
    }

    /** A composer whose drawing goes over the page's content, appended to it. */
    public PrimitiveComposer getForeground() {
        if (foreground == null) {
            try {
                foreground = new PrimitiveComposer(new PDPageContentStream(page.document, page.pdfbox,
                        PDPageContentStream.AppendMode.APPEND, true, true), page.getArtBox());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return foreground;
    }

    public void flush() {
        if (foreground != null) {
            foreground.close();
            foreground = null;
        }
    }
}
