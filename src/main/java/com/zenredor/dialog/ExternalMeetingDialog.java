/*
 * Shows a centered, full-width dialog about an external schedule item. The constructor inflates
 * the layout, sizes the window, binds views with ButterKnife and then runs init, which fills texts
 * from the schedule item and the app's translations and applies fonts. The cancel button, its only
 * action, just dismisses it.
 */
package com.zenredor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.retrofit.models.ScheduleItem;

import dk.taltaren.controllers.font.NFontContainer;

public class ExternalMeetingDialog extends Dialog {

    private final ScheduleItem scheduleItem;
    @Bind(R.id.title) TextView title;
    @Bind(R.id.divider) View divider;
    @Bind(R.id.description) TextView description;
    @Bind(R.id.button_cancel) TextView cancelButton;
    @Bind(R.id.email_text) TextView emailText;
    @Bind(R.id.extenal_meeting_text) TextView externalMeetingText;
    private boolean isMeeting;

    public ExternalMeetingDialog(Context context, ScheduleItem scheduleItem) {
        super(context, R.style.DialogPointOfOriginStyleBottom);
        setContentView(R.layout.dialog_external_meeting);
        this.scheduleItem = scheduleItem;

        // Width fills the parent while height wraps the content; the attributes are then fetched,
        // given centered gravity and written back so the change applies to the window.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.gravity = Gravity.CENTER;

        getWindow().setAttributes(wmlp);

        // Binding must follow setContentView and precede init, because setTranslations and the
        // font calls dereference the bound views.
        ButterKnife.bind(this);

        init();
    }

    public void init() {
        setTranslations();

        NFontContainer.setFont(App.latoBold,
                title,
                cancelButton
        );

        NFontContainer.setFont(App.latoRegular,
                description,
                emailText,
                externalMeetingText
        );
    }

    private void setTranslations() {
        // When the organizer email is null or empty, the email view keeps whatever text the layout
        // gives it.
        if (!TextUtils.isEmpty(scheduleItem.getOrganizerEmail())) {
            emailText.setText(scheduleItem.getOrganizerEmail());
        }

        externalMeetingText.setText(App.data.getTranslation().externalMeetingText);
        title.setText(scheduleItem.getTitle());
        description.setText(App.data.getTranslation().externalMeetingsInfoText);
        cancelButton.setText(App.data.getTranslation().utilCancel);
    }

    @OnClick(R.id.button_cancel)
    public void onCancelClick() {
        dismiss();
    }
}
