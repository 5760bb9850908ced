/*
 * Holds the app's configuration as a lazily created process-wide instance, filled from string
 * resources, from a backend config response, or from a JSON copy kept in shared preferences.
 * createProperties turns the response's setting maps into a fresh object, and mergeProperties
 * copies that object's non-null instance fields onto an existing one. saveProperties writes the
 * singleton as Gson JSON and loadStoredProperties reads it back. Gson keys are the Java field
 * names, so renaming a field leaves previously stored values unread. updateGlobalColor takes the
 * color from App.data's container and announces it with a ColorChangedEvent.
 */
package com.zenredor.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.ColorChangedEvent;
import com.zenredor.util.retrofit.models.ConfigCallResultApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Contains a set of parameters for application. Used in
 * identifying application counterpart in the backend (application name, token, id).
 */

/*
All settings names should be consistent with webapp config response naming!
 */
public class Properties {

    /**
     * Keys looked up in the floor plans settings map; both values must be non-empty for
     * isFloorPlansEnabled.
     */
    public final static String PELLATRO_APPLICATION_ID = "pellatro_application_id";
    public final static String PELLATRO_API_KEY = "pellatro_api_key";

    /**
     * Keys in the login settings map whose values are stored as translation keys for the login
     * screens.
     */
    public static final String SOCIAL_LOGIN_TITLE = "translation_login_social_header";
    public static final String SOCIAL_LOGIN_DESRIPTION = "translation_login_social_description";
    public static final String SOCIAL_LOGIN_DISCLAIMER = "translation_login_social_disclaimer";

    public static final String EMAIL_BADGE_LOGIN_TITLE = "translation_login_badge_header";
    public static final String EMAIL_BADGE_LOGIN_DESRIPTION = "translation_login_badge_description";

    /**
     * Key looked up in the badge scan settings map.
     */
    public static final String PDF417_API_KEY = "pdf417_license_android";

    /**
     * Shared preferences key under which saveProperties stores the JSON form of the singleton.
     */
    public static final String SHARED_PREF_CONFIG = "SHARED_PREF_CONFIG";

    /**
     * Parsed by Gson from the JSON string in the sso_metadata entry; if the JSON lacks
     * valid_email_required the flag stays false.
     */
    public static class SsoMetadataProperties  {
        @SerializedName("valid_email_required")
        private boolean validEmailRequired;

        public boolean getValidEmailRequired() {
            return validEmailRequired;
        }
    }

    /**
     * Public fields set by readSettingsfromXML; APP_NAME is also set by createProperties from the
     * general settings.
     */
    public Boolean IS_APP_WHITE_LABEL;
    public Boolean SWIPES_ENABLED;
    public String APP_NAME;
    public String APP_ID;
    public String EVENT_NAME;

    //overall configuration of the single-sign on
    public Boolean SSO_IS_ENABLED;
    private String ssoIdpName;
    public String SSO_IDP_URL;
    /**
     * Starts as an empty instance so a new object never has null metadata; createProperties
     * restores an empty one if parsing yields null.
     */
    public SsoMetadataProperties SSO_METADATA = new SsoMetadataProperties();
    private String ssoProtocol;
    public String SSO_INITIATOR;
    public String SSO_CALLBACK_URL;
    public String passwordResetUrl;

    private String hockeyKey;
    private String mixpanelKey;

    private Boolean isFacebookLoginEnabled;
    private Boolean isLinkedInLoginEnabled;
    private Boolean isSocialLoginSkipEnabled;
    private Boolean isEmailInLoginEnabled;
    private Boolean isSocialLoginFirst;

    /**
     * ARGB int produced by Color.parseColor; the constructor sets the colorPrimary resource as the
     * default.
     */
    private int globalColor;

    private String bannerUrl;
    private String sponsorLogoUrl;

    private String translationKeySocialLoginTitle;
    private String translationKeySocialLoginDescription;
    private String translationKeySocialLoginDisclaimer;

    private String translationKeyEmailLoginTitle;
    private String translationKeyEmailLoginDescription;

    private String defaultLocale;
    private List<String> supportedLocales;

    private String dateFormat;
    private String timeFormat;

    private String applicationId;
    private String applicationBearerToken;

    private String linkedInApiKey;

    private String pellatroApiKey, pellatroApplicationId;
    private String scannerPdf417ApiKey;

    /**
     * Defaults to 1 in the constructor and keeps that value when login_version is missing or not
     * an integer.
     */
    private int loginVersion;
    private boolean isCanSetPassword;

    /**
     * Created on the first getInstance call; saveProperties does nothing until then.
     */
    private static Properties instance;

    public static Properties getInstance() {
        if (instance == null) {
            instance = new Properties();
        }
        return instance;
    }

    /**
     * commit() writes synchronously. Gson skips static fields, so only the instance fields are
     * stored.
     */
    public static void saveProperties() {
        if (instance == null) {
            return;
        }
        Gson gson = new Gson();
        String propertiesStr = gson.toJson(instance);
        App.getInstance().getSharedPrefs().edit().putString(SHARED_PREF_CONFIG, propertiesStr).commit();
    }

    /**
     * merge properties stored object with a new one. Apply changes into `this` object
     * @param newProperties
     */
    public void mergeProperties(Properties newProperties) throws IllegalAccessException {
        // Copies field by field: a null in newProperties keeps this object's value. Primitive
        // fields (globalColor, loginVersion, isCanSetPassword) are boxed and never null, so they
        // are always taken from newProperties; for example, a loginVersion of 1 there replaces a
        // stored 2.
        for (Field f: Properties.class.getDeclaredFields()) {
            // Static fields are shared, not per object; a JVM refuses to set the static final ones.
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            Object oldValue = f.get(this);
            Object newValue = f.get(newProperties);
            Object value = newValue == null ? oldValue : newValue;
            f.set(this, value);
        }
    }

    /**
     * Gson fills the object through the no-argument constructor, so fields absent from the JSON
     * keep the constructor defaults. Callers can use hasStoredProperties first, since the key may
     * be missing.
     */
    public static Properties loadStoredProperties() {
        Gson gson = new Gson();
        return gson.fromJson(App.getInstance().getSharedPrefs().getString(SHARED_PREF_CONFIG, ""), Properties.class);
    }

    public static boolean hasStoredProperties() {
        return App.getInstance().getSharedPrefs().contains(SHARED_PREF_CONFIG);
    }

    /**
     * parse config response from backend and setup grip-specific settings
     * @param response
     */
    public static Properties createProperties(ConfigCallResultApplication response) {
        // Starts from the constructor defaults; any value not found in the response keeps its
        // default.
        Properties properties = new Properties();

        Gson gson = new Gson();

        Map ssoMap = response.getSsoSettings();
        // Only the exact string "1" enables a flag; a missing key, "0" or "true" gives false. The
        // casts below throw ClassCastException if a value in the raw map is not a String.
        properties.SSO_IS_ENABLED = "1".equals(ssoMap.get("sso"));
        properties.ssoIdpName = (String) ssoMap.get("sso_idp_name");
        properties.SSO_IDP_URL = (String) ssoMap.get("sso_idp_url");
        properties.ssoProtocol = (String) ssoMap.get("sso_protocol");
        properties.SSO_INITIATOR = (String) ssoMap.get("sso_initiator");
        properties.SSO_CALLBACK_URL = (String) ssoMap.get("sso_callback_url");
        properties.passwordResetUrl = (String) ssoMap.get("password_remind_url");
        // Any failure while parsing the metadata is printed and the empty instance from the field
        // initializer is kept.
        if (ssoMap.get("sso_metadata") != null) {
            try {
                String metadata = (String) (ssoMap.get("sso_metadata") == null ? "{}" : ssoMap.get("sso_metadata"));
                properties.SSO_METADATA = gson.fromJson(metadata, SsoMetadataProperties.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Gson can return null, for example for JSON null, so an empty instance is put back to
        // keep getValidEmailRequired callable.
        if (properties.SSO_METADATA == null) {
            properties.SSO_METADATA = new SsoMetadataProperties();
        }

        // These maps are dereferenced without a null check, unlike the floor plans and badge scan
        // maps below.
        Map<String, String> trackerMap = response.getTrackerSettings();
        properties.hockeyKey = trackerMap.get("hockey_key");
        properties.mixpanelKey = trackerMap.get("mixpanel_key");

        Map<String, String> loginMap = response.getLoginSettings();
        properties.isFacebookLoginEnabled = "1".equals(loginMap.get("login_facebook"));
        properties.isLinkedInLoginEnabled = "1".equals(loginMap.get("login_linkedin"));
        properties.isSocialLoginSkipEnabled = "1".equals(loginMap.get("skip_social"));
        properties.isEmailInLoginEnabled =  "1".equals(loginMap.get("email_in_login"));
        properties.isSocialLoginFirst = "1".equals(loginMap.get("is_social_first"));
        properties.linkedInApiKey = loginMap.get("linkedin_client_id");
        properties.isCanSetPassword = "1".equals(loginMap.get("can_set_password"));
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so
        // loginVersion stays 1 in those cases.
        try {
            properties.loginVersion = Integer.parseInt(loginMap.get("login_version"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        properties.translationKeyEmailLoginTitle = loginMap.get(EMAIL_BADGE_LOGIN_TITLE);
        properties.translationKeyEmailLoginDescription = loginMap.get(EMAIL_BADGE_LOGIN_DESRIPTION);
        properties.translationKeySocialLoginTitle = loginMap.get(SOCIAL_LOGIN_TITLE);
        properties.translationKeySocialLoginDescription = loginMap.get(SOCIAL_LOGIN_DESRIPTION);
        properties.translationKeySocialLoginDisclaimer = loginMap.get(SOCIAL_LOGIN_DISCLAIMER);

        Map<String, String> appearanceMap = response.getStyleSettings();
        properties.bannerUrl = appearanceMap.get("banner");
        properties.sponsorLogoUrl = appearanceMap.get("sponsor_logo");
        // parseColor accepts forms such as "#RRGGBB"; a missing or malformed value throws, and
        // globalColor keeps colorPrimary.
        try {
            properties.globalColor = Color.parseColor(appearanceMap.get("color"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> generalSetings = response.getGeneralSettings();
        properties.applicationId = generalSetings.get("application_id");
        properties.applicationBearerToken = generalSetings.get("token");
        properties.APP_NAME = generalSetings.get("application_name");

        Map<String, String> localization = response.getLocaleSettings();
        // Lowercased so later comparisons with the lowercased supported list match.
        if (localization.get("default_locale") != null) {
            properties.defaultLocale = localization.get("default_locale").toLowerCase();
        }
        // Strips brackets and lowercases: "[EN,de]" becomes "en,de" and then the list [en, de].
        // Spaces are not trimmed, so "[en, de]" yields " de". A missing entry gives a list holding
        // one empty string, and the list returned by Arrays.asList is fixed-size.
        String supportedLocalesArrayString = localization.get("supported_locales") != null ?
                localization.get("supported_locales").replace("[", "").replace("]", "").toLowerCase() :
                "";
        properties.supportedLocales = Arrays.asList(supportedLocalesArrayString.split(","));

        // Date and time formats are only replaced when present, leaving the constructor's defaults
        // otherwise.
        if (localization.get("date_format") != null) {
            properties.dateFormat = localization.get("date_format");
        }
        if (localization.get("time_format") != null) {
            properties.timeFormat = localization.get("time_format");
        }

        // Unlike the maps above, the floor plans and badge scan maps are checked for null; if
        // either is absent, its keys stay null.
        Map<String, String> floorPlansMap = response.getFloorplansSettings();
        if (floorPlansMap != null) {
            properties.pellatroApplicationId = floorPlansMap.get(Properties.PELLATRO_APPLICATION_ID);
            properties.pellatroApiKey = floorPlansMap.get(Properties.PELLATRO_API_KEY);
        }

        Map<String, String> badgeScanMap = response.getBadgeScanSettings();
        if (badgeScanMap != null) {
            properties.scannerPdf417ApiKey = badgeScanMap.get(Properties.PDF417_API_KEY);
        }
        return properties;
    }

    /**
     * Treats a null flag as false; the other login flag getters follow the same rule.
     */
    public Boolean getIsSSOEnabled() {
        return SSO_IS_ENABLED != null && SSO_IS_ENABLED;
    }
    public String getSsoProtocol() {
        return ssoProtocol;
    }
    public String getSsoIdpName() {
        return ssoIdpName;
    }
    public String getHockeyKey() {
        return hockeyKey;
    }
    public String getMixpanelKey() {
        return mixpanelKey;
    }
    public Boolean getFacebookLoginEnabled() {
        return isFacebookLoginEnabled != null && isFacebookLoginEnabled;
    }
    public Boolean getLinkedInLoginEnabled() {
        return isLinkedInLoginEnabled != null && isLinkedInLoginEnabled;
    }
    public Boolean getSocialLoginSkipEnabled() {
        return isSocialLoginSkipEnabled != null && isSocialLoginSkipEnabled;
    }
    public Boolean getEmailInLoginEnabled() {
        return isEmailInLoginEnabled != null && isEmailInLoginEnabled;
    }
    public Boolean getSocialLoginFirst() {
        return isSocialLoginFirst != null && isSocialLoginFirst;
    }
    public String getBannerUrl() {
        return bannerUrl;
    }
    public String getSponsorLogoUrl() {
        return sponsorLogoUrl;
    }
    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }
    public void setSponsorLogoUrl(String sponsorLogoUrl) {
        this.sponsorLogoUrl = sponsorLogoUrl;
    }
    public String getTranslationKeyEmailLoginTitle() {
        return translationKeyEmailLoginTitle;
    }
    public String getTranslationKeyEmailLoginDescription() {
        return translationKeyEmailLoginDescription;
    }
    public String getTranslationKeySocialLoginTitle() {
        return translationKeySocialLoginTitle;
    }
    public String getTranslationKeySocialLoginDescription() {
        return translationKeySocialLoginDescription;
    }
    public String getTranslationKeySocialLoginDisclaimer() {
        return translationKeySocialLoginDisclaimer;
    }
    public String getDefaultLocale() {
        return defaultLocale;
    }
    public List<String> getSupportedLocales() {
        return supportedLocales;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationBearerToken() {
        return applicationBearerToken;
    }

    public String getLinkedInApiKey() {
        return linkedInApiKey;
    }

    public boolean isCanSetPassword() {
        return isCanSetPassword;
    }

    public int getLoginVersion() {
        return loginVersion;
    }

    /**
     * Reads the build's string resources. A flag is true only when its string equals "true"
     * ignoring case. This method overwrites APP_NAME and the login flags it covers.
     */
    public void readSettingsfromXML(Context context) {
        hockeyKey = context.getString(R.string.hockey_key);
        mixpanelKey = context.getString(R.string.mixpanel_token);
        isFacebookLoginEnabled = (context.getString(R.string.grip_is_facebook_enabled).equalsIgnoreCase("true"));
        isLinkedInLoginEnabled = (context.getString(R.string.grip_is_linkedin_enabled).equalsIgnoreCase("true"));
        isSocialLoginSkipEnabled = (context.getString(R.string.grip_is_skip_enabled).equalsIgnoreCase("true"));
        isEmailInLoginEnabled = (context.getString(R.string.grip_is_app_white_label_email_registration).equalsIgnoreCase("true"));
        linkedInApiKey = context.getString(R.string.linkedin_client_id);
        APP_ID = context.getString(R.string.grip_app_id);
        IS_APP_WHITE_LABEL = (context.getString(R.string.grip_is_app_white_label).equalsIgnoreCase("true"));
        SWIPES_ENABLED = (context.getString(R.string.grip_swipes_enabled).equalsIgnoreCase("true"));
        APP_NAME = context.getString(R.string.grip_app_name);
        EVENT_NAME = context.getString(R.string.grip_event_name);
    }

    public int getGlobalColor() {
        return globalColor;
    }

    public String getScannerPdf417ApiKey() {
        return scannerPdf417ApiKey;
    }

    /**
     * With no container, the color is left unchanged and no event is posted. If the container's
     * color fails to parse, the previous color is kept but the event is still posted.
     */
    public void updateGlobalColor() {
        int color = globalColor;
        if (App.data.getContainer() == null){
            globalColor = color;
            return;
        }
        try {
            color = Color.parseColor(App.data.getContainer().getColor());
        } catch (Exception e) {

            e.printStackTrace();
        }
        globalColor = color;
        EventBus.getDefault().post(new ColorChangedEvent());
    }

    public String getPellatroApplicationId() {
        return pellatroApplicationId;
    }

    public String getPellatroApiKey() {
        return pellatroApiKey;
    }

    /**
     * Needs both the API key and the application id to be non-null and non-empty.
     */
    public boolean isFloorPlansEnabled() {
        return !TextUtils.isEmpty(pellatroApiKey) && !TextUtils.isEmpty(pellatroApplicationId);
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    /**
     * Depends on App.getInstance(), so objects can only be built once the application instance
     * exists; this also applies to Gson loading, which calls this constructor.
     */
    public Properties() {
        globalColor = App.getInstance().getResources().getColor(R.color.colorPrimary);
        dateFormat =  NewDateUtils.CONFIG_DATE_FORMAT_EURO;
        timeFormat = NewDateUtils.CONFIG_TIME_FORMAT_24;
        loginVersion = 1;
    }
}
