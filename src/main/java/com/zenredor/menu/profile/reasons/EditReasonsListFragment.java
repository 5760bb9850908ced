/*
 * Lets the user edit one of two shared word lists on App.data, interests or matches, chosen by the
 * "type" argument. initResources binds the views, fixes the list type, attaches the adapter and
 * wires the back arrow, fonts, texts and the input watcher. Adding or deleting changes the shared
 * list in place, refreshes the adapter and re-sends the whole list to the server through
 * saveReasons. When the fragment is destroyed it calls the save listener, if one is set, and
 * broadcasts a local profile-update intent.
 */
package com.zenredor.menu.profile.reasons;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.base.BaseFragment;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Interests;
import com.zenredor.util.retrofit.models.Matches;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.postmodels.PostUserInterests;
import com.zenredor.util.retrofit.postmodels.PostUserMatches;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditReasonsListFragment extends BaseFragment implements EditInterestsListAdapter.ItemDeleteClickListener {

    private static final String TAG = EditReasonsListFragment.class.getSimpleName();

    /**
     * Only this value is compared; any other "type" argument, or none at all, selects
     * LOOKING_TO_MEET.
     */
    private static final String TYPE_INTERESTED_IN = "interested_in";
    private static final String TYPE_LOOKING_TO_MEET = "looking_to_meet";

    /**
     * Set once in initResources; decides which App.data list add, delete and save work on and
     * which texts setTranslations shows.
     */
    private InterestListType mType;
    private EditInterestsListAdapter adapter;
    /**
     * Optional; when set it is called once, from onDestroy, and not after each add or delete.
     */
    private SaveClickListener saveClickListener;

    @Bind(R.id.toolbar_title)
    TextView mTitleTv;

    @Bind(R.id.add_subject_title)
    TextView addSubjectTitle;

    @Bind(R.id.interests_subject_title)
    TextView interestSubjectTitle;

    @Bind(R.id.add_button)
    TextView addButton;

    @Bind(R.id.interest_edit)
    EditText interestEdit;

    @Bind(R.id.toolbar_back_arrow_ll)
    LinearLayout mBackArrowLl;

    @Bind(R.id.edit_reasons_list_lv)
    ListView mReasonsListLv;

    public interface SaveClickListener {
        void didClickSave();
    }

    public enum InterestListType {INTERESTED_IN, LOOKING_TO_MEET}

    @Override
    public void initResources(View view) {
        ButterKnife.bind(this, view);

        // equals is called on the constant, so a missing "type" gives false and falls to
        // LOOKING_TO_MEET instead of throwing.
        final String type = getArguments().getString("type");
        if (TYPE_INTERESTED_IN.equals(type)) {
            mType = InterestListType.INTERESTED_IN;
        } else {
            mType = InterestListType.LOOKING_TO_MEET;
        }

        // The adapter gets this fragment as its delete listener, so a row's delete arrives in
        // deletedClicked with that row's position.
        adapter = new EditInterestsListAdapter(getContext(), this, mType);
        mReasonsListLv.setAdapter(adapter);

        mBackArrowLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The manager can be null once the fragment is detached; then nothing is popped,
                // but the keyboard is still hidden.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
                hideKeyboard();

            }
        });

        NFontContainer.setFont(App.latoBold, new TextView[]{mTitleTv, addSubjectTitle, interestSubjectTitle, addButton});

        addButton.setTextColor(UIUtils.getTextGlobalToGreyColorList());

        setTranslations();

        // The watcher reacts only to later edits, so until the first change the add button keeps
        // whatever enabled state the layout gives it.
        interestEdit.addTextChangedListener(textInputListener);
    }

    /**
     * Hint and both titles depend on the list type; the add label is the same for both.
     */
    private void setTranslations() {
        switch (mType) {
            case LOOKING_TO_MEET:
                interestEdit.setHint(App.data.getTranslation().editProfileAddSubjectsHint);
                addSubjectTitle.setText(App.data.getTranslation().userAddLookingToMeetTitle);
                interestSubjectTitle.setText(App.data.getTranslation().userLookingToMeetListTitle);
                break;
            case INTERESTED_IN:
                interestEdit.setHint(App.data.getTranslation().editProfileAddMatchesHint);
                addSubjectTitle.setText(App.data.getTranslation().userAddInterestsTitle);
                interestSubjectTitle.setText(App.data.getTranslation().userInterestsTitle);
                break;
        }
        addButton.setText(App.data.getTranslation().utilAdd);
    }

    /**
     * The toolbar title is replaced only when the "title" argument is non-empty; otherwise the
     * layout's text stays.
     */
    @Override
    public void setFragment() {
        Bundle arguments = getArguments();
        if (!TextUtils.isEmpty(arguments.getString("title"))) {
            mTitleTv.setText(arguments.getString("title"));
        }
    }

    /**
     * The save listener and the LOCALBROADCAST_UPDATE_PROFILE broadcast fire only here, so
     * receivers learn of edits once, when the screen is destroyed, even though each edit was
     * already sent to the server.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (saveClickListener != null) saveClickListener.didClickSave();
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_UPDATE_PROFILE"));
    }

    @OnClick(R.id.add_button)
    public void addReasonNew(View view) {
        if (mType == InterestListType.INTERESTED_IN) {
            Interests newInterest = new Interests();
            newInterest.setType("");
            newInterest.setWord(interestEdit.getText().toString());
            App.getInstance();
            App.data.getInterests().add(0, newInterest);
        } else {
            Matches newMatch = new Matches();
            newMatch.setType("");
            newMatch.setWord(interestEdit.getText().toString());
            App.getInstance();
            App.data.getMatches().add(0, newMatch);
        }
        adapter.notifyDataSetChanged();
        saveReasons();
        interestEdit.getText().clear();
    }

    public void setOnSaveClickListener(SaveClickListener listener) {
        this.saveClickListener = listener;
    }

    /**
     * Positions at or past the end are ignored, yet the adapter is still refreshed and the
     * unchanged list re-sent; with three items, position 3 removes nothing and sends all three
     * words.
     */
    @Override
    public void deletedClicked(int position) {
        switch (mType) {
            case INTERESTED_IN:
                App.getInstance();
                if (position < App.data.getInterests().size()) {
                    App.getInstance();
                    App.data.getInterests().remove(position);
                }
                break;
            case LOOKING_TO_MEET:
                App.getInstance();
                if (position < App.data.getMatches().size()) {
                    App.getInstance();
                    App.data.getMatches().remove(position);
                }
                break;
        }
        adapter.notifyDataSetChanged();
        saveReasons();
    }

    /**
     * Copies only the words, in list order, and sends the full list on every call. The request
     * runs in the background; its response is ignored, a failure is only logged, and the local
     * list keeps the change either way.
     */
    private void saveReasons() {
        ArrayList<String> list = new ArrayList<>();
        if (mType == InterestListType.INTERESTED_IN) {
            App.getInstance();
            for (Interests interests : App.data.getInterests()) {
                list.add(interests.getWord());
            }
            Call<BaseModel<MessageReturn>> pustUserSubjects =
                    RetrofitApi.getInstance().getApiInterface().pustUserSubjects(new PostUserInterests(list));
            pustUserSubjects.enqueue(new Callback<BaseModel<MessageReturn>>() {

                @Override
                public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {}
                @Override
                public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                    NLog.e(TAG, t.getMessage());
                }
            });
        } else {
            App.getInstance();
            for (Matches matches : App.data.getMatches()) {
                list.add(matches.getWord());
            }
            Call<BaseModel<MessageReturn>> putUserMatches =
                    RetrofitApi.getInstance().getApiInterface().putUserMatches(new PostUserMatches(list));
            putUserMatches.enqueue(new Callback<BaseModel<MessageReturn>>() {
                @Override
                public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {}
                @Override
                public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                    NLog.e(TAG, t.getMessage());
                }
            });
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.dialog_fragment_edit_profile_reasons;
    }

    /**
     * KEYBOARD STUFF
     **/
    private TextWatcher textInputListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            addButton.setEnabled(!TextUtils.isEmpty(s));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Hides the soft keyboard using parentView's window token; when parentView is null it does
     * nothing.
     */
    public void hideKeyboard() {
        if (parentView != null) {
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(parentView.getWindowToken(), 0);
        }
    }

    /**
     * The keyboard is hidden before the base class handles back, and the base result is returned
     * unchanged.
     */
    @Override
    public boolean onBackClicked() {
        hideKeyboard();
        return super.onBackClicked();
    }
}
