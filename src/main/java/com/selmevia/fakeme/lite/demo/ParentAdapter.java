/*
 * Shows a vertical list of rows: a non-null entry of lists is a row of VideoItems drawn in its own
 * horizontal RecyclerView by a SubListAdapter, and a null entry is a progress row. Reaching the
 * bottom asks the load-more listener for more rows unless this adapter or a child is loading. Each
 * row's sort choice is saved per row position in SharedPreferences. A sort change or a horizontal
 * load-more appends a null placeholder to the row, marks the child loading and calls
 * ParentEventListener with a cursor; if that call throws, the placeholder is removed and loading
 * stops.
 */
package com.selmevia.fakeme.lite.demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.selmevia.fakeme.lite.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.media.PageIndicatorDecoration;

public class ParentAdapter extends RecyclerView.Adapter<ParentAdapter.ParentViewHolder> {

    /**
     * Called without a null check when a child item is opened, rated or has its icon tapped, so it
     * has to be set before rows can be touched. In the sort and load-more paths a throwing call is
     * caught and the placeholder is rolled back.
     */
    private ParentEventListener eventListener;

    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;

    /**
     * itemCount and lastVisiblePosition are refreshed on each scroll event at the bottom edge;
     * prefetchThreshold is how many rows from the end still count as near the end.
     */
    private int itemCount, lastVisiblePosition, prefetchThreshold = 2;

    /**
     * Set when the vertical load-more fires and cleared only through resetLoading. While set, it
     * also blocks horizontal load-more and sort changes in the rows.
     */
    private boolean loading;
    private SharedPreferences prefs;
    private List<List<VideoItem>> lists;

    private HomeFragment.OnLoadMoreListener loadMoreListener;

    /**
     * One pool shared by all child recyclers, so item views scrolled out of one row can be reused
     * in another.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Entry i belongs to the row at parent position i. Weak references let a child adapter that
     * was replaced on a later bind be collected.
     */
    private List<WeakReference<SubListAdapter>> childRefs;

    static class ParentViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;
        private RecyclerView childRecycler;
        private Spinner sortSpinner;
        private TextView titleView;

        boolean progress;

        /**
         * A progress holder binds only progressBar, leaving the spinner, title and child recycler
         * null; the other branch leaves progressBar null.
         */
        ParentViewHolder(View itemView, boolean isProgress) {
            super(itemView);
            if (isProgress) {
                progress = true;
                progressBar = itemView.findViewById(R.id.progressBar1);
            } else {
                // The spinner order is ranked, latest, random. The selected index is stored in
                // prefs and passed as the sortMode to onSortChanged.
                String[] sortOptions = {itemView.getContext().getString(R.string.ranked),
                        itemView.getContext().getString(R.string.latest),
                        itemView.getContext().getString(R.string.random)};

                progress = false;
                sortSpinner = itemView.findViewById(R.id.spinner_sort);
                ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(itemView.getContext(), R.layout.simple_spinner_item_custom, sortOptions);

                sortSpinner.setAdapter(sortAdapter);

                titleView = itemView.findViewById(R.id.parent_item_title);
                childRecycler = itemView.findViewById(R.id.child_recyclerview);
            }
        }

        boolean getProgress() {return progress;}
    }

    /**
     * The scroll listener is added only when the RecyclerView already has a LinearLayoutManager or
     * a subclass such as GridLayoutManager. The layout manager must therefore be set before this
     * constructor runs, or vertical load-more is never triggered.
     */
    ParentAdapter(RecyclerView recyclerView, Context context) {
        lists = new ArrayList<>();
        this.context = context;
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        childRefs = new ArrayList<>();

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    boolean isChildLoading = false;

                    Log.d("debug_1", String.valueOf(getItemCount()));

                    // canScrollVertically(1) is false once the list cannot move further down, so
                    // the checks below run only at the bottom edge.
                    if (!(recyclerView.canScrollVertically(1))) {
                        itemCount = layoutManager.getItemCount();
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                        Log.d("debug_2", String.valueOf(itemCount));
                        Log.d("debug_2", String.valueOf(lastVisiblePosition));
                        Log.d("debug_2", String.valueOf(prefetchThreshold));

                        // Scans child adapters in row order and stops at the first one that is
                        // loading. It also stops at the first cleared reference, so rows after
                        // that one are not checked.
                        for (WeakReference<SubListAdapter> weakReference : getChildRefs()) {
                            if (weakReference.get() != null) {
                                if (weakReference.get().isLoading()) {
                                    isChildLoading = true;
                                    break;
                                }
                            }
                             else {
                                break;
                            }
                        }

                        if (!isChildLoading) {
                            // With 10 rows, the last visible row at 8 and a threshold of 2, 10 <=
                            // 8 + 2 holds and more rows are requested; with the last visible row
                            // at 7, 10 <= 9 fails.
                            if (!loading &&  (itemCount <= (lastVisiblePosition + prefetchThreshold))) {
                                // The flag is raised before the callback so later scroll events do
                                // not request again; the owner clears it with resetLoading when
                                // the rows arrive.
                                loading = true;
                                if (loadMoreListener != null) {
                                    loadMoreListener.onLoadMore();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the live list, not a copy, so the callbacks below change rows in place through it.
     */
    List<List<VideoItem>> getLists() {
        Log.d("debug_query_get", String.valueOf(lists.size()));
        return lists;
    }

    // Event Callbacks
    public interface ParentEventListener {
        void onItemOpen(String videoUrl);

        boolean onRateUp(VideoItem item);
        boolean onRateDown(VideoItem item);

        void onIconClick(VideoItem item);

        /**
         * position is the row index, cursor is null when the row was emptied before reloading, and
         * sortMode is the chosen spinner index.
         */
        void onSortChanged(int position, String cursor, int sortMode);

        /**
         * cursor is the query id of the row's last real item, read from just before the null
         * placeholder.
         */
        void onLoadMore(int position, String cursor);
    }

    private Context context;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ParentViewHolder holder, final int position) {

        if (holder.getProgress()) {
            holder.progressBar.setIndeterminate(true);
        }

        else {

            final List<VideoItem> items = lists.get(position);

            Log.d("debug_adapter", position + " " + String.valueOf(items.size()));

            // The title is the first item's category. An empty row or a null first item throws
            // here and leaves the title blank.
            try {
                Log.d("debug_adapter", items.get(0).getCategory());
                holder.titleView.setText(items.get(0).getCategory());
                // matches compares the whole string, so only a row whose category is exactly this
                // text hides the sort spinner.
                if (items.get(0).getCategory().matches("User Highlights"))
                    holder.sortSpinner.setVisibility(View.GONE);
                else
                    holder.sortSpinner.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                holder.titleView.setText("");
            }

            LinearLayoutManager layoutManager;
            // More than four items, for example five, gives a two-row horizontal grid; four or
            // fewer give a single row.
            if (items.size() > 4)
                layoutManager = new GridLayoutManager(holder.childRecycler.getContext(),2,GridLayoutManager.HORIZONTAL, false);
            else
                layoutManager = new GridLayoutManager(holder.childRecycler.getContext(),1,GridLayoutManager.HORIZONTAL, false);

            layoutManager.setInitialPrefetchItemCount(items.size());
            holder.childRecycler.setLayoutManager(layoutManager);

            // Built after setLayoutManager because the SubListAdapter constructor reads the
            // recycler's layout manager to decide whether to add its scroll listener. Its list is
            // the same object as lists.get(position), so changes made through either one are
            // shared.
            final SubListAdapter childAdapter = new SubListAdapter(items, holder.childRecycler, position);
            // The preload threshold follows the grid's row count: two for a two-row grid, one for
            // a single row.
            if (items.size() > 4)
                childAdapter.setPreloadThreshold(2);
            else
                childAdapter.setPreloadThreshold(1);

            holder.childRecycler.setRecycledViewPool(recycledViewPool);
            holder.childRecycler.setNestedScrollingEnabled(false);
            holder.childRecycler.setHasFixedSize(false);

            // Spinner related stuff
            final int savedSort = prefs.getInt("spinner_" + String.valueOf(position), 0);
            holder.sortSpinner.setSelection(savedSort);
            // This tag marks that the next onItemSelected equal to the stored choice comes from
            // setSelection. That call is swallowed once, then the tag changes so real picks go
            // through.
            holder.sortSpinner.setTag("bug init");

            holder.sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The stored choice is read again, since a pick made on this binding changes it.
                    final int storedSort = prefs.getInt("spinner_" + String.valueOf(position), 0);
                    if (holder.sortSpinner.getTag().equals("bug init") && (storedSort == i)) {
                        holder.sortSpinner.setTag("okay, no more bug");
                        return;
                    }

                    boolean isChildRecyclerLoading = false;

                    // A running vertical load or a loading child found by the scan refuses the
                    // change and takes the toast branch below.
                    for (WeakReference<SubListAdapter> weakReference : getChildRefs()) {
                        if (loading) {
                            isChildRecyclerLoading = true;
                            break;
                        }
                        if (weakReference.get() != null) {
                            if (weakReference.get().isLoading()) {
                                isChildRecyclerLoading = true;
                                break;
                            }
                        } else {
                            Log.d("debug_error", "error: " + position);
                        }
                    }
                    if (!isChildRecyclerLoading) {
                        if (storedSort == i) {
                            return;
                        }
                        // Refresh Saved Setting
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("spinner_" + String.valueOf(position), i);
                        editor.apply();
                        // Change adapter items
                        List<VideoItem> items = childAdapter.getItems();
                        items.clear();
                        childAdapter.setItems(items);
                        childAdapter.notifyDataSetChanged();
                        childAdapter.startLoading();
                        List<List<VideoItem>> parentLists = getLists();
                        parentLists.get(childAdapter.getParentPosition()).add(null);
                        updateLists(parentLists, false);
                        childAdapter.notifyItemInserted(parentLists.get(childAdapter.getParentPosition()).size() - 1);
                        // The entry before the placeholder is the last real item. After the clear
                        // the row holds only the placeholder, so index -1 throws and onSortChanged
                        // gets a null cursor.
                        String lastId = null;
                        try {
                            lastId = childAdapter.getItems().get(childAdapter.getItems().size() - 2).getQueryId();
                        } catch (Exception ignored) {}
                        try {
                            eventListener.onSortChanged(position, lastId, i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            parentLists.get(childAdapter.getParentPosition()).remove(parentLists.get(childAdapter.getParentPosition()).size() - 1);
                            updateLists(parentLists, false);
                            childAdapter.notifyItemRemoved(parentLists.get(childAdapter.getParentPosition()).size());
                            childAdapter.stopLoading();
                        }
                        // Re-selecting i and re-arming the tag makes the check at the top swallow
                        // the event this setSelection raises, which now matches the stored choice.
                        holder.sortSpinner.setSelection(i);
                        holder.sortSpinner.setTag("bug init");
                    } else {
                        // While something is loading, the spinner snaps back to the stored choice,
                        // and the tag swallows the event that setSelection raises.
                        Toast.makeText(context, context.getString(R.string.please_wait_loading), Toast.LENGTH_SHORT).show();
                        holder.sortSpinner.setSelection(storedSort);
                        holder.sortSpinner.setTag("bug init");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Fired by the child's scroll listener at its right edge. It runs the same busy scan
            // as a sort change, but appends the placeholder without clearing the row.
            childAdapter.setLoadMoreListener(new HomeFragment.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    boolean isChildRecyclerLoading = false;

                    for (WeakReference<SubListAdapter> weakReference : getChildRefs()) {
                        if (loading) {
                            isChildRecyclerLoading = true;
                            break;
                        }
                        if (weakReference.get() != null) {
                            if (weakReference.get().isLoading()) {
                                isChildRecyclerLoading = true;
                                break;
                            }
                        }
                        else {
                            Log.d("debug_error", "adapter null");
                        }
                    }

                    if (!isChildRecyclerLoading) {
                        childAdapter.startLoading();
                        Log.d("debug_loading_more", "loading more child: " + childAdapter.getParentPosition());
                        List<List<VideoItem>> parentLists = getLists();
                        Log.d("debug_child_before", getLists().toString());
                        // For a row of 6 items, the null lands at index 6, the insertion is
                        // notified at 6, and the cursor is read from index 5.
                        parentLists.get(childAdapter.getParentPosition()).add(null);
                        Log.d("debug_child_after", parentLists.toString());
                        updateLists(parentLists, false);
                        Log.d("debug_child_after", String.valueOf(childAdapter.getItems().size()));
                        childAdapter.notifyItemInserted(parentLists.get(childAdapter.getParentPosition()).size() - 1);

                        try {
                            eventListener.onLoadMore(childAdapter.getParentPosition(), childAdapter.getItems().get(childAdapter.getItems().size() - 2).getQueryId());
                        } catch (Exception e) {
                            e.printStackTrace();
                            parentLists.get(childAdapter.getParentPosition()).remove(parentLists.get(childAdapter.getParentPosition()).size() - 1);
                            updateLists(parentLists, false);
                            childAdapter.notifyItemRemoved(parentLists.get(childAdapter.getParentPosition()).size());
                            childAdapter.stopLoading();
                        }
                    }
                }
            });

            // Forwards child events to the parent listener; the item position that the child
            // passes is dropped.
            childAdapter.setListener(new SubListAdapter.VideoItemListener() {
                @Override
                public void onItemOpen(String url) {
                    eventListener.onItemOpen(url);
                }

                @Override
                public boolean onRateUp(VideoItem videoItem, int position) {
                    return eventListener.onRateUp(videoItem);
                }

                @Override
                public boolean onRateDown(VideoItem videoItem, int position) {
                    return eventListener.onRateDown(videoItem);
                }

                @Override
                public void onIconClick(VideoItem videoItem) {
                    eventListener.onIconClick(videoItem);
                }

            });

            holder.childRecycler.setAdapter(childAdapter);
            // The decoration count marks a recycled recycler that was already set up, so the page
            // indicator and the PagerSnapHelper are added only once. Attaching a second snap
            // helper to the same recycler would throw.
            if (holder.childRecycler.getItemDecorationCount() == 0) {
                holder.childRecycler.addItemDecoration(new PageIndicatorDecoration(10, 20, 30, -1, -1));
                PagerSnapHelper snapHelper = new PagerSnapHelper();
                snapHelper.attachToRecyclerView(holder.childRecycler);
            }
            try {
                Log.d("debug_error", String.valueOf(position));
                // set replaces the reference for a row seen before. For a new position set throws
                // and the reference is appended, which lands at index position when rows are first
                // bound in order.
                childRefs.set(position, new WeakReference<>(childAdapter));
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                childRefs.add(new WeakReference<>(childAdapter));
            }
        }
    }

    @NonNull
    @Override
    public ParentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_recycler, parent, false);
            return new ParentViewHolder(view, false);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
            return new ParentViewHolder(view, true);
        }
    }

    /**
     * With replaced true, the new outer list is adopted and the child adapters keep their lists.
     * Otherwise a non-empty list is pushed row by row into the child adapter at the same index,
     * skipping cleared references and rows without one, and is then adopted; an empty list changes
     * nothing. No parent notification is sent here, so callers notify themselves.
     */
    void updateLists(List<List<VideoItem>> updatedLists, boolean replaced) {

        Log.d("debug_child", String.valueOf(updatedLists.size()) + getChildRefs().size());

        if (replaced) {
            lists = updatedLists;
        }

        else if (!(updatedLists.isEmpty())){

            for (int i = 0; i < updatedLists.size(); i++) {
                Log.d("debug_child", String.valueOf(i));

                try {
                    Log.d("debug_child", String.valueOf(updatedLists.get(i)));

                    if ((getChildRefs().get(i)).get() != null) {
                        ((getChildRefs().get(i)).get()).setItems(updatedLists.get(i));
                    }

                }
                catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Log.d("debug_child_error", String.valueOf(updatedLists.get(i)));
                }
            }

            lists = updatedLists;
        }
    }

    void setEventListener(ParentEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public int getItemCount() {
        return Math.max(lists.size(), 0);
    }

    @Override
    public int getItemViewType(int position) {
        return lists.get(position) != null ? viewTypeItem : viewTypeProgress;
    }

    List<WeakReference<SubListAdapter>> getChildRefs() {return childRefs;}

    /**
     * The owner calls this once the requested rows have arrived; until then bottom scrolls,
     * horizontal load-more and sort changes stay blocked.
     */
    public void resetLoading() {
        loading = false;
    }

    public void setLoadMoreListener(HomeFragment.OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
