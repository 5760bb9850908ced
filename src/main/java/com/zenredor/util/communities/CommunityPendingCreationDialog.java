/*
 * Shows a translated title, description and close label, and lets the user close the dialog with
 * either the X or the close button. dismiss is overridden so that sendDataToServer runs before the
 * base dismissal each time dismiss is called, including from both buttons. All setup happens once,
 * in the constructor, so the dialog is ready before it is shown.
 */
package com.zenredor.util.communities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;

import dk.taltaren.controllers.font.NFontContainer;

/**
 * Dialog shown when a community creation is pending confirmation.
 */
public class CommunityPendingCreationDialog extends Dialog {

    private TextView mTitleTv;
    private TextView mDescriptionTv;
    private TextView mCloseButtonTv;
    private LinearLayout mXButtonLl;
    private LinearLayout mCloseButtonLl;

    public CommunityPendingCreationDialog(Context context) {
        super(context);
        // init runs from the constructor, so the views, listeners and texts are in place before
        // any show call.
        init();
    }
    
    private void init(){
        // Must come before the findViewById calls, because the views come from this layout.
        setContentView(R.layout.community_pending_creation_dialog);

        mXButtonLl = (LinearLayout) findViewById(R.id.x_button_ll);
        mCloseButtonLl = (LinearLayout) findViewById(R.id.close_button_ll);
        mTitleTv = (TextView) findViewById(R.id.dialog_title);
        mDescriptionTv = (TextView) findViewById(R.id.dialog_description);
        mCloseButtonTv = (TextView) findViewById(R.id.close_button_tv);

        // The X and the close button share the same behaviour: both go through the overridden
        // dismiss.
        mXButtonLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mCloseButtonLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        NFontContainer.setFont(App.latoBold, new TextView[] {mTitleTv, mCloseButtonTv});
        NFontContainer.setFont(App.latoRegular, new TextView[] {mDescriptionTv});

        //translation
        mTitleTv.setText(App.data.getTranslation().communityCreatePopupConfirmTitle);
        mDescriptionTv.setText(App.data.getTranslation().communityCreatePopupConfirmDescription);
        mCloseButtonTv.setText(App.data.getTranslation().utilClose);
    }

    @Override
    public void dismiss() {
        // Runs before super.dismiss, while the dialog is still showing, on every dismiss call.
        sendDataToServer();
        super.dismiss();
    }

    private void sendDataToServer() {

    }


}
