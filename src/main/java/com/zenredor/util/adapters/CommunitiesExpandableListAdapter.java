/*
 * Feeds an expandable list of communities, normally two groups (the user's own communities and the
 * recommended ones from App.data) or one supplied list. Each row's toggle either joins or leaves a
 * community or, in swipe-filter mode for group 0, chooses which own community is used for swiping.
 * Joining goes through a code-entry screen or a PUT call. Leaving asks for confirmation, moves the
 * swiping community away from the one being left, sends a DELETE, and puts the swiping choice back
 * if that call fails. Each network outcome ends in notifyDataSetChanged so the toggles are redrawn
 * from the stored joined flags.
 */
package com.zenredor.util.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.swipe.Community.CommunityEnterCodeFragment;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.util.UIUtils;
import com.zenredor.util.model.Community;
import com.zenredor.util.model.CommunityList;
import com.zenredor.util.model.User;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;
import dk.taltaren.widgets.dialogs.alert.NAlertDialog;
import dk.taltaren.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.taltaren.widgets.dialogs.alert.util.NAlertListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunitiesExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Groups shown by the list; after setMyAndRecommendedList, indexes 0 and 1 match the ListType
     * values.
     */
    private ArrayList<CommunityList> groupList = new ArrayList<>();
    private ListState listState = ListState.NORMAL;
    /**
     * When true, the toggles in group 0 choose the swiping community instead of joining or
     * leaving.
     */
    private boolean displayAsSwipingFilter;

    private CommunityFilterChangedListener mCommunityFilterChangedListener;

    public CommunitiesExpandableListAdapter(Context context, boolean displayAsSwipingFilter) {
        this.mContext = context;
        this.displayAsSwipingFilter = displayAsSwipingFilter;
        setMyAndRecommendedList();
    }

    /**
     * Any exception while building the groups is printed, and groupList may then hold fewer than
     * two groups, which getGroup handles for missing indexes.
     */
    public void setMyAndRecommendedList() {
        setListState(ListState.NORMAL);
        try {
            groupList.clear();
            groupList.add(new CommunityList(App.data.getTranslation().communitiesCommunitiesMyCommunitiesSectionHeader, App.data.getUserCommunities()));
            groupList.add(new CommunityList(App.data.getTranslation().communitiesCommunitiesRecommendedSectionHeader, App.data.getRecommendedCommunities()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces all groups with one list, so only group index 0 exists afterwards; this method does
     * not call notifyDataSetChanged itself.
     */
    public void setList(CommunityList list) {
        try {
            groupList.clear();
            groupList.add(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListState(ListState listState) {
        this.listState = listState;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public enum ListState {
        NORMAL(0),
        SEARCH(1);
        public int value;

        ListState(int value) {
            this.value = value;
        }
    }

    /**
     * Each value is the index of the group the type belongs to, which the click handler uses to
     * find the container again.
     */
    public enum ListType {
        MY_COMMUNITIES(0),
        RECOMMENDED_COMMUNITIES(1);
        public int value;

        ListType(int value) {
            this.value = value;
        }
    }

    @Override
    public Container getChild(int groupPosition, int childPosition) {
        // Returns null instead of throwing when the lookup fails.
        Container container = null;
        try {
            container = getGroup(groupPosition).get(childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return container;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // -1 is returned when the child cannot be read.
        int containerId = -1;
        try {
            containerId = getChild(groupPosition, childPosition).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return containerId;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final Container community = getChild(groupPosition, childPosition);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.list_joined_item_community, null, false);
            holder.nameTv = (TextView) convertView.findViewById(R.id.list_item_event_name_tv);
            holder.imageIv = (ImageView) convertView.findViewById(R.id.list_item_community_icon_iv);
            holder.toggleTb = (ToggleButton) convertView.findViewById(R.id.list_item_community_toggle_tb);
            NFontContainer.getInstance().setFont('r', holder.nameTv, holder.toggleTb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // set community name
        holder.nameTv.setText(community.getName());
        // set tag id for callback clicklistener
        Community.CommunityTagHolder tag = new Community.CommunityTagHolder();
        tag.id = community.getId();
        // The join texts are set first as defaults, and group 1 sets them again; in filter mode,
        // group 0 replaces them with swipe texts.
        holder.toggleTb.setTextOn(App.data.getTranslation().communitiesCommunitiesJoinButtonJoined);
        holder.toggleTb.setTextOff(App.data.getTranslation().communitiesCommunitiesJoinButtonJoin);
        switch (groupPosition) {
            case 0: // MY COMMUNITIES
                tag.listType = ListType.MY_COMMUNITIES;
                // In swipe filter mode, the group 0 toggle picks the swiping community instead of
                // joining. Its checked state follows the swipe state.
                if (displayAsSwipingFilter) {
                    // Checked only for the community whose id equals the active swipe community id
                    // in App.data.
                    holder.toggleTb.setChecked(App.data.getSwipeActiveCommunityId() == community.getId());
                    holder.toggleTb.setTextOn(App.data.getTranslation().communitiesCommunitiesSwipingButton);
                    holder.toggleTb.setTextOff(App.data.getTranslation().communitiesCommunitiesSwipeButton);
                    holder.toggleTb.setBackgroundResource(R.drawable.selector_primary_washed_cornered);
                } else {
                    holder.toggleTb.setBackgroundResource(R.drawable.selector_white_cornered_stroked_btn);
                    holder.toggleTb.setChecked(community.getHasJoined());
                }
                break;
            case 1: // RECOMMENDED COMMUNITIES
                holder.toggleTb.setChecked(community.getHasJoined());
                tag.listType = ListType.RECOMMENDED_COMMUNITIES;
                holder.toggleTb.setBackgroundResource(R.drawable.selector_white_cornered_stroked_btn);
                holder.toggleTb.setTextOn(App.data.getTranslation().communitiesCommunitiesJoinButtonJoined);
                holder.toggleTb.setTextOff(App.data.getTranslation().communitiesCommunitiesJoinButtonJoin);
                break;
        }
        holder.toggleTb.setTag(tag);
        // A new listener is attached on each bind so that it captures this row's groupPosition.
        holder.toggleTb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToggleButton toggleButton = (ToggleButton) view;
                // ToggleButton flips its checked state before calling the click listener, so this
                // is the state the user just chose.
                boolean isChecked = toggleButton.isChecked();
                Community.CommunityTagHolder clickedButtonTag = (Community.CommunityTagHolder) view.getTag();
                if (displayAsSwipingFilter && groupPosition == 0) {
                    // Clearing every swipe flag first leaves at most one own community
                    // swipe-enabled; unchecking the current one leaves none enabled.
                    App.data.getUserCommunities().disableAllSwipables();
                    App.data.getUserCommunities().enableSwipeById(clickedButtonTag.id, isChecked);
                    if (mCommunityFilterChangedListener != null && groupPosition == 0) {
                        mCommunityFilterChangedListener.onCommunityFilterChanged();
                    }
                    // Redraws the list so the other toggles in group 0 lose their checked state.
                    notifyDataSetChanged();
                }
                // Join or leave depends on the stored hasJoined flag, not on the toggle state. The
                // container is looked up again by id in the group given by the tag's list type;
                // for example, RECOMMENDED_COMMUNITIES has value 1, so group 1 is read.
                if (!displayAsSwipingFilter || groupPosition == 1) { // ListType.RECOMMENDED_COMMUNITIES.value
                    Community.CommunityTagHolder tag = (Community.CommunityTagHolder) toggleButton.getTag();
                    Container community = getGroup(tag.listType.value).getById(tag.id);
                    if (!community.getHasJoined())
                        joinCommunity(community);
                    else
                        leaveCommunity(community);
                }
            }
        });
        UIUtils.loadCommunityIcon(holder.imageIv, community);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing or failing group counts as having zero children.
        try {
            return getGroup(groupPosition).size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public CommunityList getGroup(int groupPosition) {
        // Out-of-range positions get a new CommunityList(null) instead of an exception, so
        // getChildrenCount and getGroupView can ask for any index.
        if(groupList.size() > groupPosition)
            return groupList.get(groupPosition);
        else
            return new CommunityList(null);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_item_community_header, null);
        }
        TextView groupNameTv = (TextView) convertView.findViewById(R.id.group_item_community_tv);
        groupNameTv.setText(getGroup(groupPosition).getName());
        NFontContainer.setFont(App.latoRegular, groupNameTv);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void joinCommunity(final Container community) {
        if (community == null)
            return;
        // A value of 0 opens the code entry screen, passing the id, type and container in the
        // bundle, instead of calling the server here.
        if (community.isAlreadyProvidedPassword() == 0) { // show password input screen
            Bundle bundle = new Bundle();
            bundle.putString("communityId", String.valueOf(community.getId()));
            bundle.putString("communityType", community.getType());
            bundle.putSerializable("BUNDLE_CONTAINER", community);
            MainFragmentActivity.getInstance().addFragment(new CommunityEnterCodeFragment(), bundle, "FromSwipeView", "Bottom", "Bottom");
        } else {
            // Otherwise the join is sent to the server as a PUT for this container id.
            RetrofitApi.getInstance().getApiInterface().putContainerJoin(community.getId()).enqueue(new Callback<BaseModel<Container>>() {
                @Override
                public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                    if (!response.isSuccessful()) {
                        NLog.e(User.TAG, response.message());
                        // Redrawing resets the toggle to the unchanged hasJoined flag, which
                        // undoes the flip the click caused.
                        CommunitiesExpandableListAdapter.this.notifyDataSetChanged();
                        return;
                    }
                    // The joined flag and list are only updated after a successful response. On
                    // failure nothing changes locally.
                    community.setHasJoined(true);
                    // The container object itself is added to the joined list.
                    App.data.getUserJoinedContainers().add(community);
                    CommunitiesExpandableListAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                    NLog.e(User.TAG, String.valueOf(t.getMessage()));
                    CommunitiesExpandableListAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    private void leaveCommunity(Container container) {
        if (container == null)
            return;
        // Leaving always goes through the confirmation dialog, and nothing is sent until its right
        // button is pressed.
        leaveConfirmation(container);
    }

    private void leaveConfirmation(final Container community) {
        NAlertDialogOptions options = new NAlertDialogOptions();
        options.setCancelOnTouchOutside(false);
        options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
        options.setStrings(null, App.data.getTranslation().communitiesConfirmUnjoinTitle, App.data.getTranslation().utilCancel, App.data.getTranslation().communitiesConfirmUnjoinConfirmButton);
        NAlertDialog dialog = new NAlertDialog(mContext, options, new NAlertListener() {

            @Override
            public void onRightClicked() {
                // check if the left community is a swiping community
                int community_id = App.data.getSwipeActiveCommunity() != null ? App.data.getSwipeActiveCommunity().getId() : (App.data.getUserCommunities().getSwipeEnabledCommunitiesIds().isEmpty() ? -1 : App.data.getUserCommunities().getSwipeEnabledCommunitiesIds().get(0));
                // Example: with no active community and swipe-enabled ids [7], leaving 7 gives
                // community_id 7, so switchedAway is true and hadActive is false.
                final boolean switchedAway = community_id == community.getId();
                // Recorded before the switch so that a failed leave can restore the same active or
                // inactive state.
                final boolean hadActive = App.data.getSwipeActiveCommunity() != null;
                if(switchedAway) {
                    // switch swiping community over to other community
                    CommunityList myCommunities = App.data.getUserCommunities();
                    myCommunities.disableAllSwipables();
                    Container newSwipingCommunity = null;
                    // Takes the first own community whose id differs from the one being left,
                    // since that one stays in the list until the server confirms.
                    for (int i = 0; i < myCommunities.size(); i++) {
                        if (myCommunities.get(i).getId() != community.getId()) {
                            newSwipingCommunity = myCommunities.get(i);
                            break;
                        }
                    }
                    if (newSwipingCommunity != null) {
                        myCommunities.enableSwipeById(newSwipingCommunity.getId(), true);
                        App.data.setSwipeActiveCommunity(newSwipingCommunity);
                    } else {
                        myCommunities.disableAllSwipables();
                        // When there is no other own community, swiping is left with no active
                        // community.
                        App.data.setSwipeActiveCommunity(null);
                    }
                    // reload people!
                    SwipeFragment.getInstance().communityFilterChanged = true;
                    SwipeFragment.getInstance().cardStackChanged = true;
                    SwipeFragment.getInstance().setFragment();
                }
                // The swipe switch above is applied before the DELETE, so the swipe screen moves
                // on at once and is rolled back if the call fails.
                RetrofitApi.getInstance().getApiInterface().deleteContainerLeave(community.getId()).enqueue(new Callback<BaseModel<Container>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                        if (!response.isSuccessful()) {
                            NLog.e(User.TAG, response.message());
                            // Only a switch made by this leave is rolled back.
                            if (switchedAway)
                                restoreSwipingCommunity(community, hadActive);
                            CommunitiesExpandableListAdapter.this.notifyDataSetChanged();
                            return;
                        }
                        // The local joined state changes only after the server confirms the leave.
                        community.setHasJoined(false);
                        App.data.getUserJoinedContainers().remove(community);
                        CommunitiesExpandableListAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                        NLog.e(User.TAG, String.valueOf(t.getMessage()));
                        if (switchedAway)
                            restoreSwipingCommunity(community, hadActive);
                        CommunitiesExpandableListAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onLeftClicked() {

            }

        });
        dialog.applyNAlertDialogOptions();
        dialog.show();
    }

    /**
     * Makes the given community the only swipe-enabled one again, and sets it active only when
     * wasActive says an active community existed before. In the earlier example, 7 is enabled
     * again and the active community stays null.
     */
    private void restoreSwipingCommunity(Container community, boolean wasActive) {
        CommunityList myCommunities = App.data.getUserCommunities();
        myCommunities.disableAllSwipables();
        myCommunities.enableSwipeById(community.getId(), true);
        App.data.setSwipeActiveCommunity(wasActive ? community : null);
        SwipeFragment.getInstance().communityFilterChanged = true;
        SwipeFragment.getInstance().cardStackChanged = true;
        SwipeFragment.getInstance().setFragment();
    }

    private void showSupportToUnlockDialog(final Community community) {
        NAlertDialogOptions options = new NAlertDialogOptions();
        options.setCancelOnTouchOutside(false);
        options.setCustomTheme(R.layout.dialog_two_buttons_themed_confirm);
        options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        // The <number> placeholder in the title becomes the number of users needed to unlock the
        // community.
        options.setStrings(App.data.getTranslation().communitiesSupportPopupTitle.replace("<number>", String.valueOf(community.getUserCountToUnlock())), App.data.getTranslation().communitiesSupportPopupMessage, App.data.getTranslation().communitiesSupportPopupNoButton, App.data.getTranslation().communitiesSupportPopupSupportButton);
        NAlertDialog dialog = new NAlertDialog(mContext, options, new NAlertListener() {

            @Override
            public void onRightClicked() {
                // The right button opens the share picker.
                showNativeSupportSharePickerDialog(community);
            }

            @Override
            public void onLeftClicked() {

            }

        });
        dialog.applyNAlertDialogOptions();
        dialog.show();
    }

    private void showNativeSupportSharePickerDialog(Community community){
        // The share link is the translated base link with the community id appended; the message
        // replaces <name> and puts the link on its own line.
        String url = App.data.getTranslation().communitiesShareCommunityLink + community.getId();
        String message = App.data.getTranslation().communitiesShareSupportedCommunitySocialText.replace("<name>",community.getName()) + "\n" + url;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // createChooser lets the user pick any app that handles a plain-text ACTION_SEND.
        mContext.startActivity(Intent.createChooser(shareIntent, "Title of the dialog the system will open"));
    }


    static class ViewHolder {
        TextView nameTv;
        ImageView imageIv;
        ToggleButton toggleTb;
    }

    /**
     * The listener is called only from clicks in group 0 while in swipe-filter mode.
     */
    public void setCommunityFilterChanged(CommunityFilterChangedListener clearableChangedListener) {
        mCommunityFilterChangedListener = clearableChangedListener;
    }

    public interface CommunityFilterChangedListener {
        void onCommunityFilterChanged();
    }
}
