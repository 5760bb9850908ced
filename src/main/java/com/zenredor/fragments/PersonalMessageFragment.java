/*
 * Screen for editing a personal message. It pre-fills any message passed in its arguments, and on
 * Done posts the trimmed text as PersonalMessageSavedEvent for any subscriber, then pops itself
 * off the back stack.
 */
package com.zenredor.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.PersonalMessageSavedEvent;

import dk.taltaren.controllers.font.NFontContainer;

import org.greenrobot.eventbus.EventBus;

public class PersonalMessageFragment extends BaseFragmentNew {

    public static final String ARGS_MESSAGE = "ARGS_MESSAGE";

    @Bind(R.id.toolbar_done_button)
    TextView doneButton;
    @Bind(R.id.toolbar_title)
    TextView title;

    @Bind(R.id.personal_message_edit)
    EditText personalMessageEditText;

    @Override
    public void initResources(View v) {
        Bundle arguments = getArguments();
        // A null or empty argument leaves the field empty, so the hint shows.
        if(!TextUtils.isEmpty(arguments.getString(ARGS_MESSAGE))) {
            personalMessageEditText.setText(arguments.getString(ARGS_MESSAGE));
        }

        NFontContainer.setFont(App.latoBold, title, doneButton);
        NFontContainer.setFont(App.latoRegular, personalMessageEditText);

        title.setText(App.data.getTranslation().personalMessageTitle);
        doneButton.setText(App.data.getTranslation().apptourDone);
        personalMessageEditText.setHint(App.data.getTranslation().meetingsNewMeetingCommentPlaceholder);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_personal_message;
    }

    @Override
    public void setFragment() {

    }

    /**
     * Bound to both the button and its container, so taps around the label also save.
     */
    @OnClick({R.id.toolbar_done_button, R.id.toolbar_done_button_container})
    public void savePersonalMessage() {
        hideKeyboard();
        // The trimmed text is posted even when it is empty, so a blank entry reaches subscribers
        // as "".
        EventBus.getDefault().post(new PersonalMessageSavedEvent(personalMessageEditText.getText().toString().trim()));
        getMainFragmentActivity().popBackStack();
    }

}
