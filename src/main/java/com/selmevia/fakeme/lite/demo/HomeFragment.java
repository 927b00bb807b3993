/*
 * Shows a home feed of video groups in a nested RecyclerView and loads it page by page through
 * background tasks. Load requests from the adapter callbacks are delayed by 2000 ms and gated by
 * the shared loading flag, then queued on messageBus as a FeedLoadTask for the next top-level page
 * or a HeadlineLoadTask for one group's next page. Results come back through onMessage, which
 * forwards them to ResultHandler on the main looper, where they are merged into the adapter's
 * lists according to msg.what. The host activity must implement OnListFragmentInteractionListener
 * before onAttach, onCreateView wires everything and starts the first load, and onDestroyView
 * stops polling and the worker thread.
 */
package com.selmevia.fakeme.lite.demo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.ImageUtils;
import app.media.MessageBus;
import app.media.MessageListener;
import app.media.SpacingItemDecoration;
import app.media.VideoFile;
import app.media.WorkerThread;
import app.theme.MediaActivityParams;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.selmevia.fakeme.lite.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements MessageListener so that messageBus and workerThread, both registered with this
 * instance in onCreateView, can deliver their result messages here.
 */
public class HomeFragment extends Fragment implements MessageListener {

    /**
     * Shared gate for the delayed runnables and the premium poll: a new load request sets it
     * false, and the first delayed runnable that finds it false issues its load and sets it true.
     * For example, two onLoadMore calls 500 ms apart post two runnables, the first one to run
     * loads and sets the flag, so the second finds it true and skips.
     */
    private boolean loading;
    private BottomNavigationView bottomNavigation;
    /**
     * Cursor from the latest group load-more, read by applyResults as the start cursor in search
     * mode.
     */
    private String lastQuery;
    private WorkerThread workerThread;
    private PostRepository repository;
    private ArrayList<VideoFile> items;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MessageBus messageBus;
    private FeedLoadTask feedLoadTask;
    private ResultHandler resultHandler;
    private ProgressBar progressBar;
    private MaterialButton uploadButton;
    private MaterialButton noInternetButton;
    private MaterialButton premiumButton;

    private ShimmerFrameLayout shimmerLayout;
    private ParentAdapter adapter;
    /**
     * Set in onAttach and cleared in onDetach; onItemOpen uses it to report the opened video URL.
     */
    private OnListFragmentInteractionListener listener;
    private HeadlineLoadTask headlineLoadTask;
    /**
     * Read from the "community_active" preference with a default of true; when false, every load
     * path shows the no-internet button as if the device were offline.
     */
    private boolean communityActive;
    private boolean initialized;
    /**
     * Runs the 2000 ms delayed load runnables posted by the adapter callbacks.
     */
    private Handler handler;
    /**
     * Kept separate so onDestroyView can remove only the repeating premium poll.
     */
    private Handler premiumHandler;

    public HomeFragment() {
        this.initialized = false;
    }

    /**
     * Messages are not handled here but re-sent to resultHandler, which is bound to the main
     * looper, so the merge into adapter lists and view updates run on the UI thread; any message
     * that arrives before onCreateView has created resultHandler is dropped.
     */
    @Override
    public void onMessage(Message msg) {
        if (resultHandler != null) {
            resultHandler.sendMessage(msg);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time so that later listener calls in onItemOpen cannot hit a host of the
        // wrong type.
        if (context instanceof OnListFragmentInteractionListener) {
            listener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        items = new ArrayList<>();

        // The same preferences file also holds one boolean per video id that records whether the
        // user has already voted on that video.
        SharedPreferences prefs = requireActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        communityActive = prefs.getBoolean("community_active", true);

        bottomNavigation = requireActivity().findViewById(R.id.bottom_navigation);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The spacing is given as 8 dp and converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, ImageUtils.dpToPx(requireActivity(), 8), true));

        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        repository = PostRepository.getInstance(getActivity());
        handler = new Handler();

        feedLoadTask = new FeedLoadTask(getContext());
        headlineLoadTask = new HeadlineLoadTask(getContext());
        adapter = new ParentAdapter(recyclerView, requireContext());

        adapter.setEventListener(new ParentAdapter.ParentEventListener() {
            @Override
            public void onIconClick(VideoItem post) {
                // Hands the tapped post's user, query, category, position and video id to the
                // options dialog.
                showProfileDialog(post.getUserId(), post.getQueryId(), post.getCategory(), post.getPosition(), post.getVideoId());
            }

            @Override
            public void onItemOpen(String videoUrl) {
                // The themed MediaActivity parameters carry the video URI and travel under the
                // "params_1" extra.
                Intent intent = new Intent(requireContext(), MediaActivity.class);
                intent.putExtra("params_1",
                        MediaActivityParams.builderWithTheme(requireContext()).setVideoFileUri(videoUrl).setProcessed(true).build());
                listener.onItemSelected(videoUrl);
                // Started through the activity with request code 200, so the result goes to the
                // activity's onActivityResult rather than this fragment's.
                requireActivity().startActivityForResult(intent, 200);
            }

            @Override
            public void onSortChanged(int page, String cursor, int mode) {
                // Clearing the flag lets the runnable below run even if a previous load left it
                // set; a later request within the 2000 ms delay also clears it, and whichever
                // runnable runs first wins.
                loading = false;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (!loading) {
                            try {
                                // Cursors for the page are reset before the new sort mode and
                                // start cursor are set, so the group reloads from the given cursor
                                // under the new sort; an exception leaves loading false so a later
                                // request can still run.
                                headlineLoadTask.resetCursors(page);
                                feedLoadTask.setSubscribing(true);
                                Log.d("debug", String.valueOf(page) + mode);
                                headlineLoadTask.setPage(page);
                                headlineLoadTask.setSortMode(mode);

                                if (cursor != null) {
                                    Log.d("debug_last_query", cursor);
                                }

                                headlineLoadTask.setStartCursor(cursor);
                                headlineLoadTask.setWorker(messageBus);
                                messageBus.enqueue(headlineLoadTask);
                                loading = true;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                };
                handler.postDelayed(r, 2000);
            }

            @Override
            public boolean onRateDown(VideoItem post) {
                // The vote key is the video id, and it is shared with onRateUp, so one video
                // accepts one vote in either direction. For example, a post at rank 5 voted down
                // writes rank 4 for its query id and stores the flag; a later up or down vote on
                // that video shows the snackbar and returns false.
                if (prefs.getBoolean(post.getVideoId(), false) == false) {
                    // The new rank is derived from the rank held by the item in the list, not
                    // re-read from the repository.
                    int newRank = post.getRank() - 1;
                    repository.tagSharedQueryRank(newRank, post.getQueryId());

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(post.getVideoId(), true);
                    // apply() writes the flag to disk asynchronously, but the in-memory value is
                    // visible at once to the next vote check.
                    editor.apply();
                    return true;
                } else {
                    Snackbar.make(requireView(), "Error. You can only vote once.", Snackbar.LENGTH_SHORT).show();
                    return false;
                }
            }

            @Override
            public boolean onRateUp(VideoItem post) {
                if (prefs.getBoolean(post.getVideoId(), false) == false) {
                    // Mirrors onRateDown with rank plus one; for example, rank 5 becomes 6.
                    int newRank = post.getRank() + 1;
                    repository.tagSharedQueryRank(newRank, post.getQueryId());

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(post.getVideoId(), true);
                    editor.apply();
                    return true;
                } else {
                    Snackbar.make(requireView(), "Error. You can only vote once.", Snackbar.LENGTH_SHORT).show();
                    return false;
                }
            }

            @Override
            public void onLoadMore(int page, String cursor) {
                // A group-level load-more: after the delay it records the page and cursor, then
                // calls checkAndRefresh in search mode, which routes them to headlineLoadTask
                // through applyResults.
                loading = false;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (!loading) {
                            try {
                                // pendingPosition and lastQuery must be set before
                                // checkAndRefresh, because applyResults reads them to configure
                                // headlineLoadTask.
                                pendingPosition = page;
                                lastQuery = cursor;
                                checkAndRefresh(requireContext(), false, true);
                                loading = true;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                handler.postDelayed(r, 2000);
            }
        });

        // Top-level load-more: appends a null entry as a trailing placeholder row, then schedules
        // the next feed page after 2000 ms.
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                List<List<VideoItem>> extendedList = adapter.getLists();
                // Recorded before the placeholder is added, so it equals the number of real groups
                // and becomes the feed page index. For example, with 3 groups, previousSize is 3,
                // the placeholder sits at index 3 and feedLoadTask is asked for page 3.
                previousSize = extendedList.size();
                extendedList.add(null);
                adapter.notifyItemInserted(extendedList.size() - 1);
                // ResultHandler case 1 later removes this trailing entry before appending the new
                // groups, and case 5 removes it if the load fails.
                adapter.updateLists(extendedList, true);
                Log.d("debug_sub", "ONLOADMORE " + adapter.getLists());
                loading = false;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (!loading) {
                            try {
                                checkAndRefresh(requireContext(), true, false);
                                loading = true;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                handler.postDelayed(r, 2000);
            }
        });

        recyclerView.setAdapter(adapter);
        // Layout stays suppressed while the shimmer placeholder shows; ResultHandler releases it
        // when the first page arrives.
        recyclerView.suppressLayout(true);
        progressBar = view.findViewById(R.id.progress_circular);
        noInternetButton = view.findViewById(R.id.no_internet);
        uploadButton = view.findViewById(R.id.btn_upload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadDialog();
            }
        });

        MaterialButton settingsButton = view.findViewById(R.id.button_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettings();
            }
        });

        premiumButton = view.findViewById(R.id.button_premium);
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPremium();
            }
        });

        // shimmer layout
        shimmerLayout = view.findViewById(R.id.parentShimmerLayout);
        // Bound to the main looper so handleMessage always runs on the UI thread, whichever thread
        // calls onMessage.
        resultHandler = new ResultHandler(Looper.getMainLooper(), adapter, shimmerLayout, recyclerView, repository);

        // On a recreated view, both tasks are asked to resume and the loading gate is opened
        // again.
        if (savedInstanceState != null) {
            Log.v("debug_restored", "restored!");
            loading = false;
            feedLoadTask.requestResume();
            headlineLoadTask.requestResume();
        }

        // The worker thread and messageBus are registered with this fragment before the first load
        // below, because applyResults enqueues on messageBus and its results must reach onMessage.
        workerThread = new WorkerThread("HandlerThread");
        workerThread.setListener(this);
        workerThread.start();
        messageBus = MessageBus.getInstance();
        messageBus.setListener(this);

        try {
            // With previousSize still 0, the first load requests feed page 0.
            checkConnectionAndLoad(getContext());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Sets the tint immediately so the premium icon is correct before the first one-second
        // poll.
        if (repository.isPremium()) {
            premiumButton.setIconTint(ColorStateList.valueOf(getResources().getColor(R.color.yellow_200)));
        } else {
            premiumButton.setIconTint(ColorStateList.valueOf(getResources().getColor(R.color.transparent)));
        }

        // premium check
        premiumHandler = new Handler();
        // The runnable reposts itself before doing its work, so it repeats every 1000 ms until
        // onDestroyView removes premiumHandler's callbacks; while a load holds the loading flag,
        // it leaves the tint unchanged.
        premiumHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                premiumHandler.postDelayed(this, 1000);
                if (loading == false) {
                    boolean isPremium = repository.isPremium();
                    if (isPremium) {
                        premiumButton.setIconTint(ColorStateList.valueOf(getResources().getColor(R.color.amber_300)));
                    } else {
                        premiumButton.setIconTint(ColorStateList.valueOf(getResources().getColor(R.color.transparent)));
                    }

                    Log.d("premium", String.valueOf(isPremium));
                }
            }
        }, 1000);

        getActivity().findViewById(R.id.menu_home);
        getActivity().findViewById(R.id.menu_create);
        FloatingActionButton cameraButton = getActivity().findViewById(R.id.camera_btn);

        return view;
    }

    /**
     * Static and holding only weak references, so queued messages do not keep the adapter, views
     * or repository alive after the view is gone.
     */
    private static class ResultHandler extends Handler {
        private WeakReference<ParentAdapter> adapterRef;
        private WeakReference<PostRepository> repositoryRef;
        private WeakReference<ShimmerFrameLayout> shimmerRef;
        private WeakReference<RecyclerView> recyclerRef;
        ResultHandler(Looper looper, ParentAdapter adapter, ShimmerFrameLayout shimmerLayout, RecyclerView recyclerView, PostRepository repository) {
            super(looper);
            adapterRef = new WeakReference<>(adapter);
            shimmerRef = new WeakReference<>(shimmerLayout);
            recyclerRef = new WeakReference<>(recyclerView);
            repositoryRef = new WeakReference<>(repository);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.d("debug_sub_message", String.valueOf(msg.what));
            Log.d("debug_sub", "MESSAGE BEGINNING " + (adapterRef.get() != null ? adapterRef.get().getLists() : null));

            // Codes handled: 1 merges a top-level page of groups, 4 merges one group's page at
            // "sub_position", and 5 and 6 remove the trailing entry from the top-level list or
            // from one group's list.
            switch (msg.what) {
                case 1:
                    Log.d("debug_sub", "MESSAGE ID");

                    try {
                        Bundle bundle = msg.getData();
                        if (adapterRef != null && adapterRef.get() != null) {
                            List<List<VideoItem>> itemList = (List<List<VideoItem>>) bundle.getSerializable("itemList");
                            if (itemList != null) {
                                int size = itemList.size();

                                Log.d("debug_sub", "MESSAGE ID " + size);

                                // An empty adapter means this is the first page: the lists are
                                // replaced wholesale, the shimmer is hidden and stopped, and the
                                // layout suppressed in onCreateView is released.
                                if (adapterRef.get().getLists().isEmpty()) {
                                    adapterRef.get().updateLists(new ArrayList<>(itemList), true);
                                    shimmerRef.get().setVisibility(View.GONE);
                                    shimmerRef.get().stopShimmer();
                                    recyclerRef.get().suppressLayout(false);
                                    adapterRef.get().notifyDataSetChanged();
                                } else {
                                    List<List<VideoItem>> items = new ArrayList<>(adapterRef.get().getLists());
                                    Log.d("debug_top_before", items.size() + items.get(0).toString());
                                    // The removed last entry is the null placeholder appended by
                                    // onLoadMore. For example, with 3 groups plus the placeholder,
                                    // 4 entries shrink to 3 and removal is notified at 3;
                                    // appending 2 groups gives 5 entries and a range insert at 3
                                    // with count 2.
                                    items.remove(items.size() - 1);
                                    adapterRef.get().notifyItemRemoved(items.size());

                                    for (int i = 0; i < size; i++) {
                                        items.add(itemList.get(i));
                                    }

                                    adapterRef.get().notifyItemRangeInserted(items.size() - size, size);

                                    Log.d("debug_top_after", items.size() + items.get(0).toString());

                                    adapterRef.get().updateLists(items, true);
                                    // resetLoading is called after updateLists so the adapter can
                                    // accept the next load-more only once the new groups are in
                                    // place.
                                    adapterRef.get().resetLoading();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 4:
                    Log.d("debug_sub", "MESSAGE SUB ID");

                    try {
                        Bundle bundle = msg.getData();
                        if (adapterRef != null && adapterRef.get() != null) {
                            List<VideoItem> itemList = (List<VideoItem>) bundle.getSerializable("itemList");
                            List<Integer> counterItems = (List<Integer>) bundle.getSerializable("sub_counter_storage");

                            if (itemList != null) {
                                int position = bundle.getInt("sub_position");
                                int size = itemList.size();

                                // The child adapter for the group row at the given position is
                                // reached through the parent's weak child references.
                                WeakReference<SubListAdapter> childAdapterRef = adapterRef.get().getChildRefs().get(position);
                                List<List<VideoItem>> items = new ArrayList<>(adapterRef.get().getLists());
                                List<VideoItem> groupItems = new ArrayList<>(items.get(position));
                                // Drops the group's last entry before appending the page. For
                                // example, a group of 5 entries becomes 4 with removal notified at
                                // 4, then 3 new items are inserted and notified one by one at 4, 5
                                // and 6.
                                groupItems.remove(groupItems.size() - 1);

                                // Captured after the removal: true means the group had no real
                                // items before this page.
                                boolean isEmpty = groupItems.isEmpty();

                                childAdapterRef.get().notifyItemRemoved(groupItems.size());


                                Log.d("debug_child", "MESSAGE BEGINNING " + itemList);
                                Log.d("debug_child", "MESSAGE BEGINNING " + groupItems);

                                for (int i = 0; i < size; i++) {
                                    groupItems.add(itemList.get(i));
                                    childAdapterRef.get().notifyItemInserted(groupItems.size() - 1);
                                }

                                items.set(position, groupItems);

                                childAdapterRef.get().stopLoading();
                                adapterRef.get().updateLists(items, false);
                                // The merged groups are also stored in the repository, and this
                                // happens only on successful group pages, not on the error path in
                                // case 6.
                                repositoryRef.get().setQueryGroups(items);

                                // When a previously empty group receives its first items and a
                                // counter list came with the message, the whole parent list is
                                // refreshed instead of relying on the child notifications alone.
                                if (isEmpty && counterItems != null) {
                                    Log.d("debug_child", "calling this");
                                    adapterRef.get().notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 5:
                    // remove progress
                    try {
                        if (adapterRef != null && adapterRef.get() != null) {
                            Log.d("debug_error_msg", "removing progress");
                            List<List<VideoItem>> itemList = new ArrayList<>(adapterRef.get().getLists());
                            // Error path for a top-level page: only the trailing placeholder is
                            // removed. For example, 4 entries become 3, removal is notified at 3,
                            // and resetLoading allows another load-more.
                            itemList.remove(itemList.size() - 1);
                            adapterRef.get().notifyItemRemoved(itemList.size());
                            adapterRef.get().updateLists(itemList, true);
                            Log.d("debug_error_msg", itemList.toString());
                            adapterRef.get().resetLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    // remove progress
                    try {
                        Bundle bundle = msg.getData();
                        if (adapterRef != null && adapterRef.get() != null) {
                            Log.d("debug_error_msg", "removing progress");
                            // Error path for one group: removes the group's last entry and stops
                            // its child adapter's loading state, leaving the repository untouched.
                            int position = bundle.getInt("sub_position");
                            Log.d("debug_error_msg", "removing progress " + position);

                            WeakReference<SubListAdapter> childAdapterRef = adapterRef.get().getChildRefs().get(position);
                            List<List<VideoItem>> items = new ArrayList<>(adapterRef.get().getLists());
                            List<VideoItem> groupItems = new ArrayList<>(items.get(position));

                            Log.d("debug_error_msg", "removing progress");
                            groupItems.remove(groupItems.size() - 1);

                            childAdapterRef.get().notifyItemRemoved(groupItems.size());
                            childAdapterRef.get().stopLoading();

                            items.set(position, groupItems);
                            adapterRef.get().updateLists(items, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                default:
            }
        }
    }

    /**
     * Setting the flag to true also calls messageBus.clear(); setting it to false only reopens the
     * gate for delayed loads and the premium poll.
     */
    void setLoading(boolean isLoading) {
        loading = isLoading;
        if (loading) {
            if (messageBus != null) {
                messageBus.clear();
            }
        }
    }

    /**
     * Reports online whenever getActiveNetworkInfo returns a non-null value.
     */
    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null;
    }

    /**
     * Initial load path: when online and community is enabled, it requests feed page previousSize
     * in non-search mode and hides both buttons; otherwise it shows the no-internet button and
     * hides the progress bar.
     */
    private void checkConnectionAndLoad(Context context) throws InterruptedException {
        if (isOnline(context) & communityActive) {
            // connected
            Log.d("test", "has internet");
            configureLayoutManager(context);
            refreshData(false, false);
            uploadButton.setVisibility(View.GONE);
            noInternetButton.setVisibility(View.GONE);
        } else {
            noInternetButton.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Same gate as checkConnectionAndLoad, used by the delayed load runnables, with the caller
     * choosing the subscribing flag and search mode.
     */
    private void checkAndRefresh(Context context, boolean subscribing, boolean isSearchMode) throws InterruptedException {
        if (isOnline(context) & communityActive) {
            // connected
            refreshData(subscribing, isSearchMode);
            uploadButton.setVisibility(View.GONE);
            noInternetButton.setVisibility(View.GONE);
        } else {
            noInternetButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void refreshData(boolean subscribing, boolean isSearchMode) {
        applyResults(subscribing, isSearchMode);
    }

    /**
     * In search mode, one group's page is fetched through headlineLoadTask. Otherwise the next
     * top-level page is fetched through feedLoadTask. previousSize is 0 on first load, so that is
     * page 0.
     */
    private void applyResults(boolean subscribing, boolean isSearchMode) {
        progressBar.setVisibility(View.GONE);
        // The subscribing flag goes to feedLoadTask in both branches, so it is already set when a
        // later feed load runs.
        feedLoadTask.setSubscribing(subscribing);

        if (isSearchMode) {
            headlineLoadTask.setPage(pendingPosition);
            headlineLoadTask.setStartCursor(lastQuery);
            headlineLoadTask.setWorker(messageBus);

            messageBus.enqueue(headlineLoadTask);
        } else {
            feedLoadTask.setPage(previousSize);
            feedLoadTask.setWorker(messageBus);

            messageBus.enqueue(feedLoadTask);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    /**
     * Setting loading makes pending delayed loads skip after the view is gone; the premium poll
     * and the worker thread of this view end.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("debug", "destroying view");
        // Raising the flag before clearing the bus makes any delayed runnable still queued on
        // handler find loading true and skip its load.
        loading = true;
        messageBus.clear();
        premiumHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("debug", "onResume");

        // Reopens the gate closed by onDestroyView or by a previous load, so new load requests and
        // the premium poll work again.
        loading = false;
    }

    private void configureLayoutManager(Context context) {
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
    }

    /**
     * Adds the dialog fragment into the activity's content container on the back stack, so Back
     * removes it. The listener is set after commit, which only schedules the transaction, so it is
     * in place before the fragment runs.
     */
    private void openPremium() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        PremiumDialogFragment premiumDialog = new PremiumDialogFragment();
        premiumDialog.setResultCode(300);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(android.R.id.content, premiumDialog)
                .addToBackStack(null)
                .commit();
        premiumDialog.setListener(new PremiumDialogFragment.ResultListener() {
            @Override
            public void onResult(int resultCode) {
            }
        });
    }

    /**
     * Shown as a dialog under the tag "dialog_profile", carrying the user id and the video's
     * query, category, position and id.
     */
    private void showProfileDialog(String userId, String queryId, String category, int position, String videoId) {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        VideoOptionsDialogFragment videoOptionsDialogFragment = new VideoOptionsDialogFragment();

        Log.d("debug_user", "user: " + userId);
        videoOptionsDialogFragment.setUserName(userId);
        videoOptionsDialogFragment.setVideoInfo(queryId, category, position, videoId);
        videoOptionsDialogFragment.show(fm, "dialog_profile");
    }

    /**
     * Replaces the activity's content container with UploadedVideosFragment and adds the change to
     * the back stack, so Back returns to this feed.
     */
    private void openSettings() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        UploadedVideosFragment uploadedVideosFragment = new UploadedVideosFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(android.R.id.content, uploadedVideosFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shown as a cancelable dialog under the tag "dialog_upload".
     */
    private void showUploadDialog() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        DialogFragment uploadVideoDialog = new UploadVideoFragment();
        uploadVideoDialog.setCancelable(true);
        uploadVideoDialog.show(fm, "dialog_upload");
    }

    /**
     * Set on the adapter in onCreateView; its callback appends the trailing placeholder and
     * schedules the next top-level page.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * onItemSelected receives the URL of the opened video.
     */
    public interface OnListFragmentInteractionListener {
        void onItemSelected(String itemId);
        String getSelectedItemId();
    }

    /**
     * Page index from the latest group load-more, read by applyResults in search mode.
     */
    private int pendingPosition;
    /**
     * Count of top-level entries before the last placeholder was appended, used as the feed page
     * index; 0 until the first top-level load-more.
     */
    private int previousSize;
}
