/*
 * Feeds a RecyclerView with image thumbnails, where each ImageItem is either a custom image read
 * from a file path or a built-in one read from a drawable resource id. Binding picks the loader by
 * the item's custom flag, shows the delete button only on custom items, and hands thumbnail taps
 * to an optional ItemClickListener. Deleting removes the file and then the entry from the list the
 * adapter shares with its creator.
 */
package com.selmevia.fakeme.lite.demo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.ImageUtils;

import com.selmevia.fakeme.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for the RecyclerView which houses custom and built in images
 */
public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Class-Wide Code
    private List<ImageItem> items = new ArrayList<>();
    private Context context;

    ImageAdapter(Context context, List<ImageItem> items) {
        this.items = items;
        this.context = context;
    }

    // ViewHolder Definition
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageButton deleteButton;
        ImageView thumbnail;
        View container;

        ImageViewHolder(View v) {
            super(v);
            // Connect Views Here
            thumbnail = v.findViewById(R.id.image);
            container = v.findViewById(R.id.lyt_parent);
            deleteButton = v.findViewById(R.id.btn_delete_image);
        }
    }

    // Item Listeners
    public interface ItemClickListener {void onItemClick(View v, ImageItem item);}
    /**
     * Stays null until setItemClickListener is called; thumbnail taps do nothing while it is null.
     */
    private ItemClickListener itemClickListener;

    // Item Removal Function
    private void deleteItem(ImageItem item) {
        int itemPosition;

        File file = new File(item.path);
        if (!file.delete()) {
            Log.d("debug", "Image Deletion did not work...");
        }

        try {
            itemPosition = items.indexOf(item);
            items.remove(itemPosition);
            notifyItemRemoved(itemPosition);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * After the append, indexOf finds the new item's slot so RecyclerView can animate the
     * insertion there.
     */
    void addItem(ImageItem item) {
        items.add(item);
        notifyItemInserted(items.indexOf(item));
    }

    // Item Listeners Definition
    void setItemClickListener(ItemClickListener itemClickListener) {this.itemClickListener = itemClickListener;}

    // Adapter Code
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            final ImageItem item = items.get(position);

            if (item.custom) {
                imageViewHolder.deleteButton.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(context, imageViewHolder.thumbnail, item.path);
            } else {
                imageViewHolder.deleteButton.setVisibility(View.GONE);
                ImageUtils.loadImageResource(context, imageViewHolder.thumbnail, item.resourceId);
            }

            // Listeners are set again on every bind, so a recycled holder acts on the item it now
            // shows rather than the one it held before.
            imageViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteItem(item);
                }
            });

            imageViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(view, item);
                }
            });

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item, parent, false);

        return new ImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
