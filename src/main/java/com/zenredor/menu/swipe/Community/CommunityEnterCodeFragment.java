/*
 * Lets the user enter a code for a private or password community, sends it to the server, and on
 * acceptance joins that community and makes it the current one. initResources fills the toolbar
 * and texts, enables the button only while the field has text, and wires the button to two chained
 * requests: postRefcode, then putContainerJoin with the id returned by the first. setFragment
 * stores the community id and type from the arguments and opens the keyboard. Submitting depends
 * on setFragment having stored that id. A successful join updates shared app state, refreshes
 * SwipeFragment and pops the back stack.
 */
package com.zenredor.menu.swipe.Community;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.base.BaseFragment;
import com.zenredor.menu.more.MoreFragment;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostRefcode;

import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunityEnterCodeFragment extends BaseFragment {

    public static final String TAG = "CommunityEnterCodeFragment";

    /**
     * Read from the arguments in initResources; after a successful join it is marked joined, added
     * to the user's joined containers and set as the current container.
     */
    private Container container;
    /**
     * mCommunityId is assigned only in setFragment and parsed as an int on submit; mCommunityType
     * is read in both places, and "password" switches the screen texts.
     */
    private String mCommunityId, mCommunityType;
    /**
     * Kept as a field so setFragment can focus the keyboard on it.
     */
    EditText et;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_gripcode_enter;
    }

    @Override
    public void initResources(View view) {
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.gripenter_toolbar);
        toolbar.setTitle(("  " + App.getInstance().data.getTranslation().privateCommunityPopupTitle));
            // The font is applied only when the toolbar has a child at index 1.
            TextView title_tv = (TextView)toolbar.getChildAt(1);
            if (title_tv != null) {
                NFontContainer.setFont(App.getInstance().latoBold, title_tv);
            }
        View close_btn = toolbar.findViewById(R.id.toolbar_close_ibtn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before popping, so it does not stay open over the
                // previous screen.
                NKeyboardController.hideKeyboard(getActivity());
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        final TextView description_tv = (TextView) view.findViewById(R.id.gripenter_tv);
        et = (EditText) view.findViewById(R.id.gripenter_et);
        final TextView error_tv = (TextView) view.findViewById(R.id.gripenter_error_tv);
        final Button btn = (Button) view.findViewById(R.id.gripenter_btn);

        et.setTextColor(Properties.getInstance().getGlobalColor());
        // resize the layout so the keyboard does not overlap it
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        description_tv.setText(App.getInstance().data.getTranslation().privateCommunityPopupDescription);
        btn.setText(App.getInstance().data.getTranslation().privateCommunityPopupEnterButton);
        et.setHint(App.getInstance().data.getTranslation().privateCommunityPopupCodeHint);

        // The arguments must be present, since they are read without a null check here and in
        // setFragment.
        Bundle args = getArguments();
        mCommunityType = args.getString("communityType");
        container = (Container)args.getSerializable("BUNDLE_CONTAINER");

        // The check is null-safe and case-insensitive; any other type keeps the private-community
        // texts set just above.
        if((mCommunityType != null) && (mCommunityType.equalsIgnoreCase("password"))){
            toolbar.setTitle(("  " + App.getInstance().data.getTranslation().passwordCommunityPopupTitle));
            description_tv.setText(App.getInstance().data.getTranslation().passwordCommunityPopupDescription);
            btn.setText(App.getInstance().data.getTranslation().passwordCommunityPopupEnterButton);
            et.setHint(App.getInstance().data.getTranslation().passwordCommunityPopupCodeHint);
        }

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides a stale error. The button is enabled whenever the raw text is
                // non-empty, so "  " enables it, but the click handler then trims it to blank and
                // does nothing.
                error_tv.setVisibility(View.INVISIBLE);
                if (s.length() > 0) btn.setEnabled(true);
                else btn.setEnabled(false);
            }
        });

        error_tv.setVisibility(View.INVISIBLE);
        btn.setBackgroundTintList(UIUtils.getBackgroundGlobalColorList());
        // The button starts disabled and becomes enabled only after the first text change.
        btn.setEnabled(false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are removed, so " ab12 " is sent as "ab12".
                final String code = et.getText().toString().trim();
                if (StringUtils.isBlank(code))
                    return;

                // Disabling the button stops repeat submits while the request runs; it is enabled
                // again only when the text is edited.
                btn.setEnabled(false);
                // Integer.parseInt throws if mCommunityId is null or not numeric. For example,
                // "12" posts the code to community 12.
                RetrofitApi.getInstance().getApiInterface().postRefcode(Integer.parseInt(mCommunityId), new PostRefcode(code)).enqueue(new Callback<BaseModel<UserLogged>>() {
                    @Override
                    public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                        // Any failed status first shows the not-found text; a 404 replaces it with
                        // the incorrect-code text.
                        if (!response.isSuccessful()) {
                            error_tv.setText(App.getInstance().data.getTranslation().gripLoginCodeNotFound);
                            if (response.code() == 404)
                                error_tv.setText(App.getInstance().data.getTranslation().gripLoginIncorrect);
                            error_tv.setVisibility(View.VISIBLE);

                        } else {
                            // The join request uses the id from the first response's data, not
                            // mCommunityId.
                            RetrofitApi.getInstance().getApiInterface().putContainerJoin(response.body().data.getId()).enqueue(new Callback<BaseModel<Container>>() {
                                @Override
                                public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                                    if (!response.isSuccessful()) {
                                        NLog.e(TAG, response.message());
                                        // The view can be gone by the time the callback runs;
                                        // error text is set only while it still exists.
                                        if (getView() != null) {
                                            error_tv.setText(App.getInstance().data.getTranslation().gripLoginCodeNotFound);
                                            if (response.code() == 404)
                                                error_tv.setText(App.getInstance().data.getTranslation().gripLoginIncorrect);
                                            error_tv.setVisibility(View.VISIBLE);
                                        }
                                        return;
                                    }

                                    // The shared state is updated before the broadcast and the
                                    // swipe refresh, so SwipeFragment rebuilds against the newly
                                    // joined container.
                                    container.setHasJoined(true);
                                    App.getInstance().data.getUserJoinedContainers().add(container);
                                    App.getInstance().getLoggedInUser().setCurrentContainerId(container.getId());
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));
                                    App.getInstance().data.setContainer(container);
                                    // Clearing the offline cache keeps data cached for the
                                    // previous community from being shown.
                                    App.getInstance().data.clearOfflineCache();
                                    // Both flags are set before setFragment so that the refresh
                                    // reloads the filter and the card stack.
                                    SwipeFragment.getInstance().communityFilterChanged = true;
                                    SwipeFragment.getInstance().cardStackChanged = true;
                                    SwipeFragment.getInstance().setFragment();
                                    // Inclusive pops also remove the SwipeFragment or MoreFragment
                                    // entry and everything stacked above it, including this fragment.
                                    getActivity().getSupportFragmentManager().popBackStack(SwipeFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    getActivity().getSupportFragmentManager().popBackStack(MoreFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                }

                                @Override
                                public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                                    if (getView() != null) {
                                        error_tv.setText(App.getInstance().data.getTranslation().gripLoginIncorrect);
                                        error_tv.setVisibility(View.VISIBLE);
                                    }
                                    // Even when the join request fails, the same inclusive pops
                                    // run, so this screen closes after the error is set.
                                    getActivity().getSupportFragmentManager().popBackStack(SwipeFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    getActivity().getSupportFragmentManager().popBackStack(MoreFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                        // A network failure shows the incorrect-code text and logs the throwable's
                        // message.
                        if (getView() != null) {
                            error_tv.setText(App.getInstance().data.getTranslation().gripLoginIncorrect);
                            error_tv.setVisibility(View.VISIBLE);
                        }
                        NLog.e(TAG, t.getMessage());
                    }
                });
            }
        });

        NFontContainer.setFont(App.getInstance().latoRegular, description_tv, et, error_tv, btn);
    }

    @Override
    public void setFragment() {
        // The keyboard opens on the code field as soon as the fragment is shown.
        NKeyboardController.showKeyboard(getActivity(), et, false);

        Bundle args = getArguments();
        // Both values are read again from the arguments; the id stored here is what the submit
        // handler parses.
        mCommunityId = args.getString("communityId");
        mCommunityType = args.getString("communityType");
    }

    @Override
    public void onPause() {
        // The keyboard is hidden on pause so it does not stay open after leaving this screen.
        NKeyboardController.hideKeyboard(getMainFragmentActivity());
        super.onPause();
    }
}
