/*
 * Shows a centered, content-sized dialog with a text field and cancel and add buttons, whose title
 * and hint depend on the type string passed to the constructor. The constructor sets the content
 * view before init looks up the views, so init relies on that order. Add passes non-empty text to
 * the AddReasonListener and then dismisses, while cancel only dismisses. The listener is read only
 * when add is pressed with text, so it is supplied through setOnAddReasonListener after
 * construction.
 */
package com.zenredor.menu.profile.reasons;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;

import dk.taltaren.controllers.font.NFontContainer;

public class EditReasonsAddDialog extends Dialog {
    private TextView mTitle;
    private Button mCancel, mAdd;
    private EditText mReasonField;
    private String mType;

    private AddReasonListener addReasonListener;

    private Context mContext;

    public EditReasonsAddDialog(Context context, String type) {
        super(context, R.style.DialogPointOfOriginStyleBottom);
        setContentView(R.layout.dialog_edit_reasons_add);
        this.mContext = context;
        this.mType = type;
        // Sizes the window to its content and centers it on screen.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        init();
    }

    public void init() {
        mTitle = (TextView) findViewById(R.id.dialog_nalert_header_tv);
        mReasonField = (EditText) findViewById(R.id.dialog_name_edit_text);
        mCancel = (Button) findViewById(R.id.dialog_nalert_left_btn);
        mAdd = (Button) findViewById(R.id.dialog_nalert_right_btn);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text (length 0) dismisses without calling the listener; whitespace-only
                // text is still passed on because the length is taken without trimming.
                if (mReasonField.getText().toString() != null && mReasonField.getText().toString().length() > 0) {
                    addReasonListener.addReason(mReasonField.getText().toString());
                }
                dismiss();
            }
        });

        setTranslations();
        NFontContainer.setFont(App.latoBold, new TextView[]{mTitle, mCancel, mAdd});
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void setTranslations() {
        // The type must not be null, since a switch on a null String throws NullPointerException;
        // an unknown type leaves the title and hint unset, while the buttons are still labelled.
        switch (mType) {
            case "looking_to_meet":
                mTitle.setText(App.data.getTranslation().editProfileAddSubjectsTitle);
                mReasonField.setHint(App.data.getTranslation().editProfileAddSubjectsHint);
                break;
            case "interested_in":
                mTitle.setText(App.data.getTranslation().editProfileAddMatchesTitle);
                mReasonField.setHint(App.data.getTranslation().editProfileAddMatchesHint);
                break;
        }
        mCancel.setText(App.data.getTranslation().utilCancel);
        mAdd.setText(App.data.getTranslation().utilAdd);
    }


    /**
     * Replaces any earlier listener, so only the last one set receives added text.
     */
    public void setOnAddReasonListener(AddReasonListener addReasonListener) {
        this.addReasonListener = addReasonListener;
    }

    public interface AddReasonListener {
        void addReason(String reason);
    }
}
