/*
 * Feeds one horizontal list of VideoItems, either a row inside ParentAdapter or, in user mode, a
 * user's own videos; a null entry is drawn as a horizontal progress item. The row constructor
 * hooks a scroll listener that calls the load-more listener near the right end. The loading flag
 * that holds back repeat requests is raised and cleared only from outside, through startLoading
 * and stopLoading. Binding fills the title, GIF thumbnail and rank, and forwards opens, icon taps
 * and rate clicks to VideoItemListener, updating the shown rank when a rate call returns true.
 */
package com.selmevia.fakeme.lite.demo;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.selmevia.fakeme.lite.R;

import java.util.ArrayList;
import java.util.List;

public class SubListAdapter extends RecyclerView.Adapter<SubListAdapter.VideoViewHolder> {

    /**
     * Used without a null check in the click handlers, so it has to be set before items can be
     * clicked.
     */
    private VideoItemListener listener;

    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;

    /**
     * The scroll listener reads this flag but never sets it.
     */
    private boolean loading;
    /**
     * May hold null entries, which getItemViewType maps to the progress view type.
     */
    private List<VideoItem> items;

    private int itemCount;
    private int lastVisiblePosition;
    /**
     * How many positions from the end still count as near the end; ParentAdapter sets 2 for
     * two-row grids and 1 otherwise.
     */
    private int preloadThreshold = 1;

    private HomeFragment.OnLoadMoreListener loadMoreListener;
    private boolean userMode;

    /**
     * Index of this adapter's row in the parent's lists; ParentAdapter uses it to find the row
     * that placeholders are appended to and removed from.
     */
    private int parentPosition;

    /**
     * Which view fields are filled depends on the holder kind: a progress holder has only
     * progressBar, and a normal holder has no content-issue icon.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;
        private LinearLayout rankLayout;
        private String userId;
        private TextView rankView;
        private TextView titleView;
        private String queryId;
        int kind;
        boolean progress;
        String category;
        boolean userMode;
        View rootView;
        private ImageView rateUpIcon, rateDownIcon;
        private ImageView contentIssueIcon;
        private ImageView thumbnail;
        private ImageView primaryIcon;

        /**
         * isProgress selects a progress holder and userMode selects user mode. User-mode holders get
         * delete and content-issue icons, and their rate icons stay null.
         */
        VideoViewHolder(View view, boolean isProgress, boolean userMode) {
            super(view);
            Log.d("debug_user", "Calling...");
            if (isProgress) {
                progress = true;
                progressBar = view.findViewById(R.id.progressBar1);
                this.userMode = userMode;
            } else {
                progress = false;
                rootView = view;

                rankView = view.findViewById(R.id.rank);
                rankLayout = view.findViewById(R.id.rank_layout);
                thumbnail = view.findViewById(R.id.thumbnail);
                titleView = view.findViewById(R.id.title);

                this.userMode = userMode;

                if (userMode) {
                    primaryIcon = view.findViewById(R.id.delete_video);
                    contentIssueIcon = view.findViewById(R.id.content_issue);
                }

                else {
                    primaryIcon = view.findViewById(R.id.usr_icon);
                    rateUpIcon = view.findViewById(R.id.usr_rate_up);
                    rateDownIcon = view.findViewById(R.id.usr_rate_down);
                }

            }

        }

        boolean isProgress() {return progress;}
    }

    /**
     * User-mode constructor: starts with an empty list and adds no scroll listener, so load-more
     * is never triggered from here; parentPosition is fixed at 1.
     */
    SubListAdapter(boolean userMode) {
        this.userMode = userMode;
        items = new ArrayList<>();
        parentPosition = 1;
    }

    /**
     * The recycler's layout manager must already be a GridLayoutManager, or no scroll listener is
     * added.
     */
    SubListAdapter(List<VideoItem> items, RecyclerView recyclerView, int parentPosition) {
        this.items = items;
        userMode = false;
        this.parentPosition = parentPosition;

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {

            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.d("debug_3", "Calling childitemadapter scroll listener..");
                    // canScrollHorizontally(1) is false once the row cannot move further right, so
                    // loading is considered only at the right edge.
                    if (!(recyclerView.canScrollHorizontally(1))) {
                        itemCount = layoutManager.getItemCount();
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                        Log.d("debug_3", String.valueOf(itemCount));
                        Log.d("debug_3", String.valueOf(lastVisiblePosition));
                        Log.d("debug_3", String.valueOf(preloadThreshold));
                        // With 6 items, the last visible item at 5 and a threshold of 1, 6 <= 6
                        // holds and the listener fires; with the last visible item at 4, 6 <= 5
                        // fails. Repeat events keep firing until the listener calls startLoading.
                        if (!loading && (itemCount <=  (lastVisiblePosition + preloadThreshold)) && loadMoreListener != null) {
                            Log.d("debug_3", "sdad");
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            });
        }

    }

    /**
     * Returns the live list; ParentAdapter clears it and appends to it directly.
     */
    List<VideoItem> getItems() {
        return items;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    /**
     * Swaps the list reference without notifying; the caller sends the matching notify call.
     */
    void setItems(List<VideoItem> updatedItems) {
        items = updatedItems;
    }

    public void startLoading() {
        loading = true;
    }

    public void stopLoading() {
        loading = false;
    }

    // Event Callbacks
    public interface VideoItemListener {
        void onItemOpen(String videoUrl);

        boolean onRateUp(VideoItem item, int position);
        boolean onRateDown(VideoItem item, int position);

        void onIconClick(VideoItem item);
    }

    void setListener(VideoItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        Log.d("debug_user", "Calling...");
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("debug_user", "Calling...");
        return items.get(position) != null ? viewTypeItem : viewTypeProgress;
    }

    /**
     * Finds the first equal item with indexOf, removes it and notifies the removal at that
     * position.
     */
    void removeItem(VideoItem item) {
        int itemPosition;
        try {
            itemPosition = items.indexOf(item);
            items.remove(itemPosition);
            notifyItemRemoved(itemPosition);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final VideoViewHolder holder, final int position) {

        Log.d("debug_user", "Calling...");

        // A progress holder only needs its bar set spinning.
        if (holder.isProgress()) {
            holder.progressBar.setIndeterminate(true);
        } else {
            final VideoItem item = items.get(position);

            holder.titleView.setText(item.getTitle());
            // These holder fields are overwritten on each bind of a real item, so they describe
            // the item now shown.
            holder.queryId = item.getQueryId();
            holder.category = item.getCategory();
            holder.kind = item.getPosition();
            holder.userId = item.getUserId();

            // Load the item's image into the thumbnail
            Glide.with(holder.rootView.getContext()).load(item.getGifUrl()).asGif().centerCrop().placeholder(R.drawable.ic_error_outline)
                    .error(R.drawable.ic_error_outline).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.thumbnail);
            // An item whose getPosition() is 0 is unranked. The rank badge is hidden for those
            // items and for every item in user mode.
            boolean unranked = holder.kind == 0;
            if (unranked | this.userMode)
                holder.rankLayout.setVisibility(View.GONE);
            else {
                holder.rankLayout.setVisibility(View.VISIBLE);
                holder.rankView.setText(String.valueOf(item.getRank()));
                // Resetting both rate icons to the default blue on each bind of a ranked item
                // keeps a recycled holder from showing another item's green or red.
                GradientDrawable defaultDrawable = new GradientDrawable();
                defaultDrawable.setColor(Color.parseColor("#1565C0"));
                holder.rateUpIcon.setBackground(defaultDrawable);
                defaultDrawable.setCornerRadius(11f);
                holder.rateDownIcon.setBackground(defaultDrawable);
            }

            // Rating only exists outside user mode. The rank changes only when the listener
            // returns true; the rank text is set in place so the coloured icon stays.
            if (!holder.userMode) {
                holder.rateUpIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition is read at click time, since the bound position may
                        // be stale after inserts or removals.
                        if (listener.onRateUp(item, holder.getAdapterPosition())) {
                            // A rank of 3 becomes 4 on the item itself, and the holder's text is
                            // updated directly instead of rebinding.
                            item.setRank(item.getRank() + 1);
                            GradientDrawable upGreen = new GradientDrawable();
                            upGreen.setCornerRadius(11f);
                            upGreen.setColor(Color.GREEN);
                            holder.rateUpIcon.setBackground(upGreen);
                            holder.rankView.setText(String.valueOf(item.getRank()));
                        }
                    }
                });
                holder.rateDownIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener.onRateDown(item, holder.getAdapterPosition())) {
                            item.setRank(item.getRank() - 1);
                            GradientDrawable downRed = new GradientDrawable();
                            downRed.setCornerRadius(11f);
                            downRed.setColor(Color.RED);
                            holder.rateDownIcon.setBackground(downRed);
                            holder.rankView.setText(String.valueOf(item.getRank()));
                        }
                    }
                });
            } else
            if (!item.isApproved()) {
                holder.contentIssueIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The Snackbar attaches to the activity's content view, and its text may
                        // use four lines so a longer message is not cut short.
                        Snackbar snackbar = Snackbar.make(holder.rootView.getRootView().findViewById(android.R.id.content),
                                holder.rootView.getRootView().getResources().getString(R.string.content_issue),
                                Snackbar.LENGTH_LONG);
                        TextView msg = snackbar.getView().findViewById(R.id.snackbar_text);
                        msg.setMaxLines(4);
                        snackbar.show();
                    }
                });
                holder.contentIssueIcon.setVisibility(View.VISIBLE);
            } else
                holder.contentIssueIcon.setVisibility(View.GONE);

            holder.primaryIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onIconClick(item);
                }
            });

            // Tapping elsewhere on the item opens its MP4 URL through the listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemOpen(item.getMp4Url());
                }
            });
        }
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d("debug_user", "Calling...");
        // Real items pick the user or normal layout by userMode; null entries get the horizontal
        // progress layout.
        if (viewType == viewTypeItem) {
            if (userMode) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cloud_video_file_usr, parent, false);
                return new VideoViewHolder(view, false, userMode);
            }
            else {
                Log.d("debug_user", "Calling view item");
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cloud_video_file, parent, false);
                return new VideoViewHolder(view, false, userMode);
            }
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar_horizontal, parent, false);
            return new VideoViewHolder(view, true, false);
        }
    }

    public void setLoadMoreListener(HomeFragment.OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Compared against the distance from the end in the scroll listener, so it takes effect on the
     * next scroll event at the right edge.
     */
    void setPreloadThreshold(int threshold) {preloadThreshold = threshold;}
}
