/*
 * Shows a bottom-anchored action sheet of community settings with rows for inviting to the
 * network, leaving, deactivating and cancelling. Which rows appear depends on the white-label
 * flag, whether the user has joined, and whether the logged-in user owns the community. Leaving is
 * handed to a LeaveCommunityListener. Deactivating goes through a confirm alert, a server delete
 * call and then a success alert, whose OK button may rebuild the swipe screen's community
 * selection and closes this sheet together with its parent dialogs. Inviting opens a
 * CommunityShareDialogFragment for the same community.
 */
package com.zenredor.menu.swipe.Community;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.util.Properties;
import com.zenredor.util.model.CommunityList;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.MessageReturn;

import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.utils.NLog;
import dk.taltaren.widgets.dialogs.alert.NAlertDialog;
import dk.taltaren.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.taltaren.widgets.dialogs.alert.util.NAlertListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunitySettingsDialogFragment extends Dialog {

    View mCancel;
    View mDeactivate;
    View mInviteNetwork;
    View mLeaveCommunity;

    TextView mDeactivateText;
    TextView mCancelText;
    TextView mInviteNetworkText;
    TextView mLeaveText;

    private Context mContext;
    /**
     * The community every row acts on; it is still read after the sheet is dismissed, by the share
     * dialog, the delete call and the success handler.
     */
    private Container mCommunity;

    /**
     * Profile dialog that opened this sheet. After a deactivation is acknowledged it is dismissed
     * along with its own parent, if any, so it must not be null.
     */
    private CommunityProfileDialogFragment mParentDialog;

    /**
     * Receives the leave action. It is null until setLeaveCommunityListener is called, so it must
     * be set before the leave row can be tapped.
     */
    private LeaveCommunityListener leaveCommunityListener;
    public interface LeaveCommunityListener {
        public void clickedLeaveCommunity(Container community);
    }

    public CommunitySettingsDialogFragment(CommunityProfileDialogFragment parentDialog, Context context, Container community) {
        // setContentView must come before init() because init() looks up its views inside this
        // layout.
        super(context, R.style.DialogPopupStyle);
        mContext = context;
        mCommunity = community;
        mParentDialog = parentDialog;

        setContentView(R.layout.dialog_fragment_community_settings);
        // Full width and content height, with gravity set to BOTTOM below, so the sheet lies along
        // the bottom edge of the screen; the window attributes are read, changed and written back.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams windowlayout = getWindow().getAttributes();
        windowlayout.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(windowlayout);

        init();
    }

    public void init(){
        mInviteNetwork = findViewById(R.id.invite_network);
        mCancel = findViewById(R.id.cancel);
        mDeactivate = findViewById(R.id.deactivate_community);
        mLeaveCommunity = findViewById(R.id.leave_community);

        mInviteNetworkText = findViewById(R.id.invite_network_text);
        mCancelText = findViewById(R.id.cancel_text);
        mDeactivateText = findViewById(R.id.deactivate_community_text);
        mLeaveText = findViewById(R.id.leave_community_text);

        // Only changes the visibility of the deactivate row, and runs before any listener is
        // attached.
        applyRoles();

        // White-label builds get no invite row; other builds always show it.
        if(Properties.getInstance().IS_APP_WHITE_LABEL)
            mInviteNetwork.setVisibility(View.GONE);
        else
            mInviteNetwork.setVisibility(View.VISIBLE);

        // Leaving is offered only to members; non-members see no leave row.
        if(mCommunity.getHasJoined())
            mLeaveCommunity.setVisibility(View.VISIBLE);
        else
            mLeaveCommunity.setVisibility(View.GONE);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mInviteNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet closes first and the share dialog is built on the same context, so the
                // share dialog opens only after the sheet has closed.
                dismiss();

                CommunityShareDialogFragment dialog = new CommunityShareDialogFragment(mContext, mCommunity);
                // The template's <community_name> placeholder becomes the community name, e.g.
                // "Runners" for a community called Runners.
                dialog.setMessage(App.data.getTranslation().communitiesInviteNetworkMessage
                        .replace("<community_name>", mCommunity.getName()));
                dialog.setJustCreated(false);
                dialog.show();
            }
        });

        mLeaveCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the community before the sheet closes; the caller decides
                // what leaving means.
                leaveCommunityListener.clickedLeaveCommunity(mCommunity);
                dismiss();
            }
        });

        mDeactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet closes before the confirm alert opens; the alert is built on mContext,
                // not on this dialog.
                dismiss();
                showConfirmDialog();
            }
        });

        mInviteNetworkText.setText(App.data.getTranslation().communitiesInviteNetwork);
        mCancelText.setText(App.data.getTranslation().communitiesAlertCancel);
        mDeactivateText.setText(App.data.getTranslation().communityDetailsDeactivateCommunity);
        mLeaveText.setText(App.data.getTranslation().communityDetailsActionSheetLeaveCommunity);
    }

    /**
     * Before closing, forces the owner activity's soft keyboard hidden. getOwnerActivity() is null
     * when the dialog was built with a non-Activity context, and then only the dialog closes.
     */
    public void dismiss(){
        if (getOwnerActivity() != null){
            getOwnerActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            NKeyboardController.hideKeyboard(getOwnerActivity());
        }
        super.dismiss();
    }

    private void applyRoles(){
        // Hides deactivate when a logged-in user is not the owner, or when the community has no
        // owner. Example: owner id 12 and logged-in id 30 hides it, while owner 12 and user 12
        // keeps it. With no user logged in and an owner set, neither side holds and the row keeps
        // its layout visibility.
        if((App.getInstance().hasUser() && mCommunity.getOwner() != null
                && mCommunity.getOwner().getId().intValue() != App.getInstance().getLoggedInUser().getId())
                || mCommunity.getOwner() == null)
            // Only owner can change settings
            mDeactivate.setVisibility(View.GONE);
    }

    private void showConfirmDialog() {
        // Tapping outside does not close this alert, so the user has to pick one of its two
        // buttons.
        NAlertDialogOptions options = new NAlertDialogOptions();
        options.setCancelOnTouchOutside(false);
        options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
        options.setStrings(null, App.data.getTranslation().communityDetailsDeactivateAlertTitle, App.data.getTranslation().utilCancel, App.data.getTranslation().utilYes);
        // The right button confirms the deactivation; the left button's handler does nothing
        // beyond the alert's own click handling.
        NAlertDialog dialog = new NAlertDialog(mContext, options, new NAlertListener() {
            @Override
            public void onRightClicked() {
                // Deletes the community on the server by id. The result arrives asynchronously,
                // after this sheet has already been dismissed.
                RetrofitApi.getInstance().getApiInterface().deleteContainer(mCommunity.getId()).enqueue(new Callback<BaseModel<MessageReturn>>() {
                    @Override
                    public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                        // A non-2xx response is only logged; no alert is shown and local state is
                        // left untouched.
                        if (!response.isSuccessful()) {
                            NLog.e("", response.message());
                            return;
                        }

                        showSuccessDialog();
                    }
                    @Override
                    public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                        // Network and parsing failures are logged the same way; String.valueOf
                        // turns a null message into the text "null" instead of throwing.
                        NLog.e("", String.valueOf(t.getMessage()));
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

    private void showSuccessDialog() {
        // Same alert style as the confirmation, but the left label is empty and only OK has a
        // handler that does anything.
        NAlertDialogOptions options = new NAlertDialogOptions();
        options.setCancelOnTouchOutside(false);
        options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
        options.setStrings(null, App.data.getTranslation().communityDetailsDeactivateAlertConfirmation, "", App.data.getTranslation().utilOk);
        NAlertDialog dialog = new NAlertDialog(mContext, options, new NAlertListener() {
            @Override
            public void onRightClicked() {
                // The deactivated community is compared with the one the swipe screen shows. With
                // no active community set, the first swipe-enabled id is used instead, if any.
                // Swipe state is rebuilt only when they match.
                if((App.data.getSwipeActiveCommunity() != null ? App.data.getSwipeActiveCommunity().getId() : (App.data.getUserCommunities().getSwipeEnabledCommunitiesIds().isEmpty() ? -1 : App.data.getUserCommunities().getSwipeEnabledCommunitiesIds().get(0)))
                        == mCommunity.getId()) {
                    // Every swipe flag is cleared first, so at most the chosen replacement is
                    // enabled afterwards.
                    CommunityList list = App.data.getUserCommunities();
                    list.disableAllSwipables();

                    // Choose the next appropriate community
                    Container nextActiveCommunity = null;
                    // Takes the first joined community whose id differs from the deactivated one.
                    // Example: joined ids [5, 8, 11] with 5 deactivated gives 8, and joined [5]
                    // alone gives none.
                    int deactivatedId = mCommunity.getId();
                    for (int i = 0; i < App.data.getUserJoinedContainers().size(); i++) {
                        Container candidate = App.data.getUserJoinedContainers().get(i);
                        if (candidate.getId() != deactivatedId) {
                            nextActiveCommunity = candidate;
                            break;
                        }
                    }
                    // The replacement is flagged as swipeable in the list and also becomes the
                    // active swipe community.
                    if(nextActiveCommunity != null){
                        list.enableSwipeById(nextActiveCommunity.getId(), true);
                        App.data.setSwipeActiveCommunity(nextActiveCommunity);
                    } else {
                        // no other communities left
                        list.disableAllSwipables();
                        App.data.setSwipeActiveCommunity(null);
                    }
                    // Both change flags are raised before setFragment() runs, so that call sees
                    // the new selection.
                    SwipeFragment.getInstance().communityFilterChanged = true;
                    SwipeFragment.getInstance().cardStackChanged = true;
                    SwipeFragment.getInstance().setFragment();
                }
                // Closes this sheet, the profile dialog that opened it, and that dialog's own
                // parent (the events overlay, when the profile was opened from it), in that order.
                dismiss();
                // mParentDialog is used here without a null check, while its own parent is
                // optional and is checked.
                mParentDialog.dismiss();
                if (mParentDialog.getParentDialog() != null)
                    mParentDialog.getParentDialog().dismiss();
            }

            @Override
            public void onLeftClicked() {
            }
        });
        dialog.applyNAlertDialogOptions();
        dialog.show();
    }

    public void setLeaveCommunityListener(LeaveCommunityListener clickListener){
        leaveCommunityListener = clickListener;
    }
}
