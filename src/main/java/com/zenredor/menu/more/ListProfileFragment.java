/*
 * Shows one of the user's people lists for the current event, with its type read from the
 * arguments. retrieveData stores the type and asks the base class for a top toolbar titled by that
 * type. setFragment then fetches that list's users and installs a fresh adapter. Row taps go to
 * the interested_in_you chat panel or the profile dialog.
 */
package com.zenredor.menu.more;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Bind;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.util.communities.TileButtonMemberListAdapter;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The people of one of the user's lists in the current event, named by BUNDLE_INTERESTED_TYPE:
 * "interested" (liked by the user), "interested_in_you", "skipped", "scanned" (badges the user
 * scanned) or "scanned_you". A row opens the person's profile; one of interested_in_you opens the chat
 * whose panel answers them.
 */
public class ListProfileFragment extends BaseFragmentNew {

    @Bind(R.id.list_profile_lv)
    ListView listProfileLv;
    @Bind(R.id.list_profile_pb)
    ProgressBar listProfilePb;

    private String type;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_list_profile;
    }

    /** Shows the top toolbar, titled with the list's name. */
    @Override
    protected void retrieveData(Bundle args) {
        // The type must be in the arguments: title() switches on it, and a switch on a null string
        // throws.
        type = getArguments().getString("BUNDLE_INTERESTED_TYPE");
        // The toolbar is configured here, before the base class reads these arguments.
        args.putBoolean(ARGS_SHOULD_SHOW_TOP_TOOLBAR, true);
        args.putString(ARGS_TOP_TOOLBAR_TEXT, title());
        super.retrieveData(args);
    }

    private String title() {
        // Any type not listed, including "interested" itself, gets the Interested title.
        switch (type) {
            case "interested_in_you":
                return App.data.getTranslation().homeInterestedInYou;
            case "skipped":
                return App.data.getTranslation().homeSkipped;
            case "scanned":
                return App.data.getTranslation().scannedListLabel;
            case "scanned_you":
                return App.data.getTranslation().scannedByListLabel;
            default:
                return App.data.getTranslation().homeInterested;
        }
    }

    @Override
    public void initResources(View view) {
        super.initResources(view);
        listProfileLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes each row is a User, which holds because the adapter is always filled
                // with getAnswers users.
                long userId = ((User) parent.getItemAtPosition(position)).getId();
                if ("interested_in_you".equals(type))
                    getMainFragmentActivity().showInterestedInYouChatDialog(userId);
                else
                    MainFragmentActivity.showProfileDialog(userId);
            }
        });
    }

    @Override
    public void setFragment() {
        // The spinner is shown on every load, and hidden on each outcome while the view still
        // exists.
        listProfilePb.setVisibility(View.VISIBLE);
        // The type goes to getAnswers exactly as received, so it also selects the server list.
        RetrofitApi.getInstance().getApiInterface().getAnswers(App.getCurrentContainerId(), type).enqueue(new Callback<BaseArrayModel<User>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<User>> call, Response<BaseArrayModel<User>> response) {
                // The list's views are gone once the screen was closed.
                if (getView() == null) {
                    return;
                }
                listProfilePb.setVisibility(View.GONE);
                if (!response.isSuccessful()) {
                    showAndLogError(response.message());
                    return;
                }
                // Each load builds a new adapter, so a reload replaces the rows instead of
                // appending to them.
                TileButtonMemberListAdapter adapter = new TileButtonMemberListAdapter(getContext());
                adapter.setList(response.body().data);
                listProfileLv.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<BaseArrayModel<User>> call, Throwable t) {
                // Once the view is gone, neither the spinner nor the error is touched.
                if (getView() == null) {
                    return;
                }
                listProfilePb.setVisibility(View.GONE);
                showAndLogError(t);
            }
        });
    }
}
