/*
 * Builds the profile settings screen. initResources looks up the views, wires each row to its
 * action and starts a tutorial-cards request whose result shows or hides the tutorial row, then
 * applies translated labels and fonts. Account deletion and sign-out both open a two-button
 * confirmation dialog whose onRightClicked callback runs the action. Deletion first posts to the
 * API through inactivateUser and logs out only after a successful response, while sign-out logs
 * out directly. The subscription field ties the tutorial request to the view lifecycle so that
 * onDestroyView can cancel it.
 */
package com.zenredor.menu.profile;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.base.BaseFragment;
import com.zenredor.tutorial.TutorialActivity;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.TutorialCards;

import java.util.List;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NAndroidIntents;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;
import dk.taltaren.widgets.dialogs.alert.NAlertDialog;
import dk.taltaren.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.taltaren.widgets.dialogs.alert.util.NAlertListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingsFragment extends BaseFragment {

    // ------------------------------------------------------------------------
    // VARIABLES
    // ------------------------------------------------------------------------

    private TextView mAboutUsTitleTv, mTitleTv, mSignOutTitleTv, mVersionNumberTv, mShareAppTv, mUserFeedbackTitleTv, tutorialTv;
    private Button mDeleteBtn;

    private LinearLayout mAboutUsLl, mShareAppLl, mSignOutLl, mBackArrowLl, mUserFeedbackLl, tutorialLl;

    /**
     * Held so that onDestroyView can unsubscribe; it is null before initResources runs and after
     * cancellation.
     */
    private Subscription tutorialCardsSubscription;

    // ------------------------------------------------------------------------
    // OVERRIDE
    // ------------------------------------------------------------------------

    @Override
    public int getLayoutResource() {
        return R.layout.profile_settings_fragment;
    }

    /**
     * Called with the inflated layout; every lookup here must come before setTranslations and
     * setFonts at the end, because both helpers dereference these fields.
     */
    @Override
    public void initResources(View rootView) {
        Toolbar mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mTitleTv = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mAboutUsTitleTv = (TextView) rootView.findViewById(R.id.section_about_us_tv);
        mUserFeedbackTitleTv = (TextView) rootView.findViewById(R.id.section_user_feedback_tv);
        mSignOutTitleTv = (TextView) rootView.findViewById(R.id.section_sign_out_tv);
        mVersionNumberTv = (TextView) rootView.findViewById(R.id.settings_version_number);
        mShareAppTv = (TextView) rootView.findViewById(R.id.section_shareapp_tv);
        mDeleteBtn = (Button) rootView.findViewById(R.id.settings_delete_btn);

        mAboutUsLl = (LinearLayout) rootView.findViewById(R.id.section_about_us);
        mUserFeedbackLl = (LinearLayout) rootView.findViewById(R.id.section_user_feedback);
        mSignOutLl = (LinearLayout) rootView.findViewById(R.id.section_sign_out);
        mBackArrowLl = (LinearLayout) rootView.findViewById(R.id.toolbar_back_arrow_ll);
        mShareAppLl = (LinearLayout) rootView.findViewById(R.id.section_shareapp_ll);
        tutorialLl = (LinearLayout) rootView.findViewById(R.id.section_tutorial_ll);
        tutorialTv = (TextView) rootView.findViewById(R.id.section_tutorial_tv);

        // Only these two labels are set here; the remaining titles are set in setTranslations.
        tutorialTv.setText(App.data.getTranslation().myProfileTutorialTitle);
        mDeleteBtn.setText(App.data.getTranslation().editProfileDeleteAccount);

        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NAlertDialogOptions options = new NAlertDialogOptions();
                // Touches outside do not dismiss the dialog, so deletion is confirmed or cancelled
                // only through its buttons.
                options.setCancelOnTouchOutside(false);
                options.setFonts(App.latoBold,
                        App.latoRegular,
                        App.latoBold);
                options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
                // The strings are title, message, cancel label and delete label; the
                // onRightClicked callback below is the path that deletes.
                options.setStrings(
                        App.data.getTranslation().editProfileDeleteAccount,
                        App.data.getTranslation().editProfileConfirmDeleteAccount,
                        App.data.getTranslation().utilCancel,
                        App.data.getTranslation().utilDelete);
                NAlertDialog dialog = new NAlertDialog(getActivity(), options, new NAlertListener() {
                    @Override
                    public void onRightClicked() {
                        // Only this callback starts deletion; the left callback is empty.
                        inactivateUser();
                    }

                    @Override
                    public void onLeftClicked() {

                    }
                });
                // Options are applied to the dialog before it is shown, so it opens with the
                // custom layout, fonts and strings.
                dialog.applyNAlertDialogOptions();
                dialog.show();

            }
        });

        mBackArrowLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the top back-stack entry, which leaves this screen.
                getFragmentManager().popBackStack();
            }
        });

        mAboutUsLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutFragment fragment = new AboutFragment();
                getMainFragmentActivity().addFragment(fragment, null, AboutFragment.class.getName(), "Bottom", "Bottom");
            }
        });

        tutorialLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TutorialActivity.class);
                startActivity(intent);
            }
        });

        mUserFeedbackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a mail composer addressed to the translated feedback address, with the
                // subject and body prefilled.
                NAndroidIntents.sendMail(getActivity(),
                        App.data.getTranslation().feedbackEmailAddress,
                        App.data.getTranslation().feedbackEmailSubject,
                        App.data.getTranslation().feedbackEmailBodyPrefill, null);
            }
        });

        mShareAppLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String SHARE_URL = "https://share.example";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, SHARE_URL);

                // Among the activities that can handle the plain-text send, looks for one whose
                // package name, lowercased, starts with the target prefix; the first match pins
                // the intent to that package and ends the search.
                boolean facebookAppFound = false;
                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                        facebookAppFound = true;
                        break;
                    }
                }

                // When no such app is installed, the send intent is replaced by a browser view of
                // the web sharer page, with the share link appended as its u parameter.
                if (!facebookAppFound) {
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + SHARE_URL;
                    shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));

                }

                // Both paths reach this call; a pinned intent goes to that one package.
                startActivity(shareIntent);
            }
        });

        mSignOutLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });


        // The request runs on a new thread and delivers on the main thread because onNext changes
        // view visibility; errors and completion are ignored, so after a failure the tutorial row
        // keeps the visibility it already has.
        tutorialCardsSubscription = RetrofitApi.getInstance().getApiInterface().getTutorialCards()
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
                    public void onNext(BaseArrayModel<TutorialCards> tutorialCardsBaseModel) {
                        // A null response, a null list or an empty list hides the row; for
                        // example, zero cards gives GONE and one or more gives VISIBLE.
                        if (tutorialCardsBaseModel == null || tutorialCardsBaseModel.data == null || tutorialCardsBaseModel.data.size() == 0) {
                            tutorialLl.setVisibility(View.GONE);
                        } else {
                            tutorialLl.setVisibility(View.VISIBLE);
                        }
                    }

                });

        // Runs last because both helpers read fields assigned above.
        setTranslations();
        setFonts();
    }

    @Override
    public void setFragment() {

    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops onNext from touching tutorialLl once the view is gone; resetting the
        // field to null keeps a repeat call from doing it twice.
        if (tutorialCardsSubscription != null) {
            tutorialCardsSubscription.unsubscribe();
            tutorialCardsSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * Posts the delete-user request asynchronously. A non-success HTTP response and a transport
     * failure both open the same retry dialog, and retry calls this method again, so each retry
     * issues a fresh request.
     */
    private void inactivateUser() {
        RetrofitApi.getInstance().getApiInterface().postDeleteuser().enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                if (!response.isSuccessful()) {
                    NLog.e("", response.message());
                    // The fragment may have detached while the call was running; with no activity
                    // there is nowhere to show a dialog, so the result is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    ErrorHandler.onAPIConnectionError(getActivity(), false, new ErrorHandler.OnRetryDialogListener() {
                        @Override
                        public void onRetry() {
                            inactivateUser();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    // On success a toast confirms the deletion, then the hosting activity's logout
                    // routine runs.
                    NToast.execute(getActivity(), App.data.getTranslation().editProfileDeleteCompleted);
                    getMainFragmentActivity().onLogout();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                ErrorHandler.onAPIConnectionError(getActivity(), false, new ErrorHandler.OnRetryDialogListener() {
                    @Override
                    public void onRetry() {
                        inactivateUser();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    // ------------------------------------------------------------------------
    // CLICK LISTENERS
    // ------------------------------------------------------------------------

    private void showLogoutDialog() {
        NAlertDialogOptions options = new NAlertDialogOptions();
        options.setCancelOnTouchOutside(false);
        options.setFonts(App.latoBold,
                App.latoRegular,
                App.latoBold);
        options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
        // No title string is passed; the message and the two button labels follow.
        options.setStrings(
                null,
                App.data.getTranslation().myProfileLogoutAlert,
                App.data.getTranslation().utilCancel,
                App.data.getTranslation().myProfileLogout);
        NAlertDialog dialog = new NAlertDialog(getActivity(), options, new NAlertListener() {
            @Override
            public void onRightClicked() {
                // Sign-out makes no server call here; confirming goes straight to the hosting
                // activity's logout.
                getMainFragmentActivity().onLogout();
            }

            @Override
            public void onLeftClicked() {

            }
        });
        dialog.applyNAlertDialogOptions();
        dialog.show();
    }

    // ------------------------------------------------------------------------
    // HELPERS
    // ------------------------------------------------------------------------

    private void setTranslations() {
        mTitleTv.setText(App.data.getTranslation().myProfileSettingsHeader);
        mAboutUsTitleTv.setText(App.data.getTranslation().settingsAboutUs);
        mUserFeedbackTitleTv.setText(App.data.getTranslation().settingsUserFeedback);
        mShareAppTv.setText(App.data.getTranslation().myProfileShareTitle);
        mSignOutTitleTv.setText(App.data.getTranslation().settingsLogout);
        // The label reads v1.1.343 when SWIPES_ENABLED is true and v1.1.343 Dev otherwise.
        if (Properties.getInstance().SWIPES_ENABLED) {
            mVersionNumberTv.setText("v".concat("1.1.343"));
        } else {
            mVersionNumberTv.setText("v".concat("1.1.343").concat(" Dev"));
        }

    }

    /**
     * Titles and the toolbar header get the bold face; the version label gets the regular face.
     */
    private void setFonts() {
        NFontContainer.setFont(App.latoBold,
                new TextView[]{mTitleTv, mAboutUsTitleTv, mUserFeedbackTitleTv,
                        mSignOutTitleTv, mShareAppTv, tutorialTv});
        NFontContainer.setFont(App.latoRegular, new TextView[]{mVersionNumberTv});
    }
}
