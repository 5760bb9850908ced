/*
 * Presents a centered invite dialog that shares a link to one community through a chooser, a fixed
 * messaging package, a chat app's contact picker, e-mail or SMS. Building the dialog logs a
 * Mixpanel event and starts five Branch short-link requests, one per channel, and each successful
 * request stores its URL in its own field. Every share button returns without acting while its
 * field is still null. Otherwise it logs its own event and sends text built from a translation
 * template by replacing placeholders. In white-label builds the generated link is replaced by a
 * fixed translated link followed by the app name.
 */
package com.zenredor.menu.swipe.Community;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.models.Container;

import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NAndroidIntents;
import dk.taltaren.utils.NToast;
import dk.taltaren.widgets.edgeeffect.NEdgeEffectScrollView;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class CommunityShareDialogFragment extends Dialog {

    TextView mDialogTitle;
    TextView mDialogMessage;

    TextView mFacebookMessengerText;
    TextView mWhatsAppText;
    TextView mGmailText;
    TextView mTextText;

    ImageButton mDialogCancel;
    Button mDialogMore;

    ImageView mFacebookMessengerIcon;
    ImageView mWhatsAppIcon;
    ImageView mGmailIcon;
    ImageView mTextIcon;

    NEdgeEffectScrollView mScrollView;

    private Context mContext;
    private Container mCommunity;
    private boolean mJustCreated;

    /**
     * Describes the community for link generation and is shared by all five link requests.
     */
    private BranchUniversalObject branchUniversalObject;
    /**
     * Each deeplink field stays null until its own request succeeds; a failed request leaves it
     * null for the dialog's lifetime, and the matching button then does nothing.
     */
    private String mTextDeeplink;
    private String mFacebookDeeplink;
    private String mWhatsAppDeeplink;
    private String mGmailDeeplink;
    private String mMoreDeeplink;

    public CommunityShareDialogFragment(Context context, Container community) {
        // Centered and wrapping its content in both directions. init() runs inside the
        // constructor, so setMessage() can be called right after construction.
        super(context, R.style.DialogPopupStyle);
        mContext = context;
        mCommunity = community;

        setContentView(R.layout.dialog_create_community_share);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams windowlayout = getWindow().getAttributes();
        windowlayout.gravity = Gravity.CENTER;
        getWindow().setAttributes(windowlayout);

        init();
    }

    public void init(){
        // Declared final because every click listener below captures it to log its own event; the
        // arrival event is logged once each time the dialog is constructed.
        final MixpanelAPI mixpanel = MixpanelAPI.getInstance(mContext, Properties.getInstance().getMixpanelKey());
        mixpanel.track("Invite Network - Arrived");

        mDialogTitle = findViewById(R.id.dialog_nalert_header_tv);
        mDialogMessage = findViewById(R.id.dialog_nalert_message_tv);

        mFacebookMessengerText = findViewById(R.id.facebook_messenger_text);
        mWhatsAppText = findViewById(R.id.whatsapp_text);
        mGmailText = findViewById(R.id.gmail_text);
        mTextText = findViewById(R.id.text_text);

        mDialogCancel = findViewById(R.id.dialog_nalert_left_btn);
        mDialogMore = findViewById(R.id.dialog_nalert_right_btn);

        mFacebookMessengerIcon = findViewById(R.id.facebook_messenger_icon);
        mWhatsAppIcon = findViewById(R.id.whatsapp_icon);
        mGmailIcon = findViewById(R.id.gmail_icon);
        mTextIcon = findViewById(R.id.text_icon);

        mScrollView = findViewById(R.id.fragment_menu_profile_about_sv);
        // Tints the scroll view's overscroll glow with the primary color.
        mScrollView.setEdgeEffectColorRes(R.color.colorPrimary);

        // Carries the community name and description, plus the id as text under the
        // CommunityProfile metadata key, e.g. id 42 becomes "42".
        branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("")
                .setTitle(mCommunity.getName())
                .setContentDescription(mCommunity.getDescription())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("CommunityProfile", String.valueOf(mCommunity.getId()));

        // The five property sets differ only in channel, so each generated URL is tagged with the
        // button that shares it; all of them use the sharing feature.
        LinkProperties linkProperties = new LinkProperties()
                .setChannel("facebook")
                .setFeature("sharing");
        LinkProperties linkProperties1 = new LinkProperties()
                .setChannel("whatsapp")
                .setFeature("sharing");
        LinkProperties linkProperties2 = new LinkProperties()
                .setChannel("gmail")
                .setFeature("sharing");
        LinkProperties linkProperties3 = new LinkProperties()
                .setChannel("textAndroid")
                .setFeature("sharing");
        LinkProperties linkProperties4 = new LinkProperties()
                .setChannel("more")
                .setFeature("sharing");

        // GET DEEPLINKS
        branchUniversalObject.generateShortUrl(mContext, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                // The five requests run independently and their callbacks may arrive in any order.
                // An error leaves the matching field null, which that button's guard treats as not
                // ready.
                if (error == null) {
                    mFacebookDeeplink = url;
                }
            }
        });
        // Same pattern for the mWhatsAppDeeplink channel, and likewise for the three requests
        // after it.
        branchUniversalObject.generateShortUrl(mContext, linkProperties1, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    mWhatsAppDeeplink = url;
                }
            }
        });
        branchUniversalObject.generateShortUrl(mContext, linkProperties2, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    mGmailDeeplink = url;
                }
            }
        });
        branchUniversalObject.generateShortUrl(mContext, linkProperties3, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    mTextDeeplink = url;
                }
            }
        });
        branchUniversalObject.generateShortUrl(mContext, linkProperties4, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    mMoreDeeplink = url;
                }
            }
        });

        // Cancel logs a dismissal event and closes; the dismiss() below also hides the soft
        // keyboard.
        mDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mixpanel.track("Invite Network - Dismiss");
                dismiss();
            }
        });

        mDialogMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the more link has arrived, a tap does nothing, not even the analytics
                // event.
                if(mMoreDeeplink == null) return;

                mixpanel.track("Invite Network - More");

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Fills the private-subject template with the name, an empty reference code, and
                // either the generated link or, in white-label builds,
                // whiteLabelCommunityShareLink followed by APP_NAME. Example: link text "get " and
                // app name "Zen" give "get Zen".
                sendIntent.putExtra(Intent.EXTRA_TEXT, App.data.getTranslation().communitiesShareCommunityPrivateSubject
                        .replace("<community_name>", mCommunity.getName())
                        .replace("<reference_code>", "")
                        .replace("<branch_link>", Properties.getInstance().IS_APP_WHITE_LABEL ? App.data.getTranslation().whiteLabelCommunityShareLink.concat(Properties.getInstance().APP_NAME) : mMoreDeeplink)
                );
                sendIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts a plain-text send.
                mContext.startActivity(Intent.createChooser(sendIntent, "Share to..."));
            }
        });

        mFacebookMessengerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mFacebookDeeplink == null) return;

                mixpanel.track("Invite Network - Messenger");

                showFacebookMessengerShare();
            }
        });

        mWhatsAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mWhatsAppDeeplink == null) return;

                mixpanel.track("Invite Network - WhatsApp");

                showWhatsAppShare();
            }
        });

        mGmailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mGmailDeeplink == null) return;

                mixpanel.track("Invite Network - Mail");

                showGmailShare();
            }
        });

        mTextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mTextDeeplink == null) return;

                mixpanel.track("Invite Network - Text");

                showTextShare();
            }
        });

        // The message body uses the regular face; the title, channel labels and More button use
        // bold.
        NFontContainer.setFont(App.latoRegular, new TextView[] {
                mDialogMessage
        });

        NFontContainer.setFont(App.latoBold, new TextView[] {
                mDialogTitle,
                mFacebookMessengerText,
                mGmailText,
                mWhatsAppText,
                mTextText,
                mDialogMore
        });

        mFacebookMessengerText.setText(App.data.getTranslation().communitiesNewCommunityShareFacebookMessenger);
        mWhatsAppText.setText(App.data.getTranslation().getCommunitiesNewCommunityShareWhatsApp);
        mGmailText.setText(App.data.getTranslation().getGetCommunitiesNewCommunityShareGmail);
        mTextText.setText(App.data.getTranslation().getGetGetCommunitiesNewCommunityShareText);
    }

    public void show(){
        super.show();
    }

    /**
     * Hides the owner activity's soft keyboard when the dialog has an owner activity, then closes.
     */
    public void dismiss(){
        if (getOwnerActivity() != null){
            getOwnerActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            NKeyboardController.hideKeyboard(getOwnerActivity());
        }
        super.dismiss();
    }

    /**
     * Overwrites the message view's text; the view already exists once the constructor returns.
     */
    public void setMessage(String message){
        mDialogMessage.setText(message);
    }

    public void setJustCreated(boolean justCreated){
        mJustCreated = justCreated;
    }

    private void showFacebookMessengerShare(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Always uses the private-subject template with an empty reference code, whatever ref_code
        // holds; the SMS path instead picks its template by ref_code.
        sendIntent.putExtra(Intent.EXTRA_TEXT, App.data.getTranslation().communitiesShareCommunityPrivateSubject
                .replace("<community_name>", mCommunity.getName())
                .replace("<reference_code>", "")
                .replace("<branch_link>", Properties.getInstance().IS_APP_WHITE_LABEL ? App.data.getTranslation().whiteLabelCommunityShareLink.concat(Properties.getInstance().APP_NAME) : mFacebookDeeplink)
        );
        sendIntent.setType("text/plain");

        // setPackage limits the send to that one package. If it is not installed, startActivity
        // throws ActivityNotFoundException and a translated error toast is shown instead.
        sendIntent.setPackage("com.facebook.orca");
        try {
            mContext.startActivity(sendIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            NToast.executeShort(mContext, App.data.getTranslation().communitiesShareCommunityFacebookMessengerError);
        }
    }

    private void showWhatsAppShare(){
        // Targets one activity by component instead of by action, so only that app's contact
        // picker can receive the text; if the app is missing, the error toast is shown.
        ComponentName comp = new ComponentName("com.whatsapp","com.whatsapp.ContactPicker");
        Intent i =  new Intent();
        i.setComponent(comp);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, App.data.getTranslation().communitiesShareCommunityPrivateSubject
                .replace("<community_name>", mCommunity.getName())
                .replace("<reference_code>", "")
                .replace("<branch_link>", Properties.getInstance().IS_APP_WHITE_LABEL ? App.data.getTranslation().whiteLabelCommunityShareLink.concat(Properties.getInstance().APP_NAME) : mWhatsAppDeeplink)
        );
        try {
            mContext.startActivity(i);
        } catch (android.content.ActivityNotFoundException ex) {
            NToast.executeShort(mContext, App.data.getTranslation().getCommunitiesNewCommunityWhatsAppError);
        }
    }

    private void showGmailShare(){
        String subject;
        // A non-null ref_code selects the private body, which also fills <reference_code>; null
        // selects the public body, which has no reference placeholder. Both fill <my_name> with
        // the logged-in user's name, so a user must be logged in here.
        if(mCommunity.ref_code != null)
            subject = App.data.getTranslation().getCommunitiesShareCommunityGmailBodyPrivate
                    .replace("<community_name>", mCommunity.getName())
                    .replace("<reference_code>", mCommunity.ref_code)
                    .replace("<branch_link>", Properties.getInstance().IS_APP_WHITE_LABEL ? App.data.getTranslation().whiteLabelCommunityShareLink.concat(Properties.getInstance().APP_NAME) : mGmailDeeplink)
                    .replace("<my_name>", App.getInstance().getLoggedInUser().getName());
        else
            subject = App.data.getTranslation().communitiesShareCommunityGmailBodyPublic
                    .replace("<community_name>", mCommunity.getName())
                    .replace("<branch_link>", Properties.getInstance().IS_APP_WHITE_LABEL ? App.data.getTranslation().whiteLabelCommunityShareLink.concat(Properties.getInstance().APP_NAME) : mGmailDeeplink)
                    .replace("<my_name>", App.getInstance().getLoggedInUser().getName());

        try {
            // sendMail gets an empty recipient, the translated subject and the body built above;
            // only a missing mail handler is caught.
            NAndroidIntents.sendMail(mContext, "", App.data.getTranslation().getCommunitiesShareCommunityGmailSubject, subject, null);
        } catch (android.content.ActivityNotFoundException ex) {
            NToast.executeShort(mContext, App.data.getTranslation().getGetCommunitiesNewCommunityGmailError);
        }
    }

    private void showTextShare(){
        // Opens an SMS app on a bare sms: URI with the text in the sms_body extra;
        // FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity context.
        Intent textIntent = new Intent(Intent.ACTION_VIEW);
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        textIntent.setData(Uri.parse("sms:"));

        // Same template choice as the e-mail path. Example: ref_code "AB12" selects the private
        // subject with AB12 in <reference_code>, and null selects the public subject.
        if(mCommunity.ref_code != null)
            textIntent.putExtra("sms_body", App.data.getTranslation().communitiesShareCommunityPrivateSubject
                    .replace("<community_name>", mCommunity.getName())
                    .replace("<reference_code>", mCommunity.ref_code)
                    .replace("<branch_link>", Properties.getInstance().IS_APP_WHITE_LABEL ? App.data.getTranslation().whiteLabelCommunityShareLink.concat(Properties.getInstance().APP_NAME) : mTextDeeplink)
            );
        else
            textIntent.putExtra("sms_body", App.data.getTranslation().communitiesShareCommunityPublicSubject
                    .replace("<community_name>", mCommunity.getName())
                    .replace("<branch_link>", Properties.getInstance().IS_APP_WHITE_LABEL ? App.data.getTranslation().whiteLabelCommunityShareLink.concat(Properties.getInstance().APP_NAME) : mTextDeeplink)
            );
        try {
            mContext.startActivity(textIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            // No app on this device handles sms: links, so there is nothing to open.
        }
    }
}
