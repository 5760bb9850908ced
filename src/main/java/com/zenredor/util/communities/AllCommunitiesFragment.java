/*
 * Full-screen view of communities, grouped in an expandable list, with a search box above it. Each
 * text change calls the API: non-empty text sets the adapter to SEARCH state, and empty text sets
 * it back to NORMAL and rebuilds the joined and recommended lists. After every refresh all groups
 * are expanded again, and group clicks are consumed so groups cannot be collapsed. The close
 * button hides the keyboard, tells the optional dismiss listener, and pops the back stack.
 */
package com.zenredor.util.communities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.base.BaseFragment;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.adapters.CommunitiesExpandableListAdapter;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.Container;

import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;
import dk.taltaren.widgets.edgeeffect.NEdgeEffectExpandableListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllCommunitiesFragment extends BaseFragment implements TextWatcher{

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_all_communities;
    }

    //Interfaces
    private DismissListener mDismissListener;

    //UI
    private Toolbar toolbar;
    private EditText searchEt;
    private ImageButton closeBtn;
    private NEdgeEffectExpandableListView communitiesElv;
    private CommunitiesExpandableListAdapter adapter;

    @Override
    public void setFragment() {

    }

    @Override
    public void initResources(View view) {

        // Needed so that onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        searchEt = (EditText) view.findViewById(R.id.fragment_all_communities_search_et);
        // The fragment is its own TextWatcher, so every edit reaches onTextChanged.
        searchEt.addTextChangedListener(this);

        closeBtn = (ImageButton) toolbar.findViewById(R.id.toolbar_close_ibtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NKeyboardController.hideKeyboard(getActivity());
                // The listener runs before the pop, while the fragment is still attached.
                if(mDismissListener != null){
                    mDismissListener.onCommunityListDismissed();
                }
                getMainFragmentActivity().popBackStack();
            }
        });

        toolbar.setTitle("  " + App.data.getTranslation().communitiesCommunitiesTitle);

        // Assumes the toolbar child at index 1 is the title TextView. A missing child is skipped,
        // but a child of another type would fail the cast.
        TextView childAt = (TextView) toolbar.getChildAt(1);
        if(childAt != null) {
            NFontContainer.getInstance().setFont('b', new TextView[]{childAt});
        }

        communitiesElv = (NEdgeEffectExpandableListView) view.findViewById(R.id.fragment_all_communities_elv);
        communitiesElv.setEdgeEffectColorRes(R.color.colorPrimary);

        adapter = new CommunitiesExpandableListAdapter(getActivity(), false);
        communitiesElv.setAdapter(adapter);

        // Expands each group right after the adapter is attached, so the list opens fully
        // expanded.
        for(int i = 0; i < adapter.getGroupCount(); i++) {
            communitiesElv.expandGroup(i);
        }

        // Returning true consumes the group click, so taps never collapse a group.
        communitiesElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        searchEt.setHint(App.data.getTranslation().apptourSearchHint);

        NFontContainer.getInstance().setFont('r', new TextView[] {searchEt});
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Fires one request per keystroke. Deleting the last character, which leaves length 0,
        // switches back to the joined list instead of searching.
        if (charSequence.length() > 0) {
            getSearchCommunities();

        } else {
            loadUserCommunities();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    private void loadUserCommunities() {
        // On a response that is not successful, this path only logs and shows no dialog to the
        // user.
        RetrofitApi.getInstance().getApiInterface().getContainerJoined().enqueue(new Callback<BaseArrayModel<Container>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Container>> call, Response<BaseArrayModel<Container>> response) {
                if (!response.isSuccessful()) {
                    NLog.e("", response.message());
                } else {
                    if (adapter != null) {
                        // State must be set and the lists rebuilt before notifying. Groups are
                        // expanded after the notify because the group count may have changed.
                        adapter.setListState(CommunitiesExpandableListAdapter.ListState.NORMAL);
                        adapter.setMyAndRecommendedList();
                        adapter.notifyDataSetChanged();

                        for(int i = 0; i < adapter.getGroupCount(); i++) {
                            communitiesElv.expandGroup(i);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Container>> call, Throwable t) {
                // Returns when the fragment is detached, since the error handler needs the
                // activity.
                if(getActivity() == null) {
                    return;
                }
                ErrorHandler.onError(getActivity(), true, null);
            }
        });
    }

    private void getSearchCommunities() {
        // The query stays null if the search field was never set up, and it is passed to the API
        // as it stands.
        String query = null;
        if (searchEt != null) {
            query = searchEt.getText().toString();
        }

        RetrofitApi.getInstance().getApiInterface().getSearchContainers(query).enqueue(new Callback<BaseArrayModel<Container>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Container>> call, Response<BaseArrayModel<Container>> response) {
                if (!response.isSuccessful()) {
                    NLog.e("", response.message());
                    // Shows a retry dialog. Retry re-reads the current text, so it searches for
                    // whatever is typed by then.
                    ErrorHandler.onAPIConnectionError(getActivity(), true, new ErrorHandler.OnRetryDialogListener() {
                        @Override
                        public void onRetry() {
                            getSearchCommunities();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    if (adapter != null) {
                        // Only the state changes here; the adapter is not asked to rebuild its
                        // lists as in the NORMAL path.
                        adapter.setListState(CommunitiesExpandableListAdapter.ListState.SEARCH);
                        adapter.notifyDataSetChanged();

                        for(int i = 0; i < adapter.getGroupCount(); i++) {
                            communitiesElv.expandGroup(i);

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Container>> call, Throwable t) {
                // A network failure gets the same retry dialog as a failed response.
                ErrorHandler.onAPIConnectionError(getActivity(), true, new ErrorHandler.OnRetryDialogListener() {
                    @Override
                    public void onRetry() {
                        getSearchCommunities();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    /**
     * Sets the listener that is called when the community list is dismissed.
     */
    public void setCommunityFilterClearListener(DismissListener nListener) {
        // Replaces any earlier listener; passing null turns the notification off.
        mDismissListener = nListener;
    }

    /**
     * Callback for when communities list is dismissed.
     */
    public interface DismissListener{
        /**
         * Called from the close button just before the fragment pops itself off the back stack.
         */
        public void onCommunityListDismissed();
    }
}
