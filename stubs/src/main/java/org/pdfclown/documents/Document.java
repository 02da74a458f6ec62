/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.documents;

import java.util.AbstractList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;

public class Document {
    public final PDDocument pdfbox;

    public Document(PDDocument pdfbox) {
        this.pdfbox = pdfbox;
    }

    public List<Page> getPages() {
        return new AbstractList<Page>() {
            @Override
            public Page get(int index) {
                return new Page(pdfbox, pdfbox.getPage(index));
            }

            @Override
            public int size() {
                return pdfbox.getNumberOfPages();
            }
        };
    }
}
