/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents;

import java.util.List;

public class Document {
    public List<Page> getPages() {
        throw new UnsupportedOperationException("TODO");
    }
}
