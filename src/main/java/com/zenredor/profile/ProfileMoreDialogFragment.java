/*
 * Builds a two-button dialog whose labels come from the app's translations. The remove button
 * reports the choice through OnProfileMoreDialogListener, and the dialog itself removes nothing.
 * The host supplies the listener with setOnProfileMoreDialogListener, and the listener is held
 * only in a field of this fragment.
 */
package com.zenredor.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.zenredor.App;
import com.zenredor.R;

import dk.taltaren.controllers.font.NFontContainer;

/**
 * The "more" menu of a connected person's profile card: remove the handshake, or close.
 */
public class ProfileMoreDialogFragment extends DialogFragment {

    public interface OnProfileMoreDialogListener {
        void onConnectionDisconnectPressed();
    }

    private OnProfileMoreDialogListener onProfileMoreDialogListener;

    public void setOnProfileMoreDialogListener(OnProfileMoreDialogListener listener) {
        onProfileMoreDialogListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogPointOfOriginStyleBottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_profile_more, container, false);
        Button removeBtn = (Button) view.findViewById(R.id.dialog_profile_more_remove_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_profile_more_cancel_btn);

        // The labels are read from the translation held in App.data each time the view is built,
        // so they follow the current language.
        removeBtn.setText(App.data.getTranslation().profileRemoveHandshakeAlertTitle);
        cancelBtn.setText(App.data.getTranslation().utilCancel);
        NFontContainer.setFont(App.latoBold, removeBtn, cancelBtn);

        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first and the listener is told afterwards; with no listener
                // set, pressing remove only closes the dialog, just as cancel does.
                dismiss();
                if (onProfileMoreDialogListener != null)
                    onProfileMoreDialogListener.onConnectionDisconnectPressed();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
