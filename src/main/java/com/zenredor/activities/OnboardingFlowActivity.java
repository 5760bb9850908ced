/*
 * Runs a step-by-step onboarding flow that shows one fragment per step in a single container.
 * onCreate reads whether only the metadata steps are wanted, then loadMetadata starts a fetch.
 * onMetadataLoaded, called directly or through the event bus, builds currentMetadataList from
 * cached metadata plus optional social and GDPR entries. showStep picks the screen type from the
 * entry at currentPageIndex. NextStepEvent or the skip button moves the index forward until the
 * last entry, after which the activity finishes, while the toolbar and progress bar follow each
 * step.
 */
package com.zenredor.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.onboarding.MetadataLoadedEvent;
import com.zenredor.eventbus.onboarding.NextStepEvent;
import com.zenredor.eventbus.onboarding.OnboardingCompleteEvent;
import com.zenredor.fragments.GdprConsentFragment;
import com.zenredor.fragments.OnboardingMetadataFragment;
import com.zenredor.fragments.OnboardingSocialLoginFragment;
import com.zenredor.metadata.OnboardingMetadata;
import com.zenredor.networking.OnboardingMetadataEndpoint;
import com.zenredor.util.communities.TileButtonWebviewFragment;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnboardingFlowActivity extends BaseActivityNew {

    /**
     * Intent extra key; when true the GDPR step is left out and back press closes the activity
     * instead of being ignored.
     */
    public static final String ARGS_SHOW_METADATA_ONLY = "ARGS_SHOW_METADATA_ONLY";

    private static final String TAG = OnboardingFlowActivity.class.getSimpleName();

    @Bind(R.id.fragment_container)
    ViewGroup fragmentContainer;

    @Bind(R.id.progress)
    ProgressBar progressBar;

    @Bind(R.id.toolbar_title)
    TextView title;

    @Bind(R.id.toolbar_subtitle)
    TextView subtitle;

    @Bind(R.id.button_skip)
    TextView buttonSkip;

    @Bind(R.id.toolbar_padding_dummy)
    View toolbarPaddingDummy;

    /**
     * onCreate overwrites these flags before the step list is built, so their initial values
     * matter only until then.
     */
    private boolean showGdpr = true;
    private boolean showSocialLogin = false;
    private boolean showMetadataOnly = false;

    /**
     * Steps of the flow in display order, rebuilt on each onMetadataLoaded; it starts empty so
     * size checks before loading see zero.
     */
    List<OnboardingMetadata> currentMetadataList;
    /**
     * Index into currentMetadataList of the step now on screen.
     */
    private int currentPageIndex;

    public OnboardingFlowActivity() {
        currentMetadataList = new ArrayList<>();
    }

    @Override
    public void onBackPressed() {
        if (showMetadataOnly) {
            //allow metadata page back press
            finish();
        } else {
            //block back press during flow
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_flow);
        ButterKnife.bind(this);

        NFontContainer.setFont(App.latoitalic, subtitle);
        NFontContainer.setFont(App.latoBold, title, buttonSkip);

        setupToolbarForMetadata();

        showMetadataOnly = getIntent().getBooleanExtra(ARGS_SHOW_METADATA_ONLY, false);
        showGdpr = !showMetadataOnly; // show GDPR only when going through full onboarding flow

        // The flags must be set before loadMetadata, because onMetadataLoaded can run
        // synchronously inside it and reads them.
        decideWhetherToShowSocial();
        loadMetadata();
    }

    private void decideWhetherToShowSocial() {
        // social login step is currently disabled
        showSocialLogin = false;
    }

    private void setupToolbarForMetadata() {
        title.setText(App.data.getTranslation().onboardingConfirmPreferencesTitle);
        subtitle.setText(App.data.getTranslation().onboardingConfirmPreferencesSubtitle);
        buttonSkip.setText(App.data.getTranslation().apptourSkip);
    }

    private void setupToolbarForSocial() {
        title.setText(App.data.getTranslation().onboardingSocialLoginTitle);
        subtitle.setText(App.data.getTranslation().onboardingSocialLoginSubtitle);
        buttonSkip.setText(App.data.getTranslation().apptourSkip);
    }

    /**
     * Swaps the step fragment into the container and pushes it on the back stack under tag,
     * animated unless noAnimation is set. Any exception during the transaction is logged and
     * swallowed, so the visible step just stays the same.
     */
    private void replaceFragment(Fragment fragment, Bundle bundle, String tag, boolean noAnimation) {
        try {
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if(!noAnimation) {
                // Order is enter, exit, pop enter, pop exit: the new step slides in and the old
                // one is pushed out, reversed on pop.
                transaction.setCustomAnimations(R.anim.transition_drag_right, R.anim.transition_push_left, R.anim.transition_drag_left, R.anim.transition_push_right);
            }
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(tag);
            transaction.commit();
        } catch (Exception e) {
            NLog.e(TAG + " addFragment", e);
        }
    }

    /**
     * Shows a web page as another back-stack entry, passing url and title as fragment arguments.
     */
    public void openUrl(String url, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", name);
        replaceFragment(new TileButtonWebviewFragment(), bundle, "Web " + name, false);
    }

    //==============================================================================================
    // METADATA
    //==============================================================================================

    private void loadMetadata() {
        showProgress();
        // A false return means no request was started, so the list is built at once from the
        // cache; on true the build waits for MetadataLoadedEvent or an ApiCallFailedEvent tagged
        // TAG_GET_METADATA.
        if(!OnboardingMetadataEndpoint.getOnboardingMetadata())
            onMetadataLoaded(null);
    }

    /**
     * Builds the step list from cached metadata and never reads the event, which is why direct
     * callers pass null.
     */
    @Subscribe
    public void onMetadataLoaded(MetadataLoadedEvent event) {

        hideProgress();

        currentMetadataList = new ArrayList<>();

        for (OnboardingMetadata metadata : App.data.getCachedOnboardingMetadata()) {
            // Only editable, active items become steps.
            if (metadata.canEdit() && metadata.isActive()) {
                currentMetadataList.add(metadata);
            }
        }

        if (showSocialLogin) {
            // Social login, when on, is always the first step and GDPR the last.
            currentMetadataList.add(0, new OnboardingMetadata.SocialLoginMetadata());
        }

        if (showGdpr) {
            currentMetadataList.add(new OnboardingMetadata.GDPROnboardingMetadata());
        }

        // Max is one more than the step count and showStep sets progress to index + 1: with 3
        // items plus GDPR, max is 5 and the steps show 1 through 4.
        progressBar.setMax(currentMetadataList.size() + 1);

        // With the GDPR entry added the list cannot be empty, so this finish happens only in
        // metadata-only mode with no editable active items.
        if (currentMetadataList.size() == 0) {
            finish();
        } else {
            startOnboarding();
        }
    }

    //==============================================================================================
    // ONBOARDING
    //==============================================================================================

    private void startOnboarding() {
        currentPageIndex = 0;
        showStep();
    }

    /**
     * currentPageIndex must lie within the list; the GDPR and social checks come first because
     * those entries are OnboardingMetadata too.
     */
    private void showStep() {

        progressBar.setProgress(currentPageIndex + 1);
        final OnboardingMetadata metadata = currentMetadataList.get(currentPageIndex);

        if (metadata instanceof OnboardingMetadata.GDPROnboardingMetadata) {
            showGdprScreen();
        } else if(metadata instanceof OnboardingMetadata.SocialLoginMetadata) {
            showSocialScreen();
        } else if (metadata != null) {
            showMetadataScreen(metadata);
        }

    }

    private void showSocialScreen() {
        setupToolbarForSocial();
        replaceFragment(new OnboardingSocialLoginFragment(), new Bundle(), "ONBOARDING_STEP_" + currentPageIndex, true);
    }

    private void showMetadataScreen(OnboardingMetadata metadata) {
        setupToolbarForMetadata();
        if (metadata != null) {
            final OnboardingMetadataFragment fragment = new OnboardingMetadataFragment();
            final Bundle bundle = new Bundle();
            bundle.putInt("ARGS_METADATA_ID", metadata.getMetadataId());
            // The name sent is the English entry of the locale map, or null if there is none.
            bundle.putString("ARGS_METADATA_NAME", metadata.getLocaleToNamesMap().get("en"));
            // Freeform is stored as an int, and only 1 counts as true.
            bundle.putBoolean("ARGS_METADATA_IS_FREEFORM", metadata.getIsFreeform() == 1);
            replaceFragment(fragment, bundle, "ONBOARDING_STEP_" + currentPageIndex, false);
        }
    }

    private void showGdprScreen() {
        setupToolbarForGdpr();
        replaceFragment(new GdprConsentFragment(), new Bundle(), "ONBOARDING_STEP_" + currentPageIndex, false);
    }

    /**
     * Hides subtitle, skip and padding view; the other toolbar setups only set text, so these stay
     * hidden, and GDPR is always the last entry.
     */
    private void setupToolbarForGdpr() {
        subtitle.setVisibility(View.GONE);
        buttonSkip.setVisibility(View.GONE);
        toolbarPaddingDummy.setVisibility(View.GONE);
        title.setText(App.data.getTranslation().dataConsentFormTitle);
    }

    @Subscribe
    public void onNextStep(NextStepEvent event) {
        // Finishes after the last step: with 4 steps, index 3 gives 3 + 1 == 4. Otherwise the
        // index moves on by one, the min keeping it within the list.
        if(currentPageIndex + 1 == currentMetadataList.size()) {
            finish();
            return;
        }
        currentPageIndex = Math.min(currentMetadataList.size() - 1, currentPageIndex + 1);
        showStep();
    }

    /**
     * Skip advances like a finished step; onNextStep never reads the event, so null is passed.
     */
    @OnClick(R.id.button_skip)
    public void onSkipClicked() {
        onNextStep(null);
    }

    @Subscribe
    public void onOnboardingComplete(OnboardingCompleteEvent event) {
        finish();
    }

    @OnClick(R.id.button_skip)
    public void skipClicked() {
    }

    /**
     * Runs on the main thread; any failure hides the progress, but only a failed metadata request
     * falls back to building the list from cache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiCallFailed(ApiCallFailedEvent event) {
        hideProgress();
        if("TAG_GET_METADATA".equalsIgnoreCase(event.getTag())) {
            onMetadataLoaded(null);
        }
    }

    public void showSkipButton() {
        buttonSkip.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the button's space in the toolbar, unlike the GONE used in
     * setupToolbarForGdpr.
     */
    public void hideSkipButton() {
        buttonSkip.setVisibility(View.INVISIBLE);
    }
}
