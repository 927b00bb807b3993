/*
 * Loads one page of up to six approved videos for a single category, index page, and delivers it
 * to a weakly held MessageBus. call() takes the per-category cursors from PostRepository and runs
 * loadHeadlines, which reads the tags and category names that FeedLoadTask stores there. Sort mode
 * 0 orders by rank and mode 1 by timestamp, both descending and able to resume after startCursor;
 * mode 2 picks documents near a random key on the document name. On success the last kept post
 * becomes that category's cursor and a what 4 message carries the videos, page and cursors;
 * otherwise a what 6 message carries the page. setWorker, setPage, setSortMode and setStartCursor
 * configure the task before call().
 */
package com.selmevia.fakeme.lite.demo;

import android.content.Context;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class HeadlineLoadTask implements Callable {
    private WeakReference<MessageBus> workerRef;
    /**
     * Copy of startCursor taken at the start of each load.
     */
    private String currentCursor;
    private List<VideoFile> items = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    /**
     * Display names, index-aligned with tags; both are re-read from the repository on each load.
     */
    private List<String> categoryNames = new ArrayList<>();
    private PostRepository repo;
    private List<List<VideoItem>> resultLists;
    /**
     * Posts kept by the last load; this is the list sent in the success message.
     */
    private List<VideoItem> videos;
    private FirebaseAuth auth;
    private FirebaseStorage storage;
    private StorageReference storageRef;
    private boolean subscribed, paused, resuming;
    /**
     * Per-category ids of the last kept post, taken from the repository in call(); only index page
     * is updated here.
     */
    private List<String> cursors;
    /**
     * page is the category index to load.
     */
    private int page, attempts;
    /**
     * Document id after which modes 0 and 1 resume; null starts at the top of the ordering.
     */
    private String startCursor;
    /**
     * 2 selects random order, 1 timestamp order, and any other value rank order.
     */
    private int sortMode;

    public HeadlineLoadTask(Context context) {
        this.repo = PostRepository.getInstance(context);
        resultLists = new ArrayList<>();
        videos = new ArrayList<>();
        auth = FirebaseAuth.getInstance();
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
        subscribed = false;
        paused = false;
        resuming = false;
        attempts = 0;
        startCursor = null;
        sortMode = 0;
        cursors = new ArrayList<>();
    }

    /**
     * Returns true only when at least one approved post with resolved URLs was kept; a query
     * failure or the deadline gives false.
     */
    private boolean loadHeadlines() throws ExecutionException, InterruptedException {
        final AtomicBoolean canceledFlag = new AtomicBoolean(false);
        final Timer timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel(); //Terminate the timer thread
                if (!canceledFlag.get()) {
                    Log.d("firebase", "Canceled timer.");
                    canceledFlag.set(true);
                }
            }
        };
        // 200 s deadline, which only ends the loop while auth.getCurrentUser() stays null; every
        // authenticated pass returns.
        timer.schedule(task, 200 * 1000);

        while (!canceledFlag.get()) {
            if (auth.getCurrentUser() != null) {
                // Every pass from here returns or throws, so the deadline is no longer needed.
                timer.cancel();
                tags = this.repo.getTags();
                categoryNames = this.repo.getCategories();
                int i, y;
                i = page;
                Log.d("debug_sub_headlines", String.valueOf(tags.size()));
                Log.d("debug_sub", String.valueOf(i));
                // page must index tags; this get sits outside the try, so a bad page throws out of
                // call() before any query. The tag itself is only logged.
                String tag = tags.get(i);
                Task<QuerySnapshot> queryTask;
                List<VideoItem> tagVideos;
                tagVideos = new ArrayList<>();
                currentCursor = startCursor;
                if (startCursor != null) {
                    Log.d("debug_sub_counter", startCursor);
                } else {
                    Log.d("debug_sub_counter", "null");
                }
                DocumentSnapshot cursor;
                // Mode 2 matches against a random UUID on __name__ through whereGreaterThanOrEqualTo.
                // If that returns nothing, a second query with a fresh UUID and whereLessThan is
                // used. Both branches are identical, so startCursor has no effect in this mode.
                if (sortMode == 2) {
                    if (currentCursor == null) {
                        // Up to six documents of the category whose names sort at or after a
                        // random UUID string, in name order.
                        queryTask = FirebaseFirestore.getInstance().collection("source_videos_shared")
                                .whereEqualTo("category", i)
                                .whereGreaterThanOrEqualTo("__name__", UUID.randomUUID().toString())
                                .orderBy("__name__")
                                .limit(6)
                                .get();

                        // Awaited here to check for emptiness; when it is not empty, the same
                        // completed task is awaited again below and returns at once.
                        QuerySnapshot firstResult = Tasks.await(queryTask);
                        Log.d("debug_sub", String.valueOf(firstResult.getDocuments().size()));
                        if (firstResult.getDocuments().isEmpty()) {
                            Log.d("debug_sub", "empty");
                            // With nothing at or after the first key, up to six names below a
                            // fresh random key are taken instead.
                            queryTask = FirebaseFirestore.getInstance().collection("source_videos_shared")
                                    .whereEqualTo("category", i)
                                    .whereLessThan("__name__", UUID.randomUUID().toString())
                                    .orderBy("__name__")
                                    .limit(6)
                                    .get();
                        }
                    } else {
                        queryTask = FirebaseFirestore.getInstance().collection("source_videos_shared")
                                .whereEqualTo("category", i)
                                .whereGreaterThanOrEqualTo("__name__", UUID.randomUUID().toString())
                                .orderBy("__name__")
                                .limit(6)
                                .get();

                        QuerySnapshot firstResult = Tasks.await(queryTask);
                        Log.d("debug_sub", String.valueOf(firstResult.getDocuments().size()));
                        if (firstResult.getDocuments().isEmpty()) {
                            Log.d("debug_sub", "empty");
                            queryTask = FirebaseFirestore.getInstance().collection("source_videos_shared")
                                    .whereEqualTo("category", i)
                                    .whereLessThan("__name__", UUID.randomUUID().toString())
                                    .orderBy("__name__")
                                    .limit(6)
                                    .get();
                        }
                    }
                } else {
                    String sortField;
                    // Mode 1 sorts by timestamp; every mode other than 1 and 2 falls back to rank.
                    if (sortMode == 1) {
                        sortField = "timestamp";
                    } else {
                        sortField = "rank";
                    }
                    if (currentCursor == null) {
                        Log.d("debug_sub", "calling this");
                        queryTask = FirebaseFirestore.getInstance().collection("source_videos_shared")
                                .whereEqualTo("category", i)
                                .orderBy(sortField, Query.Direction.DESCENDING)
                                .limit(6)
                                .get();
                    } else {
                        // The cursor id is fetched as a document so startAfter can resume right
                        // after it.
                        cursor = Tasks.await(FirebaseFirestore.getInstance()
                                .collection("source_videos_shared")
                                .document(currentCursor)
                                .get());

                        queryTask = FirebaseFirestore.getInstance().collection("source_videos_shared")
                                .whereEqualTo("category", i)
                                .orderBy(sortField, Query.Direction.DESCENDING)
                                .startAfter(cursor)
                                .limit(6)
                                .get();
                    }
                }


                try {
                    QuerySnapshot snapshot = Tasks.await(queryTask);
                    Log.d("debug_sub_headline", tag + snapshot.getDocuments().size());


                    for (y = 0; y < snapshot.getDocuments().size(); ++y) {
                        Object object = snapshot.getDocuments().get(y).toObject(Object.class);
                        String json = new Gson().toJson(object);
                        JsonObject dataMap = new Gson().fromJson(json, JsonObject.class);
                        Log.d("debug_sub", "result: " + dataMap.toString());
                        VideoItem result = new VideoItem(dataMap, i);
                        // Unlike FeedLoadTask, a failure on one post (for example a URL lookup)
                        // skips only that post and the rest of the page is kept.
                        try {
                            if (result.isApproved()) {
                                result.setGifUrl(Tasks.await(storageRef.child(result.getGifUrl()).getDownloadUrl()).toString());
                                result.setMp4Url(Tasks.await(storageRef.child(result.getMp4Url()).getDownloadUrl()).toString());
                                // categoryNames and tags must share indexes, as FeedLoadTask
                                // stores them.
                                result.setCategory(categoryNames.get(i));
                                tagVideos.add(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("debug_sub", "catching expection_1");
                        }

                    }
                    // Replaced even when empty, so an empty page leaves no earlier posts behind.
                    videos = tagVideos;
                    if (tagVideos.isEmpty()) {
                        return false;
                    } else {
                        // The last kept post becomes this category's cursor; if cursors has fewer
                        // than i + 1 entries, set throws and the outer catch returns false.
                        cursors.set(i, tagVideos.get(tagVideos.size() - 1).getQueryId());
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cancels the deadline task; the timer itself was already cancelled once a
                    // user was found.
                    task.cancel();
                    Log.d("debug_sub", "catching excpection_2");
                    return false;
                }

            }
        }
        // Only reached when the 200 s deadline passed with no signed-in user.
        return false;
    }

    /**
     * Rebuilds cursors as one null per repository category and stores them, so the cursors read by
     * the next call() are all null; position is not read.
     */
    void resetCursors(int position){
        cursors.clear();
        for (String tag: repo.getCategories()) {
            cursors.add(null);
        }
        repo.setSubCounters(cursors);
    }
    @Override
    public Object call() throws Exception {
        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            Message message;
            // Default what 1 message; it is only sent if loading succeeds but videos turns out
            // empty.
            message = BitmapUtils.createBodyMessage(1, "Thread " + Thread.currentThread().getId() + " " + Thread.currentThread().getName() + " failure");
            Log.d("debug_sub", "Calling resume main ");


            // Read before loading, so the cursor set by loadHeadlines lands in this list and is
            // then sent in the message.
            cursors = repo.getSubCounters();
            // Cleared first so an exception thrown before videos is reassigned leaves no earlier
            // posts behind.
            videos.clear();
            if (loadHeadlines()) {
                Log.d("debug_sub", String.valueOf(videos.size()));
                if (!videos.isEmpty()) {
                    Log.d("debug_sub", "Iam subbing");
                    // what 4 carries the kept posts, the category index and the updated cursor
                    // list.
                    message = BitmapUtils.createItemsMessage(4, videos, page, cursors);

                }
            } else {
                Log.d("debug_sub", "Iam error subbing: " + page);
                // what 6 with the category index covers an empty page, a failed query and a
                // timed-out sign-in wait.
                message = BitmapUtils.createPositionMessage(6, page);
            }


            // Delivered only if a worker was set and has not been collected.
            if (workerRef != null && workerRef.get() != null) {
                Log.d("debug_sub", "Sending to worker... " + message.what);
                workerRef.get().deliver(message);
            }


        } catch (InterruptedException ignored) {
            // Interruption while blocked ends the task with no message.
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



    void requestResume() {
        this.resuming = true;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Document id of the post to resume after; null restarts from the top.
     */
    public void setStartCursor(String cursor) {
        this.startCursor = cursor;
    }

    /**
     * Category index to load; it must be within the repository's tag list.
     */
    public void setPage(int page) {
        this.page = page;
    }
}
