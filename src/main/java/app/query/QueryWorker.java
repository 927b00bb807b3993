/*
 * Waits up to 200 seconds for a Firebase user to be signed in, then loads up to 25 Firestore
 * documents tagged with the given user id and turns each into a VideoItem whose gif and mp4
 * storage paths are replaced by download URLs. call() runs queryUserResults(), which fills the
 * shared results list, then wraps that list in an Android Message for the weakly held MessageBus.
 * setListener must be called before call() runs, or the message is dropped.
 */
package app.query;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selmevia.fakeme.lite.demo.VideoItem;
import com.selmevia.fakeme.lite.demo.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import app.media.MessageBus;

public class QueryWorker implements Callable {
    private WeakReference<MessageBus> messageBus;
    private FirebaseAuth auth;
    private FirebaseStorage storage;
    private StorageReference storageRef;
    /**
     * Filled by queryUserResults and passed as is in the outgoing message; nothing here clears it
     * between calls.
     */
    private List<VideoItem> results;
    private String userId;

    public QueryWorker(Context context, String userId){
        this.userId = userId;
        this.results = new ArrayList<>();

        auth = FirebaseAuth.getInstance();
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
    }

    private boolean queryUserResults() throws ExecutionException, InterruptedException {
        // An AtomicBoolean lets the anonymous TimerTask set a flag that the enclosing loop reads
        // on another thread.
        final AtomicBoolean isTimeOver = new AtomicBoolean(false);
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                timer.cancel();

                if (!isTimeOver.get()) {
                    Log.d("debug_user", "Canceled timer.");
                    isTimeOver.set(true);
                }
            }
        };
        // The deadline is 200000 ms, i.e. 200 seconds, after which the timer thread sets
        // isTimeOver and the wait loop exits returning false.
        timer.schedule(timerTask, 200000);

        // Spin until a user is signed in or the timer runs out
        while (!isTimeOver.get()) {
            if (auth.getCurrentUser() != null) {
                // Every pass from here returns, so the deadline is no longer needed.
                timer.cancel();
                // This fetches up to 25 documents whose user_id matches, ordered by document id;
                // Tasks.await blocks this worker thread until the query completes, and it must not
                // be called on the main thread.
                Task<QuerySnapshot> queryTask = FirebaseFirestore.getInstance().collection("shared_org_queries_tagged")
                        .whereEqualTo("user_id", userId)
                        .orderBy("__name__").limit(25)
                        .get();

                try{
                    QuerySnapshot result = Tasks.await(queryTask);
                    for (int i=0;i<result.getDocuments().size();i++){
                        // Each document goes through Gson twice, to a JSON string and back, to get
                        // the JsonObject that VideoItem is built from.
                        Object raw = result.getDocuments().get(i).toObject(Object.class);
                        String json = new Gson().toJson(raw);
                        JsonObject props = new Gson().fromJson(json, JsonObject.class);
                        Log.d("debug_user", "result: "+props.toString());
                        VideoItem post = new VideoItem(props, -1);

                        // Retrieving gif and mp4 urls from storage bucket
                        post.setGifUrl(Tasks.await(storageRef.child(post.getGifUrl()).getDownloadUrl()).toString());

                        // As with the gif, the stored value is a storage path that is replaced by
                        // its resolved download URL; each lookup blocks in turn.
                        post.setMp4Url(Tasks.await(storageRef.child(post.getMp4Url()).getDownloadUrl()).toString());

                        post.setCategory("");

                        results.add(post);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                    Log.d("debug_user", "catching excpection");
                    timerTask.cancel();
                    return false;
                }
                timerTask.cancel();
                // False when the query matched no documents.
                return !results.isEmpty();
            }
        }

        return false;
    }

    @Override
    public Object call() throws Exception {
        try{
            // Thread.interrupted also clears the flag; an interrupted worker sends no message and
            // returns null.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            Message msg = BitmapUtils.createBodyMessage(1,
                    "Thread " + Thread.currentThread().getId() + " " + Thread.currentThread().getName()+" failure");

            Log.d("debug_user", "init");
            // Type 7 carries the items on success; type 5 is sent on timeout, error or an empty
            // result, with whatever results holds.
            if (queryUserResults()) {
                Log.d("debug_user", "setting firebase query_2");
                if (!results.isEmpty()){
                    msg = BitmapUtils.createItemsMessage(7, results,-1,null);
                }
            } else {
                msg = BitmapUtils.createItemsMessage(5, results,-1,null);
            }
            // The message bus is held weakly; if it was never set or has been collected, the
            // message is dropped.
            if (messageBus != null && messageBus.get() != null) {
                Log.d("debug_user", "Sending to worker... "+msg.what);
                messageBus.get().deliver(msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only a weak reference is kept, so the bus can be collected while a query is still waiting.
     */
    public void setListener(MessageBus messageBus) {
        this.messageBus = new WeakReference<>(messageBus);
    }}
