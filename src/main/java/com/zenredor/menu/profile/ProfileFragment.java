/*
 * Lets the signed-in user view and edit their profile. It fills the bound fields from App's
 * logged-in user, saves edits through patchMe after a pause in typing, and uploads a picture
 * picked from the gallery or camera as a multipart upload. The text watchers, setProfileInView and
 * postProfile share one rule: the watchers are detached while fields are filled in code or while a
 * save is in flight, and re-attached afterwards, so text set by the code does not start another
 * save. Interest and match counts come from two network calls whose results are kept in App.data.
 * EventBus subscribers react to back presses, returned QR scan ids and loaded onboarding metadata,
 * and a local broadcast refreshes the screen when a recommendation is deleted.
 */
package com.zenredor.menu.profile;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.OnboardingFlowActivity;
import com.zenredor.eventbus.BackPressedEvent;
import com.zenredor.eventbus.ProfileUpdatedEvent;
import com.zenredor.eventbus.QRCodeScanIdReturnedEvent;
import com.zenredor.eventbus.onboarding.MetadataLoadedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.fragments.ProfileQRCodeFragment;
import com.zenredor.menu.profile.reasons.EditReasonsListFragment;
import com.zenredor.metadata.OnboardingMetadata;
import com.zenredor.networking.OnboardingMetadataEndpoint;
import com.zenredor.networking.QRCodeEndpoint;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.ImageUtils;
import com.zenredor.util.UIUtils;
import com.zenredor.util.communities.AllCommunitiesFragment;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.ImageUpload;
import com.zenredor.util.retrofit.models.Interests;
import com.zenredor.util.retrofit.models.Matches;
import com.zenredor.util.retrofit.models.Position;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostMe;
import com.zenredor.util.widgets.NCircleTransform;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.models.NArrayList;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Also implements AllCommunitiesFragment.DismissListener, but its onCommunityListDismissed
 * callback does nothing.
 */
public class ProfileFragment extends BaseFragmentNew implements AllCommunitiesFragment.DismissListener {

    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Holds the one instance handed out by getInstance. It lives as long as the class does, so it
     * outlives any view the fragment inflates.
     */
    private static ProfileFragment instance;

    @Bind(R.id.profile_image_iv)
    ImageView profileImageIv;
    @Bind(R.id.profile_name_tv)
    TextView profileNameTv;
    @Bind(R.id.profile_header_ll)
    LinearLayout profileHeaderLl;

    @Bind(R.id.profile_recommendations_header_tv)
    TextView profileRecommendationsHeaderTv;

    @Bind(R.id.profile_ltm_tv)
    TextView profileLtmTv;
    @Bind(R.id.profile_ltm_count_tv)
    TextView profileLtmCountTv;
    @Bind(R.id.profile_ltm_fl)
    FrameLayout profileLtmFl;

    @Bind(R.id.profile_interested_in_tv)
    TextView profileInterestedInTv;
    @Bind(R.id.profile_interested_in_count_tv)
    TextView profileInterestedInCountTv;
    @Bind(R.id.profile_interested_in_fl)
    FrameLayout profileInterestedInFl;


    @Bind(R.id.profile_profile_header_tv)
    TextView profileProfileHeaderTv;

    @Bind(R.id.profile_details_first_name_tv)
    TextView profileDetailsFirstNameTv;
    @Bind(R.id.profile_details_first_name_et)
    EditText profileDetailsFirstNameEt;

    @Bind(R.id.profile_details_last_name_tv)
    TextView profileDetailsLastNameTv;
    @Bind(R.id.profile_details_last_name_et)
    EditText profileDetailsLastNameEt;

    @Bind(R.id.profile_details_jobtitle_tv)
    TextView profileDetailsJobtitleTv;
    @Bind(R.id.profile_details_jobtitle_et)
    EditText profileDetailsJobtitleEt;

    @Bind(R.id.profile_details_company_tv)
    TextView profileDetailsCompanyTv;
    @Bind(R.id.profile_details_company_et)
    EditText profileDetailsCompanyEt;

    @Bind(R.id.profile_details_summary_tv)
    TextView profileDetailsSummaryTv;
    @Bind(R.id.profile_details_summary_et)
    EditText profileDetailsSummaryEt;

    @Bind(R.id.fragment_menu_profile_sv)
    ScrollView fragmentMenuProfileSv;

    @Bind(R.id.profile_btn)
    Button profileBtn;

    /**
     * Request codes passed to startActivityForResult by onImageClicked and matched again in
     * onActivityResult.
     */
    public static int GALLERY_INTENT_CALLED = 152;
    public static int GALLERY_KITKAT_INTENT_CALLED = 231;
    public static int REQUEST_IMAGE_CAPTURE = 412;

    /**
     * These lists are passed to EditReasonsListFragment as its "reasons" argument by onCatClicked.
     */
    private ArrayList<Interests> mSubjectReasons = new NArrayList<>();
    private ArrayList<Matches> mMatchReasons = new NArrayList<>();
    @Bind(R.id.profile_details_headline_tv)
    TextView profileDetailsHeadlineTv;
    @Bind(R.id.profile_details_headline_et)
    EditText profileDetailsHeadlineEt;
    @Bind(R.id.profile_details_location_tv)
    TextView profileDetailsLocationTv;
    @Bind(R.id.profile_details_location_et)
    EditText profileDetailsLocationEt;
    @Bind(R.id.profile_headline_tv)
    TextView profileHeadlineTv;
    @Bind(R.id.profile_pb)
    ProgressBar profilePb;
    @Bind(R.id.profile_image_fl)
    FrameLayout profileImageFl;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.qr_code_text)
    TextView qrCodeText;
    @Bind(R.id.qr_code_container)
    View qrCodeContainer;

    @Bind(R.id.profile_metadata_container)
    View metadataContainer;
    @Bind(R.id.profile_metadata_text)
    TextView profileMetadataText;

    /**
     * State for the picture the user last chose. postProfile uploads an image only when both
     * imageFile and imageUri are set, and setProfileInView shows imageFile in place of the server
     * picture whenever it is non-null.
     */
    private File imageFile;
    private Uri imageUri;
    private Bitmap bitmap;

    /**
     * Re-runs setFragment, which reloads the labels, the profile and both reason counts. The
     * getView() check skips the refresh when the broadcast arrives after the view has been
     * destroyed.
     */
    private BroadcastReceiver recommendationDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getView() != null) {
                setFragment();
            }
        }
    };

    /**
     * Lazily creates the shared instance on first call, so every later caller gets the same
     * fragment object.
     */
    public static ProfileFragment getInstance() {
        if (instance == null) {
            instance = new ProfileFragment();
        }
        return instance;
    }

    public ProfileFragment() {
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_menu_profile;
    }

    /**
     * Binds the views, then applies the translated save label, the fonts and the global tint to
     * each editable field and the QR container.
     */
    @Override
    public void initResources(View v) {
        ButterKnife.bind(this, v);

        profileBtn.setText(App.data.getTranslation().editProfileSaveButton);

        // Set fonts
        setFonts();

        // Set colors
        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsFirstNameEt);
        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsLastNameEt);
        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsCompanyEt);
        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsHeadlineEt);
        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsJobtitleEt);
        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsLocationEt);
        UIUtils.setBackgroundDrawableGlobalTint(profileDetailsSummaryEt);
        UIUtils.setBackgroundDrawableGlobalTint(qrCodeContainer);

    }

    /**
     * The null check makes this a no-op once unbind has cleared the fields, for example when a
     * save answers after the view is gone.
     */
    private void addAutoSaveTextListeners() {
        if (profileDetailsFirstNameEt == null)
            return;

        profileDetailsFirstNameEt.addTextChangedListener(editFinishedListener);
        profileDetailsLastNameEt.addTextChangedListener(editFinishedListener);
        profileDetailsJobtitleEt.addTextChangedListener(editFinishedListener);
        profileDetailsLocationEt.addTextChangedListener(editFinishedListener);
        profileDetailsCompanyEt.addTextChangedListener(editFinishedListener);
        profileDetailsSummaryEt.addTextChangedListener(editFinishedListener);
        profileDetailsJobtitleEt.addTextChangedListener(editFinishedListener);
        profileDetailsCompanyEt.addTextChangedListener(editFinishedListener);
        profileDetailsLocationEt.addTextChangedListener(editFinishedListener);
        profileDetailsSummaryEt.addTextChangedListener(editFinishedListener);
        profileDetailsHeadlineEt.addTextChangedListener(editFinishedListener);
    }

    /**
     * Detaches the same watcher from every field it was added to; the same null guard applies
     * after unbind.
     */
    private void removeAutoSaveTextListeners() {
        if (profileDetailsFirstNameEt == null)
            return;

        profileDetailsFirstNameEt.removeTextChangedListener(editFinishedListener);
        profileDetailsLastNameEt.removeTextChangedListener(editFinishedListener);
        profileDetailsJobtitleEt.removeTextChangedListener(editFinishedListener);
        profileDetailsLocationEt.removeTextChangedListener(editFinishedListener);
        profileDetailsCompanyEt.removeTextChangedListener(editFinishedListener);
        profileDetailsSummaryEt.removeTextChangedListener(editFinishedListener);
        profileDetailsJobtitleEt.removeTextChangedListener(editFinishedListener);
        profileDetailsCompanyEt.removeTextChangedListener(editFinishedListener);
        profileDetailsLocationEt.removeTextChangedListener(editFinishedListener);
        profileDetailsSummaryEt.removeTextChangedListener(editFinishedListener);
        profileDetailsHeadlineEt.removeTextChangedListener(editFinishedListener);
    }

    /**
     * Debounces typing into one save. Each keystroke cancels the pending checker, and each
     * non-empty result re-posts it 1500 ms later. postProfile therefore runs only after the user
     * stops typing for about 1.5 s. One watcher instance is shared by all fields, so typing in any
     * field restarts the same timer.
     */
    private TextWatcher editFinishedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cancels a save already scheduled by an earlier keystroke, which moves the save back
            // to the end of the newest edit.
            handler.removeCallbacks(inputFinishChecker);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A field cleared to empty cancels the pending save above but schedules none. Deleting
            // all of a field's text does not by itself trigger a save.
            if (s.length() > 0) {
                lastTextEdit = System.currentTimeMillis();
                handler.postDelayed(inputFinishChecker, delay);
            }
        }

        // The wait in milliseconds before the checker runs. The checker itself allows 500 ms of
        // slack against lastTextEdit.
        long delay = 1500;
        long lastTextEdit = 0;
        Handler handler = new Handler();
        private Runnable inputFinishChecker = new Runnable() {
            @Override
            public void run() {
                // Example: the last edit at 10 000 ms posts the checker for about 11 500 ms. 11
                // 500 is greater than 10 000 + 1500 − 500 = 11 000, so the save goes ahead. An
                // edit made in between would already have cancelled this run through
                // onTextChanged.
                if (System.currentTimeMillis() > (lastTextEdit + delay - 500)) {
                    postProfile();
                    handler.removeCallbacks(inputFinishChecker);
                }
            }
        };
    };

    /**
     * Refreshes the whole screen. It sets the translated labels, fills the fields from the
     * logged-in user, starts both reason-count requests and shows the counts already cached in
     * App.data.
     */
    @Override
    public void setFragment() {
        profileDetailsFirstNameTv.setText(App.data.getTranslation().editProfileFirstNameLabel);
        profileDetailsLastNameTv.setText(App.data.getTranslation().editProfileLastNameLabel);
        profileDetailsCompanyTv.setText(App.data.getTranslation().editProfileCompany);
        profileDetailsSummaryTv.setText(App.data.getTranslation().editProfileJobCompany);
        profileDetailsLocationTv.setText(App.data.getTranslation().editProfileLocation);
        profileDetailsJobtitleTv.setText(App.data.getTranslation().editProfileJobTitle);
        profileDetailsHeadlineTv.setText(App.data.getTranslation().profileHeadlineTitle);
        profileRecommendationsHeaderTv.setText(App.data.getTranslation().editProfileRecommendationsHeader);
        profileProfileHeaderTv.setText(App.data.getTranslation().editProfileBasicInfo);
        profileLtmTv.setText(App.data.getTranslation().editProfileLookingToMeet);
        profileInterestedInTv.setText(App.data.getTranslation().editProfileInterestedIn);
        toolbarTitle.setText(App.data.getTranslation().toolbarProfile);
        setProfileInView();
        getMyReasons();

        // Register receiver for recommendation delete
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(recommendationDeleteReceiver);
        // The unregister call just above comes first so that repeated setFragment calls, including
        // those made by this receiver, leave one registration and not several.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(recommendationDeleteReceiver, new IntentFilter("BROADCAST_RECOMMENDATION_LIST_DELTE"));

        NLog.i(TAG, "Set fragment");
        // Shows the counts already in App.data at once; getMyReasons updates them again when its
        // two responses arrive.
        setReasonsCount();
    }

    private void setFonts() {
        NFontContainer.setFont(App.latoBold,
                profileProfileHeaderTv,
                profileRecommendationsHeaderTv,
                profileDetailsCompanyTv,
                profileDetailsHeadlineTv,
                profileDetailsJobtitleTv,
                profileDetailsLocationTv,
                profileDetailsFirstNameTv,
                profileDetailsLastNameTv,
                profileDetailsSummaryTv,
                profileHeadlineTv,
                profileNameTv,
                toolbarTitle,
                qrCodeText);

        NFontContainer.setFont(App.latoRegular,
                profileInterestedInCountTv,
                profileLtmCountTv,
                profileLtmTv,
                profileInterestedInTv,
                profileMetadataText);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(recommendationDeleteReceiver);
        ButterKnife.unbind(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, v);
        return v;
    }

    /**
     * Sends the edited fields with patchMe and, when a picture is pending, uploads it in parallel.
     * The save button is disabled while work is in flight, and the auto-save watchers stay
     * detached until patchMe answers.
     */
    public void postProfile() {

        final PostMe me = new PostMe();

        // After unbind, the view fields are null, so a save started by a late timer or event does
        // nothing.
        if (profileDetailsFirstNameEt == null)
            return;

        // Auto-save stays detached while the request runs. Both callbacks re-attach it once the
        // request answers.
        removeAutoSaveTextListeners();

        String firstName = profileDetailsFirstNameEt.getText().toString().trim();
        String lastName = profileDetailsLastNameEt.getText().toString().trim();
        String headlineStr = profileDetailsHeadlineEt.getText().toString().trim();
        String job = profileDetailsJobtitleEt.getText().toString().trim();
        String company = profileDetailsCompanyEt.getText().toString().trim();
        String location = profileDetailsLocationEt.getText().toString().trim();
        String summary = profileDetailsSummaryEt.getText().toString().trim();

        // A blank field, after trimming, is sent as one non-breaking space rather than an empty
        // string. The same rule is applied to every field below.
        if (StringUtils.isBlank(firstName))
            firstName = "\u00a0";
        me.setFirst_name(firstName);
        if (StringUtils.isBlank(lastName))
            lastName = "\u00a0";
        me.setLast_name(lastName);
        me.setName(firstName + " " + lastName);

        if (StringUtils.isBlank(headlineStr))
            headlineStr = "\u00a0";
        me.setHeadline(headlineStr);

        if (StringUtils.isBlank(job))
            job = "\u00a0";
        me.setJob_title(job);

        if (StringUtils.isBlank(company))
            company = "\u00a0";
        me.setCompany_name(company);

        if (StringUtils.isBlank(location))
            location = "\u00a0";
        me.setLocation(location);

        if (StringUtils.isBlank(summary))
            summary = "\u00a0";
        me.setSummary(summary);

        // The button is restored by whichever request finishes the save: by patchMe alone when no
        // picture is pending, otherwise by the image upload's callbacks.
        profileBtn.setEnabled(false);
        profileBtn.setText("");

        // Upload data
        RetrofitApi.getInstance().getApiInterface().patchMe(me).enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                // When a picture is pending, the button is left disabled here so that it stays
                // disabled until the upload answers.
                if (getView() != null) {
                    if (imageFile == null || imageUri == null) {
                        profileBtn.setEnabled(true);
                        profileBtn.setText(App.data.getTranslation().editProfileSaveButton);
                        profilePb.setVisibility(View.GONE);
                    }
                }
                // Re-attached before the status check, so an HTTP error response restores
                // auto-save just as a success does.
                addAutoSaveTextListeners();
                if (!response.isSuccessful()) {
                    return;
                }

                NLog.i(TAG, "onSuccess");
                // On success, the returned user replaces App's logged-in user, and
                // ProfileUpdatedEvent tells subscribers to re-read it.
                App.getInstance().setUser(response.body().data);
                EventBus.getDefault().post(new ProfileUpdatedEvent());
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                // Any exception from showing the toast is logged, so the button reset and the
                // listener re-attach below still run.
                try {
                    NToast.execute(getActivity(), App.data.getTranslation().myProfileUpdateFailed);
                } catch (Exception e) {
                    NLog.e(e);
                }
                if (getView() != null && (imageFile == null || imageUri == null)) {
                    profileBtn.setEnabled(true);
                    profileBtn.setText(App.data.getTranslation().editProfileSaveButton);
                    profilePb.setVisibility(View.GONE);
                }
                addAutoSaveTextListeners();
            }
        });

        // Upload image
        if (imageFile != null && imageUri != null) {

            if (imageFile == null || imageUri == null)
                return;

            // This branch runs whenever both image fields are set. Nothing in the shown code
            // clears them after an upload, so once a picture is picked, each later save uploads it
            // again. When the content resolver reports no type, the part is sent as "image/png".
            String mimeType = getActivity().getContentResolver().getType(imageUri);
            if (mimeType == null)
                mimeType = "image/png";

            RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), imageFile);

            // The file goes in a multipart form field named "picture", using the file's own name.
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("picture", imageFile.getName(), requestFile);

            // The upload runs on a new background thread, and its callbacks are delivered on the
            // main thread, which is why they can touch the views directly.
            RetrofitApi.getInstance().getApiInterface().userPostImage(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel<ImageUpload>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError: ", e);
                    try {
                        NToast.execute(getActivity(), App.data.getTranslation().myProfileImageUploadFailed);

                        // A failed upload restores the button as onNext does. The try block keeps
                        // a failing toast from stopping the reset.
                        if (getView() != null) {
                            profileBtn.setEnabled(true);
                            profileBtn.setText(App.data.getTranslation().editProfileSaveButton);
                            profilePb.setVisibility(View.GONE);
                        }
                    } catch (Exception eInner) {
                        NLog.e(eInner);
                    }
                }

                @Override
                public void onNext(BaseModel<ImageUpload> imageUploadBaseModel) {
                    if (getView() != null) {
                        profileBtn.setEnabled(true);
                        profileBtn.setText(App.data.getTranslation().editProfileSaveButton);
                        profilePb.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Leaves the screen first, then saves whatever the fields still hold, so edits made within the
     * debounce window are not lost.
     */
    @OnClick(R.id.back_button)
    public void onBackClicked(View v) {
        MainFragmentActivity.getInstance().onBackPressed();
        // Update server
        postProfile();

    }

    /**
     * EventBus subscriber: a back press announced elsewhere also saves the current fields.
     */
    @Subscribe
    public void onBackPressed(BackPressedEvent event) {
        postProfile();
    }

    /**
     * Turns a gallery or camera result into imageFile and imageUri, shows it as a circular preview
     * and starts a save that uploads it. Any exception along the way is logged and the result
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Request codes may also arrive with the fragment index in the upper bits
            if (requestCode == 262375 || requestCode == GALLERY_KITKAT_INTENT_CALLED) {

                if (data == null || data.getData() == null)
                    return;

                // Tries MediaStore first and falls back to decoding the content stream. The stream
                // is closed in finally even when decoding throws.
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());

                if (bitmap == null) {
                    InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        if (in != null)
                            in.close();
                    }
                }

                if (bitmap == null) {
                    Log.e(ProfileFragment.class.getSimpleName(), "NO BITMAP");
                    return;
                }

                // The preview loads straight from the picked content URI, before the scaled file
                // is written.
                App.loadImage(profileImageIv, data.getData(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);

                imageUri = data.getData();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                // Both sides are divided by the same factor that ImageUtils.calculateInSampleSize
                // returns for a 500x500 target. For example, a factor of 4 turns a 2000x1600
                // bitmap into 500x400. The result is written as "image.png".
                imageFile = ImageUtils.decodeFileFromBitmap(getActivity(), Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / ImageUtils.calculateInSampleSize(bitmap.getWidth(), bitmap.getHeight(), 500, 500), bitmap.getHeight() / ImageUtils.calculateInSampleSize(bitmap.getWidth(), bitmap.getHeight(), 500, 500), false), "image.png");

                // A save started here sees imageFile and imageUri set, so it also uploads the
                // picture.
                postProfile();

            } else if (requestCode == 262556 || requestCode == REQUEST_IMAGE_CAPTURE) {

                if (data == null || data.getExtras() == null || data.getExtras().get("data") == null)
                    return;

                // The camera result carries its bitmap in the "data" extra, and the checks just
                // above return early when it is absent.
                bitmap = (Bitmap) data.getExtras().get("data");

                imageFile = ImageUtils.decodeFileFromBitmap(getActivity(), Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / ImageUtils.calculateInSampleSize(bitmap.getWidth(), bitmap.getHeight(), 500, 500), bitmap.getHeight() / ImageUtils.calculateInSampleSize(bitmap.getWidth(), bitmap.getHeight(), 500, 500), false), "image.png");

                // MemoryPolicy.NO_CACHE keeps Picasso from serving a cached bitmap, since each
                // capture is written under the same "image.png" name.
                Picasso.get()
                        .load(imageFile.getAbsoluteFile())
                        .resize(500, 500)
                        .onlyScaleDown()
                        .transform(new NCircleTransform())
                        .error(R.drawable.image_placeholder)
                        .placeholder(R.drawable.image_placeholder)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(profileImageIv);

                // The URI is built from the file path, so postProfile's type lookup on it may fall
                // back to "image/png".
                imageUri = Uri.parse(imageFile.getAbsolutePath());

                postProfile();

            }
        } catch (Exception e) {
            // A failure in decoding, scaling or writing the image is only logged; imageFile and
            // imageUri keep whatever values they had before the failure.
            NLog.e(e);
        }

    }

    /**
     * Copies the logged-in user into the header and edit fields. It returns early when the view is
     * unbound or no user is logged in.
     */
    public void setProfileInView() {
        if (profileDetailsFirstNameEt == null || App.getInstance().getLoggedInUser() == null)
            return;

        // Detached so that the setText calls below do not schedule an auto-save; they are
        // re-attached at the end.
        removeAutoSaveTextListeners();

        final StringBuffer nameStr = new StringBuffer();

        // Builds the header name from the non-empty parts. For example, first "A" with no last
        // name shows "A ", and last name only shows just the last name.
        if (!TextUtils.isEmpty(App.getInstance().getLoggedInUser().getFirstName())) {
            nameStr.append(App.getInstance().getLoggedInUser().getFirstName()).append(" ");
        }

        if (!TextUtils.isEmpty(App.getInstance().getLoggedInUser().getLastName())) {
            nameStr.append(App.getInstance().getLoggedInUser().getLastName());
        }

        profileNameTv.setText(nameStr.toString());
        profileHeadlineTv.setText(App.getInstance().getLoggedInUser().getHeadline());

        // A locally picked picture takes priority over the server URL, and the placeholder is used
        // only when neither exists.
        if (imageFile == null) {
            if (!TextUtils.isEmpty(App.getInstance().getLoggedInUser().getPictureUrl())) {
                App.loadImage(profileImageIv, App.getInstance().getLoggedInUser().getPictureUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
            } else {
                App.loadImage(profileImageIv, R.drawable.image_placeholder, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
            }
        } else {
            App.loadImage(profileImageIv, imageFile, App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true, true);
        }

        // Each field is rewritten only when its text differs from the user's value, so a field
        // that already matches is left as it is.
        if (!profileDetailsFirstNameEt.getText().toString().equals(App.getInstance().getLoggedInUser().getFirstName()))
            profileDetailsFirstNameEt.setText(App.getInstance().getLoggedInUser().getFirstName());
        if (!profileDetailsLastNameEt.getText().toString().equals(App.getInstance().getLoggedInUser().getLastName()))
            profileDetailsLastNameEt.setText(App.getInstance().getLoggedInUser().getLastName());
        if (!profileDetailsJobtitleEt.getText().toString().equals(App.getInstance().getLoggedInUser().getJobTitle()))
            profileDetailsJobtitleEt.setText(App.getInstance().getLoggedInUser().getJobTitle());
        if (!profileDetailsLocationEt.getText().toString().equals(App.getInstance().getLoggedInUser().getLocation()))
            profileDetailsLocationEt.setText(App.getInstance().getLoggedInUser().getLocation());
        if (!profileDetailsCompanyEt.getText().toString().equals(App.getInstance().getLoggedInUser().getCompanyName()))
            profileDetailsCompanyEt.setText(App.getInstance().getLoggedInUser().getCompanyName());
        if (!profileDetailsSummaryEt.getText().toString().equals(App.getInstance().getLoggedInUser().getSummary()))
            profileDetailsSummaryEt.setText(App.getInstance().getLoggedInUser().getSummary());
        if (!profileDetailsHeadlineEt.getText().toString().equals(App.getInstance().getLoggedInUser().getHeadline()))
            profileDetailsHeadlineEt.setText(App.getInstance().getLoggedInUser().getHeadline());

        profileDetailsFirstNameEt.setHint(App.data.getTranslation().utilPlaceholderWriteHere);
        profileDetailsLastNameEt.setHint(App.data.getTranslation().utilPlaceholderWriteHere);
        profileDetailsJobtitleEt.setHint(App.data.getTranslation().utilPlaceholderWriteHere);
        profileDetailsCompanyEt.setHint(App.data.getTranslation().utilPlaceholderWriteHere);
        profileDetailsLocationEt.setHint(App.data.getTranslation().utilPlaceholderWriteHere);
        profileDetailsSummaryEt.setHint(App.data.getTranslation().utilPlaceholderWriteHere);
        profileMetadataText.setText(App.data.getTranslation().profileMetadataText);
        // Any position with a non-blank summary overwrites the summary field, so the last such
        // position in the list wins over the user's own summary set above.
        for (Position p : App.getInstance().getLoggedInUser().getPositions()) {
            if (StringUtils.isNotBlank(p.getSummary())) {
                profileDetailsSummaryEt.setText(p.getSummary());
            }
        }

        // Both start work that finishes elsewhere: the QR button may appear through
        // showQRCodeButton, and the metadata container is toggled in onMetadataLoaded.
        loadScanId();
        checkIfMetadataExists();
        addAutoSaveTextListeners();
    }

    /**
     * Two independent requests. Each stores its list in App.data and then redraws both counts, so
     * the counts are correct whichever answer comes first. Failures are only logged and leave the
     * cached lists unchanged.
     */
    private void getMyReasons() {

        RetrofitApi.getInstance().getApiInterface().getUserInterests().enqueue(new Callback<BaseArrayModel<Interests>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Interests>> call, Response<BaseArrayModel<Interests>> response) {
                if (!response.isSuccessful()) {
                    return;
                }
                App.getInstance();
                App.data.setInterests(response.body().data);
                setReasonsCount();
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Interests>> call, Throwable t) {
                NLog.e(TAG, t.getMessage());
            }
        });

        RetrofitApi.getInstance().getApiInterface().getUserMatches().enqueue(new Callback<BaseArrayModel<Matches>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Matches>> call, Response<BaseArrayModel<Matches>> response) {
                if (!response.isSuccessful()) {
                    return;
                }
                App.getInstance();
                App.data.setMatches(response.body().data);
                setReasonsCount();
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Matches>> call, Throwable t) {
                NLog.e(TAG, t.getMessage());
            }
        });

    }

    /**
     * Reads both sizes from App.data. It does nothing when the view is gone, which covers
     * responses that arrive after the screen closes.
     */
    private void setReasonsCount() {
        if (getView() != null) {
            profileInterestedInCountTv.setText(String.valueOf(App.data.getInterests().size()));
            profileLtmCountTv.setText(String.valueOf(App.data.getMatches().size()));
        }
    }

    /**
     * Hides the keyboard before the save starts.
     */
    @OnClick(R.id.profile_btn)
    public void onViewClicked(View view) {
        hideKeyboard();

        postProfile();
    }

    /**
     * One EditReasonsListFragment opens for either frame. The tapped frame's id picks the title,
     * the type string ("interested_in" or "looking_to_meet") and the reasons list put into its
     * arguments.
     */
    @OnClick({R.id.profile_interested_in_fl, R.id.profile_ltm_fl})
    public void onCatClicked(View v) {
        EditReasonsListFragment fragment = new EditReasonsListFragment();

        switch (v.getId()) {
            case R.id.profile_interested_in_fl:
                Bundle bundle = new Bundle();
                bundle.putString("title", App.data.getTranslation().editProfileInterestedIn);
                bundle.putString("type", "interested_in");
                bundle.putSerializable("reasons", mSubjectReasons);

                // Saving in the opened list re-fetches both reason lists, which updates the counts
                // on this screen.
                fragment.setOnSaveClickListener(new EditReasonsListFragment.SaveClickListener() {
                    @Override
                    public void didClickSave() {
                        getMyReasons();
                    }
                });

                // TAG and "Right" are passed to the activity's addFragment for the interested-in
                // screen, the same arguments the looking-to-meet case uses below.
                getMainFragmentActivity().addFragment(fragment, bundle, TAG, "Right", "Right");
                break;

            case R.id.profile_ltm_fl:
                Bundle mbundle = new Bundle();
                mbundle.putString("title", App.data.getTranslation().editProfileLookingToMeet);
                mbundle.putString("type", "looking_to_meet");
                mbundle.putSerializable("reasons", mMatchReasons);

                fragment.setOnSaveClickListener(new EditReasonsListFragment.SaveClickListener() {
                    @Override
                    public void didClickSave() {
                        getMyReasons();
                    }
                });

                getMainFragmentActivity().addFragment(fragment, mbundle, TAG, "Right", "Right");
                break;
        }
    }

    /**
     * Offers Gallery or Camera in a dialog. Both start activities through getActivity(), so the
     * result goes to the hosting activity first.
     */
    @OnClick(R.id.profile_image_fl)
    public void onImageClicked() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Before API 19, a chooser over ACTION_GET_CONTENT is used with GALLERY_INTENT_CALLED;
        // from API 19, ACTION_OPEN_DOCUMENT is used with GALLERY_KITKAT_INTENT_CALLED.
        builder.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Start gallery
                if (Build.VERSION.SDK_INT < 19) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    getActivity().startActivityForResult(Intent.createChooser(intent, "Select image"), GALLERY_INTENT_CALLED);
                } else {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    getActivity().startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
                }

            }
        });
        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Does nothing when no app on the device can handle image capture.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // From Android M on, the CAMERA permission is asked for at runtime, and the
                    // camera starts only in onGrant. Below M, it starts at once.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        PermissionWrapper permissionWrapper = new PermissionWrapper.Builder(getContext())
                                .addPermissions(new String[]{Manifest.permission.CAMERA})
                                .addPermissionRationale("Please allow Camera Permission to be able to take photo")
                                .addPermissionsGoSettings(true)
                                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                                    @Override
                                    public void onGrant() {
                                        getActivity().startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                                    }

                                    @Override
                                    public void onDenied(String permission) {
                                        Log.i(getClass().getSimpleName(), "Permission was not granted.");
                                    }
                                })
                                .build();
                        permissionWrapper.request();
                    } else {
                        getActivity().startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        });
        builder.show();

    }

    @Override
    protected MainFragmentActivity getMainFragmentActivity() {
        return ((MainFragmentActivity) getActivity());
    }

    /**
     * Opens the QR code screen with the scan id that showQRCodeButton stored in the container's
     * tag; the tag is null when no scan id has been shown.
     */
    @OnClick(R.id.qr_code_container)
    public void showQRCode() {
        ProfileQRCodeFragment fragment = new ProfileQRCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGS_SCAN_ID", (String) qrCodeContainer.getTag());
        MainFragmentActivity.getInstance().addFragment(fragment, bundle, ThingPopupFragment.class.getName(), "Right", "Right");
    }

    @Override
    public void onCommunityListDismissed() {

    }

    /**
     * Acts only when the event's container id matches the current container, so scan ids for other
     * containers are ignored. A match is saved per container and then shown.
     */
    @Subscribe
    public void onQRCodeReturned(QRCodeScanIdReturnedEvent event) {

        if (App.data.getContainer() != null && App.data.getContainer().getId() == event.getContainerId()) {
            // Store scan id
            App.data.saveScanId(event.getScanId(), App.data.getContainer().getId());
            showQRCodeButton(event.getScanId());
        }
    }

    /**
     * Stores the scan id on the view for showQRCode and puts the current container's name in place
     * of "[event_name]" in the translated text.
     */
    private void showQRCodeButton(String scanId) {
        qrCodeContainer.setTag(scanId);
        qrCodeText.setText(App.data.getTranslation().profileQRCodeText.replace("[event_name]", App.data.getContainer().getName()));
        qrCodeContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing happens without a current container. A scan id cached for it is shown at once;
     * otherwise QRCodeEndpoint is asked for one.
     */
    private void loadScanId() {
        if (App.data.getContainer() == null)
            return;

        // Get saved scanId if possible
        String id = App.data.getScanId(App.data.getContainer().getId());
        // Reads the cached id a second time rather than reusing id; both reads use the same
        // container id.
        if (id != null) {
            showQRCodeButton(App.data.getScanId(App.data.getContainer().getId()));
        } else {
            QRCodeEndpoint.getInstance().getQRCodeScanId(App.data.getContainer().getId());
        }
    }

    /**
     * Only starts the metadata request; the container's visibility is set later in
     * onMetadataLoaded.
     */
    private void checkIfMetadataExists() {
        OnboardingMetadataEndpoint.getOnboardingMetadata();
    }

    /**
     * Shows the metadata container only when at least one cached onboarding metadata entry is
     * active.
     */
    @Subscribe
    public void onMetadataLoaded(MetadataLoadedEvent event) {
        metadataContainer.setVisibility(!hasActiveMetadata() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns false for an empty cache, and true as soon as it finds the first active entry.
     */
    private boolean hasActiveMetadata() {
        if (App.data.getCachedOnboardingMetadata().isEmpty()) {
            return false;
        }

        boolean hasActiveMetadata = false;
        for (OnboardingMetadata metadata : App.data.getCachedOnboardingMetadata()) {
            if (metadata.isActive()) {
                hasActiveMetadata = true;
                break;
            }
        }

        return hasActiveMetadata;
    }

    /**
     * Opens the onboarding flow with ARGS_SHOW_METADATA_ONLY set. It does nothing when there is no
     * current container.
     */
    @OnClick(R.id.profile_metadata_button_container)
    public void onChangeMetadataClick() {
        // Update metadata
        if (App.data.getContainer() != null) {
            Intent intent = new Intent(getContext(), OnboardingFlowActivity.class);
            intent.putExtra("ARGS_SHOW_METADATA_ONLY", true);
            startActivity(intent);
        }
    }

}
