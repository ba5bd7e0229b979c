// Stand-in for the MuPDF engine's MuPDFCore (outside native code, not served by a registry).
// It opens the PDF file, counts its pages from the file's page objects, and draws a plain page
// (a tinted sheet with a frame and the page number) into the asked patch. It does not render the
// page's own content. The Tetra PageView stand-in draws through it too.
package com.adobe.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final int _pageCount;

    public MuPDFCore(Context context, String filename) throws Exception {
        final byte[] data = Files.readAllBytes(new File(filename).toPath());
        final String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IOException("Not a PDF file: " + filename);
        }
        int count = 0;
        final Matcher matcher = PAGE_OBJECT.matcher(text);
        while (matcher.find()) {
            count++;
        }
        _pageCount = count;
    }

    public int countPages() {
        return _pageCount;
    }

    /**
     * Draws the patch (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH into the
     * bitmap's top-left corner. An overlay page keeps a transparent sheet.
     */
    public void drawPage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH,
                         boolean isOverlay) {
        if (page < 0 || page >= _pageCount) {
            throw new IllegalArgumentException("No page " + page + " in a document of " + _pageCount + " pages");
        }
        final Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, patchW, patchH);
        canvas.translate(-patchX, -patchY);
        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (!isOverlay) {
            paint.setColor(Color.HSVToColor(new float[] { (page * 47) % 360, 0.15f, 1f }));
            canvas.drawRect(0, 0, pageW, pageH, paint);
        }
        final float inset = Math.max(2f, Math.min(pageW, pageH) / 40f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(inset / 2);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(inset, inset, pageW - inset, pageH - inset, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.max(8f, pageW / 10f));
        canvas.drawText("PDF " + (page + 1) + "/" + _pageCount, pageW / 2f, pageH / 2f, paint);
    }

    public void onDestroy() {
    }
}
