/*
 * Shows the user's processed videos in a dialog as a horizontal list, together with account
 * actions: delete a video, toggle a connection-check preference and request account deletion. When
 * the view is built and a network is reported, a QueryWorker for the stored user_id is given the
 * shared MessageBus as its listener and enqueued on it. The fragment registers itself as the bus's
 * listener, and onMessage forwards each Message to UiMessageHandler on the main looper. That
 * handler fills the adapter for what 7 and reveals the status text for what 5. The hosting context
 * must implement VideoClickListener, which receives the key of each opened video.
 */
package com.selmevia.fakeme.lite.demo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.selmevia.fakeme.lite.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import app.media.ImageUtils;
import app.media.MessageListener;
import app.media.SpacingItemDecoration;
import app.query.QueryWorker;
import app.media.MessageBus;
import app.theme.MediaActivityParams;

public class UploadedVideosFragment extends androidx.fragment.app.DialogFragment implements MessageListener {

    private MessageBus messageBus;
    private UiMessageHandler uiHandler;
    private ProgressBar progressBar;
    private TextView uploadedText;
    private RecyclerView recyclerView;
    private QueryWorker listSource;
    private SubListAdapter videoAdapter;
    private String userId;
    private SharedPreferences preferences;
    private VideoClickListener listener;
    private PostRepository client;

    @Override
    public void onMessage(Message msg) {
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        client = PostRepository.getInstance(context);

        try {
            preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        } catch (ClassCastException e) {}

        // Attaching to a context that does not implement VideoClickListener fails immediately with
        // a RuntimeException.
        if (context instanceof VideoClickListener) {
            listener = (VideoClickListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Implemented by the host context. onItemOpen passes it the opened video's key before starting
     * MediaActivity.
     */
    public interface VideoClickListener {
        void onVideoClick(String videoId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Returns true whenever ConnectivityManager reports an active network, whatever its type or
     * state.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * With a network, the status text is hidden and the video query is enqueued through
     * onConnected. Without one, the spinner is hidden and connection_issue is shown, and no query
     * is made.
     */
    private void updateConnectionState(Context context) throws InterruptedException {
        if (isNetworkAvailable(context)) {
            uploadedText.setVisibility(View.GONE);
            onConnected();
        } else {
            uploadedText.setVisibility(View.VISIBLE);
            uploadedText.setText(R.string.connection_issue);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_settings, container, false);
        preferences = requireActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Falls back to an empty user_id when none is stored, and the QueryWorker is still built
        // with it.
        userId = preferences.getString("user_id", "");
        listSource = new QueryWorker(getContext(), userId);
        uploadedText = rootView.findViewById(R.id.txt_uploaded_content);
        progressBar = rootView.findViewById(R.id.progress_circular);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Items are laid out in one horizontal row. The spacing decoration is given a span count
        // of 2 and 8 dp spacing, including the edges.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        int spanCount = 2;
        int spacing = ImageUtils.dpToPx(Objects.requireNonNull(getActivity()), 8);
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new SpacingItemDecoration(spanCount, spacing, includeEdge));

        videoAdapter = new SubListAdapter(true);
        videoAdapter.setListener(new SubListAdapter.VideoItemListener() {
            @Override
            public void onIconClick(VideoItem item) {
                // Deletion asks for confirmation in a dialog that cannot be dismissed by back or
                // touch. Only OK calls removeVideo, with both the query id and the video id.
                new MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setTitle(R.string.are_you_sure)
                        .setMessage(R.string.delete_video_file)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int j) {
                                // The item is removed from the adapter right away, without waiting
                                // for removeVideo to finish.
                                client.removeVideo(item.getQueryId(), item.getVideoId());
                                videoAdapter.removeItem(item);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }

            @Override
            public void onItemOpen(String key) {
                Context context = requireContext();
                Intent intent = new Intent(context, MediaActivity.class);
                MediaActivityParams galleryParams = MediaActivityParams
                                .builderWithTheme(requireContext())
                                .setVideoFileUri(key)
                                .setProcessed(true)
                                .build();
                intent.putExtra("params_1", galleryParams);

                listener.onVideoClick(key);
                requireActivity().startActivityForResult(intent, 200);
            }

            @Override
            public boolean onRateUp(VideoItem item, int position) {
                return false;
            }

            @Override
            public boolean onRateDown(VideoItem item, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(videoAdapter);

        // The handler holds the adapter, spinner and text only weakly. It runs on the main looper
        // whichever thread the bus posts from.
        uiHandler = new UiMessageHandler(Looper.getMainLooper(), videoAdapter, progressBar, uploadedText);
        messageBus = MessageBus.getInstance();

        // Paired with clear in onDestroyView. Each new view registers again.
        messageBus.setListener(this);

        try {
            // Runs once per view creation, so the list is queried only if a network is present at
            // that moment.
            updateConnectionState(getContext());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ImageButton btClose = rootView.findViewById(R.id.bt_back);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        MaterialButton btDisableConnectionCheck = rootView.findViewById(R.id.disable_connection_check);
        btDisableConnectionCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current flag, stores its inverse and saves it asynchronously with
                // apply. For example, false becomes true and the toast reads "true".
                SharedPreferences.Editor editor = preferences.edit();
                boolean disableConnectionCheck = preferences.getBoolean("disable_connection_check", false);
                editor.putBoolean("disable_connection_check", !disableConnectionCheck);
                editor.apply();
                String msg = "Connection check setting is set to: " + !disableConnectionCheck;
                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });

        MaterialButton btDeleteUserData = rootView.findViewById(R.id.delete_user_data);
        btDeleteUserData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                Objects.requireNonNull(context);
                new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                       .setCancelable(false)
                       .setTitle(R.string.are_you_sure)
                       .setMessage(R.string.delete_user_data)
                       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The success dialog appears as soon as requestAccountDeletion
                                // returns, whatever that request's outcome.
                                client.requestAccountDeletion();

                                Context context = getContext();
                                Objects.requireNonNull(context);
                                new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                                        .setCancelable(false)
                                        .setTitle("Deletion Request")
                                        .setMessage("A request has been successfully submitted.")
                                        .setPositiveButton(R.string.ok, null)
                                        .show();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });

        return rootView;
    }

    /**
     * The listener is set before enqueue so the query's results are delivered to the message
     * bus.
     */
    private void bindAdapters() {
        listSource.setListener(messageBus);
        messageBus.enqueue(listSource);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("debug", "destroying profile view");
        // Each view's listener registration ends here, and a recreated view registers and enqueues
        // again in onCreateView.
        messageBus.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here. onItemOpen uses it, so clicks after detach are unsupported.
        listener = null;
    }

    private void onConnected() {
        bindAdapters();
    }

    /**
     * A static nested class with weak references, so queued messages keep neither the fragment nor
     * its views reachable.
     */
    private static class UiMessageHandler extends Handler {
        private WeakReference<SubListAdapter> videoAdapterRef;
        private WeakReference<ProgressBar> progressBarRef;
        private WeakReference<TextView> statusTextRef;

        UiMessageHandler(Looper looper, SubListAdapter adapter, ProgressBar progressBar, TextView statusText) {
            super(looper);
            videoAdapterRef = new WeakReference<>(adapter);
            progressBarRef = new WeakReference<>(progressBar);
            statusTextRef = new WeakReference<>(statusText);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 7 carries a serializable itemList that replaces the adapter's items and hides
            // the spinner. Code 5 hides the spinner and shows the status text. Any other code is
            // ignored.
            switch (msg.what) {
                case 7: {
                    try {
                        Bundle data = msg.getData();
                        // Exceptions from the bundle, the unchecked cast or the view references
                        // are caught and printed. That message is dropped and the handler keeps
                        // processing later ones.
                        if (videoAdapterRef != null && videoAdapterRef.get() != null) {
                            progressBarRef.get().setVisibility(View.GONE);
                            List<VideoItem> items = (List<VideoItem>) data.getSerializable("itemList");
                            videoAdapterRef.get().setItems(items);
                            videoAdapterRef.get().notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 5: {
                    try {
                        if (videoAdapterRef != null && videoAdapterRef.get() != null) {
                            progressBarRef.get().setVisibility(View.GONE);
                            statusTextRef.get().setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

}
