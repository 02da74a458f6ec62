/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.files;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.pdfclown.documents.Document;

public class File {
    private Document document;

    /** A new empty document, made when first asked for. */
    public File() {
    }

    public File(String path) throws IOException {
        document = new Document(PDDocument.load(new java.io.File(path)));
    }

    public Document getDocument() {
        if (document == null) {
            document = new Document(new PDDocument());
        }
        return document;
    }

    public void save(java.io.File file, SerializationModeEnum mode) throws IOException {
        getDocument().pdfbox.save(file);
    }

    public void close() throws IOException {
        if (document != null) {
            document.pdfbox.close();
        }
    }
}
