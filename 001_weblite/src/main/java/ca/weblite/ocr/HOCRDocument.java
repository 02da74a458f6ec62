/*
 * Wraps an hOCR string and, on the first query, parses it into a DOM and walks every node once.
 * Each element whose class attribute names an hOCR kind is wrapped as an OCRPage, OCRLine, OCRWord
 * or plain OCRElement. The resulting flat list, in document order, is cached in elements and
 * shared by findElements and findLinesInShape, so later queries reuse it without parsing again.
 * Bounding boxes are read from each element's title attribute only when getBBox is called.
 */
package ca.weblite.ocr;

import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Tesseract's hOCR output: pages, lines and words with their bounding boxes in pixels. The
 * markup is parsed when first asked, without fetching the DTD that its DOCTYPE names.
 */
public class HOCRDocument {

    /**
     * Captures the four corner numbers of an hOCR title property such as "bbox 10 20 110 45".
     * find() searches anywhere in the title, so other semicolon-separated properties may come
     * before or after it.
     */
    private static final Pattern BBOX = Pattern.compile("bbox\\s+(-?\\d+)\\s+(-?\\d+)\\s+(-?\\d+)\\s+(-?\\d+)");

    private final String hocr;
    /**
     * Null until elements() has parsed the markup; afterwards it holds the list built by collect.
     */
    private List<OCRElement> elements;

    public HOCRDocument(String hocr) {
        this.hocr = hocr;
    }

    /**
     * One element of the markup with an hOCR class (ocr_page, ocr_line, ocrx_word ...).
     */
    public static class OCRElement {
        final Element el;

        OCRElement(Element el) {
            this.el = el;
        }

        public Rectangle getBBox() {
            Matcher m = BBOX.matcher(el.getAttribute("title"));
            // A title with no bbox property gives an empty rectangle at 0,0 rather than an error.
            if (!m.find()) {
                return new Rectangle();
            }
            // hOCR gives two corners, not a size: "bbox 10 20 110 45" becomes x 10, y 20, width
            // 100 and height 25.
            int x0 = Integer.parseInt(m.group(1));
            int y0 = Integer.parseInt(m.group(2));
            return new Rectangle(x0, y0, Integer.parseInt(m.group(3)) - x0, Integer.parseInt(m.group(4)) - y0);
        }
    }

    public static class OCRPage extends OCRElement {
        OCRPage(Element el) {
            super(el);
        }
    }

    public static class OCRLine extends OCRElement {
        OCRLine(Element el) {
            super(el);
        }

        public List<OCRWord> getWords() {
            List<OCRWord> out = new ArrayList<OCRWord>();
            // getElementsByTagName searches all descendants, not only children, so words nested
            // inside other spans are still found. Only a class exactly equal to ocrx_word counts,
            // so a class value listing several names does not match.
            NodeList spans = el.getElementsByTagName("span");
            for (int i = 0; i < spans.getLength(); i++) {
                Element s = (Element) spans.item(i);
                if ("ocrx_word".equals(s.getAttribute("class"))) {
                    out.add(new OCRWord(s));
                }
            }
            return out;
        }
    }

    public static class OCRWord extends OCRElement {
        OCRWord(Element el) {
            super(el);
        }

        public String getText() {
            return el.getTextContent().trim();
        }
    }

    private List<OCRElement> elements() throws SAXException, IOException {
        if (elements == null) {
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setValidating(false);
                // Turning off validation alone still lets the parser fetch the DTD named in the
                // DOCTYPE; this parser feature stops that loading. A parser that lacks the feature
                // throws ParserConfigurationException, which is rethrown below as IOException.
                f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder b = f.newDocumentBuilder();
                Element root = b.parse(new InputSource(new StringReader(hocr))).getDocumentElement();
                List<OCRElement> out = new ArrayList<OCRElement>();
                collect(root, out);
                // Assigned only after collect finishes, so a parse error leaves elements null and
                // the next call tries again.
                elements = out;
            } catch (ParserConfigurationException ex) {
                throw new IOException(ex);
            }
        }
        return elements;
    }

    /**
     * Depth-first, pre-order walk: an element is added before its descendants, so a page precedes
     * its lines and a line precedes its words. Captions, headers and text floats become OCRLine so
     * that findLinesInShape includes them. Any other class starting with ocr keeps the base type,
     * and a missing class reads as an empty string, which matches none of these.
     */
    private static void collect(Node n, List<OCRElement> out) {
        if (n instanceof Element) {
            Element e = (Element) n;
            String cls = e.getAttribute("class");
            if ("ocr_page".equals(cls)) {
                out.add(new OCRPage(e));
            } else if ("ocr_line".equals(cls) || "ocr_caption".equals(cls)
                    || "ocr_header".equals(cls) || "ocr_textfloat".equals(cls)) {
                out.add(new OCRLine(e));
            } else if ("ocrx_word".equals(cls)) {
                out.add(new OCRWord(e));
            } else if (cls.startsWith("ocr")) {
                out.add(new OCRElement(e));
            }
        }
        // The walk descends below every node, matched or not, so hOCR elements inside unclassed
        // wrappers are still reached.
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            collect(c, out);
        }
    }

    /**
     * The elements, in document order, for which matcher.equals(element) is true.
     */
    public List<OCRElement> findElements(Object matcher) throws SAXException, IOException {
        List<OCRElement> out = new ArrayList<OCRElement>();
        for (OCRElement e : elements()) {
            // The argument's equals decides membership; it is called on the matcher, not on the
            // element.
            if (matcher.equals(e)) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * The lines whose bounding box lies within the shape.
     */
    public List<OCRLine> findLinesInShape(Shape shape) throws SAXException, IOException {
        List<OCRLine> out = new ArrayList<OCRLine>();
        for (OCRElement e : elements()) {
            // contains needs the whole box inside the shape, so a line that is only partly covered
            // is left out.
            if (e instanceof OCRLine && shape.contains(e.getBBox())) {
                out.add((OCRLine) e);
            }
        }
        return out;
    }
}
