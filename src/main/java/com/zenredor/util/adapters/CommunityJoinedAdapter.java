/*
 * Lists the communities the user has joined, one row each with a name, an icon, an unswiped-users
 * indicator and a toggle button. The row whose id matches the container stored in App.data is
 * checked, coloured and bolded. Toggling any row makes that community current: it clears matches
 * and offline cache, updates the logged-in user, flags SwipeFragment, refreshes MoreFragment, pops
 * both back stacks and redraws the list. Tapping a row outside the toggle opens
 * CommunityProfileDialogFragment for it. The optional CommunityFilterChangedListener is told about
 * a switch only while enableChanging(true) is in effect, and the add and remove methods edit the
 * list the constructor received.
 */
package com.zenredor.util.adapters;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.more.MoreFragment;
import com.zenredor.menu.swipe.Community.CommunityFilterDialogFragment;
import com.zenredor.menu.swipe.Community.CommunityProfileDialogFragment;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.model.Community;
import com.zenredor.util.retrofit.models.Container;

import dk.taltaren.base.NBaseAdapter;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;
import dk.taltaren.widgets.dialogs.alert.NAlertDialog;
import dk.taltaren.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.taltaren.widgets.dialogs.alert.util.NAlertListener;

import java.util.ArrayList;

public class CommunityJoinedAdapter extends NBaseAdapter
{

    /**
     * Called after a community switch only if it is non-null and isChangeEnabled is true; with no
     * listener set, the switch still runs its other side effects.
     */
    CommunityFilterChangedListener changedListener;
    /**
     * The constructor replaces this initial list with the caller's list, so add and remove calls
     * change that same list object.
     */
    ArrayList<Container> communityList = new ArrayList<>();

    /**
     * Gates only the listener callback in the toggle handler; clearing caches, updating the user
     * and popping fragments still happen when it is false.
     */
    boolean isChangeEnabled = true;

    CommunityFilterDialogFragment parentDialog;

    public CommunityJoinedAdapter(CommunityFilterDialogFragment parent, ArrayList<Container> list)
    {
        super(parent.getContext());

        parentDialog = parent;
        communityList = list;
    }

    public void enableChanging(boolean enable)
    {
        isChangeEnabled = enable;
    }

    @Override
    public int getCount()
    {
        return communityList.size();
    }

    @Override
    public Container getItem(int position)
    {
        return communityList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the community id rather than the row index, which getView compares with the current
        // container's id to decide which row is checked.
        return communityList.get(position).getId();
    }

    /**
     * Left empty because all data comes from the list passed to the constructor.
     */
    @Override
    protected void setList()
    {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder mViewHolder;
        final int mPosition = position;

        if(convertView == null)
        {
            mViewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_joined_item_community, null, false);

            mViewHolder.clickableLL = (LinearLayout) convertView.findViewById(R.id.list_item_community_main_ll);
            mViewHolder.nameTv = (TextView) convertView.findViewById(R.id.list_item_event_name_tv);
            mViewHolder.imageIv = (ImageView) convertView.findViewById(R.id.list_item_community_icon_iv);
            mViewHolder.toggleTb = (ToggleButton) convertView.findViewById(R.id.list_item_community_toggle_tb);
            mViewHolder.togglePb = (ProgressBar) convertView.findViewById(R.id.list_item_community_toggle_pb);
            mViewHolder.indicator = convertView.findViewById(R.id.list_item_community_indicator);

            convertView.setTag(mViewHolder);
        }
        else
        {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // A reused row may still show the progress bar from an earlier toggle, so each bind
        // restores the toggle and hides the progress bar.
        mViewHolder.togglePb.setVisibility(View.GONE);
        mViewHolder.toggleTb.setVisibility(View.VISIBLE);

        //Container for the current community
        final Container currentContainer = getItem(position);

        // The click handler reads the item through mPosition captured at bind time, so it opens
        // the community this row showed when it was last bound.
        mViewHolder.clickableLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommunityProfileDialogFragment communityProfileDR = new CommunityProfileDialogFragment();
                Bundle args = new Bundle();
                args.putSerializable("container", getItem(mPosition));
                MainFragmentActivity.getInstance().addFragment(communityProfileDR, args, CommunityFilterDialogFragment.TAG, "Right", "Bottom");
            }
        });


        // Colour and font are reset on every bind because a reused row may still carry the primary
        // colour and bold font of a previously current community.
        mViewHolder.nameTv.setTextColor(getContext().getResources().getColor(R.color.text_dark));
        NFontContainer.setFont(App.latoRegular, mViewHolder.nameTv ,mViewHolder.toggleTb);

        // Detaching the listener first stops the setChecked call below from firing the switch
        // logic while the row is only being drawn.
        mViewHolder.toggleTb.setOnCheckedChangeListener(null);

        mViewHolder.nameTv.setText(currentContainer.getName());

        mViewHolder.toggleTb.setBackgroundResource(R.drawable.selector_primary_washed_cornered);
        mViewHolder.toggleTb.setTextOn(App.data.getTranslation().communitiesCommunitiesSwipingButton);
        mViewHolder.toggleTb.setTextOff(App.data.getTranslation().communitiesCommunitiesSwipeButton);
        mViewHolder.toggleTb.setTextColor(UIUtils.getTextGlobalAndWhiteColorList());


        final boolean isCurrent;
        // With no stored container nothing is current; otherwise only the row whose id equals the
        // stored container id is, e.g. stored id 12 checks just the row with getItemId 12.
        if(App.getInstance().data.getContainer() != null && getItemId(position) == App.getInstance().data.getContainer().getId())
        {
            isCurrent = true;
        }
        else
        {
            isCurrent = false;
        }

        mViewHolder.toggleTb.setChecked(isCurrent);

        if(isCurrent)
        {
            NLog.i(CommunityJoinedAdapter.class.getSimpleName(), "isCurrent: " + isCurrent);
            mViewHolder.nameTv.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            NFontContainer.setFont(App.latoBold, mViewHolder.nameTv);
        }

        //On Lollipop and newer, tint the toggle background for the current community
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if(isCurrent)
            {
                UIUtils.setBackgroundDrawableGlobalTint(mViewHolder.toggleTb);
            }
            else
            {
                mViewHolder.toggleTb.setBackgroundResource(R.drawable.shape_primary_washed_cornered_prevent_elevation);
            }
        }

        // INVISIBLE rather than GONE keeps the indicator's space, so names line up whether or not
        // a count exists.
        if(currentContainer.getUnswipedUserCount() > 0)
        {
            mViewHolder.indicator.setVisibility(View.VISIBLE);
        }
        else
        {
            mViewHolder.indicator.setVisibility(View.INVISIBLE);
        }

        final ViewHolder mViewHolderFinal = mViewHolder;
        // Fires on both checking and unchecking, so tapping the already current row unchecks it
        // yet still re-selects the same community and runs every reset below.
        mViewHolder.toggleTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The progress bar stays until the row is bound again; notifyDataSetChanged at the
                // end triggers that rebind, whose first steps restore the toggle.
                mViewHolderFinal.toggleTb.setVisibility(View.GONE);
                mViewHolderFinal.togglePb.setVisibility(View.VISIBLE);

                //Analytics
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(mContext, Properties.getInstance().getMixpanelKey());
                mixpanel.track("Community Overlay - Swipe");

                // Old matches and the swipe list are cleared before the new community is stored so
                // no cards from the previous community remain.
                App.getInstance().data.getUserMatches().clear();
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));

                // The community is stored in App.data and its id on the logged-in user, then the
                // offline cache is cleared so nothing cached for the old community is reused.
                App.data.setContainer(getItem(mPosition));
                App.getInstance().getLoggedInUser().setCurrentContainerId(getItem(mPosition).getId());
                App.data.clearOfflineCache();

                if(changedListener != null && isChangeEnabled)
                {
                    changedListener.onCommunityFilterChanged();
                }
                // Both flags are set on the SwipeFragment singleton for that fragment to act on
                // later.
                SwipeFragment.getInstance().communityFilterChanged = true;
                SwipeFragment.getInstance().cardStackChanged = true;

                MoreFragment.getInstance().getData();
				MoreFragment.getInstance().clearData();

                // Pops back to SwipeFragment and then MoreFragment, passing true to both calls.
                MainFragmentActivity.getInstance().popBackStackToTransactionName(SwipeFragment.TAG, true);
                MainFragmentActivity.getInstance().popBackStackToTransactionName(MoreFragment.TAG, true);

                // Redraws all rows so the newly chosen community is shown checked and highlighted.
                notifyDataSetChanged();
            }
        });

        UIUtils.loadCommunityIcon(mViewHolder.imageIv, currentContainer);

        return convertView;
    }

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
     * Builds a two-button dialog that cannot be dismissed by touching outside it; its title
     * replaces "<number>" with the community's user count to unlock, the left button does nothing,
     * and the right button opens the share picker for the same community.
     */
    private void showSupportToUnlockDialog(final Community mCommunity)
    {
        //Setup the dialog options
        NAlertDialogOptions mDialogOptions = new NAlertDialogOptions();
        mDialogOptions.setCancelOnTouchOutside(false);
        mDialogOptions.setCustomTheme(R.layout.dialog_two_buttons_themed_confirm);
        mDialogOptions.setFonts(App.latoBold, App.latoRegular, App.latoBold);

        //Setup the strings
        String supportToUnlockDialogTitle = App.data.getTranslation().communitiesSupportPopupTitle.replace("<number>", String.valueOf(mCommunity.getUserCountToUnlock()));
        String supportToUnlockDialogMessage = App.data.getTranslation().communitiesSupportPopupMessage;
        String supportToUnlockNoButtonLabel = App.data.getTranslation().communitiesSupportPopupNoButton;
        String supportToUnlockSupportButtonLabel = App.data.getTranslation().communitiesSupportPopupSupportButton;
        mDialogOptions.setStrings(supportToUnlockDialogTitle, supportToUnlockDialogMessage, supportToUnlockNoButtonLabel, supportToUnlockSupportButtonLabel);

        //Create and apply the dialog options
        NAlertDialog mNAlertDialog = new NAlertDialog(mContext, mDialogOptions, new NAlertListener()
        {
            @Override
            public void onLeftClicked()
            {

            }

            @Override
            public void onRightClicked()
            {
                showNativeSupportSharePickerDialog(mCommunity);
            }
        });
        mNAlertDialog.applyNAlertDialogOptions();
        mNAlertDialog.show();
    }

    private void showNativeSupportSharePickerDialog(Community mCommunity) {
        // The link is the translated prefix followed directly by the community id, e.g. prefix
        // plus id 34 ends in "34".
        String communityLink = App.data.getTranslation().communitiesShareCommunityLink + mCommunity.getId();
        // Share text is the translated sentence with "<name>" replaced by the community name, then
        // a newline, then the link.
        String communityShareText = App.data.getTranslation().communitiesShareSupportedCommunitySocialText.replace("<name>", mCommunity.getName()) + "\n" + communityLink;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, communityShareText);
        sendIntent.setType("text/plain");
        mContext.startActivity(Intent.createChooser(sendIntent, "Title of the dialog the system will open"));
    }


    public interface CommunityFilterChangedListener
    {
        void onCommunityFilterChanged();
    }

    public void setCommunityFilterChanged(CommunityFilterChangedListener listener)
    {
        changedListener = listener;
    }

    public CommunityFilterChangedListener getCommunityFilterChanged()
    {
        return changedListener;
    }

    /**
     * Removes every entry whose id matches, not just the first; x-- re-checks the index that the
     * next element shifts into, so for ids [5, 5, 7] removing 5 leaves [7].
     */
    public void removeCommunityFromAdapter(Container container)
    {
        for(int x=0;x<communityList.size();x++)
        {
            if(communityList.get(x).getId() == container.getId())
            {
                communityList.remove(x);
                x--;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without checking for an existing entry with the same id, so duplicates are possible.
     */
    public void addCommunityToAdapter(Container container)
    {
        communityList.add(container);
        notifyDataSetChanged();
    }

}
