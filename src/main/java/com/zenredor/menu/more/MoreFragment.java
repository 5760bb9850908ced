/*
 * Builds the "More" tab: the profile header, the current community card with its extension tile
 * buttons, a scan and QR section, recommendation lists, policy and feedback pages, sharing, logout
 * and account deletion. initResources binds the views, seeds the tiles from the container cached
 * in App data, builds the adapter, sets translated labels and fonts, then runs initData, registers
 * a local broadcast receiver and sets up the floorplan row. A network refresh goes through
 * getData, which fetches the current container, turns a badge-scan setting extension into the
 * isShowScan flag, refills the shared tileButtons list and ends in initData. setFragment, the
 * broadcast receiver and onCommunityListDismissed all start this refresh. The scan section's
 * layout comes from isShowScan together with a scan id, which is either cached or delivered later
 * by an event-bus subscriber.
 */
package com.zenredor.menu.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.BarcodeScanPDF417Activity;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.base.BasePagerFragment;
import com.zenredor.eventbus.EventProgramLoadedEvent;
import com.zenredor.eventbus.ProfileUpdatedEvent;
import com.zenredor.eventbus.QRCodeScanIdReturnedEvent;
import com.zenredor.eventbus.action.ActionOpenEventProgramEvent;
import com.zenredor.fragments.BarcodeScanPDF417Fragment;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.fragments.ProfileQRCodeFragment;
import com.zenredor.lists.ListExpandedFragment;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.profile.AboutFragment;
import com.zenredor.menu.profile.ProfileFragment;
import com.zenredor.menu.swipe.Community.CommunityFilterDialogFragment;
import com.zenredor.menu.swipe.Community.CommunityProfileDialogFragment;
import com.zenredor.networking.QRCodeEndpoint;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.scan.BarcodeFragment;
import com.zenredor.tutorial.TutorialActivity;
import com.zenredor.util.NetworkUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.adapters.CommunityJoinedAdapter;
import com.zenredor.util.communities.AllCommunitiesFragment;
import com.zenredor.util.communities.TileButtonListViewFragment;
import com.zenredor.util.communities.TileButtonMemberListFragment;
import com.zenredor.util.communities.TileButtonWebviewFragment;
import com.zenredor.util.pdf.NEWPDFViewerFragment;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.Extension;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.UserLogged;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;
import dk.taltaren.widgets.dialogs.alert.NAlertDialog;
import dk.taltaren.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.taltaren.widgets.dialogs.alert.util.NAlertListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Settings
 */
public class MoreFragment extends BasePagerFragment implements AllCommunitiesFragment.DismissListener{

    /**
     * Used as the back-stack name for most fragments pushed from this screen.
     */
    public static final String TAG = MoreFragment.class.getName();

    private static MoreFragment instance = null;

    /**
     * Returns the shared instance and creates it on the first call. The check-then-create has no
     * locking, so calls are expected on a single thread.
     */
    public static MoreFragment getInstance() {
        if (instance == null) {
            instance = new MoreFragment();
        }

        return instance;
    }

    private static final int RC_BARCODE_CAPTURE = 9001;

    /**
     * Views bound by ButterKnife. ButterKnife.unbind in onDestroyView sets them back to null, so
     * async callbacks and event handlers check a view or getView() before touching them.
     */
    @Bind(R.id.item_more_community_fl)
    FrameLayout itemMoreCommunityFl;
    @Bind(R.id.fragment_more_community_iv)
    ImageView fragmentMoreCommunityIv;
    @Bind(R.id.fagment_more_community_name_tv)
    TextView fagmentMoreCommunityNameTv;
    @Bind(R.id.fagment_more_community_label_tv)
    TextView fagmentMoreCommunityLabelTv;
    @Bind(R.id.fragment_more_community_rv)
    RecyclerView fragmentMoreCommunityRv;
    @Bind(R.id.fragment_more_about_us_fl)
    FrameLayout fragmentMoreAboutUsFl;
    @Bind(R.id.fragment_more_user_feedback_fl)
    FrameLayout fragmentMoreUserFeedbackFl;
    @Bind(R.id.fragment_more_shareapp_fl)
    FrameLayout fragmentMoreShareappFl;
    @Bind(R.id.fragment_more_sign_out_fl)
    FrameLayout fragmentMoreSignOutFl;
    @Bind(R.id.fragment_more_rec_interested_fl)
    FrameLayout fragmentMoreRecInterestedFl;
    @Bind(R.id.fragment_more_rec_interstedinyou_fl)
    FrameLayout fragmentMoreRecInterstedinyouFl;
    @Bind(R.id.fragment_more_rec_skipped_fl)
    FrameLayout fragmentMoreRecSkippedFl;
    @Bind(R.id.fragment_more_loading_pb)
    ProgressBar fragmentMoreLoadingPb;

    @Bind(R.id.fragment_more_general_tv)
    TextView fragmentMoreGeneralTv;
    @Bind(R.id.fragment_more_community_header_tv)
    TextView fragmentMoreCommunityHeaderTv;
    @Bind(R.id.fragment_more_community_header_switch_tv)
    TextView fragmentMoreSwitchTv;
    @Bind(R.id.fragment_more_scan_tv)
    TextView fragmentMoreScanTv;
    @Bind(R.id.fragment_more_scan_scan_tv)
    TextView fragmentMoreScanScanTv;
    @Bind(R.id.fragment_more_scan_scannedlist_tv)
    TextView fragmentMoreScanScannedlistTv;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.fragment_more_recommendations_tv)
    TextView fragmentMoreRecommendationsTv;
    @Bind(R.id.fragment_more_rec_interstedinyou_tv)
    TextView fragmentMoreRecInterstedinyouTv;
    @Bind(R.id.fragment_more_rec_interested_tv)
    TextView fragmentMoreRecInterestedTv;
    @Bind(R.id.fragment_more_rec_skipped_tv)
    TextView fragmentMoreRecSkippedTv;

    @Bind(R.id.fragment_more_about_us_tv)
    TextView fragmentMoreAboutUsTv;
    @Bind(R.id.fragment_more_user_feedback_tv)
    TextView fragmentMoreUserFeedbackTv;
    @Bind(R.id.fragment_more_shareapp_tv)
    TextView fragmentMoreShareappTv;
    @Bind(R.id.fragment_more_sign_out_tv)
    TextView fragmentMoreSignOutTv;
    @Bind(R.id.fragment_more_tutorial_tv)
    TextView fragmentMoreTutorialTv;
    @Bind(R.id.fragment_more_tutorial_fl)
    FrameLayout fragmentMoreTutorialFl;
    @Bind(R.id.fragment_more_version_number)
    TextView fragmentMoreVersionNumberTv;
    @Bind(R.id.fragment_more_delete_button)
    Button fragmentMoreDeleteButton;

    @Bind(R.id.your_profile_image)
    ImageView yourProfileImage;
    @Bind(R.id.your_profile_name)
    TextView yourProfileName;

    /**
     * The scan section's container and its four rows. showEntireScanSection,
     * showScanSectionNoQRCode and showQRCodeSectionOnly switch these rows between three
     * combinations.
     */
    @Bind(R.id.fragment_more_scan_ll)
    LinearLayout scanSectionContainer;
    @Bind(R.id.fragment_more_scan_list_tv)
    TextView fragmentMoreScanListTv;
    @Bind(R.id.fragment_more_scan_scan_fl)
    FrameLayout scanABadgeButtonContainer;
    @Bind(R.id.fragment_more_scan_list_fl)
    FrameLayout yourScanListButtonContainer;
    @Bind(R.id.fragment_more_scan_scannedlist_fl)
    FrameLayout yourScannedListButtonContainer;

    @Bind(R.id.privacy_policy_text)
    TextView privacyPolicyText;
    @Bind(R.id.usage_policy_text)
    TextView usagePolicyText;

    @Bind(R.id.qr_code_button_text)
    TextView qrCodeButtonText;
    /**
     * The container's tag holds the current scan id, and showQRCode reads that tag back.
     */
    @Bind(R.id.qr_code_button_container)
    View qrCodeButtonContainer;

    /**
     * This row is hidden when App data reports a single event. It is recomputed in initResources
     * and again after the joined events load.
     */
    @Bind(R.id.switch_event_container)
    View switchEventContainer;
    @Bind(R.id.switch_event_title)
    TextView switchEventTitle;
    @Bind(R.id.switch_event_image)
    ImageView switchEventIcon;

    @Bind(R.id.item_more_event_program_container)
    View eventProgramContainer;
    @Bind(R.id.event_program_text)
    TextView eventProgramText;

    @Bind(R.id.item_more_pellatro_floorplan_container)
    View pellatroFloorplanContainer;
    @Bind(R.id.pellatro_floorplan_text)
    TextView pellatroFloorplanText;

    // Receiver used to refresh this fragment from outside
    BroadcastReceiver LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST;

    @Bind(R.id.logo_image)
    ImageView logoImage;

    /**
     * Holds the dialog fragment from the most recent switch click and is replaced on each click.
     */
    private CommunityFilterDialogFragment mSwipeMatchDialogFragment;
    /**
     * The community whose tiles and card are shown. It is read from App data in initResources and
     * in the receiver, and replaced by each successful getData response.
     */
    private Container container;
    private Extension profileExtension;
    /**
     * Works on tileButtons directly, so every change to that list has to be followed by
     * notifyDataSetChanged before the screen shows it.
     */
    private MoreCommunityAdapter moreCommunityAdapter;
    /**
     * Shared with the adapter. A position reported by the adapter is used as an index into this
     * list.
     */
    private ArrayList<Extension> tileButtons = new ArrayList<>();
    /**
     * True only while the last fetched container had a "setting" extension with layout
     * "badge_scan". getData resets it to false before each request.
     */
    private boolean isShowScan = false;

    @Override
    public int getLayoutResource() {
        // Layout inflated for this screen.
        return R.layout.fragment_more;
    }

    /**
     * Order matters here: the adapter is created before initData because initData may call
     * notifyDataSetChanged on it. Profile, logo and scan id are loaded from cached App data before
     * any network call is made.
     */
    @Override
    public void initResources(View view) {
        ButterKnife.bind(this, view);

        fragmentMoreCommunityRv.setHasFixedSize(true);

        // Seeds the tiles from the cached container so the list has content before getData
        // returns.
        container = App.getInstance().data.getContainer();

        if(container != null && container.getExtensions() != null) {
            // The instance is shared through getInstance and this method can run again, so the
            // list is cleared first to avoid duplicate tiles.
            tileButtons.clear();
            tileButtons.addAll(container.getExtensions());
        }

        refreshProfileUI();
        loadLogo();
        loadScanId();
        // Gives a first visibility from cached data. loadJoinedEvents recomputes it after fetching
        // the joined containers.
        switchEventContainer.setVisibility(App.getInstance().data.isSingleEvent() ? View.GONE : View.VISIBLE);

        // Routes a tile press by the extension's type and layout. For example, type "native",
        // layout "list" and url "load_from_community" opens the member list of the last swiped
        // community. A "web" tile with layout "webview" opens either a PDF viewer or a webview.
        // Any other type, and any web layout other than webview, does nothing.
        moreCommunityAdapter = new MoreCommunityAdapter(tileButtons, new MoreCommunityAdapter.OnMoreCommunityAdapterListener() {
            @Override
            public void onItemPressed(int position) {
                Bundle bundle;

                Extension extension = tileButtons.get(position);

                switch(extension.getType()) {
                    case "native":
                        // Native tiles need a non-null layout, and list tiles a non-null url,
                        // because equalsIgnoreCase is called on them.
                        if(extension.getLayout().equalsIgnoreCase("list")) {
                            // Show members of last swiped community
                            if(extension.getUrl().equalsIgnoreCase("load_from_community")) {
                                bundle = new Bundle();
                                // The community id comes from the logged-in user's last swiped
                                // community, not from this screen's container.
                                bundle.putInt("community_id", App.getInstance().getLoggedInUser().getLastCommunitySwipedId());

                                TileButtonMemberListFragment tileButtonMemberListFragment = new TileButtonMemberListFragment();
                                getMainFragmentActivity().addFragment(tileButtonMemberListFragment, bundle, MoreFragment.TAG, "Right", "Right");
                            } else {
                                bundle = new Bundle();
                                bundle.putString("url", extension.getUrl());

                                TileButtonListViewFragment tileButtonListViewFragment = new TileButtonListViewFragment();
                                getMainFragmentActivity().addFragment(tileButtonListViewFragment, bundle, MoreFragment.TAG, "Right", "Right");
                            }
                        } else {
                            // Native layouts other than "list" go to ListExpandedFragment, which
                            // receives the layout, url, name and last swiped community id.
                            bundle = new Bundle();
                            bundle.putString("layout", extension.getLayout());
                            bundle.putString("url", extension.getUrl());
                            bundle.putString("name", extension.getName());
                            bundle.putInt("community_id", App.getInstance().getLoggedInUser().getLastCommunitySwipedId());

                            ListExpandedFragment listExpandedFragment = new ListExpandedFragment();
                            getMainFragmentActivity().addFragment(listExpandedFragment, bundle, MoreFragment.TAG, "Right", "Right");
                        }
                        break;
                    case "web":
                        if(extension.getLayout().equalsIgnoreCase("webview")){
                            bundle = new Bundle();
                            boolean isPdf = isPdf(extension.getUrl());
                            // PDF urls are passed through unchanged. Other urls go through
                            // NetworkUtils.addProtocolToUrlIfNeeded first.
                            bundle.putString("url", isPdf ? extension.getUrl() : NetworkUtils.addProtocolToUrlIfNeeded(extension.getUrl()));
                            bundle.putString("title", extension.getName());

                            // The same isPdf result picks both the url form above and the fragment
                            // type here.
                            BaseFragmentNew foundFragment = isPdf ? new NEWPDFViewerFragment() : new TileButtonWebviewFragment();
                            getMainFragmentActivity().addFragment(foundFragment, bundle, MoreFragment.TAG, "Right", "Right");
                        }
                        break;
                }
            }
        });

        fragmentMoreCommunityRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        fragmentMoreCommunityRv.setAdapter(moreCommunityAdapter);
        fragmentMoreCommunityRv.setNestedScrollingEnabled(false);

        // Every label comes from the translation object in App data, so the displayed text follows
        // the loaded translation.
        fagmentMoreCommunityLabelTv.setText(App.getInstance().data.getTranslation().swipeScreenNavbarLeftHeader);
        fragmentMoreAboutUsTv.setText(App.getInstance().data.getTranslation().settingsAboutUs);
        fragmentMoreUserFeedbackTv.setText(App.getInstance().data.getTranslation().settingsUserFeedback);
        fragmentMoreShareappTv.setText(App.getInstance().data.getTranslation().myProfileShareTitle);
        fragmentMoreSignOutTv.setText(App.getInstance().data.getTranslation().settingsLogout);

        fragmentMoreGeneralTv.setText(App.getInstance().data.getTranslation().settingsGeneral);
        fragmentMoreCommunityHeaderTv.setText(App.getInstance().data.getTranslation().settingsCommunity);
        fragmentMoreRecommendationsTv.setText(App.getInstance().data.getTranslation().homeRecommendationsHeader);
        fragmentMoreRecInterstedinyouTv.setText(App.getInstance().data.getTranslation().homeInterestedInYou);
        fragmentMoreRecInterestedTv.setText(App.getInstance().data.getTranslation().homeInterested);
        fragmentMoreRecSkippedTv.setText(App.getInstance().data.getTranslation().homeSkipped);

        fragmentMoreTutorialTv.setText(App.getInstance().data.getTranslation().myProfileTutorialTitle);
        fragmentMoreDeleteButton.setText(App.getInstance().data.getTranslation().editProfileDeleteAccount);
        fragmentMoreSwitchTv.setText(App.getInstance().data.getTranslation().swipeScreenSwitchButton);
        fragmentMoreScanTv.setText(App.getInstance().data.getTranslation().scanHeader);
        fragmentMoreScanListTv.setText(App.getInstance().data.getTranslation().scannedListLabel);
        fragmentMoreScanScannedlistTv.setText(App.getInstance().data.getTranslation().scannedByListLabel);
        fragmentMoreScanScanTv.setText(App.getInstance().data.getTranslation().scanActionLabel);
        switchEventTitle.setText(App.getInstance().data.getTranslation().communitiyNoCardsSwitch);
        privacyPolicyText.setText(App.getInstance().data.getTranslation().moreTitlePrivacyPolicy);
        usagePolicyText.setText(App.getInstance().data.getTranslation().moreTitleAcceptableUsePolicy);
        pellatroFloorplanText.setText(App.getInstance().data.getTranslation().myProfileFloorplan);

        // SWIPES_ENABLED picks the label form. For example, false gives "v1.1.343 Dev".
        if (Properties.getInstance().SWIPES_ENABLED) {
            fragmentMoreVersionNumberTv.setText("v" + "1.1.343");
        } else {
            fragmentMoreVersionNumberTv.setText("v" + "1.1.343" + " Dev");
        }

        toolbarTitle.setText(App.getInstance().data.getTranslation().toolbarMore);
        eventProgramText.setText(App.getInstance().data.getTranslation().scheduleButtonsEventProgram);

        // Regular font for the row labels and version text.
        NFontContainer.setFont(App.latoRegular, new TextView[]{fragmentMoreScanScanTv, fragmentMoreScanScannedlistTv, fragmentMoreScanListTv,
                fragmentMoreAboutUsTv, fragmentMoreUserFeedbackTv, fragmentMoreShareappTv,
                fragmentMoreSignOutTv, fragmentMoreTutorialTv, fragmentMoreVersionNumberTv, fragmentMoreRecInterstedinyouTv,
                fragmentMoreRecInterestedTv, fragmentMoreRecSkippedTv, switchEventTitle, privacyPolicyText, usagePolicyText,
                eventProgramText, pellatroFloorplanText});

        // Bold font for the toolbar, section headers, delete button and profile name.
        NFontContainer.setFont(App.latoBold, new TextView[]{toolbarTitle, fragmentMoreScanTv, fragmentMoreGeneralTv, fragmentMoreCommunityHeaderTv,
                fragmentMoreDeleteButton, fragmentMoreRecommendationsTv, yourProfileName});

        UIUtils.setImageGlobalTint(switchEventIcon);

        // initData runs after the adapter and labels exist. The receiver is registered only once
        // the view is fully set up.
        initData();
        initBroadcasters();
        refreshProfileUI();
        // Floorplan visibility is computed only here, from the container cached at view creation.
        setupPellatroFloorplanButton();
    }

    /**
     * Case-insensitive suffix test on the url. For example, "guide.PDF" gives true,
     * "guide.pdf?x=1" gives false, and a null or empty url gives false.
     */
    private boolean isPdf(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String urlLowerCase = url.toLowerCase();
        if (urlLowerCase.endsWith("pdf")) {
            return true;
        }
        return false;
    }

    /**
     * Fills the header from the cached user. The yourProfileName check covers calls that arrive
     * after the views are unbound. With an empty picture url, the image view keeps whatever it
     * showed before.
     */
    private void refreshProfileUI() {
        if (App.getInstance().data.getUser() != null && yourProfileName != null) {
            yourProfileName.setText(App.getInstance().data.getUser().getName());

            if (!TextUtils.isEmpty(App.getInstance().data.getUser().getPictureUrl())) {
                App.loadImage(yourProfileImage, App.getInstance().data.getUser().getPictureUrl(), App.IMAGE_SIZE.SMALL, App.IMAGE_TRANSFORM_TYPE.NONE, true);
            }
        }
    }

    /**
     * Fetches the current user and, only on a successful response with data, stores it in App data
     * and refreshes the header. Failures are ignored, so the cached user stays.
     */
    private void getUserInfo() {
        RetrofitApi.getInstance().getApiInterface().getMeCall().enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                if (!response.isSuccessful() || response.body().data == null) {
                    return;
                }
                App.getInstance().data.setUser(response.body().data);
                refreshProfileUI();
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
            }
        });
    }

    private void loadLogo() {
        if (!"eventapp".equalsIgnoreCase("mainapp")) {
            // Logo lookup order: the container's sponsor logo, then the banner url from
            // Properties, then the bundled horizontal_logo drawable.
            String url = null;
            if (App.getInstance().data.getContainer() == null) {
                url = null;
            } else {
                url = App.getInstance().data.getContainer().getSponsorLogoUrl();
            }
            if (TextUtils.isEmpty(url)) {
                url = Properties.getInstance().getBannerUrl(); //if there is no logo in sponsorLogoUrl or it was not loaded, try to load the logo from the app
            }
            if (!TextUtils.isEmpty(url)) {
                App.loadImage(logoImage, url, App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
            } else {
                App.loadImage(logoImage, R.drawable.horizontal_logo, App.IMAGE_TRANSFORM_TYPE.NONE, true);
            }
        }
    }

    private void initBroadcasters() {
        // A broadcast with this action re-reads the container from App data and then runs the same
        // tutorial, initData and getData refresh as setFragment.
        LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                container = App.getInstance().data.getContainer();
                getTutorialCards();
                initData();
                getData();
            }
        };
        // Registered per view creation and unregistered in onDestroyView, so the receiver lives as
        // long as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST, new IntentFilter("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));
    }

    @Override
    public void setFragment() {
        // Full refresh: tutorial cards, local card state and a network fetch of the container.
        getTutorialCards();
        initData();
        getData();
    }

    @Override
    public void onPageSelected() {
        // Only re-applies the local state on page selection, without any network call.
        initData();
    }

    @Override
    public void onCommunityListDismissed() {
        // After the community list closes, the tutorial cards and container are fetched again.
        // initData still runs at the end of getData's response.
        getTutorialCards();
        getData();
    }

    /**
     * The request runs on a new thread and its result is observed on the main thread. Errors and
     * completion are ignored, so on failure the tutorial row keeps its earlier visibility.
     */
    public void getTutorialCards() {
        RetrofitApi.getInstance().getApiInterface().getTutorialCards()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseArrayModel<TutorialCards>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseArrayModel<TutorialCards> tutorialCardsBaseArrayModel) {
                        // The cards are stored in App data before the view check, so the data
                        // updates even when this fragment's view is gone.
                        App.getInstance().data.setTutorialCards(tutorialCardsBaseArrayModel.data);
                        if (fragmentMoreTutorialFl == null) {
                            return;
                        }
                        // The tutorial row shows only when the response holds at least one card.
                        // An empty or missing list hides it.
                        if(tutorialCardsBaseArrayModel != null
                                && tutorialCardsBaseArrayModel.data != null
                                && tutorialCardsBaseArrayModel.data.size() != 0) {
                            fragmentMoreTutorialFl.setVisibility(View.VISIBLE);
                        } else {
                            fragmentMoreTutorialFl.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public void initData() {
        // The community card shows only when there is a container and the views are bound.
        // Otherwise the card is hidden when its frame exists.
        if (container != null && fragmentMoreCommunityIv != null) {
            // Tiles are added only when the list is empty. For example, a container with 3
            // extensions and no tiles adds 3, notifies the adapter and hides the progress bar.
            // After getData has filled the list, this step is skipped.
            if (container.getExtensions() != null && container.getExtensions().size() != 0 && tileButtons.size() == 0) {
                tileButtons.addAll(container.getExtensions());
                moreCommunityAdapter.notifyDataSetChanged();

                fragmentMoreLoadingPb.setVisibility(View.GONE);
            }
            UIUtils.loadCommunityIcon(fragmentMoreCommunityIv, container);
            fagmentMoreCommunityNameTv.setText(container.getName());
            itemMoreCommunityFl.setVisibility(View.VISIBLE);
        } else if (itemMoreCommunityFl != null) {
            itemMoreCommunityFl.setVisibility(View.GONE);
        }
        // Runs in both branches, so the event program row follows App data even without a
        // container.
        refreshEventProgramContainerButton();
    }

    private void refreshEventProgramContainerButton() {
        if (eventProgramContainer != null) {
            // The row is hidden when the event program in App data is empty. onEventProgramLoaded
            // calls this again once a program is loaded.
            eventProgramContainer.setVisibility(App.getInstance().data.isEventProgramEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the container picture as a medium circle and sets the name. It does nothing without a
     * view, a container or bound views. It also tells the adapter to redraw from tileButtons.
     */
    public void setData() {
        if (getView() == null || container == null || fragmentMoreCommunityIv == null) {
            return;
        }

        App.loadImage(fragmentMoreCommunityIv, container.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
        fagmentMoreCommunityNameTv.setText(container.getName());

        itemMoreCommunityFl.setVisibility(View.VISIBLE);

        moreCommunityAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the profile screen sliding in from the right, with no arguments.
     */
    @OnClick(R.id.your_profile_info_ll)
    public void onProfileClick(View v) {
        ProfileFragment profileFragment = new ProfileFragment();
        getMainFragmentActivity().addFragment(profileFragment, null, TAG, "Right", "Right");
    }

    @OnClick(R.id.item_more_event_program_container)
    public void onEventProgramClick(View v) {
        // Moves the menu pager to page index 2, then posts ActionOpenEventProgramEvent for its
        // subscribers.
        MenuFragment.setCurrentPage(2);
        EventBus.getDefault().post(new ActionOpenEventProgramEvent());
    }

    @OnClick(R.id.item_more_pellatro_floorplan_container)
    public void onPellatroFloorplanClick(View v) {
        // This relies on the container being non-null, which holds while the button is visible,
        // since setupPellatroFloorplanButton shows it only when a venue id exists.
        FloorplanActivity.showMapActivityForVenue(getActivity(), App.getInstance().data.getContainer().getFloorplanVenueId());
    }

    /**
     * Visible only when floor plans are enabled in Properties and the cached container has a
     * non-empty floorplan venue id.
     */
    private void setupPellatroFloorplanButton() {
        boolean hasVenueId = App.getInstance().data.getContainer() != null && !TextUtils.isEmpty(App.getInstance().data.getContainer().getFloorplanVenueId());

        pellatroFloorplanContainer.setVisibility(Properties.getInstance().isFloorPlansEnabled() && hasVenueId ? View.VISIBLE : View.GONE);
    }

    /**
     * Empties the tiles without notifying the adapter, so the list on screen changes only at the
     * next notifyDataSetChanged.
     */
    public void clearData() {
        if(tileButtons != null) {
            tileButtons.clear();
        }
    }

    public void getData() {
        NLog.d(TAG, "Getdata");

        // The progress bar is shown only while a view exists. The callbacks below hide it again.
        if(getView() != null) {
            fragmentMoreLoadingPb.setVisibility(View.VISIBLE);
        }

        // With no logged-in user, no request is made.
        if(App.getInstance().getLoggedInUser() == null) {
            return;
        }

        // Until the response decides otherwise, the scan section is laid out as if there were no
        // badge-scan extension.
        isShowScan = false;
        toggleSettingsView();

        // Shows the cached container right away while the joined events and the container are
        // fetched in parallel.
        setData();
        loadJoinedEvents();

        // Requests the container for the logged-in user's current container id.
        RetrofitApi.getInstance().getApiInterface().getContainerJoined(App.getInstance().getLoggedInUser().getCurrentContainerId()).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {

                // Runs before the response is checked, so the progress bar also hides on an error
                // response. setData here still sees the previous container, and the new
                // container's name and icon are applied by initData at the end.
                if(getView() != null) {
                    setData();
                    fragmentMoreLoadingPb.setVisibility(View.GONE);
                }

                if (!response.isSuccessful()) {
                    NLog.e(TAG, "No succesfull: " + response);
                    return;
                }

                if (response.body() == null || response.body().data == null) {
                    return;
                }

                // The new container replaces the field from here on, which initData and the
                // community click read.
                container = response.body().data;

                if (moreCommunityAdapter != null) {

                    // Clears and refills the tiles only when the adapter exists. Badge-scan
                    // settings are removed from the container's own extension list so they never
                    // show as tiles. For example, [web, setting/badge_scan, native] sets
                    // isShowScan to true and leaves the tiles [web, native].
                    tileButtons.clear();

                    for(int i = 0; container.getExtensions() != null && i < container.getExtensions().size(); i++){
                        if(container.getExtensions().get(i).getType().equalsIgnoreCase("setting") && container.getExtensions().get(i).getLayout().equalsIgnoreCase("badge_scan")) {
                            isShowScan = true;
                            container.getExtensions().remove(i);
                        }
                    }
                    // Lays out the scan section again now that isShowScan is known.
                    toggleSettingsView();


                    if (container.getExtensions() != null) {
                        tileButtons.addAll(container.getExtensions());
                    }
                    moreCommunityAdapter.notifyDataSetChanged();

                }

                // tileButtons is usually filled by this point, so initData skips re-adding and
                // only updates the card and the event program row.
                initData();
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                // On failure, the tiles and container stay as they were. Only the card and the
                // progress bar are refreshed.
                NLog.e(TAG, t.getMessage());

                if (getView() == null) {
                    return;
                }

                setData();
                fragmentMoreLoadingPb.setVisibility(View.GONE);
            }
        });
    }

    /** The joined events, which decide whether the switch-event entry shows. */
    private void loadJoinedEvents() {
        // On success, the joined-containers list in App data is replaced as a whole, then the
        // switch row is re-evaluated. Failures are ignored. The null check covers a response that
        // arrives after the view was destroyed.
        RetrofitApi.getInstance().getApiInterface().getContainers().enqueue(new Callback<BaseArrayModel<Container>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Container>> call, Response<BaseArrayModel<Container>> response) {
                if (!response.isSuccessful()) {
                    return;
                }
                App.data.getUserJoinedContainers().clear();
                App.data.getUserJoinedContainers().addAll(response.body().data);
                if (switchEventContainer != null)
                    switchEventContainer.setVisibility(App.getInstance().data.isSingleEvent() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Container>> call, Throwable t) {
            }
        });
    }

    private void toggleSettingsView() {
        if (getView() == null) {
            // view has been destroyed in the meantime, avoiding crash
            return;
        }
        // Uses the scan id cached for the user's current container id, so a user must be present
        // in App data.
        String qrCodeContents = App.data.getScanId(App.getInstance().data.getUser().getCurrentContainerId());
        showScanSection(qrCodeContents);
    }

    /**
     * Every scan row and the QR button are visible.
     */
    private void showEntireScanSection() {
        scanSectionContainer.setVisibility(View.VISIBLE);
        scanABadgeButtonContainer.setVisibility(View.VISIBLE);
        yourScanListButtonContainer.setVisibility(View.VISIBLE);
        yourScannedListButtonContainer.setVisibility(View.VISIBLE);
        qrCodeButtonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The scan rows are visible and the QR button is hidden. showScanSection shows the QR button
     * again when it has an id.
     */
    private void showScanSectionNoQRCode() {
        scanSectionContainer.setVisibility(View.VISIBLE);
        scanABadgeButtonContainer.setVisibility(View.VISIBLE);
        yourScanListButtonContainer.setVisibility(View.VISIBLE);
        yourScannedListButtonContainer.setVisibility(View.VISIBLE);
        qrCodeButtonContainer.setVisibility(View.GONE);
    }

    /**
     * Only the QR button is visible inside the section.
     */
    private void showQRCodeSectionOnly() {
        scanSectionContainer.setVisibility(View.VISIBLE);
        qrCodeButtonContainer.setVisibility(View.VISIBLE);
        scanABadgeButtonContainer.setVisibility(View.GONE);
        yourScanListButtonContainer.setVisibility(View.GONE);
        yourScannedListButtonContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The reference is set to null after unregistering, so a later call skips it instead of
        // unregistering twice.
        if (LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST);
            LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST = null;
        }
        // Unbinding sets the bound view fields to null, which is why many methods check them
        // first.
        ButterKnife.unbind(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds on the view returned by the base class. initResources binds again on the view it
        // receives.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick(R.id.switch_event_container)
    public void onSwitchClicked(View v) {
        // Records a Mixpanel event, then pushes the community filter dialog from the right. Both
        // of its listeners are empty.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), Properties.getInstance().getMixpanelKey());
        mixpanel.track("More - Switch Pressed");

        mSwipeMatchDialogFragment = new CommunityFilterDialogFragment();
        mSwipeMatchDialogFragment.setCommunityFilterClearListener(new CommunityFilterDialogFragment.CommunityFilterClearListener() {
            @Override
            public void onCommunityFilterCleared() {
            }
        });

        mSwipeMatchDialogFragment.setCommunityFilterChanged(new CommunityJoinedAdapter.CommunityFilterChangedListener() {
            @Override
            public void onCommunityFilterChanged() {
            }
        });

        getMainFragmentActivity().addFragment(mSwipeMatchDialogFragment, null, TAG, "Right", "Right");
    }

    @OnClick(R.id.privacy_policy_container)
    public void onPrivacyPolicyClick(View v) {
        // Opens the fixed privacy policy page in a webview, titled with the translated label.
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/privacy-policy/");
        bundle.putString("title", App.getInstance().data.getTranslation().moreTitlePrivacyPolicy);

        TileButtonWebviewFragment fragment_webview = new TileButtonWebviewFragment();

        getMainFragmentActivity().addFragment(fragment_webview, bundle, "Privacy Policy", "Right", "Right");
    }

    @OnClick(R.id.usage_policy_container)
    public void onUsagePolicyClick(View v) {
        // Opens the fixed acceptable-use page in a webview, titled with the translated label.
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/acceptable-use-policy/");
        bundle.putString("title", App.getInstance().data.getTranslation().moreTitleAcceptableUsePolicy);

        TileButtonWebviewFragment fragment_webview = new TileButtonWebviewFragment();

        getMainFragmentActivity().addFragment(fragment_webview, bundle, "Privacy Policy", "Right", "Right");
    }

    @OnClick({R.id.item_more_community_fl, R.id.fragment_more_tutorial_fl, R.id.fragment_more_about_us_fl,
            R.id.fragment_more_user_feedback_fl, R.id.fragment_more_sign_out_fl, R.id.fragment_more_delete_button,
            R.id.fragment_more_shareapp_fl})
    public void onViewClicked(View view) {
        Bundle bundle;

        // One Mixpanel instance per click. Only the delete, tutorial and community branches track
        // an event.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), Properties.getInstance().getMixpanelKey());

        switch (view.getId()) {
            case R.id.fragment_more_about_us_fl:
                AboutFragment aboutFragment = new AboutFragment();
                // About is the one entry here that slides in from the bottom.
                getMainFragmentActivity().addFragment(aboutFragment, null, AboutFragment.class.getName(), "Bottom", "Bottom");
                break;
            case R.id.fragment_more_user_feedback_fl:
                openFeedback();
                break;
            case R.id.fragment_more_shareapp_fl:
                //Generate the share intent
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                //Setup your network link
                String link = "https://app.example";
                share.putExtra(Intent.EXTRA_TEXT, link);

                // Prefer the Facebook app, fall back to the web sharer
                final PackageManager pm = getActivity().getPackageManager();
                // Package names are lowercased before the prefix test, and the loop stops at the
                // first match.
                List<ResolveInfo> packageInfos = pm.queryIntentActivities(share, 0);
                boolean foundFacebook = false;
                for (ResolveInfo resolveInfo : packageInfos) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        share.setPackage(packageName);
                        foundFacebook = true;
                        break;
                    }
                }
                // The fallback replaces the whole intent, so the EXTRA_TEXT set above is dropped
                // and the link travels only as the sharer url's query value.
                if (!foundFacebook) {
                    String shareUrl = "https://www.facebook.com/sharer/sharer.php?u=" + link;
                    share = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
                }
                startActivity(share);
                break;
            case R.id.fragment_more_sign_out_fl:
                showLogoutDialog();
                break;
            case R.id.fragment_more_delete_button:
                // Asks for confirmation first. Touching outside the dialog does not dismiss it,
                // and only the right button runs inactivateUser.
                mixpanel.track("More - Delete Pressed");

                NAlertDialogOptions nAlertDialogOptions = new NAlertDialogOptions();
                nAlertDialogOptions.setCancelOnTouchOutside(false);
                nAlertDialogOptions.setFonts(App.latoBold, App.latoRegular, App.latoBold);
                nAlertDialogOptions.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
                nAlertDialogOptions.setStrings(App.getInstance().data.getTranslation().editProfileDeleteAccount, App.getInstance().data.getTranslation().editProfileConfirmDeleteAccount, App.getInstance().data.getTranslation().utilCancel, App.getInstance().data.getTranslation().utilDelete);

                NAlertDialog nAlertDialog = new NAlertDialog(getActivity(), nAlertDialogOptions, new NAlertListener() {
                    @Override
                    public void onLeftClicked() {
                        // Do nothing
                    }
                    @Override
                    public void onRightClicked() {
                        inactivateUser();
                    }
                });
                nAlertDialog.applyNAlertDialogOptions();
                nAlertDialog.show();
                break;
            case R.id.fragment_more_tutorial_fl:
                mixpanel.track("More - Tutorial Pressed");

                Intent intent = new Intent(getActivity(), TutorialActivity.class);
                startActivity(intent);
                break;
            case R.id.item_more_community_fl:
                mixpanel.track("More - Community Pressed");

                bundle = new Bundle();
                // Hands the current container, possibly null, to the community profile dialog as a
                // serialized argument.
                bundle.putSerializable("container", container);
                CommunityProfileDialogFragment fragment = new CommunityProfileDialogFragment();

                getMainFragmentActivity().addFragment(fragment, bundle, TAG, "Right", "Right");
                break;
        }
    }

    /**
     * Opens the fixed feedback form in a webview, titled with the translated feedback subject.
     */
    private void openFeedback() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://feedback.example/to/form");
        bundle.putString("title", App.getInstance().data.getTranslation().feedbackEmailSubject);

        TileButtonWebviewFragment fragment_webview = new TileButtonWebviewFragment();

        getMainFragmentActivity().addFragment(fragment_webview, bundle, "Web Feedback", "Right", "Right");
    }

    /**
     * The confirm dialog has no title and cannot be cancelled by an outside touch. The right
     * button logs out through the main activity.
     */
    private void showLogoutDialog() {
        NAlertDialogOptions nAlertDialogOptions = new NAlertDialogOptions();
        nAlertDialogOptions.setCancelOnTouchOutside(false);
        nAlertDialogOptions.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        nAlertDialogOptions.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
        nAlertDialogOptions.setStrings(null, App.getInstance().data.getTranslation().myProfileLogoutAlert, App.getInstance().data.getTranslation().utilCancel, App.getInstance().data.getTranslation().myProfileLogout);

        NAlertDialog nAlertDialog = new NAlertDialog(getActivity(), nAlertDialogOptions, new NAlertListener() {
            @Override
            public void onLeftClicked() {
            }

            @Override
            public void onRightClicked() {
                getMainFragmentActivity().onLogout();
            }
        });
        nAlertDialog.applyNAlertDialogOptions();
        nAlertDialog.show();
    }

    /**
     * Asks the server to delete the user. On success it shows a toast and logs out. An error
     * response is only logged. A network failure is shown through showAndLogError. Each UI step is
     * skipped once the fragment has no activity.
     */
    private void inactivateUser() {
        RetrofitApi.getInstance().getApiInterface().postDeleteuser().enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                if (!response.isSuccessful()) {
                    NLog.e(TAG, response.message());

                    if(getActivity() == null) {
                        return;
                    }

                    return;
                }

                if(getActivity() == null) {
                    return;
                }

                NToast.execute(getActivity(), App.getInstance().data.getTranslation().editProfileDeleteCompleted);
                getMainFragmentActivity().onLogout();
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {

                if(getActivity() == null) {
                    return;
                }

                showAndLogError(t);
            }
        });
    }

    /**
     * Every entry opens ListProfileFragment. Only the BUNDLE_INTERESTED_TYPE value differs:
     * "interested", "interested_in_you" or "skipped".
     */
    @OnClick({R.id.fragment_more_rec_interested_fl, R.id.fragment_more_rec_interstedinyou_fl, R.id.fragment_more_rec_skipped_fl})
    public void onListClicked(View view) {
        Bundle bundle = new Bundle();

        switch (view.getId()) {
            case R.id.fragment_more_rec_interested_fl:
                bundle.putString("BUNDLE_INTERESTED_TYPE", "interested");
                getMainFragmentActivity().addFragment(new ListProfileFragment(), bundle, TAG, "Right", "Right");
                break;
            case R.id.fragment_more_rec_interstedinyou_fl:
                bundle.putString("BUNDLE_INTERESTED_TYPE", "interested_in_you");
                getMainFragmentActivity().addFragment(new ListProfileFragment(), bundle, TAG, "Right", "Right");
                break;
            case R.id.fragment_more_rec_skipped_fl:
                bundle.putString("BUNDLE_INTERESTED_TYPE", "skipped");
                getMainFragmentActivity().addFragment(new ListProfileFragment(), bundle, TAG, "Right", "Right");
                break;
        }
    }

    @OnClick(R.id.fragment_more_scan_scan_fl)
    public void onScanViewPressed(View v) {
            // Uses the system barcode scanner when isSystemScan allows it. Otherwise it uses the
            // PDF417 scanner if Properties has its API key. Otherwise it shows the translated scan
            // error. Both scanners are pushed under BarcodeFragment's simple name.
            if (isSystemScan()) {
                getMainFragmentActivity().addFragment(new BarcodeFragment(), null, BarcodeFragment.class.getSimpleName(), "right", "right");
            } else if (!TextUtils.isEmpty(Properties.getInstance().getScannerPdf417ApiKey())) {
                getMainFragmentActivity().addFragment(new BarcodeScanPDF417Fragment(), null, BarcodeFragment.class.getSimpleName(), "right", "right");
            } else {
                showAndLogError(App.getInstance().data.getTranslation().scanActionError);
            }
    }

    /**
     * Starts the PDF417 scan activity with an empty extras bundle.
     */
    private void startPDF417Scan() {
        Bundle args = new Bundle();
        Intent intent = new Intent(getContext(), BarcodeScanPDF417Activity.class).putExtras(args);
        startActivity(intent);
    }

    /**
     * Returns true unless there is a cached container whose barcode-scan extension exists and is
     * not marked as system scan. For example, no container gives true, and an extension with
     * isSystemScan false gives false.
     */
    private boolean isSystemScan() {
        Container container = App.getInstance().data.getContainer();
        if (container == null) {
            return true;
        }
        Extension barcodeScanExtension = container.getBarcodeScanExtension();
        if (barcodeScanExtension == null) {
            return true;
        }
        if (barcodeScanExtension.isSystemScan()) {
            return true;
        }
        return false;
    }

    /**
     * Opens the list of profiles scanned by the user.
     */
    @OnClick(R.id.fragment_more_scan_list_fl)
    public void onScanListClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_INTERESTED_TYPE", "scanned");
        getMainFragmentActivity().addFragment(new ListProfileFragment(), bundle, TAG, "Right", "Right");
    }

    /**
     * Opens the list of profiles that scanned the user.
     */
    @OnClick(R.id.fragment_more_scan_scannedlist_fl)
    public void onScannedByListClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_INTERESTED_TYPE", "scanned_you");
        getMainFragmentActivity().addFragment(new ListProfileFragment(), bundle, TAG, "Right", "Right");
    }

    @Subscribe
    public void onProfileUpdated(ProfileUpdatedEvent event) {
        refreshProfileUI();
    }

    @Subscribe
    public void onEventProgramLoaded(EventProgramLoadedEvent event) {
        refreshEventProgramContainerButton();
    }

    /**
     * Does nothing without a cached container. A cached scan id is used right away. Otherwise
     * QRCodeEndpoint is asked for one, and onQRCodeReturned handles the QRCodeScanIdReturnedEvent
     * for this container.
     */
    private void loadScanId() {

        if (App.data.getContainer() == null) {
            return;
        }

        String scanId = App.data.getScanId(App.data.getContainer().getId());
        if (scanId != null) {
            showScanSection(scanId);
        } else {
            QRCodeEndpoint.getInstance().getQRCodeScanId(App.data.getContainer().getId());
        }

    }

    /**
     * Four cases. With isShowScan and an id, everything shows. With isShowScan and no id, the scan
     * rows show without the QR button. With an id only, just the QR button shows. With neither,
     * the section is hidden.
     */
    private void showScanSection(String qrCodeContent) {
        if (isShowScan) {
            showScanSectionNoQRCode();
            if (qrCodeContent != null) {
                showQRCodeButton(qrCodeContent);
            }
        } else {
            if (qrCodeContent != null) {
                showQRCodeSectionOnly();
                showQRCodeButton(qrCodeContent);
            } else {
                scanSectionContainer.setVisibility(View.GONE);
            }
        }
    }

    private void showQRCodeButton(String scanId) {
        // The tag carries the id to showQRCode. The "[event_name]" placeholder in the translated
        // text is replaced with the cached container's name, so a container must exist here.
        qrCodeButtonContainer.setTag(scanId);
        qrCodeButtonText.setText(App.data.getTranslation().moreQRCodeText.replace("[event_name]", App.data.getContainer().getName()));
        qrCodeButtonContainer.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.qr_code_button_container)
    public void showQRCode() {
        ProfileQRCodeFragment qrCodeFragment = new ProfileQRCodeFragment();
        Bundle args = new Bundle();
        // The scan id comes from the container's tag, set by showQRCodeButton. The fragment is
        // pushed through the main activity's static instance.
        args.putString("ARGS_SCAN_ID", (String) qrCodeButtonContainer.getTag());
        MainFragmentActivity.getInstance().addFragment(qrCodeFragment, args, ThingPopupFragment.class.getName(), "Right", "Right");
    }

    @Subscribe
    public void onQRCodeReturned(QRCodeScanIdReturnedEvent event) {
        // Ignores results for any container other than the cached one, so a late reply for a
        // previous event does not change this screen.
        if (App.data.getContainer() == null || App.data.getContainer().getId() != event.getContainerId()) {
            return;
        }
        String scanId = event.getScanId();
        // The id is saved for the container before the section is shown, so later calls to
        // loadScanId and toggleSettingsView find it cached.
        App.data.saveScanId(scanId, App.data.getContainer().getId());
        showScanSection(scanId);
    }

    @OnClick(R.id.item_more_community_fl)
    public void onCommunityClicked() {
    }

}
