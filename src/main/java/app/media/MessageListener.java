/*
 * Callback that receives an android Message; WorkerThread uses it to report finished work.
 */
package app.media;

import android.os.Message;

public interface MessageListener {
    void onMessage(Message message);
}
