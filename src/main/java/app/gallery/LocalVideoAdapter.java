/*
 * RecyclerView adapter over a public list of VideoFile pairs, kept newest first by always
 * inserting at index zero. Downloads arrive through onVideoDownloaded on the caller's thread. It
 * writes a JPEG thumbnail from the video and posts the insertion to the main looper, so on this
 * path the list and its notifications change only on the main thread. Each bound row loads its
 * thumbnail by path and forwards thumbnail and save clicks to whichever listener is set at the
 * moment of the click.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.ImageUtils;
import app.media.VideoFile;
import callback.DownloadCallback;

import com.selmevia.fakeme.lite.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the local video/thumbnail pairs, newest first. It also takes each processed download
 * from PostRepository and lists it.
 */
public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.VideoViewHolder> implements DownloadCallback {

    /**
     * Filled directly by callers that add a batch and then sort and notify once.
     */
    public List<VideoFile> items = new ArrayList<>();
    /**
     * Used only to load thumbnails in onBindViewHolder.
     */
    private Context context;
    /**
     * Read when a click happens rather than at bind time, so setting a listener later also affects
     * rows already on screen; the same holds for saveClickListener.
     */
    private OnItemActionListener itemClickListener;
    private OnItemActionListener saveClickListener;

    public LocalVideoAdapter(Context context) {
        this.context = context;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageButton saveButton;

        VideoViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.thumbnail);
            saveButton = v.findViewById(R.id.save_button);
        }
    }

    public interface OnItemActionListener {
        void onAction(View view, VideoFile item);
    }

    /**
     * New items go first, as the list is newest first.
     */
    public void addItem(VideoFile item) {
        // Inserting at 0 and calling notifyItemInserted(0) shifts the existing rows down by one
        // without rebinding them all. Like all adapter notifications, this must run on the main
        // thread.
        items.add(0, item);
        notifyItemInserted(0);
    }

    /**
     * Deletes every listed video and its thumbnail from storage, then empties the list.
     */
    public void clearAll() {
        // If deleteFiles throws, the loop stops before items.clear(), and the list keeps every
        // entry.
        for (VideoFile item : items) {
            item.deleteFiles();
        }
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemActionListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnSaveClickListener(OnItemActionListener listener) {
        this.saveClickListener = listener;
    }

    /**
     * Writes <name>_processed.jpg from the first sync frame beside the downloaded
     * <name>_processed.mp4, so the two make a recorder pair, and lists the pair on the main
     * thread.
     */
    @Override
    public void onVideoDownloaded(File file, String name) throws FileNotFoundException {
        // For the name "clip" the thumbnail is clip_processed.jpg in the downloaded file's
        // directory.
        File thumbnail = new File(file.getParent(), name + "_processed" + ".jpg");

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getAbsolutePath());
        // Time 0 with OPTION_NEXT_SYNC picks the first sync frame at or after the start of the
        // video.
        Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
        // The FileOutputStream constructor is where the declared FileNotFoundException can come
        // from, e.g. when the directory cannot be written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(thumbnail));

        // Built before posting, so the Runnable only captures the finished item.
        final VideoFile item = VideoFile.create(file, thumbnail);
        // Posting to the main looper keeps list changes and adapter notifications on the UI thread
        // even when the download callback runs on another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                addItem(item);
            }
        });
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // Captured per bind, so when a holder is recycled, its new click listeners refer to the
        // item now at this position.
        final VideoFile item = items.get(position);

        ImageUtils.loadImage(context, holder.thumbnail, item.getThumbnailFile().getAbsolutePath());

        // Clicks are ignored until a listener is set.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null)
                    itemClickListener.onAction(view, item);
            }
        });

        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (saveClickListener != null)
                    saveClickListener.onAction(view, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
