/*
 * Onboarding step that offers to connect Facebook or LinkedIn to the user's profile, or to skip
 * with Next. Properties flags decide which buttons show, and the sponsor image comes from a
 * configured URL or a bundled drawable, or is hidden. Facebook login results reach
 * fbCallbackManager through onActivityResult, after which SocialLoginEndpoint updates the profile,
 * while LinkedIn runs in a dialog. ProfileSocialUpdateCompletedEvent advances the flow and
 * ApiCallFailedEvent closes the LinkedIn dialog.
 */
package com.zenredor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.activities.BaseActivityNew;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.onboarding.NextStepEvent;
import com.zenredor.eventbus.onboarding.ProfileSocialUpdateCompletedEvent;
import com.zenredor.login.LinkedInDialogFragment;
import com.zenredor.networking.SocialLoginEndpoint;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.UserLogged;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OnboardingSocialLoginFragment extends BaseFragmentNew {

    public static final String ARGS_NAME = "ARGS_NAME";
    public static final String ARGS_IMAGE_URL = "ARGS_IMAGE_URL";

    @Bind(R.id.sponsor_image)
    ImageView sponsorImage;
    @Bind(R.id.description)
    TextView description;
    @Bind(R.id.connect_facebook_button)
    Button facebookButton;
    @Bind(R.id.connect_linkedin_button)
    Button linkedinButton;
    @Bind(R.id.next_button)
    Button nextButton;

    /**
     * Created in initResources; it must exist before onActivityResult runs, because every result
     * is forwarded to it.
     */
    private CallbackManager fbCallbackManager;
    /**
     * Kept so the dialog listener and the API failure handler can dismiss the open dialog; it is
     * null until LinkedIn is first tapped.
     */
    private LinkedInDialogFragment linkedInDialogFragment;

    @Override
    public void initResources(View v) {

        NFontContainer.setFont(App.latoBold, nextButton);
        NFontContainer.setFont(App.latoRegular, facebookButton, linkedinButton, description);

        getArguments().getString(ARGS_NAME);
        getArguments().getString(ARGS_IMAGE_URL);

        description.setText(App.data.getTranslation().onboardingSocialLoginDescription);
        facebookButton.setText(App.data.getTranslation().whitelabelSocialMediaConnectWithFacebook);
        // Each button is shown only when its login provider is enabled in Properties.
        facebookButton.setVisibility(Properties.getInstance().getFacebookLoginEnabled() ? View.VISIBLE : View.GONE);
        linkedinButton.setText(App.data.getTranslation().whitelabelSocialMediaConnectWithLinkedIn);
        linkedinButton.setVisibility(Properties.getInstance().getLinkedInLoginEnabled() ? View.VISIBLE : View.GONE);
        nextButton.setText(App.data.getTranslation().apptourNext);

        UIUtils.setBackgroundDrawableGlobalTint(nextButton);

        // With no configured logo URL, the grip_has_sponsor_banner string decides: "false" in any
        // letter case hides the image, and any other value shows the bundled drawable.
        if (TextUtils.isEmpty(Properties.getInstance().getSponsorLogoUrl())) {
            String strHasSponsorBannerFlag = getResources().getString(R.string.grip_has_sponsor_banner);

            if (strHasSponsorBannerFlag.equalsIgnoreCase("false")) {
                sponsorImage.setVisibility(View.GONE);
            } else {
                App.loadImage(sponsorImage, R.drawable.image_sponsor, App.IMAGE_TRANSFORM_TYPE.NONE, true);
            }
        } else {
            App.loadImage(sponsorImage, Properties.getInstance().getSponsorLogoUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, true);
        }

        fbCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * Skips social login entirely; the next step does not wait for any server call.
     */
    @OnClick(R.id.next_button)
    public void onNextClicked() {
        EventBus.getDefault().post(new NextStepEvent());
    }

    @OnClick(R.id.connect_facebook_button)
    public void onFacebookClick(View v) {
        ((BaseActivityNew) getActivity()).showProgress();
        // A current, unexpired Facebook token is reused, so no login screen appears and the
        // profile update starts at once.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            SocialLoginEndpoint.updateProfileWithFacebook();
        } else {
            LoginManager loginManager = LoginManager.getInstance();
            // A new callback is registered on each tap that needs a login; it fires from
            // fbCallbackManager when onActivityResult forwards the login result.
            loginManager.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    String fbToken = loginResult.getAccessToken().getToken();
                    // Stores the token in App.data and persists it in the background before asking
                    // the server to update the profile.
                    App.data.setFbToken(fbToken);
                    App.getInstance().saveDataAsync();
                    SocialLoginEndpoint.updateProfileWithFacebook();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                    NLog.d(error.toString());
                }
            });
            loginManager.logInWithReadPermissions(getActivity(), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both connect buttons are disabled on any activity result, whatever its request code,
        // before the result reaches the Facebook SDK.
        linkedinButton.setEnabled(false);
        facebookButton.setEnabled(false);
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.connect_linkedin_button)
    public void onLinkedInClick(View v) {
        // The transaction goes on the back stack, so Back dismisses the dialog.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);

        linkedInDialogFragment = new LinkedInDialogFragment();
        Bundle args = new Bundle();
        // The flag is passed under a literal key, so that key must match the one
        // LinkedInDialogFragment reads.
        args.putBoolean("ARGS_IS_UPDATE_PROFILE_ONLY", true);
        linkedInDialogFragment.setArguments(args);
        linkedInDialogFragment.setOnLinkedInDialogListener(new LinkedInDialogFragment.OnLinkedInDialogListener() {
            @Override
            public void onLoginSucces(UserLogged userLogged) {
                if (linkedInDialogFragment != null) {
                    linkedInDialogFragment.dismiss();
                }
            }

            @Override
            public void onLoginError() {
                showAndLogError(App.data.getTranslation().gripErrorSocialMedia);
            }
        });

        linkedInDialogFragment.show(ft, linkedInDialogFragment.getClass().getSimpleName());
    }

    @Subscribe
    public void onProfileUpdated(ProfileSocialUpdateCompletedEvent event) {
        // The profile update from either provider ends here and moves to the next step.
        EventBus.getDefault().post(new NextStepEvent());
    }

    @Subscribe
    public void onProfileUpdated(ApiCallFailedEvent event) {
        if (linkedInDialogFragment != null) {
            linkedInDialogFragment.dismiss();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_onboarding_social_login;
    }

    @Override
    public void setFragment() {

    }
}
