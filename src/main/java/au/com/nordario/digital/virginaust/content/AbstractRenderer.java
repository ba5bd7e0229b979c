package au.com.nordario.digital.virginaust.content;

import android.graphics.Rect;

import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.HorizontalJustification;
import au.com.nordario.digital.virginaust.foliomodel.ScalingBehavior;
import au.com.nordario.digital.virginaust.foliomodel.VerticalJustification;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.utils.concurrent.PrioritizedTaskScheduler;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Renders an asset into a bitmap off the main thread. Renders and unloads of one renderer never
 * overlap. The setters are for renderers that take them; the others ignore them.
 */
public abstract class AbstractRenderer {
    private final PrioritizedTaskScheduler<LoadPriority> _scheduler;

    protected AbstractRenderer(final PrioritizedTaskScheduler<LoadPriority> scheduler) {
        _scheduler = scheduler;
    }

    /**
     * Renders the asset; called on a background thread. The caller owns one reference to the
     * result.
     */
    public abstract RefCountedBitmap render() throws InterruptedException, ExecutionException;

    /**
     * Queues a render on the renderer's scheduler at the given priority. A render cancelled while
     * it runs releases its bitmap, as the cancelled future hands it to nobody.
     */
    public ListenableFuture<RefCountedBitmap> scheduleRender(final LoadPriority priority) {
        final AtomicReference<ListenableFutureTask<RefCountedBitmap>> self = new AtomicReference<ListenableFutureTask<RefCountedBitmap>>();
        final ListenableFutureTask<RefCountedBitmap> task = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
            @Override
            public RefCountedBitmap call() throws Exception {
                synchronized (AbstractRenderer.this) {
                    final RefCountedBitmap bitmap = render();
                    if (bitmap != null && self.get().isCancelled()) {
                        bitmap.release();
                        return null;
                    }
                    return bitmap;
                }
            }
        });
        self.set(task);
        _scheduler.schedule(task, priority);
        return task;
    }

    /**
     * Unloads on the executor, once any render in progress has finished.
     */
    public void scheduleUnload(final Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AbstractRenderer.this) {
                    unload();
                }
            }
        });
    }

    public boolean isViewportScalable() {
        return false;
    }

    public void setScalingFactor(final float anchorScalingFactor, final float scalingFactor) {
    }

    public void setViewport(final Rect rect) {
    }

    public Rect getViewport() {
        return null;
    }

    public void setContentDeclaredSize(Dimension declaredSize) {
    }

    public void setScalingBehavior(ScalingBehavior scalingBehavior) {
    }

    public void setWindowSize(Dimension windowSize) {
    }

    public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
    }

    public void setVerticalJustification(VerticalJustification verticalJustification) {
    }

    /**
     * Releases what the renderer holds between renders.
     */
    public void unload() {
    }
}
