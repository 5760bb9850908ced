/*
 * Shows a list of community containers as rows with a name, an icon and a toggle, and drives join
 * and switch actions from that toggle. getView binds each row through a cached ViewHolder. A
 * toggle tap on a joined community makes it the current container at once. For an unjoined one it
 * either opens a code-entry screen or sends a join request through Retrofit. While that request
 * runs, the community's id sits in pendingJoinIds so rebinding keeps its spinner up. Either path
 * updates shared state in App.data, the logged-in user, and the SwipeFragment and MoreFragment
 * singletons, then calls notifyDataSetChanged so every row is rebound from that state.
 */
package com.zenredor.util.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.more.MoreFragment;
import com.zenredor.menu.swipe.Community.CommunityEnterCodeFragment;
import com.zenredor.menu.swipe.Community.CommunityFilterDialogFragment;
import com.zenredor.menu.swipe.Community.CommunityProfileDialogFragment;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.util.UIUtils;
import com.zenredor.util.model.CommunityList;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;

import dk.taltaren.base.NBaseAdapter;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;
import dk.taltaren.widgets.dialogs.alert.NAlertDialog;
import dk.taltaren.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.taltaren.widgets.dialogs.alert.util.NAlertListener;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunityDiscoverAdapter extends NBaseAdapter
{
    /**
     * The constructor replaces this empty list with the caller's list reference, so add and remove
     * calls here change the same list the caller holds.
     */
    ArrayList<Container> communityList = new ArrayList<>();
    OnCommunityDiscoverListener onCommunityDiscoverListener;
    CommunityFilterChangedListener changedListener;
    boolean isChangeEnabled = true;
    // Ids of public communities whose join request has not returned yet.
    private final HashSet<Long> pendingJoinIds = new HashSet<>();

    /**
     * Supplies the Context for the base adapter and receives hideEmptyJoinedList when the last
     * swipe-active community is left.
     */
    CommunityFilterDialogFragment parentDialog;

    /**
     * Caches the child views of one inflated row, stored as the row's tag so a recycled row skips
     * the findViewById lookups.
     */
    static class ViewHolder
    {
        LinearLayout clickableLL;
        TextView nameTv;
        ImageView imageIv;
        ToggleButton toggleTb;
        ProgressBar togglePb;
        View indicator;
    }

    /**
     * The Context comes from the dialog fragment, so that fragment should be attached when the
     * adapter is built.
     */
    public CommunityDiscoverAdapter(CommunityFilterDialogFragment parentDialogFragment, ArrayList<Container> communities, OnCommunityDiscoverListener listener)
    {
        super(parentDialogFragment.getContext());
        parentDialog = parentDialogFragment;
        communityList = communities;
        onCommunityDiscoverListener = listener;
    }

    public void enableChanging(boolean enabled) {
        isChangeEnabled = enabled;
    }

    @Override
    public int getCount()
    {
        return communityList.size();
    }

    @Override
    public Container getItem(int position) { return communityList.get(position); }

    /**
     * Uses the container's own id rather than the position, so an item keeps its id when the list
     * order changes.
     */
    @Override
    public long getItemId(int i) { return communityList.get(i).getId(); }

    @Override
    protected void setList() {

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        // A non-null view is a recycled row whose holder is read back from its tag instead of
        // inflating again.
        View row = view;
        final ViewHolder holder;
        final Container community = getItem(position);
        if (row == null) {
            holder = new ViewHolder();
            row = LayoutInflater.from(mContext).inflate(R.layout.list_discover_item_community, null, false);
            holder.clickableLL = (LinearLayout) row.findViewById(R.id.list_item_community_main_ll);
            holder.nameTv = (TextView) row.findViewById(R.id.list_item_event_name_tv);
            holder.imageIv = (ImageView) row.findViewById(R.id.list_item_community_icon_iv);
            holder.toggleTb = (ToggleButton) row.findViewById(R.id.list_item_community_toggle_tb);
            holder.togglePb = (ProgressBar) row.findViewById(R.id.list_item_community_toggle_pb);
            holder.indicator = row.findViewById(R.id.list_item_community_indicator);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Listeners are set again on every bind because a recycled row may have shown another
        // position. The click reads the item by position at click time.
        holder.clickableLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Container community = getItem(position);
                final Bundle args = new Bundle();
                args.putSerializable("container", community);
                CommunityProfileDialogFragment communityFragment = new CommunityProfileDialogFragment();
                MainFragmentActivity.getInstance().addFragment(communityFragment, args, CommunityFilterDialogFragment.TAG, "Right", "Bottom");
            }
        });

        holder.nameTv.setTextColor(getContext().getResources().getColor(R.color.text_dark));
        NFontContainer.setFont(App.latoRegular, new TextView[]{holder.nameTv, holder.toggleTb});

        // The id is cast to long because the set holds Long. A boxed Integer never equals a Long,
        // so contains would always miss without the cast.
        boolean joinPending = pendingJoinIds.contains((long) community.getId());
        // A pending public join shows the spinner in place of the toggle, so a row rebound or
        // recycled during the request still shows progress.
        holder.togglePb.setVisibility(joinPending ? View.VISIBLE : View.GONE);
        holder.toggleTb.setVisibility(joinPending ? View.GONE : View.VISIBLE);
        // Clearing the checked-change listener first keeps setChecked below from firing a listener
        // left over from an earlier binding of this row.
        holder.toggleTb.setOnCheckedChangeListener(null);

        holder.nameTv.setText(community.getName());

        holder.toggleTb.setBackgroundResource(R.drawable.selector_white_cornered_stroked_btn);
        holder.toggleTb.setTextOn(App.data.getTranslation().communitiesCommunitiesSwipeButton);
        holder.toggleTb.setTextOff(App.data.getTranslation().communitiesCommunitiesJoinButtonJoin);
        // Checked means already joined and shows the swipe label from setTextOn. Unchecked shows
        // the join label.
        holder.toggleTb.setChecked(community.getHasJoined());
        UIUtils.setBackgroundDrawableGlobalTint(holder.toggleTb);
        holder.toggleTb.setTextColor(UIUtils.getTextGlobalAndWhiteColorList());

        holder.indicator.setVisibility(View.INVISIBLE);

        // Joins the community, or switches swiping to it if already joined
        holder.toggleTb.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spinner is shown right away. The notifyDataSetChanged at the end then
                // rebinds from pendingJoinIds. A public join stays on the spinner, while the
                // joined and private or password cases get their toggle back.
                holder.toggleTb.setVisibility(View.GONE);
                holder.togglePb.setVisibility(View.VISIBLE);

                // Joined state is read from the item at click time, not from the value captured
                // when the row was bound.
                if (!getItem(position).getHasJoined())
                    joinCommunity(holder, getItem(position));
                else {
                    // Switching to an already joined community updates the data store and the
                    // user's current container id. It then clears matches and the offline cache
                    // before any screen reloads, so nothing reloads from the previous community.
                    App.getInstance().data.setContainer(getItem(position));
                    App.getInstance().getLoggedInUser().setCurrentContainerId(getItem(position).getId());
                    App.getInstance().data.getUserMatches().clear();
                    App.data.clearOfflineCache();

                    // Tells the swipe screen to drop its cards. The two flags then make
                    // setFragment rebuild the stack for the new container.
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));
                    SwipeFragment.getInstance().communityFilterChanged = true;
                    SwipeFragment.getInstance().cardStackChanged = true;
                    SwipeFragment.getInstance().setFragment();
                    MoreFragment.getInstance().getData();
                    MoreFragment.getInstance().clearData();
                    // Pops back to the swipe screen and the more screen so the user lands on the
                    // refreshed view.
                    MainFragmentActivity.getInstance().popBackStackToTransactionName(SwipeFragment.TAG, true);
                    MainFragmentActivity.getInstance().popBackStackToTransactionName(MoreFragment.TAG, true);
                }


                notifyDataSetChanged();
            }
        });
        UIUtils.loadCommunityIcon(holder.imageIv, community);

        return row;
    }

    /**
     * A null community is ignored. Private and password types need a code, so they go to a
     * code-entry screen with no network call here. Other types send a join request directly.
     */
    private void joinCommunity(final ViewHolder holder, final Container community) {

        if (community == null) return;

        // The type check ignores case, so "Private" and "PASSWORD" take this branch too.
        if (community.getType().equalsIgnoreCase("private") || community.getType().equalsIgnoreCase("password")) {

            Bundle args = new Bundle();
            args.putString("communityId", String.valueOf(community.getId()));
            args.putString("communityType", community.getType());
            args.putSerializable("BUNDLE_CONTAINER", community);
            CommunityEnterCodeFragment communityEnterCodeFragment = new CommunityEnterCodeFragment();
            MainFragmentActivity.getInstance().addFragment(communityEnterCodeFragment, args, "FromSwipeView", "Bottom", "Bottom");
        } else {
            // The id is added before the request is queued, so any rebind triggered from here on
            // shows the spinner for this community.
            pendingJoinIds.add((long) community.getId());
            RetrofitApi.getInstance().getApiInterface().putContainerJoin(community.getId()).enqueue(new Callback<BaseModel<Container>>() {
                @Override
                public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                    // The id is removed before the views are touched, so the next rebind shows the
                    // toggle again.
                    pendingJoinIds.remove((long) community.getId());

                    // The holder may by now belong to a row showing another position. Each branch
                    // below calls notifyDataSetChanged, which rebinds every row from
                    // pendingJoinIds and hasJoined.
                    if (holder != null) {
                        holder.togglePb.setVisibility(View.GONE);
                        holder.toggleTb.setVisibility(View.VISIBLE);
                    }

                    // On an HTTP error the join state stays unchanged, so the rebind shows the
                    // unchecked join toggle again along with a connection-error toast.
                    if (!response.isSuccessful()) {
                        NToast.execute(mContext, App.data.getTranslation().errorConnectionAlertText);
                        NLog.e("", response.message());
                        notifyDataSetChanged();
                    } else {
                        // On success the community is marked joined, added to the user's joined
                        // containers and made current. Matches and the offline cache are cleared
                        // before the swipe and more screens reload.
                        community.setHasJoined(true);
                        App.getInstance().data.getUserJoinedContainers().add(community);

                        App.getInstance().getLoggedInUser().setCurrentContainerId(community.getId());

                        App.getInstance().data.setContainer(community);
                        App.getInstance().data.getUserMatches().clear();
                        App.data.clearOfflineCache();

                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));
                        SwipeFragment.getInstance().communityFilterChanged = true;
                        SwipeFragment.getInstance().cardStackChanged = true;
                        SwipeFragment.getInstance().setFragment();

                        MoreFragment.getInstance().getData();
                        MoreFragment.getInstance().clearData();
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                    // A network failure only clears the pending id and rebinds. hasJoined stays
                    // false, so the join toggle comes back.
                    pendingJoinIds.remove((long) community.getId());
                    NToast.execute(mContext, App.data.getTranslation().errorConnectionAlertText);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * A null community is ignored. Otherwise the user is asked to confirm, and nothing is left
     * until then.
     */
    private void leaveCommunity(Container community) {
        if (community == null) return;

        leaveConfirmation(community);
    }

    /**
     * Builds a two-button dialog that can't be dismissed by touching outside it.
     */
    private void showSupportToUnlockDialog(final Container community) {

        NAlertDialogOptions options = new NAlertDialogOptions();
        options.setCancelOnTouchOutside(false);
        options.setCustomTheme(R.layout.dialog_two_buttons_themed_confirm);
        options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        // The literal "<number>" in the translated title is replaced by the community's user
        // count. For example, a count of 12 turns "<number> members" into "12 members".
        options.setStrings(App.data.getTranslation().communitiesSupportPopupTitle.replace("<number>", String.valueOf(community.getUserCount())),
                App.data.getTranslation().communitiesSupportPopupMessage,
                App.data.getTranslation().communitiesSupportPopupNoButton,
                App.data.getTranslation().communitiesSupportPopupSupportButton);

        NAlertDialog dialog = new NAlertDialog(mContext, options, new NAlertListener() {
            @Override
            public void onLeftClicked() {

            }

            @Override
            public void onRightClicked() {

                // Only the right-hand button acts, opening the share chooser for this community.
                // The left one just closes the dialog.
                showNativeSupportSharePickerDialog(community);
            }
        });
        dialog.applyNAlertDialogOptions();
        dialog.show();

    }

    /**
     * Asks for confirmation with a red-themed dialog that has no title. Leaving happens only from
     * its right-hand button.
     */
    private void leaveConfirmation(final Container community) {

        NAlertDialogOptions options = new NAlertDialogOptions();
        options.setCancelOnTouchOutside(false);
        options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
        options.setStrings(null,
                App.data.getTranslation().communitiesConfirmUnjoinTitle,
                App.data.getTranslation().utilCancel, App.data.getTranslation().communitiesConfirmUnjoinConfirmButton);

        NAlertDialog dialog = new NAlertDialog(getContext(), options, new NAlertListener()
        {
            @Override
            public void onLeftClicked(){ }

            @Override
            public void onRightClicked()
            {

                // Falls back to the first swipe-enabled id when no community is swipe-active. That
                // list must then hold at least one Integer, or get(0) throws.
                int activeCommunityId = App.data.getSwipeActiveCommunity() != null ? App.data.getSwipeActiveCommunity().getId() : App.data.getUserCommunities().getSwipeEnabledCommunitiesIds().get(0);

                // The local swipe state changes before the leave request is sent and is not rolled
                // back if that request fails.
                if (activeCommunityId == community.getId()) {
                    CommunityList communityList = App.data.getUserCommunities();
                    communityList.disableAllSwipables();

                    // With more than one user community, the joined-containers entry at index 1
                    // becomes the new swipe target, so that list must hold at least two entries
                    // here.
                    if (communityList.size() > 1) {
                        Container activeCommunity = App.data.getUserJoinedContainers().get(1);

                        //Enable next community
                        communityList.enableSwipeById(activeCommunity.getId(), true);

                        App.data.setSwipeActiveCommunity(activeCommunity);
                    } else {
                        // With one or no communities, swiping stays disabled, the active community
                        // is set to null, and the parent dialog is told.
                        communityList.disableAllSwipables();
                        App.data.setSwipeActiveCommunity(null);
                        // No joined community left
                        parentDialog.hideEmptyJoinedList();
                    }

                    SwipeFragment.getInstance().communityFilterChanged = true;
                    SwipeFragment.getInstance().cardStackChanged = true;
                    SwipeFragment.getInstance().setFragment();
                }

                // The leave request is sent whether or not the community was the active one.
                RetrofitApi.getInstance().getApiInterface().deleteContainerLeave(community.getId()).enqueue(new Callback<BaseModel<Container>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {

                        if (!response.isSuccessful()) {
                            NToast.execute(mContext, App.data.getTranslation().errorConnectionAlertText);
                            NLog.e("", response.message());
                        } else {
                            community.setHasJoined(false);
                            // On success the community is marked not joined and dropped from the
                            // user's communities. This adapter's own list is not changed here.
                            App.data.getUserCommunities().remove(community);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                        NToast.execute(mContext, App.data.getTranslation().errorConnectionAlertText);
                    }
                });

            }


        });
        dialog.applyNAlertDialogOptions();
        dialog.show();
    }

    public interface OnCommunityDiscoverListener
    {
        void onJoinPressed(int pos, Container community);
    }

    private void showNativeSupportSharePickerDialog(Container community) {

        // The share link is the translated link prefix followed directly by the community id.
        String appLink = App.data.getTranslation().communitiesShareCommunityLink+community.getId();

        // The literal "<name>" is replaced by the community's name, and the link is appended on
        // its own line.
        String bodyText = App.data.getTranslation().communitiesShareSupportedCommunitySocialText
                .replace("<name>",community.getName()) + "\n" + appLink;

        // Text share
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
        // Wraps a plain-text ACTION_SEND in a chooser so the user picks the app to share with.
        mContext.startActivity(Intent.createChooser(sharingIntent, "Title of the dialog the system will open"));

    }

    /**
     * Stores the listener in the adapter. Nothing in the adapter calls it.
     */
    public void setCommunityFilterChanged(CommunityFilterChangedListener listener) {
        changedListener = listener;
    }

    public CommunityFilterChangedListener getCommunityFilterChanged() {
        return changedListener;
    }

    public interface CommunityFilterChangedListener {
        void onCommunityFilterChanged();
    }

    /**
     * Scans forward and removes an entry whose id equals the model's id, then refreshes the rows.
     * Ids are compared, not object identity.
     */
    public void removeCommunityFromAdapter(Container model) {
        for (int i=0; i<communityList.size(); i++) {
            if (communityList.get(i).getId() == model.getId())
                communityList.remove(i);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the shared list, so the new community shows as the last row after the refresh.
     */
    public void addCommunityToAdapter(Container community) {
        communityList.add(community);
        notifyDataSetChanged();
    }
}
