/*
 * Shows a full-screen translucent dialog after a match with another user. onCreateView reads the
 * user, community and artificial-match flag from the arguments, fills the texts, prefills an
 * editable handshake message, asks the server whether a meeting can be requested and wires the
 * three buttons. onResume then posts a "yes" answer for that user in the community, through the
 * manual endpoint when the match is artificial. The listener hears about meeting requests and
 * cancels; the message button sends the chat itself and does not call the listener.
 */
package com.zenredor.menu.swipe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.MeetingAvailable;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.postmodels.PostChatMessage;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SwipeMatchDialogFragment extends DialogFragment {

    private TextView titleTv, subTitleTv;
    private EditText suggestedTv;
    private Button messageBtn, cancelBtn, mRequestMeetingBtn;
    private View buttonsContainer;

    private User user;
    private long userId = -1;
    /**
     * Stays 0 when the argument is absent, since getLong returns 0 for a missing key; sent as the
     * community of the answer in onResume.
     */
    private long community = 0;
    /**
     * False unless the argument sets it; selects postAnswerManual over postAnswer in onResume.
     */
    private boolean artificial;

    private MatchDialogListener mMatchDialogListener;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_match, container, false);

        // timeEvent starts Mixpanel's timer for "Handshake - Time Spent"; the later track of that
        // same name in the message and cancel handlers records the elapsed time.
        final MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getContext(), Properties.getInstance().getMixpanelKey());
        mixpanelAPI.track("Handshake - Arrived");
        mixpanelAPI.timeEvent("Handshake - Time Spent");

        // A missing argument bundle or a wrongly typed value lands in the catch and leaves user
        // null, which the check below turns into an error toast.
        try {
            user = (User) getArguments().getSerializable("BUNDLE_USER");
            community = getArguments().getLong("BUNDLE_COMMUNITY");
            artificial = getArguments().getBoolean("BUNDLE_ARTIFICIAL_MATCH");
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleTv = (TextView) view.findViewById(R.id.dialog_fragment_match_text2_tv);
        subTitleTv = (TextView) view.findViewById(R.id.dialog_fragment_match_text3_tv);
        suggestedTv = (EditText) view.findViewById(R.id.dialog_match_suggested_tv);
        messageBtn = (Button) view.findViewById(R.id.dialog_fragment_match_message_btn);
        cancelBtn = (Button) view.findViewById(R.id.dialog_fragment_match_cancel_btn);
        mRequestMeetingBtn = (Button) view.findViewById(R.id.dialog_fragment_match_request_meeting_btn);

        buttonsContainer = view.findViewById(R.id.buttons_container);

        UIUtils.setBackgroundDrawableSpecialGlobalTint(buttonsContainer);
        UIUtils.setBackgroundDrawableGlobalTint(messageBtn);
        UIUtils.setBackgroundDrawableGlobalTint(cancelBtn);
        UIUtils.setBackgroundDrawableGlobalTint(mRequestMeetingBtn);

        NFontContainer.setFont(App.latoBold, new TextView[]{titleTv, messageBtn, cancelBtn, mRequestMeetingBtn});
        NFontContainer.setFont(App.latoRegular, new TextView[]{subTitleTv, suggestedTv});

        titleTv.setText(App.data.getTranslation().matchCongratulationsText);
        cancelBtn.setText(App.data.getTranslation().matchKeepSwipingButtonTitle);
        messageBtn.setText(App.data.getTranslation().matchSendMessageButtonTitle);
        mRequestMeetingBtn.setText(App.data.getTranslation().meetingsNewMeetingRequestButton);

        if (user != null) {
            // <NAME> is replaced by the user's name, or removed when the name is null; a fallback
            // of "Hi <NAME>" with no name becomes "Hi ".
            suggestedTv.setText(App.data.getTranslation().matchHandshakeMsgFallback.replace(
                    "<NAME>", user.getName() == null ? "" : user.getName()));
        }

        // Without a user the view is returned before any listener is set, so the buttons do
        // nothing, and onResume skips the answer as well.
        if (user == null) {
            NToast.executeShort(getActivity(), App.data.getTranslation().errorUnknownError);
            return view;
        }

        String subText = App.data.getTranslation().matchMutualInterestText.replace(
                "<NAME>", user.getName() == null ? "" : user.getName());
        subTitleTv.setText(subText);

        suggestedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mixpanelAPI.track("Handshake - Send Message Field");
            }
        });

        // The second argument is passed as null. The meeting button shows only when the server
        // reports availability and the user's canMeet is 1; any other successful reply hides it. A
        // failed HTTP status is logged and a network failure ignored, and both leave the layout's
        // visibility as it was.
        Call<BaseModel<MeetingAvailable>> meetingAvailabilityCall = RetrofitApi.getInstance()
                .getApiInterface().getMeetingAvailability(user.getId().intValue(), null);
        meetingAvailabilityCall.enqueue(new Callback<BaseModel<MeetingAvailable>>() {
            @Override
            public void onResponse(Call<BaseModel<MeetingAvailable>> call, Response<BaseModel<MeetingAvailable>> response) {
                if (!response.isSuccessful()) {
                    NLog.e("", response.message());
                    return;
                }
                MeetingAvailable available = response.body().data;
                if (available.getMeetingAvailable() && user.getCanMeet() == 1) {
                    mRequestMeetingBtn.setVisibility(View.VISIBLE);
                }
                else mRequestMeetingBtn.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(Call<BaseModel<MeetingAvailable>> call, Throwable t) {}
        });

        // Sends the trimmed text of the editable message to the matched user and dismisses at once
        // without waiting; the reply is ignored, so a failed send is not shown to the user.
        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostChatMessage postChatMessage = new PostChatMessage(user.getId().intValue(),
                        suggestedTv.getText().toString().trim());
                Call<BaseModel<MessageReturn>> messageCall = RetrofitApi.getInstance().getApiInterface()
                        .postChatMessagesCall(user.getId().intValue(), postChatMessage);
                messageCall.enqueue(new Callback<BaseModel<MessageReturn>>() {
                    @Override
                    public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {}
                    @Override
                    public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {}
                });

                mixpanelAPI.track("Handshake - Send Message");
                mixpanelAPI.track("Handshake - Time Spent");
                dismiss();
            }
        });

        // Notifies the listener before dismissing; unlike the other two buttons, it tracks no
        // Mixpanel event.
        mRequestMeetingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMatchDialogListener != null) mMatchDialogListener.onMatchDialogRequestMeeting(user);
                dismiss();
            }
        });

        // Dismisses first and notifies the listener afterwards, the reverse of the meeting
        // button's order.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mixpanelAPI.track("Handshake - Keep Swiping");
                mixpanelAPI.track("Handshake - Time Spent");
                SwipeMatchDialogFragment.this.dismiss();

                if (mMatchDialogListener != null) mMatchDialogListener.onMatchDialogCancel(user);
            }
        });

        return view;
    }

    /**
     * setStyle has effect only before the dialog is created, so it runs here; STYLE_NO_FRAME with
     * a translucent full-screen theme makes the dialog cover the whole screen without a frame.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    /**
     * Runs on every resume, not only the first, so the answer request is sent again each time the
     * dialog returns to the foreground. Both branches send "yes" for the user's id in community
     * and only log errors.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (user == null)
            return;

        if(artificial) {
            Call<BaseModel<Answer>> answerCall = RetrofitApi.getInstance()
                    .getApiInterface().postAnswerManual(community, "yes", user.getId().intValue());

            answerCall.enqueue(new Callback<BaseModel<Answer>>() {
                @Override
                public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                    if (!response.isSuccessful()) {
                        NLog.e(com.zenredor.util.model.User.TAG, response.message());
                        return;
                    }
                }

                @Override
                public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                    NLog.e(com.zenredor.util.model.User.TAG, t.toString());
                }
            });

        }
        else{
            Call<BaseModel<Answer>> answerCall = RetrofitApi.getInstance()
                    .getApiInterface().postAnswer(community, "yes", user.getId().intValue());

            answerCall.enqueue(new Callback<BaseModel<Answer>>() {
                @Override
                public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                    if (!response.isSuccessful()) {
                        NLog.e(com.zenredor.util.model.User.TAG, response.message());
                        return;
                    }
                }

                @Override
                public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                    NLog.e(com.zenredor.util.model.User.TAG, t.toString());
                }
            });
        }
    }

    public void setMatchDialogListener(MatchDialogListener listener) {
        mMatchDialogListener = listener;
    }

    /**
     * Replaces DialogFragment.show with a transaction committed through commitAllowingStateLoss,
     * so showing after the activity has saved its state does not throw; any other exception is
     * printed and the dialog is not added.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction fragTransaction = manager.beginTransaction();
            fragTransaction.add(this, tag);
            fragTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for the dialog's buttons; in this class only onMatchDialogRequestMeeting and
     * onMatchDialogCancel are called.
     */
    public interface MatchDialogListener {
        void onMatchDialogMessage(User user);

        void onMatchDialogRequestMeeting(User user);

        void onMatchDialogCancel(User user);
    }
}
