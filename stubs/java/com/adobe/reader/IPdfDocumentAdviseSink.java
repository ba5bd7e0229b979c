// Stand-in for the Tetra PDF engine's page-ready callback interface (outside native code).
// status 0 is success; the app treats 5 and 6 as cancelled, 7 as out of memory, others as failed.
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface IPdfDocumentAdviseSink {
    void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox);
}
