/*
 * Shows one conversation and keeps it current. initResources reads the arguments, builds
 * ChatAdapter for userId, loads the person when needed and registers a broadcast receiver, which
 * onDestroyView unregisters. setFragment, the receiver and each successful send all call
 * loadMessages. loadMessages replaces the cached list in App.data for userId and scrolls to the
 * last message. EventBus subscribers switch the interested panel to connected, skipped or failed
 * once a swipe on this person resolves.
 */
package com.zenredor.menu.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.swipe.SwipeAnsweredEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.networking.SwipesEndpoint;
import com.zenredor.ui.ChatInterestedInYourPanel;
import com.zenredor.util.adapters.ChatAdapter;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.ChatMessage;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.postmodels.PostChatMessage;

import dk.taltaren.controllers.font.NFontContainer;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The conversation with one person, opened with BUNDLE_CHATITEM or with CHAT_ID and USER_ID (the
 * person's id). The messages come from the server, which marks them read, and are kept in App.data
 * for ChatAdapter. With BUNDLE_SHOW_SWIPE_BUTTONS, for someone interested in the user, a panel
 * above offers to skip them or shake hands.
 */
public class ChatFragment extends BaseFragmentNew {

    @Bind(R.id.chat_title_tv)
    TextView chatTitleTv;
    @Bind(R.id.chat_interested_panel)
    ChatInterestedInYourPanel chatInterestedPanel;
    @Bind(R.id.chat_messages_lv)
    ListView chatMessagesLv;
    @Bind(R.id.chat_message_et)
    EditText chatMessageEt;
    @Bind(R.id.chat_send_btn)
    Button chatSendBtn;

    /**
     * The other person's id. It keys the cached messages, every request and the filtering of swipe
     * events.
     */
    private long userId;
    private boolean showSwipeButtons;
    /**
     * Built in initResources with userId; loadMessages fills App.data's list for that id and then
     * notifies the adapter.
     */
    private ChatAdapter adapter;

    // A chat push reloads the conversation.
    private BroadcastReceiver updateChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is not inspected, so every "UPDATE_CHAT_LIST" broadcast reloads this
            // conversation.
            loadMessages();
        }
    };

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_chat;
    }

    @Override
    public void initResources(View view) {
        super.initResources(view);
        Bundle args = getArguments();
        ChatItem chatItem = (ChatItem) args.getSerializable("BUNDLE_CHATITEM");
        // A chat item wins over USER_ID. For example, a chat item with thing id 42 gives userId 42
        // whatever USER_ID holds; with no chat item and no USER_ID, getLong returns 0.
        userId = chatItem != null ? chatItem.getThingId() : args.getLong("USER_ID");
        // False when the argument is absent, which keeps the panel hidden.
        showSwipeButtons = args.getBoolean("BUNDLE_SHOW_SWIPE_BUTTONS");

        chatMessageEt.setHint(App.data.getTranslation().utilPlaceholderWriteHere);
        chatSendBtn.setText(App.data.getTranslation().matchSendMessageButtonTitle);
        NFontContainer.setFont(App.latoBold, chatTitleTv, chatSendBtn);
        NFontContainer.setFont(App.latoRegular, chatMessageEt);

        adapter = new ChatAdapter(getActivity(), userId);
        chatMessagesLv.setAdapter(adapter);

        // The person's name comes with a chat item; otherwise, and for the panel, the person is loaded.
        if (chatItem != null)
            chatTitleTv.setText(chatItem.getName());
        // The person is loaded when no chat item supplied the name, or when the panel needs the
        // person.
        if (chatItem == null || showSwipeButtons)
            loadUser();

        // Registered each time the view is built, matching the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateChatReceiver, new IntentFilter("UPDATE_CHAT_LIST"));
    }

    @Override
    public void setFragment() {
        loadMessages();
    }

    private void loadUser() {
        // Errors and failures are silent: the title keeps the chat item's name, or stays empty.
        RetrofitApi.getInstance().getApiInterface().getUser(App.getCurrentContainerId(), userId).enqueue(new Callback<BaseThingModel>() {
            @Override
            public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                if (getView() == null || !response.isSuccessful()) {
                    return;
                }
                chatTitleTv.setText(response.body().data.getName());
                // The panel becomes visible only when swipe buttons were requested and the person
                // loaded.
                if (showSwipeButtons) {
                    chatInterestedPanel.setUser(response.body().data);
                    chatInterestedPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<BaseThingModel> call, Throwable t) {
            }
        });
    }

    /** Offline, the messages kept from the last load stay shown. */
    private void loadMessages() {
        RetrofitApi.getInstance().getApiInterface().getChatMessages(userId).enqueue(new Callback<BaseArrayModel<ChatMessage>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<ChatMessage>> call, Response<BaseArrayModel<ChatMessage>> response) {
                // On an HTTP error or failure the cached messages stay as they are and remain
                // shown.
                if (!response.isSuccessful()) {
                    return;
                }
                // The cache is refreshed even when the view is gone; only the adapter and the
                // scroll position need the view.
                App.data.getChatMessages(userId).clear();
                App.data.getChatMessages(userId).addAll(response.body().data);
                if (getView() != null) {
                    adapter.notifyDataSetChanged();
                    // Selects the last row: with 5 messages the count is 5 and the selection is 4.
                    chatMessagesLv.setSelection(adapter.getCount() - 1);
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<ChatMessage>> call, Throwable t) {
            }
        });
    }

    @OnClick(R.id.chat_send_btn)
    public void onSendClicked() {
        // The trimmed text is what gets posted, and text made only of spaces is not sent.
        String text = chatMessageEt.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // Disabled while the request runs so a second tap can't post the same text again; it is
        // re-enabled on either outcome while the view exists.
        chatSendBtn.setEnabled(false);
        RetrofitApi.getInstance().getApiInterface().postChatMessagesCall((int) userId, new PostChatMessage((int) userId, text)).enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                if (getView() == null) {
                    return;
                }
                chatSendBtn.setEnabled(true);
                if (!response.isSuccessful()) {
                    showAndLogError(response.message());
                    return;
                }
                // The field is cleared only on success, so a failed message stays for another try.
                // The reload then shows the sent message as the server returns it.
                chatMessageEt.setText("");
                loadMessages();
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                if (getView() == null) {
                    return;
                }
                chatSendBtn.setEnabled(true);
                showAndLogError(t);
            }
        });
    }

    @OnClick(R.id.chat_title_tv)
    public void onTitleClicked() {
        // A tap on the title opens the other person's profile.
        MainFragmentActivity.showProfileDialog(userId);
    }

    @OnClick(R.id.chat_back_btn)
    public void onChatBackClicked() {
        getActivity().onBackPressed();
    }

    @Subscribe
    public void onSwipeAnswered(SwipeAnsweredEvent event) {
        // Events for other people, or arriving after the view is gone, are ignored.
        if (event.getUserId() != userId || getView() == null) {
            return;
        }
        if (event.isInterested())
            chatInterestedPanel.showConnected();
        else
            chatInterestedPanel.showSkipped();
    }

    @Subscribe
    public void onSwipeFailed(ApiCallFailedEvent event) {
        // Only failures tagged as swipe calls reach the panel; any such failure shows, whichever
        // person it was for.
        if (SwipesEndpoint.TAG_SWIPE.equals(event.getTag()) && getView() != null)
            chatInterestedPanel.showCallFailed();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, pairing with the registration in initResources so rebuilt
        // views don't stack receivers.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateChatReceiver);
        super.onDestroyView();
    }
}
