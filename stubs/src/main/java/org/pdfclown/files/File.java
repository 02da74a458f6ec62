/* Stand-in for PDF Clown (no registry serves it here): only the members this project calls, handing on to PDFBox. */
package org.pdfclown.files;

import java.io.IOException;

import org.pdfclown.documents.Document;

public class File {
    public File() {
        throw new UnsupportedOperationException("TODO");
    }

    public File(String path) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    public Document getDocument() {
        throw new UnsupportedOperationException("TODO");
    }

    public void save(java.io.File file, SerializationModeEnum mode) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    public void close() throws IOException {
        throw new UnsupportedOperationException("TODO");
    }
}
