/*
 * Loads pages of approved videos from Firestore, grouped by category, on a worker thread, and
 * hands the result to a weakly held MessageBus as one Message. call() takes one of three paths: on
 * resume it resends the groups cached in PostRepository and resets the cursors; when subscribing
 * it loads fresh groups without storing them; otherwise it loads groups and stores them and their
 * cursors in the repository. loadVideos waits up to 200 s for a signed-in user. It reads the tag
 * list once, then queries one or three categories starting at page, six documents each, and swaps
 * storage paths for download URLs. A per-tag cursor list lets the next load continue after the
 * last kept post; the setters configure the task before call() runs.
 */
package com.selmevia.fakeme.lite.demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import app.media.MessageBus;
import app.media.VideoFile;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class FeedLoadTask implements Callable {
    /**
     * Held weakly so a queued task does not keep the bus alive; if it has been collected, the
     * message is dropped.
     */
    private WeakReference<MessageBus> workerRef;
    /**
     * Cursor of the tag being queried, copied out of cursors on each loop pass.
     */
    private String cursorId;
    private List<VideoFile> items = new ArrayList<>();
    /**
     * Firestore keys of the tag settings, in read order; a tag's index here is the category number
     * used in queries.
     */
    private List<String> tags = new ArrayList<>();
    /**
     * Display names, index-aligned with tags, with surrounding quotes stripped.
     */
    private List<String> tagNames = new ArrayList<>();
    private PostRepository repo;
    /**
     * One list per loaded tag, in tag order, filled by loadVideos.
     */
    private List<List<VideoItem>> results;
    private FirebaseAuth auth;
    private FirebaseStorage storage;
    private StorageReference storageRef;
    /**
     * Choose the path call() takes; resuming wins over subscribing when cached groups exist.
     */
    private boolean subscribing, resuming;
    /**
     * Groups last stored in the repository, read at the start of every call().
     */
    private List<List<VideoItem>> mainResults;
    /**
     * Per tag, the document id of the last kept post, or null to start from the top; index-aligned
     * with tags.
     */
    private List<String> cursors;
    /**
     * Index of the first tag loaded by the next call.
     */
    private int page;
    private Context context;
    private SharedPreferences prefs;

    public FeedLoadTask(Context context) {
        this.repo = PostRepository.getInstance(context);
        results = new ArrayList<>();
        auth = FirebaseAuth.getInstance();
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
        subscribing = false;
        resuming = false;
        mainResults = new ArrayList<>();
        page = 0;
        this.context = context;
        this.prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        cursors = new ArrayList<>();
    }


    /**
     * Returns true only when results holds exactly length lists, one per tag starting at page.
     * Gives up after 200 s if auth.getCurrentUser() stays null.
     */
    private boolean loadVideos() throws ExecutionException, InterruptedException {
        // An AtomicBoolean so the anonymous TimerTask can change the flag the loop reads on
        // another thread.
        final AtomicBoolean canceledFlag = new AtomicBoolean(false);
        final Timer timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel(); //Terminate the timer thread
                if (!canceledFlag.get()) {
                    Log.d("debug", "Canceled timer.");
                    canceledFlag.set(true);
                }
            }
        };

        // Deadline of 200 * 1000 ms = 200 s, after which the task sets canceledFlag and the loop
        // ends.
        timer.schedule(task, 200 * 1000);

        // Every pass with a non-null auth.getCurrentUser() returns, so this loop only repeats,
        // without pausing, while auth.getCurrentUser() is null.
        while (!canceledFlag.get()) {
            if (auth.getCurrentUser() != null) {
                // Every pass from here returns or throws, so the deadline is no longer needed.
                timer.cancel();
                int counter = 0;
                // tags starts empty, so the first load on an instance reads the settings document;
                // later loads take the list from the repository.
                if (tags.isEmpty()) {
                    DocumentSnapshot tagsDoc = Tasks.await(FirebaseFirestore.getInstance().collection("settings").document("tags").get());
                    // Each value in the map is read as an object whose keys are tags and whose
                    // values are display names.
                    Map<String, Object> map = tagsDoc.getData();

                    SharedPreferences.Editor editor = prefs.edit();
                    for (Object value : map.values()) {
                        String json = new Gson().toJson(value);
                        JsonObject settings = new Gson().fromJson(json, JsonObject.class);
                        // The counter restarts for each map value, so with one value holding keys
                        // a and b the keys spinner_0 and spinner_1 are reset to 0.
                        counter = 0;
                        for (String key : settings.keySet()) {
                            // A JSON string prints with its quotes, so "\"Sports\"" becomes Sports
                            // here.
                            tagNames.add(settings.get(key).toString().replaceAll("^[\"']+|[\"']+$", ""));
                            tags.add(key);
                            // A null cursor per tag keeps cursors the same length as tags, so the
                            // first query for each tag starts from the top.
                            cursors.add(null);
                            editor.putInt("spinner_" + counter, 0);
                            ++counter;
                        }
                    }
                    editor.apply();
                    // Stored in the repository so later calls and HeadlineLoadTask read the same
                    // tags and names.
                    repo.setTags(tags);
                    repo.setCategories(tagNames);
                } else {
                    tags = repo.getTags();
                }

                Task<QuerySnapshot> queryTask;
                List<VideoItem> tagVideos;
                // If fewer than three tags remain from page, only one is loaded; otherwise three.
                // With 5 tags, page 2 leaves 3, so length is 3; page 3 leaves 2, so length is 1.
                int i = page,
                        length = tags.size() - i < 3 ? 1 : 3;


                for (i = page; i < tags.size(); ++i) {
                    String tag = tags.get(i);
                    tagVideos = new ArrayList<>();
                    // The category filter takes the tag's index i, not the tag string. A stored
                    // cursor is turned back into its document before being passed to startAfter.
                    if ((cursorId = cursors.get(i)) == null) {
                        // With no cursor, the first six posts of the category in descending rank
                        // order.
                        queryTask = FirebaseFirestore.getInstance().collection("source_videos_shared")
                                .whereEqualTo("category", i)
                                .orderBy("rank", Query.Direction.DESCENDING)
                                .limit(6)
                                .get();
                    } else {
                        // The stored id is fetched so startAfter can resume right after that
                        // document in the same ordering.
                        DocumentSnapshot cursor =
                                Tasks.await(FirebaseFirestore.getInstance()
                                        .collection("source_videos_shared")
                                        .document(cursorId)
                                        .get());

                        queryTask = FirebaseFirestore.getInstance().collection("source_videos_shared")
                                .whereEqualTo("category", i)
                                .orderBy("rank", Query.Direction.DESCENDING)
                                .startAfter(cursor)
                                .limit(6)
                                .get();
                    }

                    try {
                        // Blocks this thread until the query completes; a failed query throws into
                        // the catch below.
                        QuerySnapshot snapshot = Tasks.await(queryTask);
                        for (int y = 0; y < snapshot.getDocuments().size(); ++y) {
                            Object object = snapshot.getDocuments().get(y).toObject(Object.class);
                            String json = new Gson().toJson(object);
                            JsonObject dataMap = new Gson().fromJson(json, JsonObject.class);
                            Log.d("debug_1", "result: " + dataMap.toString());
                            // The VideoItem is built from the document's JSON and the category
                            // index i.
                            VideoItem result = new VideoItem(dataMap, i);
                            // Only approved posts are kept. Their gif and mp4 paths are replaced
                            // by the text of the awaited getDownloadUrl() result for that path.
                            if (result.isApproved()) {
                                result.setGifUrl(Tasks.await(storageRef.child(result.getGifUrl()).getDownloadUrl()).toString());
                                result.setMp4Url(Tasks.await(storageRef.child(result.getMp4Url()).getDownloadUrl()).toString());
                                result.setCategory(tagNames.get(i));
                                tagVideos.add(result);
                            }
                        }

                        // The cursor becomes the last approved post, so unapproved posts after it
                        // are fetched again next time. If no post was kept, the cursor stays and
                        // the tag's list is empty.
                        if (!tagVideos.isEmpty()) {
                            cursors.set(i, tagVideos.get(tagVideos.size() - 1).getQueryId());
                        }
                    } catch (Exception e) {
                        // A failure in the query, a URL lookup or parsing abandons the whole load,
                        // so call() sends the no-data or failure message instead of partial
                        // groups.
                        e.printStackTrace();
                        Log.d("debug", "catching excpection");
                        task.cancel();
                        return false;
                    }
                    // A tag with no approved posts still adds an empty list, which counts toward
                    // length.
                    results.add(tagVideos);
                    if (results.size() == length) {
                        break;
                    }
                }
                task.cancel();
                // Reached when the tags ran out first; for example, a page at or past tags.size()
                // gives length 1, the loop never runs, and false is returned with results emptied.
                if (results.size() < length) {
                    results.clear();
                    return false;
                }
                return true;
            }
        }
        // Only reached when the deadline passed with no signed-in user.
        Log.d("debug", "returning false");
        return false;
    }


    @Override
    public Object call() throws Exception {

        try {
            Log.d("debug", "Calling object call function, thread blocked");
            // Thread.interrupted() also clears the flag; an interrupted task sends nothing.
            if (Thread.interrupted()) {//check if it has been interrupted
                throw new InterruptedException();
            }

            //placeholder message for when the task has not executed properly and due to error OR with the result being empty
            Message message;
            // Default message (what 1, text body); it is what gets delivered when a path finds
            // nothing better.
            message = BitmapUtils.createBodyMessage(1, "Thread " + Thread.currentThread().getId() + " " + Thread.currentThread().getName() + " failure");

            mainResults = repo.getQueryGroups();
            Log.d("debug", "Calling main " + mainResults.size());
            // Resume path: the flag is cleared so the next call loads again, and cursors are reset
            // to one null per repository tag so that load starts every tag from the top.
            if ((resuming & !mainResults.isEmpty())) {
                resuming = false;
                cursors = new ArrayList<>();
                for (String tag : repo.getTags()) {
                    cursors.add(null);
                }
                Log.d("debug", "Calling resume main " + mainResults + cursors);
                // Resends the cached groups without touching Firestore.
                message = BitmapUtils.createItemListMessage(1, mainResults);

            } else if (subscribing) {
                Log.d("debug_sub", "Iam not subbing");
                // Cleared so the message carries only the groups from this load; nothing is
                // written back to the repository on this path.
                results.clear();
                if (loadVideos()) {
                    if (!results.isEmpty()) {
                        Log.d("debug_sub_2", String.valueOf(results.size()));
                        message = BitmapUtils.createItemListMessage(1, results);
                    }
                } else {
                    // what 5 tells the receiver the load found nothing or failed.
                    message = BitmapUtils.createBodyMessage(5, "no_data");
                }

            } else {
                Log.d("debug_sub", "init");
                if (loadVideos()) {
                    Log.d("debug_firebase", "setting firebase query_2");
                    // Stored so a later resume can resend them and HeadlineLoadTask can read the
                    // cursors through getSubCounters.
                    repo.setQueryGroups(results);
                    repo.setSubCounters(cursors);
                    if (!results.isEmpty()) {
                        message = BitmapUtils.createItemListMessage(1, results);
                    }
                }
            }
            // Delivered only if setWorker was called and the bus has not been collected.
            if (workerRef != null && workerRef.get() != null) {
                Log.d("debug_sub", "Sending to worker... " + message.what);
                workerRef.get().deliver(message);
            }


        } catch (InterruptedException ignored) {
            // An interruption while blocked in Tasks.await ends the task with no message and a
            // null result.
            ignored.printStackTrace();
            /*
            if the thread is cancelled or interrupted while it is waiting for the result to return
             */
        }
        return null;
    }

    void setWorker(MessageBus worker) {
        this.workerRef = new WeakReference<>(worker);
    }

    /**
     * true makes call() load without caching, unless a resume is pending.
     */
    void setSubscribing(boolean subscribing) {
        this.subscribing = subscribing;
    }

    /**
     * Index of the first tag the next load queries.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Takes effect only if the repository holds cached groups when call() runs.
     */
    void requestResume() {
        this.resuming = true;
    }
}
