/*
 * Runs the social-login step of onboarding, where the user connects Facebook or LinkedIn or skips,
 * and each path ends by storing the returned user in App and calling loginCompleteNowNextStep.
 * That step refreshes the match list. Once the joined-container request settles either way, it
 * asks for tutorial cards to choose between startWithTutorial, which joins mCommunityId before
 * opening MainFragmentActivity, and opening MainFragmentActivity directly. The temporary user held
 * by App supplies the registration id sent with each login or skip request and the community id
 * joined at the end; when it is absent, onCreate finishes the activity. Facebook results arrive
 * only through onActivityResult, which must forward them to fbCallbackManager.
 */
package com.zenredor.whitelabel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.BaseActivityNew;
import com.zenredor.eventbus.ErrorMessageEvent;
import com.zenredor.login.LinkedInDialogFragment;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostRegistrationId;
import com.zenredor.util.retrofit.postmodels.PostSkip;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SocialMediaConnectActivity extends BaseActivityNew {


	public static final String TAG = SocialMediaConnectActivity.class.getName();

	@Bind(R.id.title_tv)
	TextView title;

	@Bind(R.id.description_tv)
	TextView description;

	@Bind(R.id.discretion_tv)
	TextView discretion;

	@Bind(R.id.connect_facebook_button)
	Button facebookButton;

	@Bind(R.id.connect_linkedin_button)
	Button linkedinButton;

	@Bind(R.id.skip_tv)
	Button skipButton;

	@Bind(R.id.banner)
	ImageView bannerImage;

	/**
	 * Registration id of the temporary user, passed to the LinkedIn dialog as its
	 * "userRegistrationId" argument.
	 */
	private String mUserRegistrationId;
	/**
	 * Container joined by startWithTutorial and joinContainer, copied from the temporary user's
	 * current container id; it stays 0 if no temporary user was found.
	 */
	private int mCommunityId;
	private String mCommunityName;
	private String mUserName;
	private String mCompanyName;
	/**
	 * Temporary user captured in onCreate; setTranslatedStrings uses its name to personalise the
	 * white-label title.
	 */
	private UserLogged user;
	/**
	 * Created in onCreate and registered with the Facebook LoginManager; it only sees login
	 * results that onActivityResult hands to it.
	 */
	private CallbackManager fbCallbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// The fields below come from the temporary user rather than from the intent extras.
		// Without that user, finish() is requested, but the rest of onCreate still runs.
		if (App.getInstance().getTempUser() != null) {
			user = App.getInstance().getTempUser();
			mCommunityId = user.getCurrentContainerId();
			mUserRegistrationId = user.getRegistrationId();
			mUserName = user.getName();
			mCompanyName = user.getCompanyName();
			mCommunityName = "";
		} else {
			finish();
		}

		setContentView(Properties.getInstance().IS_APP_WHITE_LABEL ? R.layout.white_label_social_media_connect_activity : R.layout.activity_grip_social_login);
		fbCallbackManager = CallbackManager.Factory.create();

		// Skip is hidden only in the white-label build with skipping disabled. Any other
		// combination, including every non-white-label build, shows it.
		if(!Properties.getInstance().getSocialLoginSkipEnabled() && Properties.getInstance().IS_APP_WHITE_LABEL){
			skipButton.setVisibility(View.GONE);
		} else {
			skipButton.setVisibility(View.VISIBLE);
		}

		if (!Properties.getInstance().getFacebookLoginEnabled()) {
			facebookButton.setVisibility(View.GONE);
		}

		if (!Properties.getInstance().getLinkedInLoginEnabled()) {
			linkedinButton.setVisibility(View.GONE);
		}

		// The banner is loaded only when a banner URL is configured; otherwise the image view
		// keeps its layout default.
		if(!TextUtils.isEmpty(Properties.getInstance().getBannerUrl()))
			App.loadImage(bannerImage, Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);

		NFontContainer.setFont(App.latoBold, new TextView[]{title, skipButton});
		NFontContainer.setFont(App.latoRegular, new TextView[]{description, facebookButton, linkedinButton});
		NFontContainer.setFont(App.latoitalic, new TextView[]{discretion});

		setTranslatedStrings();
	}

	private void setTranslatedStrings() {
		// "[name]" is filled with the user's name only in the white-label build and only when a
		// name exists; otherwise the generic title is shown.
		if(Properties.getInstance().IS_APP_WHITE_LABEL && user != null && user.getName() != null)
			title.setText(App.data.getTranslation().whiteLabelSocialMediaConnectScreenTitle.replace("[name]", user.getName()));
		else
			title.setText(App.data.getTranslation().gripLoginSocialTitle);
		// Both "[company_name]" and "[event_name]" are replaced with the same grip_event_name
		// string resource.
		if(Properties.getInstance().IS_APP_WHITE_LABEL)
			description.setText(App.data.getTranslation().whiteLabelSocialMediaConnectScreenDescription.replace("[company_name]", getString(R.string.grip_event_name)).replace("[event_name]", getString(R.string.grip_event_name)));
		else
			description.setText(App.data.getTranslation().gripLoginSocialDescription);
		discretion.setText(App.data.getTranslation().whiteLabelSocialMediaConnectScreenDiscretion);
		facebookButton.setText(App.data.getTranslation().whitelabelSocialMediaConnectWithFacebook);
		linkedinButton.setText(App.data.getTranslation().whitelabelSocialMediaConnectWithLinkedIn);
		skipButton.setText(App.data.getTranslation().apptourSkip);
	}

	@OnClick(R.id.connect_linkedin_button)
	public void onLinkedInClick(View v) {
		startLoginDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@OnClick(R.id.connect_facebook_button)
	public void onFacebookClick(View v) {
		setProgressVisible(true);
		// A missing or expired token starts the SDK login flow. A valid token goes straight to the
		// backend exchange in loginWithFb.
		if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
			LoginManager loginManager = LoginManager.getInstance();
			loginManager.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					String token = loginResult.getAccessToken().getToken();
					App.data.setFbToken(token);
					App.getInstance().saveDataAsync();
					loginWithFb();
				}

				@Override
				public void onCancel() {
					// Cancel and error both clear the progress UI and re-enable the buttons that
					// onActivityResult disabled.
					setProgressVisible(false);
					linkedinButton.setEnabled(true);
					facebookButton.setEnabled(true);
				}

				@Override
				public void onError(FacebookException e) {
					NLog.d(e.toString());
					setProgressVisible(false);
					linkedinButton.setEnabled(true);
					facebookButton.setEnabled(true);
				}
			});
			// No read permissions are requested here. The result comes back through
			// onActivityResult, and the callback registered above then fires.
			loginManager.logInWithReadPermissions(this, null);
		} else {
			loginWithFb();
		}

	}

    /*
	SKIP
     */

	@OnClick(R.id.skip_tv)
	public void onSkipClick(View v) {
		setProgressVisible(true);
		// The skip button is hidden while the request runs, so a second tap cannot send another
		// request; it is shown again on failure.
		toggleSkip(false);
		// The access-token argument is null when App already holds a logged-in user, and otherwise
		// is the temporary user's token. The temporary user must exist in both cases for its
		// registration id.
		RetrofitApi.getInstance().getApiInterface().postSkip(App.data.getUser() != null ? null : App.getInstance().getTempUser().getAccessToken(), new PostSkip(App.getInstance().getTempUser().getRegistrationId())).enqueue(new Callback<BaseModel<UserLogged>>() {
			@Override
			public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
				if (response.isSuccessful()) {
					App.getInstance().setUser(response.body().data);
					App.getInstance().saveDataAsync();
					loginCompleteNowNextStep();
				} else {
					NLog.e(TAG, response.message());
					NLog.e(TAG, "On skip error");
					setProgressVisible(false);
					toggleSkip(true);
				}
			}

			@Override
			public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
				NLog.e(TAG, "On skip error");
				setProgressVisible(false);
				toggleSkip(true);
			}
		});
	}

	/**
	 * The null guard covers callbacks arriving when the bound button is not available.
	 */
	private void toggleSkip(boolean view){
		if(skipButton == null)
			return;

		if(view){
			skipButton.setVisibility(View.VISIBLE);
		} else {
			skipButton.setVisibility(View.GONE);
		}
	}


    /*
    LINKED IN
    */


	/**
	 * Shows the LinkedIn login dialog
	 */
	private void startLoginDialog() {
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Adding the dialog transaction to the back stack lets Back dismiss the dialog by popping
		// it.
		mFragmentTransaction.addToBackStack(null);

		final LinkedInDialogFragment mLinkedInDialogFragment = new LinkedInDialogFragment();
		Bundle args = new Bundle();
		args.putString("userRegistrationId", mUserRegistrationId);
		mLinkedInDialogFragment.setArguments(args);

		mLinkedInDialogFragment.setOnLinkedInDialogListener(new LinkedInDialogFragment.OnLinkedInDialogListener() {
			@Override
			public void onLoginSucces(UserLogged user) {
				// A null user is reported through the generic error handler, and the dialog stays
				// open.
				if (user != null) {

					final MixpanelAPI mMixpanel =
							MixpanelAPI.getInstance(SocialMediaConnectActivity.this, Properties.getInstance().getMixpanelKey());

					// The Mixpanel people profile and the distinct id are both tied to the server
					// user id before the profile fields are set.
					mMixpanel.getPeople().identify(String.valueOf(user.getId()));
					mMixpanel.alias(String.valueOf(user.getId()), null);
					// A failure while building or sending the profile is only printed, and login
					// continues.
					try {
						JSONObject props = new JSONObject();
						props.put("$email", user.getEmail());
						props.put("$name", user.getName());
						props.put("$distinct_id", user.getId());
						mMixpanel.getPeople().set(props);
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					App.getInstance().setUser(user);
					App.getInstance().saveDataAsync();
					// The token is written synchronously before navigation begins; see
					// saveAccessToken.
					saveAccessToken(user.getAccessToken());

					if(mLinkedInDialogFragment != null) {
						mLinkedInDialogFragment.dismiss();
					}
					loginCompleteNowNextStep();
				} else {
					ErrorHandler.onError(SocialMediaConnectActivity.this, false, null);
				}
			}

			@Override
			public void onLoginError() {
				showAndLogError(App.data.getTranslation().gripErrorSocialMedia);
			}
		});
		mLinkedInDialogFragment.show(mFragmentTransaction, mLinkedInDialogFragment.getClass().getSimpleName());
	}

    /*
    FACEBOOK
     */

	private void loginWithFb() {
		// This returns silently when there is no usable token, so callers must have a valid
		// current token first.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null || accessToken.isExpired()) {
			return;
		}
		// Disabling the button blocks a second exchange while this request is pending; each
		// failure branch re-enables it.
		facebookButton.setEnabled(false);

		// The Facebook token is exchanged together with the temporary user's registration id,
		// which links the social account to the pending registration.
		RetrofitApi.getInstance().getApiInterface().postLoginFacebookWithRegId(accessToken.getToken(), new PostRegistrationId(App.getInstance().tempUser.getRegistrationId())).enqueue(new Callback<BaseModel<UserLogged>>() {
			@Override
			public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
				if (response.isSuccessful()) {
					UserLogged user = response.body().data;
					// A successful HTTP status with no user in the body is handled like a failed
					// request.
					if (user == null) {
						ErrorHandler.onError(SocialMediaConnectActivity.this, false, null);
						setProgressVisible(false);
						if (facebookButton != null) {
							facebookButton.setEnabled(true);
							linkedinButton.setEnabled(true);
						}
						return;
					}
					App.getInstance().setUser(response.body().data);
					App.getInstance().saveDataAsync();
					saveAccessToken(user.getAccessToken());
					loginCompleteNowNextStep();
					if (facebookButton != null)
						facebookButton.setEnabled(true);
				} else {
					NLog.e(TAG, response.message());
					ErrorHandler.onError(SocialMediaConnectActivity.this, false, null);
					setProgressVisible(false);
					if (facebookButton != null) {
						facebookButton.setEnabled(true);
						linkedinButton.setEnabled(true);
					}
				}
			}

			@Override
			public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
				NLog.e(TAG, t.getMessage());
				ErrorHandler.onError(SocialMediaConnectActivity.this, false, null);
				setProgressVisible(false);
				if (facebookButton != null) {
					facebookButton.setEnabled(true);
					linkedinButton.setEnabled(true);
				}
			}
		});
	}

    /*
    COMPLETED LOGIN
     */

	/**
	 *
	 * Saves the access token
	 * @param accessToken Access Token
	 */
	public void saveAccessToken(String accessToken) {
		// The token is stored under "ACCESS_TOKEN". commit() writes synchronously, so the value is
		// persisted when this method returns.
		SharedPreferences.Editor mEditor = App.getInstance().getSharedPrefs().edit();
		mEditor.putString("ACCESS_TOKEN", accessToken);
		mEditor.commit();
	}

	private void loginCompleteNowNextStep() {
		// Both requests use the container id of App.data.getUser() and run concurrently.
		// Navigation waits only for the joined-container request below, not for the matches.
		RetrofitApi.getInstance().getApiInterface().getMatches2(App.data.getUser().getCurrentContainerId()).enqueue(new Callback<BaseThingCardModel>() {
			@Override
			public void onResponse(Call<BaseThingCardModel> call, Response<BaseThingCardModel> response) {
				if (!response.isSuccessful()) {
					NLog.e(TAG, response.message());
				} else {
					// Clearing and then adding replaces the cached matches rather than appending
					// to them. An unsuccessful response leaves the old list untouched.
					App.data.getUserMatches().clear();
					App.data.getUserMatches().addAll(response.body().data);
					App.getInstance().saveDataAsync();
				}
			}

			@Override
			public void onFailure(Call<BaseThingCardModel> call, Throwable t) {
				NLog.e(TAG, t.getMessage());
			}
		});

		RetrofitApi.getInstance().getApiInterface().getContainerJoined(App.data.getUser().getCurrentContainerId()).enqueue(new Callback<BaseModel<Container>>() {
			@Override
			public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
				if (!response.isSuccessful()) {
					NLog.e(TAG, response.message());
				}
				// Navigation continues whether or not the joined-container request succeeded.
				goToStartSwipingActivity();
			}

			@Override
			public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
				NLog.e(TAG, t.getMessage());
				goToStartSwipingActivity();
			}
		});
	}

	/**
	 * Returns true when the package manager can resolve the named package, and false when it
	 * throws NameNotFoundException.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, 1);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Despite its name, this fetches tutorial cards off the main thread and handles the result on
	 * it. A non-empty list leads to startWithTutorial, while an empty or null list, or any error,
	 * opens MainFragmentActivity directly.
	 */
	private void goToStartSwipingActivity() {
		NLog.i(TAG, "goToStartSwipingActivity");

		RetrofitApi.getInstance().getApiInterface().getTutorialCards()
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<BaseArrayModel<TutorialCards>>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						goToMainFragmentActivity();
					}

					@Override
					public void onNext(BaseArrayModel<TutorialCards> tutorialCardsBaseArrayModel) {
						if (tutorialCardsBaseArrayModel != null && tutorialCardsBaseArrayModel.data != null && tutorialCardsBaseArrayModel.data.size() != 0) {
							startWithTutorial();
						} else {
							goToMainFragmentActivity();
						}
					}
				});
	}

	/**
	 * Opens the main screen carrying this activity's extras and data URI, with CLEAR_TOP, then
	 * finishes this activity.
	 */
	public void goToMainFragmentActivity() {
		startActivity(new Intent(getBaseContext(), MainFragmentActivity.class)
				.putExtras(getIntent())
				.setData(getIntent().getData())
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	public void startWithTutorial() {
		NLog.i(TAG, "startWithTutorial");
		// The join below is sent whatever the status of this GET; only a transport failure here
		// skips straight to joinContainer.
		RetrofitApi.getInstance().getApiInterface().getContainerJoined(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
			@Override
			public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
				RetrofitApi.getInstance().getApiInterface().putContainerJoin(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
					@Override
					public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
						// An unsuccessful join is retried once through joinContainer, which
						// navigates regardless of that retry's outcome.
						if (!response.isSuccessful()) {
							joinContainer();
							NLog.e(TAG, response.message());
						} else {
							// Navigation starts before the joined container is recorded, so the
							// recording below runs on an activity that is already finishing.
							startActivity(new Intent(getBaseContext(), MainFragmentActivity.class)
									.putExtras(getIntent())
									.setData(getIntent().getData())
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							finish();
							if (!response.isSuccessful()) {
								NLog.e(TAG, response.message());
							} else if (response.body().data != null) {
								// The joined container becomes the only swipeable community and
								// the current container. The SwipeFragment flags mark its filter
								// and card stack as changed.
								App.data.getUserJoinedContainers().add(response.body().data);
								App.data.getUserCommunities().disableAllSwipables();
								App.data.getUserCommunities().enableSwipeById(response.body().data.getId(), true);
								App.data.setContainer(response.body().data);
								SwipeFragment.getInstance().communityFilterChanged = true;
								SwipeFragment.getInstance().cardStackChanged = true;
							}
						}
					}

					@Override
					public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
						joinContainer();
					}
				});
			}

			@Override
			public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
				joinContainer();
			}
		});
	}

	/**
	 * Sends the join once more and then opens the main screen on success, on an error status or on
	 * failure, so onboarding cannot stall here.
	 */
	private void joinContainer() {
		RetrofitApi.getInstance().getApiInterface().putContainerJoin(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
			@Override
			public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
				startActivity(new Intent(getBaseContext(), MainFragmentActivity.class)
						.putExtras(getIntent())
						.setData(getIntent().getData())
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}

			@Override
			public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
				startActivity(new Intent(getBaseContext(), MainFragmentActivity.class)
						.putExtras(getIntent())
						.setData(getIntent().getData())
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
		});
	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both buttons stay disabled until the Facebook callback runs; its cancel and error
		// branches re-enable them.
		linkedinButton.setEnabled(false);
		facebookButton.setEnabled(false);
		// Forwarding the result is required, since it is what triggers the FacebookCallback
		// registered in onFacebookClick.
		fbCallbackManager.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Shows or hides the progress UI.
	 */
	private void setProgressVisible(final boolean visible) {
		// Network callbacks also call this, so the change is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (visible) {
					showProgress();
				} else {
					hideProgress();
				}
			}
		});
	}
}
