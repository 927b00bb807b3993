/*
 * Shows a two-column grid of selectable images: bundled products from resource arrays, followed by
 * custom images cropped earlier into the app's external files folder. Tapping an image, or
 * finishing a new crop, hands it to the MainActivity host and opens a terms dialog. That dialog's
 * OK button replaces the screen with an UploadFragment configured from this fragment's flags.
 * Importing takes two activity results: the picker returns with request code 20 and starts a
 * square crop into outputFile, then the crop result turns that file into a new item. The premium
 * flag picks the dialog text and preview setting, and is re-read on each resume.
 */
package com.selmevia.fakeme.lite.demo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.ImageUtils;
import app.media.SpacingItemDecoration;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.selmevia.fakeme.lite.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ImageSelectFragment extends Fragment {
    private ImageAdapter adapter;
    /**
     * Cached from PostRepository in onCreateView and refreshed in onResume; onImageSelected uses
     * it to pick the dialog text and the UploadFragment preview flag.
     */
    private boolean premium;
    private PostRepository premiumManager;
    /**
     * Starts as an empty item in onCreateView and is replaced by each selected item, which is also
     * handed to MainActivity.
     */
    private ImageItem selectedItem;
    private Toolbar toolbar;
    /**
     * Set when a picked image is sent to the crop screen and read when the crop result arrives, so
     * the two results must reach the same fragment instance in that order.
     */
    private File outputFile;
    private boolean skipAds = false;
    private boolean skipButton;
    /**
     * Flipped by the toonify button and passed to UploadFragment.setMirrored when OK is tapped.
     */
    private boolean toonifyEnabled = false;
    /**
     * -1 by default; only the value 500 changes behaviour, by turning recording mode off for the
     * upload.
     */
    private int mode = -1;

    /**
     * Builds bundled items from three parallel resource arrays read at the same index. The title
     * and definition arrays need at least as many entries as the image array, or indexing throws.
     */
    private static List<ImageItem> loadProducts(Context context) {
        List<ImageItem> products = new ArrayList<>();

        TypedArray productImages = context.getResources().obtainTypedArray(R.array.shop_product_image);
        String[] title = context.getResources().getStringArray(R.array.shop_product_title);
        String[] definition = context.getResources().getStringArray(R.array.shop_product_definition);

        for (int i = 0; i < productImages.length(); i++) {
            ImageItem item = new ImageItem();
            item.resourceId = productImages.getResourceId(i, -1);
            item.definition = definition[i];
            item.title = title[i];
            item.drawable = context.getResources().getDrawable(item.resourceId);
            item.custom = false;
            products.add(item);
        }
        // The TypedArray must be recycled once read; each drawable is already loaded, so the items
        // no longer need it.
        productImages.recycle();
        return products;
    }

    /**
     * Records the selection, then asks the user to accept the terms before processing. Only OK
     * moves on, to an UploadFragment; Cancel just closes the dialog and leaves the selection in
     * place.
     */
    private void onImageSelected(final View view, final ImageItem item) {
        selectedItem = item;
        ((MainActivity) view.getContext()).setSelectedImage(selectedItem);
        Snackbar.make(view, item.title + " image selected", BaseTransientBottomBar.LENGTH_SHORT).show();

        // Recording mode is on unless setMode(500) was called: mode -1 gives true, mode 500 gives
        // false.
        boolean recordingMode = true;
        if (mode == 500) {
            recordingMode = false;
        }

        // The two branches differ only in the agreement string and the preview flag given to
        // UploadFragment: false here, true for premium users.
        if (!premium) {
            // Html.fromHtml turns the anchors into link spans; they respond to taps only once the
            // message view gets LinkMovementMethod below.
            Spanned styledText = Html.fromHtml(getString(R.string.agree_tos_no_premium) + " <a href=\"http://www.videostudio.example/tos\">TOS</a> " + getString(R.string.and) + " <a href=\"http://www.videostudio.example/privacy\">Privacy Policy</a>.");
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(view.getContext(), R.style.AlertDialogTheme);
            builder.setTitle(getString(R.string.process_video));
            builder.setMessage(styledText);
            // Not cancelable, so tapping outside or pressing Back can't dismiss it; the user must
            // pick OK or Cancel.
            builder.setCancelable(false);

            // A copy is needed because the anonymous listener can capture only effectively final
            // locals, and recordingMode is reassigned above.
            boolean uploadRecordingMode = recordingMode;
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                    UploadFragment uploadFragment = new UploadFragment();
                    uploadFragment.setRecordingMode(uploadRecordingMode);
                    uploadFragment.setPreview(false);
                    uploadFragment.setMirrored(toonifyEnabled);
                    uploadFragment.setTrimmed(skipAds);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Replacing android.R.id.content and adding the transaction to the back stack
                    // lets Back return to this grid.
                    fragmentTransaction.replace(android.R.id.content, uploadFragment).addToBackStack(null).commit();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            // The dialog's message TextView exists only once the dialog is shown, so the lookup
            // and the movement method must come after show().
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            TextView textview = dialog.findViewById(android.R.id.message);
            textview.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            Spanned styledText = Html.fromHtml(getString(R.string.agree_tos) + " <a href=\"http://www.videostudio.example/tos\">TOS</a> " + getString(R.string.and) + " <a href=\"http://www.videostudio.example/privacy\">Privacy Policy</a>.");
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(view.getContext(), R.style.AlertDialogTheme);
            builder.setTitle(getString(R.string.process_video));
            builder.setMessage(styledText);
            builder.setCancelable(false);
            boolean uploadRecordingMode = recordingMode;
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                    UploadFragment uploadFragment = new UploadFragment();
                    uploadFragment.setPreview(true);
                    uploadFragment.setMirrored(toonifyEnabled);
                    uploadFragment.setRecordingMode(uploadRecordingMode);
                    uploadFragment.setTrimmed(skipAds);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(android.R.id.content, uploadFragment).addToBackStack(null).commit();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Adds each custom crop saved by an earlier import to the adapter, so it must run after the
     * adapter exists. Each name is split on dots; only names with exactly two parts whose first
     * part starts with recorder- are kept, and every other file is deleted. Example:
     * recorder-42-custom.jpg is added, recorder-42.mp4 stays on disk but is not shown, and
     * clip.v2.mp4 is removed.
     */
    private void loadRecordedFiles() {
        File[] files = getContext().getExternalFilesDir(null).listFiles();
        HashMap<String, File> imageCache = new HashMap<>();
        for (File file : files) {
            String[] parts = file.getName().split("\\.");
            if (parts.length == 2 && parts[0].startsWith("recorder-")) {
                if (parts[1].equals("jpg") && parts[0].contains("custom")) {
                    imageCache.put(parts[0], file);

                    ImageItem item = new ImageItem();
                    Uri pic = Uri.fromFile(file);
                    item.drawable = Drawable.createFromPath(pic.getPath());
                    item.title = "test";
                    item.definition = "test";
                    item.custom = true;
                    item.path = pic.getPath();
                    item.fileName = file.getName();

                    adapter.addItem(item);
                }
            } else {
                file.delete();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20) { //import image from external file
                Uri imageUri = data.getData();
                // A random non-negative int forms the name, e.g. recorder-123456-custom.jpg. The
                // recorder- prefix, the custom marker and the jpg extension make loadRecordedFiles
                // list the file again on later visits.
                int random = (int) (Math.random() * Integer.MAX_VALUE);
                File mediaStorage = requireContext().getExternalFilesDir(null);
                final String fileName = "recorder-" + Integer.toString(random) + "-custom.jpg";
                outputFile = new File(mediaStorage, fileName);
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                // Square crop capped at 512x512, written to outputFile. The crop screen's result
                // comes back to this fragment, and only a finished crop adds and selects the item.
                UCrop.of(imageUri, Uri.parse(outputFile.toURI().toString()))
                        .withAspectRatio(4, 4)
                        .withOptions(options)
                        .withMaxResultSize(512, 512)
                        .start(requireContext(), this);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // The item is built from the outputFile set in the request-20 branch, not from the
                // returned uri, and selecting it at once opens the terms dialog.
                final Uri resultUri = UCrop.getOutput(data);
                ImageItem item = new ImageItem();
                Uri pic = Uri.fromFile(outputFile);
                item.drawable = Drawable.createFromPath(pic.getPath());
                item.title = "custom";
                item.definition = "custom";
                item.custom = true;
                item.fileName = outputFile.getName();
                item.path = pic.getPath();

                adapter.addItem(item);
                onImageSelected(requireView(), item);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set has options menu
        setHasOptionsMenu(true);
    }

    /**
     * Builds the grid and wires its listeners. The adapter is created with the bundled products
     * before loadRecordedFiles adds custom images, and premium is read here before any selection
     * can happen.
     */
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             final Bundle bundle) {
        final View view = layoutInflater
                .inflate(R.layout.fragment_item_list_new, viewGroup, false);

        // Get the recycler view
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        // Set up the layout to have two columns
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Set up the decoration for the view
        final int spacing = ImageUtils.dpToPx(Objects.requireNonNull(getActivity()), 8);
        // The span count 2 matches the grid's two columns; spacing is 8 dp converted to pixels.
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, spacing, true));

        selectedItem = new ImageItem();
        SharedPreferences preferences = requireActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        skipButton = preferences.getBoolean("skip_button", false);

        premiumManager = PostRepository.getInstance(getActivity());
        premium = premiumManager.isPremium();

        List<ImageItem> items = loadProducts(getActivity());
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().onBackPressed();
            }
        });
        adapter = new ImageAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        loadRecordedFiles();
        adapter.setItemClickListener(new ImageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, ImageItem item) {
                onImageSelected(view, item);
            }
        });
        // The toggle starts hidden; each tap flips toonifyEnabled and reports the new state.
        ImageButton toonifyButton = view.findViewById(R.id.btn_toonify);
        toonifyButton.setVisibility(View.GONE);
        toonifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toonifyEnabled) {
                    toonifyEnabled = false;
                    Snackbar.make(requireView(), "Toonify disbale", BaseTransientBottomBar.LENGTH_LONG).show();
                } else {
                    toonifyEnabled = true;
                    Snackbar.make(requireView(), "Toonify enabled", BaseTransientBottomBar.LENGTH_LONG).show();
                }
            }
        });

        Button importButton = view.findViewById(R.id.btn_choose_image);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setAction replaces ACTION_PICK with ACTION_GET_CONTENT for any image type, and
                // the result comes back with request code 20.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Image"), 20);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        premiumManager.listenQueueStatus();
        premium = premiumManager.isPremium();
    }

    /**
     * The value is read when OK is tapped, so it must be set before the user confirms a selection.
     */
    public void setSkipAds(boolean trimmed) {
        this.skipAds = trimmed;
    }

    /**
     * Read when an image is selected; 500 turns recording mode off.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
