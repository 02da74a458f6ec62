/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.files;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.pdfclown.documents.Document;

public class File {
    private final Document document;

    public File(String path) throws IOException {
        document = new Document(PDDocument.load(new java.io.File(path)));
    }

    public Document getDocument() {
        return document;
    }

    public void save(java.io.File file, SerializationModeEnum mode) throws IOException {
        getDocument().pdfbox.save(file);
    }

    public void close() throws IOException {
        document.pdfbox.close();
    }
}
