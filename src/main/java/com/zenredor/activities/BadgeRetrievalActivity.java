/*
 * Lets a user ask the server to resend their badge ID by email, then moves on to a confirmation
 * screen once the request succeeds. onCreate binds the views and fills their text from the app's
 * translation data. The button handler posts the typed email and swaps the form for a pulsing
 * loading view while the request runs. Callbacks arrive on the main thread: success opens
 * BadgeSentActivity and closes this screen, while failure restores the form and shows the error
 * text. The request's subscription is kept so onDestroy can cancel it if it is still running.
 */
package com.zenredor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.postmodels.PostBadgeIdRecovery;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BadgeRetrievalActivity extends BaseActivityNew {

    private final static String TAG = BadgeRetrievalActivity.class.getSimpleName();

    @Bind(R.id.banner)
    ImageView bannerImage;
    @Bind(R.id.title_tv)
    TextView title;
    @Bind(R.id.description_tv)
    TextView description;
    @Bind(R.id.email_et)
    EditText emailEdit;
    @Bind(R.id.error_tv)
    TextView errorText;
    @Bind(R.id.receive_badge_btn)
    Button receiveBadgeButton;
    @Bind(R.id.contentContainer)
    View contentContainer;
    @Bind(R.id.progressContainer)
    View progressContainer;
    @Bind(R.id.activity_main_loading_edge_iv)
    View loadingEdgeIv;

    /**
     * Loaded once in onCreate and run on the loading edge view while a request is pending, so it
     * must exist before sendBadge can show progress.
     */
    private Animation mPulse;
    /**
     * Holds the most recent resend request so onDestroy can cancel it; each tap of the button
     * overwrites it.
     */
    private Subscription mResendSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge_retrieval);

        ButterKnife.bind(this);

        NFontContainer.setFont(App.latoBold, title, receiveBadgeButton);
        NFontContainer.setFont(App.latoRegular, emailEdit, description);

        emailEdit.setHint("Email");
        title.setText(App.data.getTranslation().loginBadgeIdRetrieveHeader);
        description.setText(App.data.getTranslation().loginBadgeIdRetrieveText);
        receiveBadgeButton.setText(App.data.getTranslation().loginBadgeIdRetrieveButton);

        mPulse = AnimationUtils.loadAnimation(this, R.anim.pulse);

        // The banner is loaded only when a URL is configured; otherwise the ImageView keeps what
        // the layout gives it.
        if (!TextUtils.isEmpty(com.zenredor.util.Properties.getInstance().getBannerUrl())) {
            App.loadImage(bannerImage, com.zenredor.util.Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
        }
    }

    @OnClick(R.id.receive_badge_btn)
    public void sendBadge(View view) {
        // Any error left from an earlier attempt is hidden first, so a retry starts from a clean
        // form.
        errorText.setVisibility(View.GONE);
        setProgressVisible(true);

        // The typed email is posted as is, with an empty string as the second argument; the call
        // runs on a new thread and its callbacks come back on the main thread, so they can touch
        // views directly.
        mResendSubscription = RetrofitApi.getInstance().getApiInterface().resendBadgeId(new PostBadgeIdRecovery(emailEdit.getText().toString(), ""))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<MessageReturn>>() {
                    @Override
                    public void onCompleted() {
                        // On success this runs after onNext, which has already hidden progress and
                        // finished the screen, so hiding it again has no visible effect.
                        setProgressVisible(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setProgressVisible(false);
                        NLog.d(TAG, "E" + e.getMessage());
                        // An HTTP failure shows the status message from the response; any other
                        // failure, such as no connection, shows the exception's own message.
                        if(e instanceof HttpException) {
                            errorText.setText(((HttpException)e).message());
                        } else {
                            errorText.setText(e.getMessage());
                        }
                        errorText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(BaseModel<MessageReturn> result) {
                        setProgressVisible(false);
                        NLog.d(TAG, "result: " + result.data.getMessage());
                        // finish() after starting the confirmation screen keeps Back from
                        // returning to this form.
                        startActivity(new Intent(getBaseContext(), BadgeSentActivity.class));
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops callbacks from touching the views of a destroyed activity; the
        // reference is null if the button was never pressed.
        if (mResendSubscription != null) {
            mResendSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @OnClick(R.id.back_iv)
    public void backArrowClick(View view) {
        onBackPressed();
    }

    /**
     * Posts the switch to the UI thread. Passing true hides the form and starts the pulse; passing
     * false stops the pulse and shows the form again.
     */
    private void setProgressVisible(final boolean visible) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (visible) {
                    hideContent();
                    showAnimation();
                } else {
                    hideAnimation();
                    showContent();
                }
            }
        });
    }

    private void hideContent() {
        contentContainer.setVisibility(View.GONE);
    }

    private void showContent() {
        contentContainer.setVisibility(View.VISIBLE);
    }

    private void showAnimation() {
        progressContainer.setVisibility(View.VISIBLE);
        loadingEdgeIv.startAnimation(mPulse);
    }

    private void hideAnimation() {
        progressContainer.setVisibility(View.GONE);
        // Clearing the animation stops the pulse instead of leaving it running on the hidden view.
        loadingEdgeIv.clearAnimation();
    }
}
