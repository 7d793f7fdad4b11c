/*
 * Stand-in, for tests only, for the native PDF renderer behind android.graphics.pdf.PdfDocument,
 * which Robolectric lacks. A Robolectric shadow registered in robolectric.properties: it gives each
 * page a canvas, keeps the text drawn on it with Canvas.drawText, and writes the pages with Apache
 * PDFBox (Helvetica, the paint's text size, each text where it was drawn). Nothing else is drawn.
 */
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import java.io.IOException;
import java.io.OutputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final PDDocument pdf = new PDDocument();
    private final PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    @RealObject private PdfDocument realDocument;

    @Implementation
    protected long nativeCreateDocument() {
        // A fixed handle instead of a native document; the other methods here ignore it.
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(
            long document, int width, int height, int left, int top, int right, int bottom) {
        return ReflectionHelpers.callStaticMethod(
                Canvas.class, "nInitRaster", ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) throws IOException {
        if (page != null && page.getCanvas() != null) {
            float height = page.getInfo().getPageHeight();
            PDPage pdfPage = new PDPage(new PDRectangle(page.getInfo().getPageWidth(), height));
            pdf.addPage(pdfPage);
            ShadowLegacyCanvas canvas = Shadow.extract(page.getCanvas());
            try (PDPageContentStream content = new PDPageContentStream(pdf, pdfPage)) {
                for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                    ShadowCanvas.TextHistoryEvent text = canvas.getDrawnTextEvent(i);
                    content.beginText();
                    // Always Helvetica at the paint's size: the bold typeface of the title and
                    // label paints, which the real PdfDocument keeps, is dropped here.
                    content.setFont(font, text.paint.getTextSize());
                    content.newLineAtOffset(text.x, height - text.y);
                    content.showText(encodable(text.text));
                    content.endText();
                }
            }
        }
        reflector(PdfDocumentReflector.class, realDocument).finishPage(page);
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        // Ignores the document handle and chunk buffer and saves the PDFBox pages.
        pdf.save(out);
    }

    @Implementation
    protected void nativeClose(long document) throws IOException {
        pdf.close();
    }

    /** Helvetica writes WinAnsi only: other characters come out as '?'. */
    private String encodable(String text) {
        StringBuilder out = new StringBuilder();
        for (int c : text.codePoints().toArray()) {
            String character = Character.toString(c);
            try {
                font.encode(character);
                out.append(character);
            } catch (IllegalArgumentException | IOException e) {
                out.append('?');
            }
        }
        return out.toString();
    }

    @ForType(PdfDocument.class)
    interface PdfDocumentReflector {
        @Direct
        void finishPage(PdfDocument.Page page);
    }
}
