/*
 * Shows a premium offer dialog with the host's price and the stored user id. The purchase button
 * passes the preset result code to the listener, unless the host already reports premium, in which
 * case the dialog just closes.
 */
package com.selmevia.fakeme.lite.demo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.selmevia.fakeme.lite.R;

public class PremiumDialogFragment extends DialogFragment {
    private PremiumHost host;
    private int resultCode = 0;
    private ResultListener listener;
    private SharedPreferences prefs;

    /**
     * Does nothing without a listener, even for a premium host; for a non-premium host the dialog
     * stays open after reporting.
     */
    private void finish() {
        if (listener != null) {
            if (host.isPremium()) {
                dismiss();
            } else {
                listener.onResult(resultCode);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the context is not a PremiumHost the cast fails before prefs is set, so both stay
            // null and onCreateView throws on host.getPrice().
            host = (PremiumHost) context;
            prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        } catch (ClassCastException ignored) {
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        //request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_premium, container, false);
        ImageButton back = root.findViewById(R.id.bt_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        root.findViewById(R.id.get_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView priceText = root.findViewById(R.id.premium_price);
        TextView userIdText = root.findViewById(R.id.user_id);
        priceText.setText(host.getPrice());
        // Falls back to an empty string when no user id is stored.
        userIdText.setText(prefs.getString("user_id", ""));


        //we return the root view to be displayed
        return root;
    }

    void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Code passed to onResult; 0 unless set before the button is pressed.
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public interface ResultListener {
        void onResult(int code);
    }

    public interface PremiumHost {
        String getPrice();

        boolean isPremium();
    }
}
