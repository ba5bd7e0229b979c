/*
 * Looper thread that runs posted Runnables one at a time, in order. run prepares a looper, builds
 * a handler, marks the thread ready, notifies the object given at construction and then loops.
 * post wraps a Runnable in a message with code 0, which the handler runs. A post made before the
 * handler exists is logged and dropped.
 */
package au.com.nordario.digital.virginaust.pdf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

public class MuPdfWorkerThread extends Thread {

    private boolean _ready = false;
    private Object _readySignal = null;
    private Handler _handler = null;

    public MuPdfWorkerThread(Object readySignal) {
        _readySignal = readySignal;
    }

    public synchronized boolean isReady() {
        return _ready;
    }

    public synchronized void post(Runnable r) {
        if (_handler == null) {
            DpsLog.e(DpsLogCategory.PDF, "MuPdfWorkerThread._handler is null");
        } else {
            Message message = _handler.obtainMessage();
            message.what = 0;
            message.obj = r;
            _handler.sendMessage(message);
        }
    }

    @Override
    public void run() {
        this.setName("MuPdfWorkerThread");
        Looper.prepare();
        // Built inside run so that the handler binds to this thread's looper and not to the
        // creator's.
        _handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Runnable r = (Runnable)msg.obj;
                        r.run();
                        break;
                    // Messages with any other code are ignored.
                    default:
                        break;
                }
            }
        };
        _ready = true;
        // wake up the thread waiting for the handler to become available
        synchronized (_readySignal) {
            _readySignal.notify();
        }
        Looper.loop();
    }
}
