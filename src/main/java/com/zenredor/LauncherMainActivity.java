package com.zenredor;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.zenredor.NRwhitelabel.NRWhiteLabelMainActivity;
import com.zenredor.activities.BaseActivityNew;
import com.zenredor.activities.GripLoginPassActivity;
import com.zenredor.activities.NewLoginWelcomeActivity;
import com.zenredor.activities.NoConnectionActivity;
import com.zenredor.eventbus.TranslationsLoadedEvent;
import com.zenredor.networking.FileDownloadingEndpoint;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.ConfigCallResultApplication;
import com.zenredor.util.webservice.Parser;
import com.zenredor.whitelabel.WhiteLabelMainActivity;
import com.zenredor.whitelabel.WhiteLabelSSOLoginPassActivity;
import com.zenredor.whitelabel.WhiteLabelSSOSAMLActivity;

import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.parser.NJSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's start (also re-entered on logout and from notifications): a pulsing splash while the
 * config and the translations load, then the main screen when a user is stored, else the login
 * screen. The launching intent's extras and data go on to the screen it opens.
 */
public class LauncherMainActivity extends AppCompatActivity {

    private static final String TAG = LauncherMainActivity.class.getSimpleName();

    /** NoConnectionActivity's answer to BaseActivityNew.REQUEST_NO_CONNECTION when the user asks to retry. */
    public static final int RESULT_RETRY = 228;

    /** The English texts that ship with the app, shown until the served ones have loaded once. */
    static final String DEFAULT_TRANSLATION = "translation-en.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        findViewById(R.id.activity_main_loading_edge_iv).startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse));

        EventBus.getDefault().register(this);
        loadConfig();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Resource settings first, the served config over them. Without the server, the config stored
     * by an earlier start stands in; with none stored, the retry screen opens.
     */
    private void loadConfig() {
        Properties.getInstance().readSettingsfromXML(this);
        RetrofitApi.getInstance().getNonVersionedApiInterface().getConfig().enqueue(new Callback<BaseModel<ConfigCallResultApplication>>() {
            @Override
            public void onResponse(Call<BaseModel<ConfigCallResultApplication>> call, Response<BaseModel<ConfigCallResultApplication>> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().data == null) {
                    NLog.e(TAG, "config: " + response.message());
                    startOffline();
                    return;
                }
                try {
                    Properties.getInstance().mergeProperties(Properties.createProperties(response.body().data));
                } catch (IllegalAccessException e) {
                    NLog.e(TAG, e);
                }
                Properties.saveProperties();
                FileDownloadingEndpoint.downloadTranslations();
            }

            @Override
            public void onFailure(Call<BaseModel<ConfigCallResultApplication>> call, Throwable t) {
                NLog.e(TAG, "config: " + t);
                startOffline();
            }
        });
    }

    private void startOffline() {
        if (!Properties.hasStoredProperties()) {
            loadDefaultTranslation();
            startActivityForResult(new Intent(this, NoConnectionActivity.class), BaseActivityNew.REQUEST_NO_CONNECTION);
            return;
        }
        try {
            Properties.getInstance().mergeProperties(Properties.loadStoredProperties());
        } catch (IllegalAccessException e) {
            NLog.e(TAG, e);
        }
        loadDefaultTranslation();
        openNextScreen();
    }

    /** Posted once the download ends, whether or not it brought texts. */
    @Subscribe
    public void onTranslationsLoaded(TranslationsLoadedEvent event) {
        loadDefaultTranslation();
        App.getInstance().saveDataAsync();
        openNextScreen();
    }

    /** Texts for the screens when none were ever served: the English file in the app's assets. */
    private void loadDefaultTranslation() {
        if (App.data.getTranslation() != null) {
            return;
        }
        try (InputStream in = getAssets().open(DEFAULT_TRANSLATION)) {
            App.data.setTranslation(Parser.parseTranslation(new NJSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
        } catch (Exception e) {
            NLog.e(TAG, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != BaseActivityNew.REQUEST_NO_CONNECTION) {
            return;
        }
        if (resultCode == RESULT_RETRY) {
            loadConfig();
        } else {
            finish();
        }
    }

    private void openNextScreen() {
        NewDateUtils.getInstance().init(Properties.getInstance().getDateFormat(), Properties.getInstance().getTimeFormat());

        // Pushes, links and logout hand their extras and data on through this screen.
        startActivity(new Intent(this, nextScreen())
                .putExtras(getIntent())
                .setData(getIntent().getData())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * The main screen when a user with a token is stored; else the login screen that the config
     * names, as MainFragmentActivity picks it when it has no user (login_version 2 and up: the
     * email login). A login screen resumes a token stored without a user itself.
     */
    static Class<?> nextScreen() {
        if (App.getInstance().hasUser() && App.getInstance().getLoggedInUser().getAccessToken() != null) {
            return MainFragmentActivity.class;
        }
        Properties properties = Properties.getInstance();
        if (properties.getLoginVersion() >= 2) {
            return NewLoginWelcomeActivity.class;
        }
        if (!properties.IS_APP_WHITE_LABEL) {
            return GripLoginPassActivity.class;
        }
        if (properties.getIsSSOEnabled()) {
            return "saml".equals(properties.getSsoProtocol()) ? WhiteLabelSSOSAMLActivity.class : WhiteLabelSSOLoginPassActivity.class;
        }
        return properties.getSocialLoginFirst() ? NRWhiteLabelMainActivity.class : WhiteLabelMainActivity.class;
    }
}
