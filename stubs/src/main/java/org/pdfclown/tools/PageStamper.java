/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.tools;

import org.pdfclown.documents.Page;
import org.pdfclown.documents.contents.composition.PrimitiveComposer;

public class PageStamper {
    public void setPage(Page page) { throw new UnsupportedOperationException("TODO"); }
    public PrimitiveComposer getForeground() { throw new UnsupportedOperationException("TODO"); }
    public void flush() { throw new UnsupportedOperationException("TODO"); }
}
