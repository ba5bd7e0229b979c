// Stand-in for the Tetra PDF engine's viewer (outside native code). It runs the engine's work on
// one worker thread; it keeps no page cache, so trimming has nothing to drop.
package com.adobe.reader;

import android.content.Context;

import au.com.nordario.digital.virginaust.pdf.TetraPdfLibrary;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ARViewer {
    private final ExecutorService _worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ARViewerWorker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public ARViewer(Context context, TetraPdfLibrary library) {
    }

    public void postToWorkerThread(Runnable task) {
        _worker.execute(task);
    }

    public void trimCache(ARDocViewManager docViewManager) {
    }
}
