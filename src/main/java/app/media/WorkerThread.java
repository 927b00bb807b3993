/*
 * Background-priority HandlerThread that, for a message whose what is 1, waits one second and then
 * reports completion to a weakly held MessageListener. The handler is created in onLooperPrepared,
 * so it stays null until the thread has started. Code in this package posts messages through it.
 */
package app.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.selmevia.fakeme.lite.demo.BitmapUtils;

import java.lang.ref.WeakReference;

public class WorkerThread extends HandlerThread {
    WorkerHandler handler;
    private WeakReference<MessageListener> listener;

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        handler = new WorkerHandler(getLooper());
    }

    public WorkerThread(String name) {
        super(name, Process.THREAD_PRIORITY_BACKGROUND);
    }

    public void setListener(MessageListener listener) {
        // Held weakly, so this thread does not keep the listener alive; once the listener is
        // collected, it simply gets no callback.
        this.listener = new WeakReference<>(listener);
    }

    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                try {
                    Thread.sleep(1000);

                    if (!Thread.interrupted()) {
                        // The listener runs on this worker thread, not the main thread, and
                        // receives a message built by BitmapUtils.createBodyMessage that names the
                        // thread id.
                        if (listener != null && listener.get() != null) {
                            Message bodyMessage = BitmapUtils.createBodyMessage(1
                                    , "Thread " + String.valueOf(Thread.currentThread().getId()) + " completed");
                            listener.get().onMessage(bodyMessage);
                        }
                    }
                } catch (InterruptedException e) {
                    Log.e("pool_manager", "HandlerThread interrupted");
                }
            }
        }
    }
}
