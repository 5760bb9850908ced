/*
 * Consent form fragment. onViewCreated sets fonts, translated texts and three click handlers; the
 * accept and decline handlers call sendConsent with true or false. sendConsent disables both
 * buttons and sends the answer with putDataConsent. On success it posts NextStepEvent inside
 * OnboardingFlowActivity, or pops the back stack in any other host. Any failure re-enables the
 * buttons and shows the error, so the user can answer again.
 */
package com.zenredor.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.OnboardingFlowActivity;
import com.zenredor.eventbus.onboarding.NextStepEvent;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.MessageReturn;

import dk.taltaren.controllers.font.NFontContainer;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The data consent form: the user's answer (accept or decline) is stored on the server, then the
 * onboarding goes on to its next step, or the main screen closes the form.
 */
public class GdprConsentFragment extends BaseFragmentNew {

    /**
     * Opened from the privacy policy text through whichever host activity holds the fragment.
     */
    static final String PRIVACY_POLICY_URL = "https://app.example/privacy-policy/";

    private Button acceptButton;
    private Button declineButton;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_gdpr_consent;
    }

    @Override
    public void setFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView consentText = view.findViewById(R.id.consent_text);
        TextView privacyPolicyText = view.findViewById(R.id.privacy_policy_text);
        acceptButton = view.findViewById(R.id.consent_accept_button);
        declineButton = view.findViewById(R.id.consent_decline_button);
        NFontContainer.setFont(App.latoRegular, consentText, privacyPolicyText);
        NFontContainer.setFont(App.latoBold, acceptButton, declineButton);

        consentText.setText(App.data.getTranslation().dataConsentFormText);
        privacyPolicyText.setText(App.data.getTranslation().moreTitlePrivacyPolicy);
        acceptButton.setText(App.data.getTranslation().dataConsentFormAccept);
        declineButton.setText(App.data.getTranslation().dataConsentFormDecline);

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity decides how the page opens: OnboardingFlowActivity's openUrl,
                // or otherwise MainFragmentActivity.openWebPage, which is also passed this class's
                // name.
                if (getActivity() instanceof OnboardingFlowActivity) {
                    ((OnboardingFlowActivity) getActivity()).openUrl(PRIVACY_POLICY_URL, App.data.getTranslation().moreTitlePrivacyPolicy);
                } else {
                    MainFragmentActivity.openWebPage(PRIVACY_POLICY_URL, App.data.getTranslation().moreTitlePrivacyPolicy, GdprConsentFragment.class.getName());
                }
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendConsent(true);
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendConsent(false);
            }
        });
    }

    private void sendConsent(boolean consent) {
        // Both buttons are disabled while the request is pending, so a second tap can't send
        // another answer.
        acceptButton.setEnabled(false);
        declineButton.setEnabled(false);
        RetrofitApi.getInstance().getApiInterface().putDataConsent(consent).enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                // A reply without a 2xx status is passed to onFailure wrapped in an HttpException,
                // so failed replies and network errors end the same way.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The host is checked again when the reply arrives: in onboarding the flow
                // advances through the bus, otherwise the form just closes.
                if (getActivity() instanceof OnboardingFlowActivity) {
                    EventBus.getDefault().post(new NextStepEvent());
                } else {
                    popActivityBackStack();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                // The buttons are re-enabled only on failure; on success they stay disabled while
                // the screen moves on.
                acceptButton.setEnabled(true);
                declineButton.setEnabled(true);
                showAndLogError(t);
            }
        });
    }
}
