/*
 * Process-wide singleton that runs submitted tasks in order on one daemon thread and passes their
 * messages to one replaceable listener. enqueue and clear hold the same instance lock, so a task
 * is never submitted to an executor that clear has just shut down.
 */
package app.media;

import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One bus for the whole app: tasks run one at a time on a background thread, and the messages
 * they deliver go to the single current listener on that same thread.
 */
public class MessageBus {
    private static MessageBus instance;

    private ExecutorService executor = newExecutor();
    private volatile MessageListener listener;

    private MessageBus() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls all get the same instance.
     */
    public static synchronized MessageBus getInstance() {
        if (instance == null) {
            instance = new MessageBus();
        }
        return instance;
    }

    /**
     * Replaces the previous listener; clear drops it again.
     */
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public synchronized void enqueue(Callable<?> task) {
        executor.submit(task);
    }

    /**
     * Called from the task's thread. With no listener the message is dropped.
     */
    public void deliver(Message message) {
        // Reading the volatile field once means a concurrent clear between the null check and the
        // call cannot cause a NullPointerException.
        MessageListener current = listener;
        if (current != null) {
            current.onMessage(message);
        }
    }

    /**
     * Drops queued tasks, interrupts the running one and forgets the listener. Later tasks run on
     * a fresh thread.
     */
    public synchronized void clear() {
        listener = null;
        executor.shutdownNow();
        executor = newExecutor();
    }

    private static ExecutorService newExecutor() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "MessageBus");
                // Daemon threads do not keep the process alive while a task is queued or running.
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
