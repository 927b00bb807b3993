/*
 * Dialog of options for one video: it shows the user name and video id, a follow button that only
 * shows a toast, and a report action that flags the query after confirmation. Only videos in the
 * "Uncategorized" category also get a tag picker of two radio groups. updateButton toggles that
 * picker: the first press shows the groups, the second hides them and, if a tag was chosen, asks
 * for confirmation before sending it through PostRepository. setVideoInfo and setUserName must run
 * before the view is created, because onCreateView reads category and userName.
 */
package com.selmevia.fakeme.lite.demo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.selmevia.fakeme.lite.R;

import java.util.Objects;

public class VideoOptionsDialogFragment extends DialogFragment {
    private ReportHost host;
    /**
     * True while the radio groups are hidden; each press of updateButton flips it.
     */
    boolean collapsed;
    private int index = 0;
    /**
     * Text of the radio button last checked in either group; an empty string means no tag is
     * chosen yet.
     */
    private String selectedTag = "", userName, videoId;
    private String queryId, category;
    private int position;
    private SharedPreferences prefs;
    private RadioGroup categoryGroup;
    private RadioGroup subcategoryGroup;
    private MaterialButton updateButton;
    private PostRepository repo;

    /**
     * Must be called before the dialog is shown; a null category would throw in onCreateView's
     * matches calls.
     */
    public void setVideoInfo(String queryId, String category, int position, String videoId) {
        this.queryId = queryId;
        this.category = category;
        this.position = position;
        this.videoId = videoId;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        repo = PostRepository.getInstance(context);
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        try {
            // A context that is not a ReportHost leaves host null without error.
            host = (ReportHost) context;
        } catch (ClassCastException ignored) {
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_profiles_1, container, false);

        repo = PostRepository.getInstance(requireContext());
        categoryGroup = root.findViewById(R.id.radioGroup);
        // The listener is set before clearCheck, which reports View.NO_ID; the listener ignores
        // that id, so selectedTag stays empty.
        categoryGroup.setOnCheckedChangeListener(primaryTagListener);
        categoryGroup.clearCheck();
        categoryGroup.setVisibility(View.GONE);

        subcategoryGroup = root.findViewById(R.id.radioGroup_1);
        subcategoryGroup.clearCheck();
        subcategoryGroup.setOnCheckedChangeListener(secondaryTagListener);

        subcategoryGroup.setVisibility(View.GONE);
        // Starts collapsed to match the hidden groups, so the first press of updateButton expands.
        collapsed = true;
        TextView userNameTv = root.findViewById(R.id.user_name);
        TextView displayIdTv = root.findViewById(R.id.video_id);

        userNameTv.setText(userName);
        displayIdTv.setText(videoId);
        ImageButton back = root.findViewById(R.id.bt_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        MaterialButton followProfile = root.findViewById(R.id.btn_follow_profile);
        followProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(requireContext(), "This feature is not available yet.", Toast.LENGTH_SHORT).show();
            }
        });

        MaterialButton flagVideo = root.findViewById(R.id.btn_flag_content);
        // matches needs the whole string to match, so this hides the report button only for
        // exactly "User Highlights".
        if (category.matches("User Highlights")) {
            flagVideo.setVisibility(View.GONE);
        }
        flagVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                Objects.requireNonNull(context);
                new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setTitle(R.string.are_you_sure)
                        .setMessage(R.string.report_content)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Flags the query only after the user says yes; the follow-up
                                // dialog's OK button just closes it.
                                repo.flagSharedQuery(queryId);
                                new MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                                        .setCancelable(false)
                                        .setTitle(R.string.content_reported)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
        updateButton = root.findViewById(R.id.btn_update_category);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First press expands the picker and turns the button into a yellow confirm
                // button.
                if (collapsed) {
                    collapsed = false;

                    categoryGroup.setVisibility(View.VISIBLE);
                    subcategoryGroup.setVisibility(View.VISIBLE);

                    updateButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.yellow_900));
                    updateButton.setText(R.string.confirm_tag);
                } else {
                    collapsed = true;

                    categoryGroup.setVisibility(View.GONE);
                    subcategoryGroup.setVisibility(View.GONE);
                    // Collapsing with no tag chosen returns the button to its select prompt and
                    // sends nothing.
                    if (selectedTag.isEmpty()) {
                        updateButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.blue_400));
                        updateButton.setText(R.string.select_tag);
                    } else {
                        Context context = getContext();
                        Objects.requireNonNull(context);
                        new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                                .setCancelable(false)
                                .setTitle(R.string.are_you_sure)
                                .setMessage(R.string.submit_category)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sends the chosen tag text for this query and marks the
                                        // button green as updated.
                                        repo.tagCategory(queryId, selectedTag);
                                        updateButton.setText(R.string.tag_updated);
                                        updateButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.green_500));
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling resets the label but keeps selectedTag, so
                                        // the next confirm offers the same tag again.
                                        updateButton.setText(R.string.select_tag);
                                        updateButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.blue_400));
                                    }
                                })
                                .show();
                    }
                }

            }
        });
        // Hidden unless category is exactly "Uncategorized".
        updateButton.setVisibility(View.GONE);
        if (category.matches("Uncategorized")) {
            updateButton.setVisibility(View.VISIBLE);
        }
        return root;
    }


    /**
     * Read in onCreateView, so it must be set before the view is created.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * No methods; onAttach only tries the cast.
     */
    public interface ReportHost {

    }

    /**
     * Field initializers run at construction, so both listeners exist before onCreateView attaches
     * them. Checking a category clears the subcategory group with its listener detached, so only
     * one group ever holds a check and selectedTag holds that button's text.
     */
    private RadioGroup.OnCheckedChangeListener primaryTagListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup rg, int checkedId) {
            if (checkedId != View.NO_ID) {
                subcategoryGroup.setOnCheckedChangeListener(null);
                subcategoryGroup.clearCheck();
                subcategoryGroup.setOnCheckedChangeListener(secondaryTagListener);
                RadioButton button = rg.findViewById(checkedId);
                if (button.isChecked()) {
                    selectedTag = button.getText().toString();
                }
            }
        }
    };
    /**
     * Mirror of primaryTagListener: checking a subcategory clears the category group, with its
     * listener detached while it clears.
     */
    private RadioGroup.OnCheckedChangeListener secondaryTagListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup rg, int checkedId) {
            if (checkedId != View.NO_ID) {
                categoryGroup.setOnCheckedChangeListener(null);
                categoryGroup.clearCheck();
                categoryGroup.setOnCheckedChangeListener(primaryTagListener);
                RadioButton button = rg.findViewById(checkedId);
                if (button.isChecked()) {
                    selectedTag = button.getText().toString();
                }
            }
        }
    };
}
