package com.selmevia.fakeme.lite.demo;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import callback.DownloadCallback;
import app.media.VideoFile;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selmevia.fakeme.lite.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Results are not returned from methods; Firestore and Storage callbacks write the fields below,
 * and the UI reads them through the getters near the end of the class.
 */
public class PostRepository {

    /**
     * Created lazily by getInstance. The Context given on that first call stays in use until
     * setContext or setDownloadCallback replaces it.
     */
    private static PostRepository instance;
    private static final Object LOCK = new Object();
    private FirebaseFirestore db;
    private final ArrayList items;
    /**
     * Points at queue_db/{userId} and is set by initUserQueue. listenQueueStatus dereferences it
     * directly, so initUserQueue must be called first.
     */
    private com.google.firebase.firestore.DocumentReference queueDocument;
    /**
     * The listener registrations are kept so that registering again can remove the previous
     * listener, and stopQueueListener can detach the queue listener.
     */
    private com.google.firebase.firestore.ListenerRegistration queueListener;
    private com.google.firebase.firestore.ListenerRegistration settingsListener;
    private com.google.firebase.firestore.ListenerRegistration summaryListener;
    /**
     * Set to true by a successful processed-video download, read through isDownloaded, and reset
     * by clearDownloaded.
     */
    private boolean downloaded;

    /**
     * Short status text for the UI. Upload progress, the queue listener, download progress and
     * every error path overwrite it, so it shows whatever was written last.
     */
    String statusDetail;

    /**
     * Number of outer groups recorded by setQueryGroups; getQueryGroups builds exactly this many
     * groups.
     */
    private Integer groupCount;
    private List<List<VideoItem>> queryGroups;
    Context context;
    /**
     * Private preferences file named "preferences". fetchSettings writes to it, submitQuery reads
     * num_server from it, and listenNotifications reads and writes notification_id in it.
     */
    private final android.content.SharedPreferences preferences;

    /**
     * Video file name including ".mp4". submitQuery sends it as video_id, and reloadSummary uses
     * it to find the summary document again.
     */
    String videoFileName;
    String customImageName;
    /**
     * Base name without extension. It builds the remote path processed/{userId}/{videoName}.mp4
     * and the local processed file names.
     */
    private String videoName;
    private String imageName;

    /**
     * Inner list sizes captured when setQueryGroups runs, so getQueryGroups copies no more than
     * that many posts per group, even if the shared inner lists later grow.
     */
    private List<Integer> groupSizes;
    private List<String> subCounters;
    /**
     * Set by initUserQueue and used in the queue_db, videos/ and processed/ paths and as user_id
     * in every query.
     */
    String userId;
    private boolean premium;
    private boolean busy;
    private List<String> tags;
    private List<String> categories;
    /**
     * Most recent RemoteConfig built by fetchSettings; its values are also copied into
     * preferences.
     */
    private RemoteConfig settings;
    private boolean flag;

    /**
     * External files directory path set by both upload methods. downloadProcessedVideo places the
     * processed file here, so an upload must run before a download.
     */
    private String videoDirectory;


    /**
     * Private constructor; callers obtain the object through getInstance.
     */
    PostRepository(Context context) {
        db = FirebaseFirestore.getInstance();
        this.items = new ArrayList();
        this.context = context;
        // Starts at -2 rather than 0, so startUpload refuses to upload until the queue listener
        // has set a position.
        this.queuePosition = -2;
        this.statusMessage = "Waiting to retrieve server status..";
        this.premium = false;
        this.flag = false;
        // Reads and writes in this class share this one preferences file.
        this.preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        queryGroups = new ArrayList<>();
        groupSizes = new ArrayList<>();
        subCounters = new ArrayList<>();
        this.downloaded = false;
        this.groupCount = 0;
        this.busy = false;
        this.statusDetail = "ready";
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until an Activity is found. For
     * example, a wrapper around an Activity resolves after one step. A null context, or one that
     * is not a wrapper, yields null.
     */
    private Activity getActivity(Context context)
    {
        if (context == null)
        {
            return null;
        }
        else if (context instanceof ContextWrapper)
        {
            if (context instanceof Activity)
            {
                return (Activity) context;
            }
            else
            {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }

        return null;
    }

    String statusMessage;
    private int queuePosition;

    /**
     * Once the summary snapshot has a "processed" field, its value decides the outcome. Exactly
     * "true" starts the processed-video download, and any other value shows the codec error.
     * Snapshots without the field, and listen errors, are ignored. Each call replaces the summary
     * listener of the previous one.
     */
    private void loadSummary(String videoID, String userID) {
        // Path is responses/{userID}/{videoID}/summary, and videoID is the same file name that
        // submitQuery wrote as video_id.
        final com.google.firebase.firestore.DocumentReference docRef = db.collection("responses").document(userID).collection(videoID).document("summary");
        if(summaryListener != null) {
            summaryListener.remove();
        }
        // MetadataChanges.INCLUDE makes the listener fire on metadata-only changes as well as on
        // data changes, so the same data can arrive more than once.
        summaryListener = docRef.addSnapshotListener(com.google.firebase.firestore.MetadataChanges.INCLUDE, new com.google.firebase.firestore.EventListener<com.google.firebase.firestore.DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable com.google.firebase.firestore.DocumentSnapshot snapshot,
                                @Nullable com.google.firebase.firestore.FirebaseFirestoreException e) {
                if (e != null) {
                    return;
                }
                Log.d("firebase", snapshot.getId() + " => " + snapshot.getData());
                if(snapshot.get("processed") != null) {
                    String processed = snapshot.get("processed").toString();
                    // The document is deleted as soon as a result is read, so a later snapshot of
                    // the deleted document carries no processed field and is ignored.
                    docRef.delete();
                    // String.matches needs the whole string to match the pattern, so only the
                    // exact text "true" passes. For example, "True" or "true " leads to the codec
                    // error branch.
                    if(processed.matches("true")) {
                        try {
                            Log.d("debug", "start get processing");
                            // Starts the asynchronous download; only the IOException from creating
                            // the local file is caught here.
                            downloadProcessedVideo();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            statusMessage = "Error: Unfortunately we were not able to retrieve your file. Please try again";
                            statusDetail = "Error: Unfortunately we were not able to retrieve your file. Please try again";
                        }
                    }
                    else {
                        statusMessage = "Error: There was a processing issue with your video file. This could be related to video or audio codec.";
                        statusDetail = "Error: There was a processing issue with your video file. This could be related to video or audio codec.";
                    }
                }
            }
        });
    }

    /**
     * The method-level synchronized already serialises callers. The context argument matters only
     * on the first call, when the instance is created.
     */
    public static synchronized PostRepository getInstance(Context context) {
        if(instance == null) {
            synchronized (LOCK) {
                instance = new PostRepository(context);
            }
        }
        return instance;
    }


    /**
     * Builds the remote path from userId and videoName, picks a local file in videoDirectory,
     * creates it, and then starts an asynchronous download into it. For example, userId "u1" and
     * videoName "clip" fetch processed/u1/clip.mp4 into {videoDirectory}/clip_processed.mp4.
     */
    private void downloadProcessedVideo() throws IOException {
        statusDetail = "Waiting on connection to download...";
        StorageReference storage = FirebaseStorage.getInstance().getReference();
        Log.d("debug_download_get_1", videoName);
        // The remote reference is built before any renaming below, so the original remote file is
        // still fetched even if the local name changes.
        StorageReference storageReference = storage.child("processed/" + userId + "/" + videoName + ".mp4");

        String processedPathBase = this.videoDirectory + "/" + videoName + "_processed";

        // pick a fresh name if the processed file is already stored locally
        if(new File(processedPathBase+".mp4").exists()) {
            // Math.random() times Integer.MAX_VALUE, cast to int, gives 0 to MAX_VALUE-1. The new
            // name replaces the videoName field, which the success callback later passes on.
            videoName = "recorder-"+ Integer.toString(((int) (Math.random()*Integer.MAX_VALUE)));
        }

        File downloadFile = new File(videoDirectory + "/" + videoName + "_processed" + ".mp4");

        // createNewFile returns false when the file already exists. In that case no download
        // starts and statusDetail stays at the waiting text.
        boolean success = downloadFile.createNewFile();
        if (success) {
            Log.d("debug_download_get_2", downloadFile.getAbsolutePath());
            storageReference.getFile(downloadFile)
                    .addOnSuccessListener(new OnSuccessListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(com.google.firebase.storage.FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Uses the value of queuePosition at the moment the callback runs, not
                            // at the moment the download started.
                            statusMessage = "To be processed: "+ queuePosition+" - Status: Downloaded";
                            statusDetail = "Downloaded.";
                            Log.d("debug", "Setting download true");
                            // Screens watching isDownloaded can now pick up the result;
                            // clearDownloaded resets the flag for the next run.
                            downloaded = true;

                            // A registered callback takes over handling of the file. Without one,
                            // a thumbnail is written beside the download instead.
                            if(downloadCallback != null) {
                                try {
                                    downloadCallback.onVideoDownloaded(downloadFile, videoName);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Any IOException from thumbnail creation is dropped here, and
                                    // the download still counts as done.
                                    saveThumbnail(downloadFile, videoName);
                                } catch (IOException e) {
                                }
                            }

                            Log.d("debug_download", "file downloaded");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Handle any errors
                            statusMessage = "Error: Unfortunately we were not able to retrieve your file. Please try again";
                            statusDetail = "Error: Unfortunately we were not able to retrieve your file. Please try again";
                            Log.d("debug_download", "file error");
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(com.google.firebase.storage.FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Percentage of bytes received. For example, 512 of 2048 bytes gives
                            // 25.0, shown as "25%"; the int cast truncates, so 99.7 shows as 99.
                            double progress
                                    = (100.0
                                    * taskSnapshot.getBytesTransferred()
                                    / taskSnapshot.getTotalByteCount());
                            statusMessage = "To be processed: "+ queuePosition+" - Status: Downloading... "+(int) progress+"%...";
                            statusDetail = "Downloading... "+(int) progress+"%...";
                        }
                    });
        }
    }

    private DownloadCallback downloadCallback;

    /**
     * Strips the suffix only when it is really at the end. For example, "clip.mp4" with ".mp4"
     * gives "clip", "clip.mov" comes back unchanged, and a null input comes back as null.
     */
    private static String removeSuffix(String s, String suffix)
    {
        if (s != null && suffix != null && s.endsWith(suffix)) {
            return s.substring(0, s.length() - suffix.length());
        }
        return s;
    }

    /**
     * Tapping the notification opens MainActivity in a new task with the old task cleared, and
     * auto-cancel removes the notification after the tap.
     */
    private void showNotification(String content, String title) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent).setAutoCancel(true);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Notification channels exist from API 26 on. Creating a channel whose id already exists
        // does not add a second channel, so calling this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("fake_me_update", "Fake Me Update", NotificationManager.IMPORTANCE_HIGH);
            notificationManagerCompat.createNotificationChannel(channel);
            builder.setChannelId("fake_me_update");
        }

        // The fixed id 1 means each new notification replaces the one shown before.
        notificationManagerCompat.notify(1, builder.build());
    }

    /**
     * Writes one processing request to the queries collection. On success it overwrites the user's
     * queue status and, if premium or forceSummary is set, starts watching for the summary result.
     * On failure it sets the codec error text and shows a dialog.
     */
    final void submitQuery(String videoID, String userID, final String sourceImg, final boolean customImage, String videoUrl, final boolean forceSummary, boolean partsSwap, boolean querySplit) {

        // A random UUID key makes each submission a new document instead of overwriting an earlier
        // one.
        String keyString = UUID.randomUUID().toString();

        Map<String, Object> data = new HashMap<>();

        // Stored as the string "false"; loadSummary later reads the summary's processed value as a
        // string, too.
        data.put("processed", "false");
        data.put("video_id", videoID);
        data.put("user_id", userID);
        data.put("source_img", sourceImg);
        data.put("custom_img", customImage);
        data.put("premium", premium);
        data.put("video_url", videoUrl);
        data.put("parts_swap", false);

        final AppConfig configuration = new AppConfig();
        data.put("app_version", configuration.versionCode);

        // spread queries randomly across the available servers
        int maxServerValue = preferences.getInt("num_server", 2);
        // nextInt has an exclusive upper bound, so the +1 makes the range 0 to num_server
        // inclusive. For example, the default of 2 yields 0, 1 or 2.
        data.put("query_split", ThreadLocalRandom.current().nextInt(0, maxServerValue + 1));

        db.collection("queries").document(keyString).set(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        try {
                            // Overwrites queue_db/{userId}, and queueListener then reports the new
                            // status.
                            writeQueueStatus(queuePosition, context.getString(R.string.added_to_server));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Either flag is enough to start the summary listener; without one, no
                        // processed download is triggered from here.
                        if(premium | forceSummary) {
                            loadSummary(videoID, userID);
                        }

                        Log.d("debug", "DocumentSnapshot successfully written! Get Database Update called.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("debug", "Error writing document", e);
                        statusMessage = "Error: There was a processing issue with your video file. This could be related to video or audio codec.";
                        statusDetail = "Error: There was a processing issue with your video file. This could be related to video or audio codec.";
                        // The dialog is built from the current context field, so that context must
                        // be able to host a dialog at the time the failure arrives.
                        new MaterialAlertDialogBuilder(Objects.requireNonNull(context), R.style.AlertDialogTheme).setCancelable(false).setTitle(context.getString(R.string.upload_error)).setMessage(context.getString(R.string.upload_issue)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ;
                            }
                        }).show();
                    }
                });
    }

    /**
     * Writes a review request with approved set to false into the named collection under a random
     * key. Success and failure are only logged, so callers get no signal back.
     */
    final void submitSharedQuery(String videoID, String userID, String img, String collection, String tag) {

        String keyString = UUID.randomUUID().toString();

        Map<String, Object> data = new HashMap<>();
        data.put("video_id", videoID);
        data.put("user_id", userID);
        data.put("img", img);
        data.put("tag", tag);
        data.put("approved", false);

        db.collection(collection).document(keyString).set(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("debug", "DocumentSnapshot successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("debug", "Error writing document", e);
                    }
                });
    }

    /**
     * set() replaces the whole queue_db/{userId} document with user_id, status and error false.
     * Any in_queue field is therefore dropped, and the queue listener then reads a position of 0.
     */
    private void writeQueueStatus(int queuePosition, String status) throws IOException {
        final Map<String, Object> data = new HashMap<>();

        data.put("user_id", userId);
        data.put("status", status);
        data.put("error", false);

        db.collection("queue_db").document(userId).set(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("debug_qu", "DocumentSnapshot successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed status write is reported to the user the same way as a failed
                        // upload.
                        statusMessage = "Error: There was a processing issue with your video file. This could be related to video or audio codec.";
                        statusDetail = "Error: There was a processing issue with your video file. This could be related to video or audio codec.";
                        new MaterialAlertDialogBuilder(Objects.requireNonNull(context), R.style.AlertDialogTheme).setCancelable(false).setTitle(context.getString(R.string.upload_error)).setMessage(context.getString(R.string.upload_issue)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ;
                            }
                        }).show();

                        Log.w("debug_qu", "Error writing document", e);
                    }
                });
    }

    /**
     * Lists the external files directory and compares filePath against the absolute path of each
     * non-jpg file whose name has the form recorder-X.ext. A null filePath would throw on equals.
     */
    private boolean isRecorderFileExisting(String filePath) {
        File sourceDirectory = context.getExternalFilesDir(null);

        File[] files = sourceDirectory.listFiles();
        Map<String, File> thumbnails = new HashMap();
        Collection<File> videoFiles = new ArrayList();

        for(File file: files) {
            // Splits on a literal dot. For example, "recorder-5.mp4" gives two parts and is
            // considered, "recorder-5.jpg" goes to the thumbnail map, and "a.b.mp4" gives three
            // parts and is skipped.
            String[] nameparts = file.getName().split("\\.");
            if(nameparts.length == 2 && nameparts[0].startsWith("recorder-")) {
                if(nameparts[1].equals("jpg")) {
                    thumbnails.put(nameparts[0], file);
                } else {
                    try {
                        videoFiles.add(file);
                    } catch (IllegalArgumentException e) {
                        Log.e("debug", String.format("Unsupported video file: %s", file.getName()));
                    }
                }
            }
        }

        for(File videoFile: videoFiles) {
            if(filePath.equals(videoFile.getAbsolutePath())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes {videoName}_processed.jpg next to the video. A null video or a file that does not
     * exist produces nothing.
     */
    private void saveThumbnail(File videoFile, String videoName) throws IOException {
        if(videoFile == null) {
            return;
        } if(videoFile.exists()) {
            File thumbnailFile = new File(videoFile.getParent(), videoName + "_processed" + ".jpg");
            Log.d("debug_create", thumbnailFile.getAbsolutePath());

            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(videoFile.getAbsolutePath());
            // OPTION_NEXT_SYNC takes the first sync frame at or after time 0, which is usually the
            // first keyframe.
            Bitmap thumbnailBitmap = metadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
            OutputStream fOut = new FileOutputStream(thumbnailFile);
            // JPEG at quality 100; the stream is closed before the retriever is released.
            thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
            metadataRetriever.release();
        }
    }

    /**
     * Writes an empty document keyed by userId, so repeated calls overwrite the same document
     * rather than adding new ones.
     */
    void requestAccountDeletion() {
        Map<String, Object> data = new HashMap<>();

        db.collection("user_account_del_queries").document(userId).set(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("debug", "DocumentSnapshot successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("debug", "Error writing document", e);
                    }
                });
    }

    /**
     * update() changes only the flagged field. Firestore rejects update() on a document that does
     * not exist, and that failure reaches the empty handler below.
     */
    void flagSharedQuery(String queryID) {
        Map<String, Object> data = new HashMap<>();
        data.put("flagged", true);

        db.collection("shared_org_queries_tagged").document(queryID).update(data).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
    }

    /**
     * Replaces any earlier queue listener and turns each snapshot of queue_db/{userId} into
     * queuePosition, statusMessage and statusDetail.
     */
    void listenQueueStatus(){
        Log.d("firebase", "checking");

        if(queueListener != null) {
            queueListener.remove();
        }

        queueListener = queueDocument.addSnapshotListener(new com.google.firebase.firestore.EventListener<com.google.firebase.firestore.DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable com.google.firebase.firestore.DocumentSnapshot snapshot,
                                @Nullable com.google.firebase.firestore.FirebaseFirestoreException e) {

                if (e != null) {
                    Log.d("firebase", "Listen failed.", e);
                    // After a listen error the position is set to 0, which lets startUpload
                    // proceed on its next call.
                    statusMessage = context.getString(R.string.queue_update);
                    statusDetail = context.getString(R.string.retrieval_error);
                    queuePosition = 0;
                    return;
                }

                // A missing document is handled in the else branch at the bottom as "ready" with
                // position 0.
                if (snapshot != null && snapshot.exists()) {
                    if (snapshot.get("status") == null) {
                        statusMessage = context.getString(R.string.queue_update);
                        statusDetail = context.getString(R.string.retrieval_error);
                        queuePosition = 0;
                    } else {
                        Log.d("firebase", snapshot.getId() + " => " + snapshot.getData());
                        // status and in_queue are cast to String, and in_queue is parsed with
                        // parseInt. For example, "3" gives a queuePosition of 3.
                        String queueStatus = (String) snapshot.get("status");
                        String inQueue = "0";

                        if (snapshot.get("in_queue") != null) {
                            inQueue = (String) snapshot.get("in_queue");
                            queuePosition = Integer.parseInt(inQueue);
                        } else {
                            queuePosition = 0;
                        }

                        if (snapshot.get("error") != null) {
                            // The error field is read as a boolean; when it is true, the queue
                            // status text is replaced by the retrieval error.
                            boolean queueError = (boolean) snapshot.get("error");

                            Log.d("debug_error", String.valueOf(queueError));

                            if (queueError) {
                                statusMessage = context.getString(R.string.queue_update);
                                statusDetail = context.getString(R.string.retrieval_error);
                            } else {
                                // A "ready" status leaves statusDetail untouched, so the previous
                                // detail, such as a download percentage, stays visible.
                                if (!queueStatus.equals("ready")) {
                                    statusDetail = queueStatus;
                                }
                                // Concatenated as to_be_processed + inQueue + status +
                                // queueStatus. inQueue stays "0" when the field is absent.
                                statusMessage = context.getString(R.string.to_be_processed) + inQueue + context.getString(R.string.status) + queueStatus;
                            }
                        } else {
                            statusMessage = context.getString(R.string.to_be_processed) + inQueue + context.getString(R.string.status) + queueStatus;

                            if (!queueStatus.equals("ready")) {
                                statusDetail = queueStatus;
                            }
                        }
                    }
                } else {
                    // No queue document means nothing is pending, so uploads are allowed again.
                    queuePosition = 0;
                    statusMessage = context.getString(R.string.queue_update_1);
                    statusDetail = context.getString(R.string.ready);
                    Log.d("firebase", "Current data: null");
                }
            }
        });
    }

    /**
     * Uploads only when queuePosition is exactly 0. Any other value, including the initial -2,
     * shows the queue error. The context must unwrap to an Activity, or requireNonNull throws.
     */
    void startUpload(final VideoFile videoFile, final ImageItem uploadImage, final boolean customSelected, final boolean shared, final boolean orgShared, final boolean forceSummary, String tag, boolean partsSwap, boolean querySplit) {
        if(queuePosition == 0){
            uploadSelectedFiles(videoFile, uploadImage, customSelected, shared, orgShared, forceSummary, tag, partsSwap, querySplit);
        }
        else {
            // The dialog is skipped when the Activity is already finishing.
            if(!Objects.requireNonNull(getActivity(context)).isFinishing()) {
                new MaterialAlertDialogBuilder(Objects.requireNonNull(context), R.style.AlertDialogTheme).setCancelable(false).setTitle(context.getString(R.string.error)).setMessage(context.getString(R.string.queue_error_2)).setNeutralButton(context.getString(R.string.ok), null).show();
            }
        }
    }

    /**
     * Reads settings/queries_exceeded before uploading. If the read fails or the document does not
     * exist, neither the dialog nor the upload happens. videoName is handed on as the uploaded video's name.
     */
    void uploadIfUnderLimit(final String videoUrl, final ImageItem uploadImage, final boolean customSelected, final String videoName, final boolean forceSummary, final boolean partsSwap, final boolean querySplit){
        // This check has no failure path of its own; an exception inside onComplete is not caught
        // here.
        db.collection("settings")
                .document("queries_exceeded")
                .get()
                .addOnCompleteListener(new OnCompleteListener<com.google.firebase.firestore.DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<com.google.firebase.firestore.DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            com.google.firebase.firestore.DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                // toObject(Object.class) yields a map, and the Gson round trip
                                // turns it into a JsonObject so a field can be read with
                                // getAsBoolean. A missing queries_exceeded field makes
                                // settings.get return null.
                                Object documentData = document.toObject(Object.class);
                                String documentJson = new Gson().toJson(documentData);
                                JsonObject settings = new Gson().fromJson(documentJson, JsonObject.class);

                                if(settings.get("queries_exceeded").getAsBoolean()) {
                                    new MaterialAlertDialogBuilder(Objects.requireNonNull(context), R.style.AlertDialogTheme).setCancelable(false).setTitle(context.getString(R.string.error)).setMessage(context.getString(R.string.too_many_requests)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ;
                                        }
                                    }).show();
                                } else {
                                    // Under the limit, the upload goes straight to
                                    // uploadLocalFiles without the queuePosition check that
                                    // startUpload makes.
                                    uploadLocalFiles(videoUrl, uploadImage, customSelected, videoName, forceSummary, partsSwap, querySplit);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Same limit check as uploadIfUnderLimit, but it shows queue_error_3 and continues with
     * uploadSelectedFiles, passing a null tag. Neither the dialog nor the upload happens if the
     * read fails or the document is missing.
     */
    void uploadFilesIfUnderLimit(final VideoFile videoFile, final ImageItem uploadImage, final boolean customSelected, final boolean shared, final boolean orgShared, final boolean forceSummary, final boolean partsSwap, final boolean querySplit){
        db.collection("settings")
                .document("queries_exceeded")
                .get()
                .addOnCompleteListener(new OnCompleteListener<com.google.firebase.firestore.DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<com.google.firebase.firestore.DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            com.google.firebase.firestore.DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Object documentData = document.toObject(Object.class);
                                String documentJson = new Gson().toJson(documentData);
                                JsonObject settings = new Gson().fromJson(documentJson, JsonObject.class);

                                if(settings.get("queries_exceeded").getAsBoolean()) {
                                    new MaterialAlertDialogBuilder(Objects.requireNonNull(context), R.style.AlertDialogTheme).setCancelable(false).setTitle(context.getString(R.string.error)).setMessage(context.getString(R.string.queue_error_3)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ;
                                        }
                                    }).show();
                                } else {
                                    uploadSelectedFiles(videoFile, uploadImage, customSelected, shared, orgShared, forceSummary, null, partsSwap, querySplit);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Builds new outer and inner lists. For group i it copies up to groupSizes[i] posts; a post
     * that is no longer there is skipped. For example, a recorded size of 3 with only 2 posts left
     * yields a group of 2.
     */
    public List<List<VideoItem>> getQueryGroups(){
        Log.d("firebase", "calling firebase query get");
        List<List<VideoItem>> groups = new ArrayList<>();

        for (int i = 0; i < groupCount; i++) {
            List<VideoItem> group = new ArrayList<>();

            for (int postIndex = 0; postIndex < groupSizes.get(i); postIndex++){
                try {
                    group.add(queryGroups.get(i).get(postIndex));}
                catch (final IndexOutOfBoundsException e){
                    ;
                }

            }

            groups.add(group);
        }
        return groups;
    }

    /**
     * Reads settings/settings once, keeps it as a RemoteConfig, and copies selected values into
     * preferences. If the read fails or the document is missing, the earlier preferences stay
     * unchanged.
     */
    void fetchSettings() {
        db.collection("settings")
                .document("settings")
                .get()
                .addOnCompleteListener(new OnCompleteListener<com.google.firebase.firestore.DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<com.google.firebase.firestore.DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            com.google.firebase.firestore.DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Object documentData = document.toObject(Object.class);
                                String documentJson = new Gson().toJson(documentData);
                                JsonObject settingsJson = new Gson().fromJson(documentJson, JsonObject.class);

                                settings = new RemoteConfig(settingsJson);

                                SharedPreferences.Editor editor = preferences.edit();

                                editor.putBoolean("ads_active", settings.isAdsActive());
                                editor.putBoolean("community_active", settings.isNewCommunityActive());

                                editor.putInt("max_ads", settings.getMaxAds());
                                editor.putInt("reset_ads", settings.getResetAds());
                                // num_server sets the upper bound of the random query_split in
                                // submitQuery.
                                editor.putInt("num_server", settings.getNumServerSplit());

                                editor.putInt("max_video_duration_free", settings.getMaxVideoDurationFree());
                                editor.putInt("max_video_duration_premium", settings.getMaxVideoDurationPremium());

                                editor.putInt("max_video_duration_upload", settings.getMaxVideoDurationUpload());

                                editor.putBoolean("inter_ads", settings.isInterAds());
                                editor.putBoolean("rewarded_ads", settings.isRewardsAds());
                                editor.putInt("reward_ads_num", settings.getRewardsAdsNum());

                                editor.putBoolean("replace_ads", settings.isReplaceAds());
                                editor.putBoolean("skip_button", settings.isSkipButton());

                                editor.putBoolean("use_admob", settings.isUseAdmob());

                                editor.putInt("latest_version", settings.getCurrentVersion());

                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background.
                                editor.apply();
                            }
                        }
                    }
                });
    }

    /**
     * Also replaces context, so later dialogs and string lookups use the caller's screen.
     */
    void setDownloadCallback(DownloadCallback callback, Context context) {
        downloadCallback = callback;
        this.context = context;
    }

    void setContext(Context context) {
        this.context = context;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not show up here.
     */
    public void setSubCounters(final List<String> data){
        Log.d("firebase", "Setting sub counter storage");
        this.subCounters = new ArrayList<>(data);
    }

    /**
     * The outer list is copied but the inner post lists are shared with the caller. groupCount
     * follows data.size().
     */
    void setQueryGroups(final List<List<VideoItem>> data) {
        Log.d("firebase", "calling firebase query set");
        queryGroups = new ArrayList<>(data);
        groupCount = data.size();
        groupSizes.clear();

        for (List<VideoItem> list:data) {
            groupSizes.add(list.size());
        }
    }

    /**
     * Changes only the rank field. The returned task gets no listeners, so neither success nor
     * failure is seen.
     */
    void tagSharedQueryRank(final int rank, final String queryID) {
        Map<String, Object> data = new HashMap<>();
        data.put("rank", rank);

        db.collection("shared_org_queries_tagged").document(queryID).update(data);
    }

    /**
     * Must run before listenQueueStatus, writeQueueStatus and any upload, because each of them
     * builds paths from userId or queueDocument.
     */
    void initUserQueue(String userID) {
        this.userId = userID;

        queueDocument = db.collection("queue_db").document(userId);
    }

    /**
     * Shows a notification when the settings document's notification_id is higher than the stored
     * one, then stores the new id. The stored default of -1 means an id of 0 or more is shown the
     * first time. For example, with 4 stored, a remote 5 shows and stores 5, and a later 5 shows
     * nothing.
     */
    void listenNotifications() {
        settingsListener = db.collection("settings")
                .document("settings")
                .addSnapshotListener(new com.google.firebase.firestore.EventListener<com.google.firebase.firestore.DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable com.google.firebase.firestore.DocumentSnapshot snapshot,
                                        @Nullable com.google.firebase.firestore.FirebaseFirestoreException e) {

                        if (e != null) {
                            Log.d("firebase", "Listen Notifciaton failed.", e);
                            return;
                        }

                        if (snapshot != null && snapshot.exists()) {
                            if (snapshot.get("notification_id") != null) {
                                Object documentData = snapshot.toObject(Object.class);
                                String documentJson = new Gson().toJson(documentData);
                                JsonObject settings = new Gson().fromJson(documentJson, JsonObject.class);

                                // Read through the Gson JsonObject as an int, while content and
                                // title are read from the snapshot directly.
                                int notifyID = settings.get("notification_id").getAsInt();
                                int localNotifyID = preferences.getInt("notification_id", -1);

                                if (notifyID > localNotifyID) {
                                    String notificationContent = (String) snapshot.get("notification_content");
                                    String notificationTitle = (String) snapshot.get("notification_title");
                                    showNotification(notificationContent, notificationTitle);

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putInt("notification_id", notifyID);
                                    editor.apply();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Detaches the queue listener, so queuePosition and the status texts stop following the queue
     * document.
     */
    void stopQueueListener(){
        if(queueListener != null) {
            queueListener.remove();
        }
    }

    /**
     * Stores the index of the first category that matches videoCategory as the document's category
     * field. videoCategory is used as a regex pattern. categories must be set through
     * setCategories first. For example, with ["a", "b"], "b" stores 1.
     */
    void tagCategory(final String queryID, final String videoCategory) {
        for (String category:categories) {
            if (category.matches(videoCategory)) {
                Map<String, Object> data = new HashMap<>();
                // indexOf returns the first equal entry, which is the one the loop just matched,
                // because the loop breaks at the first match.
                data.put("category", categories.indexOf(category));
                db.collection("shared_org_queries_tagged").document(queryID).update(data);
                break;
            }
        }
    }

    /**
     * For a video already available at videoUrl. No video is uploaded here; only a custom image
     * goes up. The query is then submitted with videoName + ".mp4" as the video id and with
     * videoUrl.
     */
    void uploadLocalFiles(String videoUrl, final ImageItem uploadImage, final boolean customSelected, final String videoName, final boolean forceSummary, final boolean partsSwap, final boolean querySplit) {
            statusMessage = context.getString(R.string.to_be_processed)+ queuePosition + context.getString(R.string.status) + context.getString(R.string.uploading);
            File sourceDirectory = this.context.getExternalFilesDir(null);
            // Sets the directory that downloadProcessedVideo later relies on.
            videoDirectory = sourceDirectory.getPath();
            videoFileName = videoName+".mp4";
            this.videoName = videoName;

            Log.d("debug_upload", videoFileName);

            if(customSelected) {
                customImageName = uploadImage.fileName;
            }

            StorageReference storage = FirebaseStorage.getInstance().getReference();

            if(customSelected) {
                // The image is stored under custom_images/{last path segment}, while the query
                // names it by customImageName, that is, uploadImage.fileName.
                Uri imageUri = Uri.fromFile(new File(uploadImage.path));
                // upload image
                StorageReference customImageRef = storage.child("custom_images/" + imageUri.getLastPathSegment());
                UploadTask imageUploadTask = customImageRef.putFile(imageUri);
                imageUploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        statusMessage = "Error: There was a processing issue with your video file. This could be related to video or audio codec.";
                        statusDetail = "Error: There was a processing issue with your video file. This could be related to video or audio codec.";
                        new MaterialAlertDialogBuilder(Objects.requireNonNull(context), R.style.AlertDialogTheme).setCancelable(false).setTitle(context.getString(R.string.upload_error)).setMessage(context.getString(R.string.upload_issue)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ;
                            }
                        }).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
                        // The query is sent only after the image upload succeeds. A failed image
                        // upload shows the error dialog and submits nothing.
                        submitQuery(videoFileName, userId, customImageName, true, videoUrl, forceSummary, partsSwap, querySplit);
                    }
                });
            } else {
                // Without a custom image, uploadImage.definition is sent as source_img.
                submitQuery(videoFileName, userId, uploadImage.definition, false, videoUrl, forceSummary, partsSwap, querySplit);
            }
    }

    /**
     * The destination is chosen in this order: shared first, then orgShared, then the user's
     * private folder. Shared uploads create a review query instead of a processing query.
     * deleteFiles() on the local video runs after both failure and success.
     */
    void uploadSelectedFiles(final VideoFile videoFile, final ImageItem uploadImage, final boolean customSelected, final boolean shared, final boolean orgShared, final boolean forceSummary, String tag, boolean partsSwap, boolean querySplit) {
        // The status text shows the queue position before the upload starts, and progress updates
        // overwrite it below.
        statusMessage = context.getString(R.string.to_be_processed)+ queuePosition + context.getString(R.string.status) + context.getString(R.string.uploading);
        statusDetail = context.getString(R.string.uploading);

        // The full name with extension is used as video_id in the query and later by
        // reloadSummary.
        videoFileName = videoFile.getVideoFile().getName();

        // Without ".mp4", this is the name downloadProcessedVideo looks for under
        // processed/{userId}/.
        videoName = removeSuffix(videoFile.getVideoFile().getName(), ".mp4");
        imageName = removeSuffix(videoFile.getThumbnailFile().getName(), ".jpg");

        // Uses the external files directory, where downloadProcessedVideo stores the processed
        // result.
        File sourceDirectory = context.getExternalFilesDir(null);
        videoDirectory = sourceDirectory.getPath();

        if(customSelected) {
            customImageName = uploadImage.fileName;
        }

        Log.d("debug_upload", "Calling");

        // Get a reference to store files
        StorageReference storage = FirebaseStorage.getInstance().getReference();

        // Create a reference for file name
        Uri videoUri = Uri.fromFile(videoFile.getVideoFile());
        // For example, "clip.mp4" goes to shared/clip.mp4, org_shared/clip.mp4 or
        // videos/{userId}/clip.mp4, in that order of precedence.
        StorageReference videoRef;
        if(shared) {
            videoRef = storage.child("shared/" + videoUri.getLastPathSegment());
        } else if(orgShared) {
            videoRef = storage.child("org_shared/" + videoUri.getLastPathSegment());
        } else {
            videoRef = storage.child("videos/" + userId + "/" + videoUri.getLastPathSegment());
        }

        Log.d("debug_upload", videoFile.getVideoFile().getAbsolutePath());
        videoRef.putFile(videoUri)
                .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                statusMessage = "Error: There was a processing issue with your video file. This could be related to video or audio codec.";
                statusDetail = "Error: There was a processing issue with your video file. This could be related to video or audio codec.";
                new MaterialAlertDialogBuilder(Objects.requireNonNull(context), R.style.AlertDialogTheme).setCancelable(false).setTitle(context.getString(R.string.upload_error)).setMessage(context.getString(R.string.upload_issue)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ;
                    }
                }).show();
                videoFile.deleteFiles();
            }
        }).addOnSuccessListener(new OnSuccessListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
                        // Shared uploads end with a confirmation dialog. No processing query is
                        // sent, so no summary listener or download follows.
                        if(shared) {
                            submitSharedQuery(videoFileName, userId, "", "shared_queries", "");
                            new MaterialAlertDialogBuilder(Objects.requireNonNull(context), R.style.AlertDialogTheme).setCancelable(false).setTitle(context.getString(R.string.success)).setMessage(context.getString(R.string.shared_content_processed)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ;
                                }
                            }).show();
                        } else if(orgShared) {
                            // The org-shared request also carries the caller's tag, which is null
                            // when it comes through uploadFilesIfUnderLimit.
                            submitSharedQuery(videoFileName, userId, "", "shared_org_queries", tag);
                            new MaterialAlertDialogBuilder(Objects.requireNonNull(context), R.style.AlertDialogTheme).setCancelable(false).setTitle(context.getString(R.string.success)).setMessage(context.getString(R.string.shared_content_processed)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ;
                                }
                            }).show();
                        } else {
                            // Private upload: a custom image must finish uploading before the
                            // query is sent, and this query carries no video URL.
                            if(customSelected) {
                                Uri imageUri = Uri.fromFile(new File(uploadImage.path));
                                // upload image
                                StorageReference customImageRef = storage.child("custom_images/" + imageUri.getLastPathSegment());
                                UploadTask imageUploadTask = customImageRef.putFile(imageUri);
                                 imageUploadTask.addOnFailureListener(new OnFailureListener() {
                                     @Override
                                     public void onFailure(@NonNull Exception e) {
                                         statusMessage = "Error: There was a processing issue with your video file. This could be related to video or audio codec.";
                                         statusDetail = "Error: There was a processing issue with your video file. This could be related to video or audio codec.";
                                         new MaterialAlertDialogBuilder(Objects.requireNonNull(context), R.style.AlertDialogTheme).setCancelable(false).setTitle(context.getString(R.string.upload_error)).setMessage(context.getString(R.string.upload_issue)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                             public void onClick(DialogInterface dialogInterface, int i) {
                                                 ;
                                             }
                                         }).show();
                                     }
                                 }).addOnSuccessListener(new OnSuccessListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
                                        submitQuery(videoFileName, userId, customImageName, true, null, forceSummary, partsSwap, querySplit);
                                    }
                                });
                            } else {
                                submitQuery(videoFileName, userId, uploadImage.definition, false, null, forceSummary, partsSwap, querySplit);
                            }
                        }
                        // Runs right after the image upload or query is started, without waiting
                        // for it; the video itself has already reached Storage by this point.
                        videoFile.deleteFiles();
                    }
                })

                .addOnProgressListener(new OnProgressListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
                        // Same percentage as the download. For example, 3 MB of 4 MB gives 75.0,
                        // shown as "75%".
                        double progress
                                = (100.0
                                * taskSnapshot.getBytesTransferred()
                                / taskSnapshot.getTotalByteCount());
                        statusDetail = context.getString(R.string.uploaded)+(int) progress+"%...";
                        statusMessage = context.getString(R.string.to_be_processed)+ queuePosition +context.getString(R.string.status)+context.getString(R.string.uploaded)+(int) progress+"%...";
                        // Exactly 100.0 only when the transferred bytes equal the total; this last
                        // update swaps the trailing "..." for a final "100%" text.
                        if(progress == 100.0) {
                            statusMessage = context.getString(R.string.to_be_processed)+ queuePosition +context.getString(R.string.status)+context.getString(R.string.uploaded)+"100%.";
                            statusDetail = context.getString(R.string.uploaded)+"100%";
                        }
                    }
                });
    }

    /**
     * Deletes the tagged document and writes a deletion request keyed by the same queryID. The two
     * writes are independent, and neither waits for the other.
     */
    void removeVideo(String queryID, String videoID) {
        db.collection("shared_org_queries_tagged").document(queryID).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("debug", "DocumentSnapshot successfully deleted!");
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("debug", "Error deleting document", e);
                    }
                });

        Map<String, Object> data = new HashMap<>();
        data.put("video_id", videoID);
        data.put("user_id", userId);

        db.collection("user_videos_del_queries").document(queryID).set(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("debug", "DocumentSnapshot successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("debug", "Error writing document", e);
                    }
                });
    }

    /**
     * Watches the summary again for the last uploaded video, using the same name that was sent as
     * video_id.
     */
    void reloadSummary() {
        loadSummary(videoFileName, userId);
    }

    /**
     * Returns -2 until the queue listener has delivered a snapshot, 0 when uploading is allowed,
     * and otherwise the parsed in_queue value.
     */
    int getQueuePosition() {
        return queuePosition;
    }

    public List<String> getSubCounters() {
        return this.subCounters;
    }

    List<String> getTags() {
        return this.tags;
    }

    public List<String> getCategories() {
        return this.categories;
    }

    boolean isPremium() {
        return this.premium;
    }

    /**
     * The UI polls this; the value is written by whichever callback ran last.
     */
    String getStatusMessage() {
        return this.statusMessage;
    }

    String getStatusDetail() {
        return this.statusDetail;
    }

    /**
     * Stays true until clearDownloaded is called, even across later uploads.
     */
    boolean isDownloaded() {
        return this.downloaded;
    }

    void clearDownloaded() {
        downloaded = false;
    }

    /**
     * Keeps the caller's list itself, unlike setSubCounters, which copies.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * tagCategory searches this list, and a category's position in it becomes the stored category
     * number.
     */
    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    /**
     * Read when the next query is built and when deciding whether to watch the summary.
     */
    void setPremium(final boolean premium) {
        this.premium = premium;
    }

    /**
     * Can be overwritten at any time by the listener and the upload or download callbacks.
     */
    void setStatusDetail(String message) {
        statusDetail = message;
    }
}
