/*
 * Fills and animates the cards of a profile screen through static helpers that take a card's root
 * view and find its children by resource ID. The init methods bind user data to fixed layouts: WEF
 * details, a list of common connections, a grid of common communities, the job titles section, and
 * the handshake buttons. The expand and collapse methods animate a card's height with
 * expandAnimator, grow or shrink its gradient overlay, and record the state as a Boolean tag under
 * the key R.id.action_bar_activity_content. Removing a handshake runs as a chain: button click,
 * then confirmation dialog, then a postDeleteConnection request behind a progress dialog, then
 * DeleteMatchInterface on success or a retry dialog on error. initConnections, initSkills and
 * initJobTitles return without touching anything when any argument is null.
 */
package com.zenredor.util.controllers;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.adapters.ProfileConnectionsAdapter;
import com.zenredor.util.model.User;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.MessageReturn;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;
import dk.taltaren.widgets.dialogs.alert.NAlertDialog;
import dk.taltaren.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.taltaren.widgets.dialogs.alert.util.NAlertListener;
import dk.taltaren.widgets.edgeeffect.NEdgeEffectHorizontalListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileViewController {

    /**
     * Log tag used by deleteMatch when the delete response is not successful.
     */
    public static final String TAG = ProfileViewController.class.getCanonicalName();

    /**
     * Shows the WEF block only for WEF users and sets it to GONE otherwise, so it takes no layout
     * space. user.getWef() is read without a check, so it must be non-null whenever isWefUser() is
     * true.
     */
    public static void initOneLiner(User user, View v) {

        // CARD: WEF
        LinearLayout wefLL       = (LinearLayout) v.findViewById(R.id.layout_card_wef_ll);

        if (user.isWefUser()) {
            wefLL.setVisibility(View.VISIBLE);

            TextView wefTitleTV       = (TextView) v.findViewById(R.id.layout_card_wef_title_tv);
            TextView wefNationLblTV   = (TextView) v.findViewById(R.id.layout_card_wef_nationality_lbl_tv);
            TextView wefNationCntTV   = (TextView) v.findViewById(R.id.layout_card_wef_nationality_tv);
            TextView wefCouncilLblTV  = (TextView) v.findViewById(R.id.layout_card_wef_council_lbl_tv);
            TextView wefCouncilCntTV  = (TextView) v.findViewById(R.id.layout_card_wef_council_tv);
            TextView wefIndustryLblTV = (TextView) v.findViewById(R.id.layout_card_wef_industry_lbl_tv);
            TextView wefIndustryCntTV = (TextView) v.findViewById(R.id.layout_card_wef_industry_tv);

            // Labels get the bold font and values the regular one; the title is styled as a value.
            NFontContainer.setFont(App.latoBold,    new TextView[] {wefNationLblTV, wefCouncilLblTV, wefIndustryLblTV});
            NFontContainer.setFont(App.latoRegular, new TextView[] {wefTitleTV, wefNationCntTV, wefCouncilCntTV, wefIndustryCntTV});

            wefTitleTV.setText(App.data.getTranslation().profileWefTitle);
            wefNationLblTV.setText(App.data.getTranslation().profileWefNationality);
            wefCouncilLblTV.setText(App.data.getTranslation().profileWefCouncil);
            wefIndustryLblTV.setText(App.data.getTranslation().profileWefIndustry);

            wefNationCntTV.setText(user.getWef().nationality);
            wefCouncilCntTV.setText(user.getWef().gacCouncils);
            wefIndustryCntTV.setText(user.getWef().mainSector);
            // END OF WEF USER
        } else {
            wefLL.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the retrofit User model, not the com.zenredor.util.model.User that the private helpers
     * and expand methods use.
     */
    public static void initConnections(Context c, com.zenredor.util.retrofit.models.User user, View v) {

        if (c == null || user == null || v == null)
            return;

        RelativeLayout  connectionsRL       = (RelativeLayout) v.findViewById(R.id.layout_card_connections_fl);
        TextView        connectionsHeaderTV = (TextView) v.findViewById(R.id.layout_card_connections_label_tv);
        TextView        connectionCountTV   = (TextView) v.findViewById(R.id.layout_card_connections_number_tv);
        connectionsHeaderTV.setText(App.data.getTranslation().profileSectionHeaderCommonHandshakes);
        NFontContainer.getInstance().setFont('b', new TextView[] {connectionsHeaderTV, connectionCountTV});

        NEdgeEffectHorizontalListView connectionsLV = (NEdgeEffectHorizontalListView) connectionsRL.findViewById(R.id.layout_card_connections_lv);
        // Converts 16dp to pixels with the display density; at density 2.0 the divider is 32 px
        // wide.
        float scale = c.getResources().getDisplayMetrics().density;
        connectionsLV.setDividerWidth((int) (16 * scale));

        ProfileConnectionsAdapter adapter = new ProfileConnectionsAdapter(c, user.getCommonConnections());
        adapter.notifyDataSetChanged();
        connectionsLV.setAdapter(adapter);
        // The count text and the card's visibility both come from adapter.getCount(), so a count
        // of 0 hides the whole card instead of showing "0".
        connectionCountTV.setText(String.valueOf(adapter.getCount()));

        if (adapter.getCount() <= 0)
            connectionsRL.setVisibility(View.GONE);
        else
            connectionsRL.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the image views in order with the first connections. Slots beyond the list size are
     * left as they were, not cleared. For example, with 2 connections and 3 views, views 0 and 1
     * load images and view 2 keeps its old image and tag. The tag holds the connection ID.
     */
    private static void setProfilesButtonImages(User user, ImageView... imageViews) {
        if (user.getCommonConnections() == null)
            return;

        for (int i = 0; i < imageViews.length; i++) {
            if (user.getCommonConnections().size() > i) {
                App.loadImage(imageViews[i], user.getCommonConnections().get(i).getProfileImageUrl(),
                        App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);

                // Save the user ID on the image view
                imageViews[i].setTag(user.getCommonConnections().get(i).getId());
            }
        }
    }

    /**
     * Same slot rule as setProfilesButtonImages: only the first min(views, connections) text views
     * get a name, an ID tag and the regular font; the rest stay untouched.
     */
    private static void setProfilesButtonNames(User user, TextView... textViews) {
        if (user.getCommonConnections() == null)
            return;

        for (int i = 0; i < textViews.length; i++) {
            if (user.getCommonConnections().size() > i) {
                textViews[i].setText(user.getCommonConnections().get(i).getName());
                textViews[i].setTag(user.getCommonConnections().get(i).getId());
                NFontContainer.getInstance().setFont('r', new TextView[] {textViews[i]});
            }
        }
    }

    // CARD SKILLS PROGRAMMATICALLY
    public static void initSkills(final Context c, final com.zenredor.util.retrofit.models.User user, View v) {

        if (c == null || user == null || v == null)
            return;

        RelativeLayout  skillsRL        = (RelativeLayout) v.findViewById(R.id.layout_card_skills_fl);
        TextView        skillsHeaderTV  = (TextView) v.findViewById(R.id.layout_card_skills_label_tv);
        TextView        skillsNumberTV  = (TextView) v.findViewById(R.id.layout_card_skills_number_tv);
        GridLayout      skillsGL        = (GridLayout) v.findViewById(R.id.layout_card_skills_gl);
        skillsHeaderTV.setText(App.data.getTranslation().profileSectionHeaderCommonCommunities);
        skillsNumberTV.setText(user.getCommonContainers() == null ? "0" : String.valueOf(user.getCommonContainers().size()));
        NFontContainer.getInstance().setFont('b', new TextView[] {skillsHeaderTV, skillsNumberTV});

        // Boolean expanded flag on the card; expandSkills sets it to true, and collapseSkills and
        // this method set it to false.
        skillsRL.setTag(R.id.action_bar_activity_content, false);
        skillsRL.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        v.findViewById(R.id.layout_card_skills_gradient_fl).setVisibility(View.GONE);

        if (user.getCommonContainers() == null) {
            return;
        }

        // Clears earlier chips so repeated calls do not add duplicates.
        skillsGL.removeAllViews();

        GridLayout.LayoutParams flowParams = null;

        for (int i = 0; i < user.getCommonContainers().size(); i++) {
            TextView tv = new TextView(c);
            // Each chip is half the screen minus 50dp, and its layout width adds 15dp back. For
            // example, with a 1080 px screen, getDP(50)=100 and getDP(15)=30, the text width is
            // 440 and the cell width is 470 before the 5dp margins.
            int tvWidth = (NScreenParameters.screenWidth / 2) - NScreenParameters.getDP(50);
            tv.setPadding(NScreenParameters.getDP(10), 0, NScreenParameters.getDP(10), 0);
            tv.setGravity(Gravity.CENTER);
            // A fixed two-line height keeps every chip the same size; longer names are cut off
            // with an ellipsis.
            tv.setLines(2);
            tv.setMaxLines(2);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setText(user.getCommonContainers().get(i).getName());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.text_size_skills));
            tv.setTextColor(c.getResources().getColor(R.color.black));
            tv.setBackgroundResource(R.drawable.shape_gray_cornered);
            NFontContainer.getInstance().setFont('r', new TextView[]{tv});

            flowParams = new GridLayout.LayoutParams();
            flowParams.width = tvWidth + NScreenParameters.getDP(15);
            flowParams.setMargins(NScreenParameters.getDP(5), NScreenParameters.getDP(5), NScreenParameters.getDP(5), NScreenParameters.getDP(5));
            // An UNDEFINED start lets GridLayout place each chip in the next free cell, spanning
            // one column, so chips flow row by row.
            flowParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
            flowParams.height = NScreenParameters.getDP(38);
            flowParams.setGravity(Gravity.FILL);
            tv.setLayoutParams(flowParams);
            skillsGL.addView(tv);
        }
    }

    /**
     * Returns the baseline y of the last line from getLineBounds, so descenders below that line
     * are not counted. Returns 0 for null or not-yet-laid-out text, whose line count is 0.
     */
    public static int getTextHeight(TextView tv) {

        if (tv == null || tv.getLineCount() == 0)
            return 0;

        Rect lastLineBound = new Rect();
        // Baseline of the last line
        return tv.getLineBounds(tv.getLineCount() -1, lastLineBound);
    }

    private static int getDescriptionHeight(TextView tv) {
        // Adds a fixed 60dp to the last baseline position.
        return getTextHeight(tv) + NScreenParameters.getDP(60);
    }

    /**
     * Animates the view's layout height between two ints and reassigns LayoutParams on every frame
     * so a new layout is requested. It works in either direction, and the caller must call
     * start().
     */
    private static ValueAnimator expandAnimator(int startHeight, int endHeight, final View view) {
        ValueAnimator anim = ValueAnimator.ofInt(startHeight, endHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });

        return anim;
    }

    /**
     * Measures the text as one unwrapped line with a fresh Paint of the same size and divides by
     * the screen width minus 30dp per side. Integer division truncates, so a width of 2500 px over
     * 1020 px available gives 2.
     */
    private static int getDescriptionLines(TextView tv) {

        int width = 0;
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(tv.getTextSize());
        textPaint.getTextBounds(tv.getText().toString(), 0, tv.getText().toString().length(), bounds);
        width = (int) Math.ceil(bounds.width());

        return width / (NScreenParameters.screenWidth - (NScreenParameters.getDP(30) * 2));
    }

    public static void expandSkills(User user, View v) {

        // Uses two skills per row, each row 38dp plus 10dp of vertical margin, and ceil(n/2) rows;
        // for example, 5 skills give 3 rows, 144dp, and the target height adds 40dp to reach
        // 184dp.
        int height = (NScreenParameters.getDP(38) + NScreenParameters.getDP(10)) * (int) Math.ceil(user.getSkillsList().size() / 2.0f);
        expandAnimator(v.getHeight(), height + NScreenParameters.getDP(40), v).start();
        v.setTag(R.id.action_bar_activity_content, true);

        FrameLayout gradientFL = (FrameLayout) v.findViewById(R.id.layout_card_skills_gradient_fl);
        // The gradient shrinks to 0 so the expanded content is not faded.
        expandAnimator(gradientFL.getHeight(), 0, gradientFL).start();
    }

    public static void collapseSkills(View v) {
        // Collapses to the shared App.PROFILE_SECTION_COLLAPSED_HEIGHT and brings the skills
        // gradient back to 45dp.
        expandAnimator(v.getHeight(), App.PROFILE_SECTION_COLLAPSED_HEIGHT, v).start();
        v.setTag(R.id.action_bar_activity_content, false);

        FrameLayout gradientFL = (FrameLayout) v.findViewById(R.id.layout_card_skills_gradient_fl);
        expandAnimator(gradientFL.getHeight(), NScreenParameters.getDP(45), gradientFL).start();
    }

    public static void expandJobs(User user, View v, View recommendationCard) {

        // Allows 82dp per position plus 53dp; 3 positions give 246dp + 53dp = 299dp.
        int height = NScreenParameters.getDP(82) * user.getPositionsList().size() + NScreenParameters.getDP(53);
        expandAnimator(v.getHeight(), height, v).start();
        v.setTag(R.id.action_bar_activity_content, true);

        FrameLayout gradientFL = (FrameLayout) v.findViewById(R.id.layout_card_job_titles_gradient_fl);
        expandAnimator(gradientFL.getHeight(), 0, gradientFL).start();
    }

    public static void collapseJobs(View v) {
        // Same as collapseSkills, except the jobs gradient returns to 40dp.
        expandAnimator(v.getHeight(), App.PROFILE_SECTION_COLLAPSED_HEIGHT, v).start();
        v.setTag(R.id.action_bar_activity_content, false);

        FrameLayout gradientFL = (FrameLayout) v.findViewById(R.id.layout_card_job_titles_gradient_fl);
        expandAnimator(gradientFL.getHeight(), NScreenParameters.getDP(40), gradientFL).start();
    }

    public static void initJobTitles(Context c, com.zenredor.util.retrofit.models.User user, View v) {

        if (c == null || user == null || v == null)
            return;

        RelativeLayout  jobsRL      = (RelativeLayout) v.findViewById(R.id.layout_card_job_titles_rl);
        LinearLayout    jobsLL      = (LinearLayout) v.findViewById(R.id.layout_card_job_titles_ll);
        // An exception while clearing the job rows is logged and the method carries on.
        try {
            jobsLL.removeAllViews();
        } catch (Exception e) {
            NLog.e(ProfileViewController.class.getSimpleName(), e);
        }

        TextView    jobTitlesHeaderTV   = (TextView) v.findViewById(R.id.layout_card_job_titles_header_tv);
        TextView    jobTitlesNumberTV   = (TextView) v.findViewById(R.id.layout_card_job_titles_number_tv);
    }

    /**
     * Has no null checks, so user must be non-null when status is CONNECTED, because the click
     * listener reads user.getId().
     */
    public static void initRemoveHandshakeButton(com.zenredor.util.retrofit.models.User user, Connection.STATUS status, View v, DeleteMatchInterface mDeleteMatchInterface) {

        Button   removeHandshakeBtn       = (Button) v.findViewById(R.id.layout_card_remove_handshake_btn);
        LinearLayout linkedinLayout = (LinearLayout) v.findViewById(R.id.layout_card_linkedin_fl);
        Button   connectBtn = (Button) v.findViewById(R.id.layout_card_connect_btn);
        View belowButtonsDivider = v.findViewById(R.id.below_buttons_divider_v);

        // Only a CONNECTED status shows the LinkedIn row, the remove button and the divider. Any
        // other status hides all three.
        if (status == Connection.STATUS.CONNECTED) {
            linkedinLayout.setVisibility(View.VISIBLE);
            removeHandshakeBtn.setVisibility(View.VISIBLE);
            belowButtonsDivider.setVisibility(View.VISIBLE);

            // The click only opens a confirmation; the delete request starts from the dialog.
            removeHandshakeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmRemoveHandshakeDialog(user.getId(), mDeleteMatchInterface);
                }
            });

            NFontContainer.getInstance().setFont('b', new TextView[]{removeHandshakeBtn});
        } else {
            linkedinLayout.setVisibility(View.GONE);
            removeHandshakeBtn.setVisibility(View.GONE);
            belowButtonsDivider.setVisibility(View.GONE);
        }
    }

    private static void showConfirmRemoveHandshakeDialog(final long userId, final DeleteMatchInterface mDeleteMatchInterface) {
        NAlertDialogOptions o = new NAlertDialogOptions();
        // Tapping outside does not close the dialog, so it ends only through one of its two
        // buttons.
        o.setCancelOnTouchOutside(false);
        o.setCustomTheme(R.layout.dialog_two_buttons_themed_confirm);
        o.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        o.setStrings(
                App.data.getTranslation().profileRemoveHandshakeAlertTitle,
                App.data.getTranslation().profileRemoveHandshakeAlertMessage,
                App.data.getTranslation().utilCancel,
                App.data.getTranslation().utilYes
        );
        // Only the right button acts, by calling deleteMatch; the left button closes the dialog
        // with no request.
        final NAlertDialog dialog = new NAlertDialog(MainFragmentActivity.getInstance(), o, new NAlertListener() {
            @Override
            public void onRightClicked() {
                deleteMatch(userId, mDeleteMatchInterface);
            }

            @Override
            public void onLeftClicked() {}
        });
        dialog.applyNAlertDialogOptions();
        dialog.show();
    }

    private static void deleteMatch(final long userId, final DeleteMatchInterface mDeleteMatchInterface) {

        // Without a live activity there is no context for the progress or error dialogs, so no
        // request is sent.
        if (MainFragmentActivity.getInstance() == null)
            return;

        // Shows an indeterminate progress dialog that stays up until one of the callbacks
        // dismisses it.
        final ProgressDialog progress = ProgressDialog.show(MainFragmentActivity.getInstance(), null, null, true);
        RetrofitApi.getInstance().getApiInterface().postDeleteConnection(userId).enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {

                // The dismissal comes before the success check, so the progress dialog closes for
                // both good and bad responses.
                if (progress != null) {
                    progress.dismiss();
                }

                // Only the HTTP status is checked; a 2xx response counts as a deletion whatever
                // its body holds.
                if (!response.isSuccessful()) {
                    if (MainFragmentActivity.getInstance() == null)
                        return;

                    ErrorHandler.onAPIConnectionError(MainFragmentActivity.getInstance(), true, new ErrorHandler.OnRetryDialogListener() {
                        @Override
                        public void onRetry() {
                            // Retry calls deleteMatch again with the same ID and callback, which
                            // shows a new progress dialog and sends a new request.
                            deleteMatch(userId, mDeleteMatchInterface);
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                    NLog.e(TAG, response.message());
                    return;
                }

                // The listener is optional; with null the delete still happens but nothing is
                // notified.
                if (mDeleteMatchInterface != null) {
                    mDeleteMatchInterface.onMatchDeleted();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {

                // Handles transport failures, where no HTTP response arrived, with the same retry
                // dialog used for unsuccessful responses.
                if (MainFragmentActivity.getInstance() == null)
                    return;

                if (progress != null) {
                    progress.dismiss();
                }

                ErrorHandler.onAPIConnectionError(MainFragmentActivity.getInstance(), true, new ErrorHandler.OnRetryDialogListener() {
                    @Override
                    public void onRetry() {
                        deleteMatch(userId, mDeleteMatchInterface);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    /**
     * Callback run once per successful delete response; callers pass it in through
     * initRemoveHandshakeButton.
     */
    public interface DeleteMatchInterface {
        void onMatchDeleted();
    }
}
