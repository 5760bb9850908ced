/*
 * Runs a single sign-on login inside a full-screen dialog. It asks the backend for SSO login info,
 * builds the identity provider URL from the returned query parameters, and loads that URL in a
 * WebView with the returned headers. It then watches each navigation for the callback URL and
 * posts the callback's response parameter to the backend login endpoint. After that login, the
 * user is stored on App, and the flow either opens the main activity directly or first joins the
 * user's current container when tutorial cards exist. A separate LinkedIn path exchanges an
 * authorization URL for a token and reports the login result to an optional listener.
 */
package com.zenredor.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.SSOLoginInfo;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostLinkedInReqIdNoProfile;
import com.zenredor.util.retrofit.postmodels.PostSSOLogin;
import com.zenredor.util.tasks.generic.GetLinkedInAccessTokenTask;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.models.NArrayList;
import dk.taltaren.tasks.NAsyncV2;
import dk.taltaren.utils.NLog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SSOLoginSAMLFragmentDialog extends DialogFragment {

    public static final String TAG = "SSOLoginSAMLFragmentDialog";
    public static final String REDIRECT_URL = "http://events.example/ssologincallback";

    private WebView webView;
    private FrameLayout loadingFl;
    private TextView loadingTv;
    private TextView loadingLine1Tv;
    /**
     * Container id taken from the logged-in user. It is read later by startWithTutorial and
     * joinContainer, so it keeps its default of zero until the backend login succeeds.
     */
    private long mCommunityId;
    /**
     * Read from the fragment arguments in onCreate; getLogin reads the same argument key directly
     * instead of this field.
     */
    private String mUserRegistrationId;
    /**
     * Set to true once the callback URL is caught, so that onPageFinished leaves the loading
     * overlay up while the backend login call is still running.
     */
    private boolean isLoginValid = false;

    private OnLinkedInDialogListener onLinkedInDialogListener;
    /**
     * Static, so it is shared by every instance of this dialog and overwritten by each call to
     * loadSSOLogin.
     */
    private static String ssoRequestAuthUrl;
    private static String requestLinkedInAccessTokenUrl;
    /**
     * Query parameter name read from the callback URL, and also used as the single key in the map
     * posted to the SSO login endpoint.
     */
    public static final String SAML_RESPONSE_PARAM = "thing_id";

    public static final String SAML_REQUEST_TOKEN = "CQWY4d0RRWUpLb1pJaHZjTkFRRUxCUUFEZ2dFQkFMN2g0emxMV3BFVE5UTFdTb1QyWmo0amRVaituL0piOFMzbnJYN1I4aEJqNG5aTjJzUVlnOGc4SnczeXBINUo3blAwWXp4VkxBZ0txbWZ0Sk9ranZyOGZpTXlsdTJWcDcwR0dRbFE5eEFkU0swOXVDdHFuSnpCdEU4d2piSDZKdDVlTjdaazNGK1RVM0dNa01MRTcyd0ovZlZScHNOU0JGemMrZVhtUGhoTktaNFg3WVJyamlQNitxZVFGb2VmSHZkaXVxaEN5RFo0QXkzL29DM1U4MDNuK2ZGQk1VRU4ySzRla1pnMFVHQnQ4R2FDVldNZlZNcXlzTHg2OXNsRnBWK0tESTg0ZUtscnlPcDJGaFg1RWxxNk5ZYlVZZnFEcmp1Q1pPYnplUjBNcW1jb1RpVFA0azQvVW1XNzRIaFVMaWZWTHU2RWVUcWs1VjdCdm5vUENhcnc9PC9kczpYNTA5Q2VydGlmaWNhdGU+PC9kczpYNTA5RGF0YT48L2RzOktleUluZm8+PC9kczpTaWduYXR1cmU+PHNhbWw6U3ViamVjdD48c2FtbDpOYW1lSUQgU1BOYW1lUXVhbGlmaWVyPSJodHRwczovL2FwaS1zdGFnaW5nLmludHJvcy5hdC8xL3Nzby9zYW1sMi9zcC9tZXRhZGF0YS54bWwiIEZvcm1hdD0idXJuOm9hc2lzOm5hbWVzOnRjOlNBTUw6Mi4wOm5hbWVpZC1mb3JtYXQ6dHJhbnNpZW50Ij5fYjJhMWVkOTRjNzlkYWU0MjhkZGM0NDYzOWJjOGZlOTI5YmMxMzhmZWVlPC9zYW1sOk5hbWVJRD48c2FtbDpTdWJqZWN0Q29uZmlybWF0aW9uIE1ldGhvZD0idXJuOm9hc2lzOm5hbWVzOnRjOlNBTUw6Mi4wOmNtOmJlYXJlciI+PHNhbWw6U3ViamVjdENvbmZpcm1hdGlvbkRhdGEgTm90T25PckFmdGVyPSIyMDE3LTA5LTAxVDE2OjI3OjA0WiIgUmVjaXBpZW50PSJodHRwczovL2FwaS1zdGFnaW5nLmludHJvcy5hdC8xL3Nzby9zYW1sMi9zcC9hc3NlcnQiIEluUmVzcG9uc2VUbz0iX2I1ODZiZWYyMjRiMmRlNTlkNTNkMDFjMzZiZTgyNjliYmFiZGI0NDliMSIvPjwvc2FtbDpTdWJqZWN0Q29uZmlybWF0aW9uPjwvc2FtbDpTdWJqZWN0PjxzYW1sOkNvbmRpdGlvbnMgTm90QmVmb3JlPSIyMDE3LTA5LTAxVDE2OjIxOjM0WiIgTm90T25PckFmdGVyPSIyMDE3LTA5LTAxVDE2OjI3OjA0WiI+PHNhbWw6QXVkaWVuY2VSZXN0cmljdGlvbj48c2FtbDpBdWRpZW5jZT5odHRwczovL2FwaS1zdGFnaW5nLmludHJvcy5hdC8xL3Nzby9zYW1sMi9zcC9tZXRhZGF0YS54bWw8L3NhbWw6QXVkaWVuY2U+PC9zYW1sOkF1ZGllbmNlUmVzdHJpY3Rpb24+PC9zYW1sOkNvbmRpdGlvbnM+PHNhbWw6QXV0aG5TdGF0ZW1lbnQgQXV0aG5JbnN0YW50PSIyMDE3LTA5LTAxVDExOjA2OjAzWiIgU2Vzc2lvbk5vdE9uT3JBZnRlcj0iMjAxNy0wOS0wMVQxOTowNjowM1oiIFNlc3Npb25JbmRleD0iXzkzOTg5YWYzYWMyNmE3MGJkNWEzZDkxZDE5M2VlNTQxM2JkMjcwM2E4YyI+PHNhbWw6QXV0aG5Db250ZXh0PjxzYW1sOkF1dGhuQ29udGV4dENsYXNzUmVmPnVybjpvYXNpczpuYW1lczp0YzpTQU1MOjIuMDphYzpjbGFzc2VzOlBhc3N3b3JkPC9zYW1sOkF1dGhuQ29udGV4dENsYXNzUmVmPjwvc2FtbDpBdXRobkNvbnRleHQ+PC9zYW1sOkF1dGhuU3RhdGVtZW50PjxzYW1sOkF0dHJpYnV0ZVN0YXRlbWVudD48c2FtbDpBdHRyaWJ1dGUgTmFtZT0idWlkIiBOYW1lRm9ybWF0PSJ1cm46b2FzaXM6bmFtZXM6dGM6U0FNTDoyLjA6YXR0cm5hbWUtZm9ybWF0OmJhc2ljIj48c2FtbDpBdHRyaWJ1dGVWYWx1ZSB4c2k6dHlwZT0ieHM6c3RyaW5nIj40MDEzOTwvc2FtbDpBdHRyaWJ1dGVWYWx1ZT48L3NhbWw6QXR0cmlidXRlPjxzYW1sOkF0dHJpYnV0ZSBOYW1lPSJjbiIgTmFtZUZvcm1hdD0idXJuOm9hc2lzOm5hbWVzOnRjOlNBTUw6Mi4wOmF0dHJuYW1lLWZvcm1hdDpiYXNpYyI+PHNhbWw6QXR0cmlidXRlVmFsdWUgeHNpOnR5cGU9InhzOnN0cmluZyI+Z2VvcmdlLmJvbm5pY2lfNDAxMzk8L3NhbWw6QXR0cmlidXRlVmFsdWU+PC9zYW1sOkF0dHJpYnV0ZT48c2FtbDpBdHRyaWJ1dGUgTmFtZT0ibWFpbCIgTmFtZUZvcm1hdD0idXJuOm9hc2lzOm5hbWVzOnRjOlNBTUw6Mi4wOmF0dHJuYW1lLWZvcm1hdDpiYXNpYyI+PHNhbWw6QXR0cmlidXRlVmFsdWUgeHNpOnR5cGU9InhzOnN0cmluZyI+Z2VvcmdlLmJvbm5pY2lAem9vY2hhLmNvbTwvc2FtbDpBdHRyaWJ1dGVWYWx1ZT48L3NhbWw6QXR0cmlidXRlPjxzYW1sOkF0dHJpYnV0ZSBOYW1lPSJnaXZlbk5hbWUiIE5hbWVGb3JtYXQ9InVybjpvYXNpczpuYW1lczp0YzpTQU1MOjIuMDphdHRybmFtZS1mb3JtYXQ6YmFzaWMiPjxzYW1sOkF0dHJpYnV0ZVZhbHVlIHhzaTp0eXBlPSJ4czpzdHJpbmciPmdlb3JnZTwvc2FtbDpBdHRyaWJ1dGVWYWx1ZT48L3NhbWw6QXR0cmlidXRlPjxzYW1sOkF0dHJpYnV0ZSBOYW1lPSJzbiIgTmFtZUZvcm1hdD0idXJuOm9hc2lzOm5hbWVzOnRjOlNBTUw6Mi4wOmF0dHJuYW1lLWZvcm1hdDpiYXNpYyI+PHNhbWw6QXR0cmlidXRlVmFsdWUgeHNpOnR5cGU9InhzOnN0cmluZyI+Ym9ubmljaTwvc2FtbDpBdHRyaWJ1dGVWYWx1ZT48L3NhbWw6QXR0cmlidXRlPjxzYW1sOkF0dHJpYnV0ZSBOYW1lPSJyb2xlcyIgTmFtZUZvcm1hdD0idXJuOm9hc2lzOm5hbWVzOnRjOlNBTUw6Mi4wOmF0dHJuYW1lLWZvcm1hdDpiYXNpYyI+PHNhbWw6QXR0cmlidXRlVmFsdWUgeHNpOnR5cGU9InhzOnN0cmluZyI+YXV0aGVudGljYXRlZCB1c2VyPC9zYW1sOkF0dHJpYnV0ZVZhbHVlPjwvc2FtbDpBdHRyaWJ1dGU+PC9zYW1sOkF0dHJpYnV0ZVN0YXRlbWVudD48L3NhbWw6QXNzZXJ0aW9uPjwvc2FtbHA6UmVzcG9uc2U+";
    public static final String SAML_REQUEST_TOKEN_ENCODED = "fZLfb9sgEID%2FFYt3IPZie0FJpKzRtEjdGtXZHvpSUXNxUDEwDmc%2F%2FvpiJ5M6TesLEsd9x30HS5S98WIzxJO9h%2B8DYMx%2B9saimA5WZAhWOIkahZU9oIitaDafb0XBZsIHF13rDHmFvE1IRAhRO0uy3XZFHsuyrKt5UdHFoqzovKqO9H39bk7rSsq0Uy0UFcm%2BQcDErEgqkUDEAXYWo7QxhWZ5TWcLOqsPeSWKUuQVm%2BWLB5Jtk4u2Mk7kKUYvOAfbQUghei6ogjP7Dao1blCsdWx45qh7b2DU4ONScK08b5q7BsJZt8D8yZNsf7X%2BoK3Stntb%2BOmShOLT4bCn%2B7vmQLLNnyHcOItDD%2BFa%2Fuv97T%2BNsi5oz%2BAMNiJHdMZ12rbSmCfZPpP1cmxTTBMJ6xHFxEqvaZpOSuyYtjE4ZDLyfMSvWuh5D1EqGSVLT7fkr8ssL1%2FiS3LZbffO6PZX9tGFXsb%2Fq%2BYsnyJa0eOUKqCX2myUCoCYlI1xP24CyAgrcpQGgfD15dq%2FP9%2F6BQ%3D%3D&SigAlg=http%3A%2F%2Fwww.w3.org%2F2001%2F04%2Fxmldsig-more%23rsa-sha256&Signature=G4NcwLWslMZK5D0E9ltDqQiWyLRVfMwH5k7%2BIrOnXxj58fS8o8RcX3%2FvpPxgorUvQSa%2FXOEqMrrFF%2BVrvM%2FXAnroh9juhKbk2SaLWZjxMz3Vqs2ERue6Im8PPmaEvxXmU%2BKbqPoLH72eR%2B6sLC5qzJxmQIkJ52wWPGnIukhXeVkz7%2Fnj9wUSCYpDJ%2BjK17Kdd8RpMXEB3JaMNd%2B7Xz1slJR2LVGJ3iy0Py9moZP3z%2FgoRDMVDiCsvQHfaL4fN7XnEY%2F1qOccyDynt29P1FJ3H9QFkQdJOZ35mjnTA44vJTO25m1WsiWLLxlyFjjSdIaX5vorf%2FX%2BrC%2BmQXfMpqSxfQ%3D%3D";
    public static final String IDP_URL = "http://idp.example/simplesaml/saml2/idp/SSOService.php";

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the dialog.
     */
    public SSOLoginSAMLFragmentDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout holds both the WebView and the loading overlay whose visibility the rest of
        // the class toggles.
        View view = inflater.inflate(R.layout.dialog_fragment_linkedin, container, false);

        webView = (WebView) view.findViewById(R.id.fragment_login_wv);
        loadingFl = (FrameLayout) view.findViewById(R.id.activity_main_loading_fl);
        loadingTv = (TextView) view.findViewById(R.id.loading_title_tv);
        loadingLine1Tv = (TextView) view.findViewById(R.id.loading_title_line1_tv);

        // Loading texts come from App's translation data rather than string resources.
        loadingTv.setText(App.data.getTranslation().utilLoading);
        loadingLine1Tv.setText(App.data.getTranslation().loginLoadingText);

        ImageView edgeIv = (ImageView) view.findViewById(R.id.activity_main_loading_edge_iv);
        Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
        edgeIv.startAnimation(pulse);

        // The overlay and the WebView must already be bound at this point, because
        // startSSOLoginProcess reads loadingFl straight away and its callback later uses webView.
        startSSOLoginProcess();

        NFontContainer.getInstance().setFont('r', new TextView[]{loadingTv});
        NFontContainer.getInstance().setFont('i', new TextView[]{loadingLine1Tv});

        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Uses the host activity's menu inflater, so the fragment must be attached when the menu
        // is built.
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.main_actions, menu);
    }

    private void startSSOLoginProcess() {

        // The overlay is shown before the request so the user sees progress while the SSO info
        // loads.
        if (!loadingFl.isShown()) {
            loadingFl.setVisibility(View.VISIBLE);
        }

        // The result arrives through an enqueued Retrofit callback. Both a non-2xx status and a
        // transport failure dismiss the dialog without showing any error message.
        RetrofitApi.getInstance().getApiInterface().getSSOLoginInfo().enqueue(new Callback<BaseModel<SSOLoginInfo>>() {
            @Override
            public void onResponse(Call<BaseModel<SSOLoginInfo>> call, Response<BaseModel<SSOLoginInfo>> response) {
                if (response.isSuccessful()) {
                    // A successful response is assumed to carry a body; its data supplies the
                    // query parameters and headers for the WebView.
                    loadSSOLogin(response.body().data);
                } else {
                    dismiss();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<SSOLoginInfo>> call, Throwable t) {
                dismiss();
            }
        });
    }

    private void loadSSOLogin(SSOLoginInfo ssoLoginInfo) {

        Uri.parse(IDP_URL).buildUpon();

        // The URL is built from Properties' SSO_IDP_URL. Each key and value is appended raw, with
        // no URL encoding, in the map's iteration order. For example, params {a=1, b=2} produce
        // "base?a=1&b=2&" before trimming.
        StringBuilder authUrlBuilder = new StringBuilder(Properties.getInstance().SSO_IDP_URL);

        authUrlBuilder.append("?");

        for (String key : ssoLoginInfo.getSsoIdentityQueryParams().keySet()) {
            authUrlBuilder.append(key);
            authUrlBuilder.append("=");
            authUrlBuilder.append(ssoLoginInfo.getSsoIdentityQueryParams().get(key));
            authUrlBuilder.append("&");
        }

        // drop the trailing '&'
        ssoRequestAuthUrl = authUrlBuilder.toString().substring(0,authUrlBuilder.toString().length()-1);

        webView.requestFocus(View.FOCUS_DOWN);
        // Cache, history and form data are cleared, so pages and fields from an earlier session
        // are not reused.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        // Scripts and script-opened windows are allowed for the identity provider's pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // WebViewClient's default for this overload forwards to the String overload below,
                // so request-based callbacks still reach the callback check.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The overlay is shown again at the start of every page load inside the login
                // flow.
                super.onPageStarted(view, url, favicon);
                if (!loadingFl.isShown()) {
                    loadingFl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The overlay is hidden once a page is ready for input, unless the callback has
                // already been caught. In that case it stays visible until the backend login
                // callback hides it.
                if (!isLoginValid && loadingFl != null && loadingFl.isShown()) {
                    loadingFl.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String authorizationUrl) {
                // The overlay is shown for every navigation, whether it turns out to be the
                // callback or an ordinary page.
                if (loadingFl != null) {
                    loadingFl.setVisibility(View.VISIBLE);
                }

                // Callback detection is a prefix match on Properties' SSO_CALLBACK_URL. For
                // example, "<callback>?thing_id=abc" passes this check and yields "abc" below.
                if (authorizationUrl.startsWith(Properties.getInstance().SSO_CALLBACK_URL)) {
                    isLoginValid = true;

                    Uri uri = Uri.parse(authorizationUrl);

                    // Only error=access_denied, compared case-insensitively, ends the flow here
                    // and returns false. Any other error value falls through to the response
                    // parameter check.
                    if (uri != null && uri.getQueryParameter("error") != null && uri.getQueryParameter("error").equalsIgnoreCase("access_denied")) {
                        isLoginValid = false;
                        loadingFl.setVisibility(View.GONE);
                        dismiss();
                        return false;
                    }

                    // The parameter's value is passed to the backend exactly as the URL decoding
                    // of getQueryParameter returns it.
                    String profileUrl = uri.getQueryParameter(SAML_RESPONSE_PARAM);

                    // A callback without the response parameter dismisses the dialog. Returning
                    // true keeps the WebView from loading the callback URL.
                    if (profileUrl == null) {
                        isLoginValid = false;
                        loadingFl.setVisibility(View.GONE);
                        dismiss();
                        return true;
                    }

                    // Login continues through the backend, and the true returned below stops the
                    // WebView from loading the callback URL.
                    loginIntoGripSystem(profileUrl);

                } else {
                    // Every other URL is loaded by hand with no extra headers; the SSO headers go
                    // only with the first load below.
                    isLoginValid = false;
                    webView.loadUrl(authorizationUrl);
                }

                return true;
            }
        });

        // The SSO headers are copied into a fresh map for loadUrl.
        Map<String, String> headers = new HashMap<>();
        for (String key : ssoLoginInfo.getSsoIdentityQueryHeaders().keySet()){
            headers.put(key, ssoLoginInfo.getSsoIdentityQueryHeaders().get(key));
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // Caching is turned off before the first load, so the identity provider's pages are always
        // fetched from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        // The client is installed before this load, so redirects from the very first page already
        // pass through the callback check.
        webView.loadUrl(ssoRequestAuthUrl,headers);

    }

    /**
     * Posts the protocol and IdP name from Properties together with a one-entry map
     * {SAML_RESPONSE_PARAM: profileUrl}. On success it hands off to the tutorial check.
     */
    private void loginIntoGripSystem(String profileUrl) {

        Map<String,String> ssoParams = new HashMap<>();
        ssoParams.put(SAML_RESPONSE_PARAM,profileUrl);

        PostSSOLogin postSSOLogin = new PostSSOLogin(Properties.getInstance().getSsoProtocol(), Properties.getInstance().getSsoIdpName(),ssoParams);

        RetrofitApi.getInstance().getApiInterface().loginWithSSO(postSSOLogin).enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {

                // The overlay is hidden on every response, successful or not, before the outcome
                // is handled.
                loadingFl.setVisibility(View.GONE);

                // A non-2xx status or an empty body dismisses the dialog and the user is not
                // logged in.
                if (!response.isSuccessful() || response.body() == null) {
                    dismiss();
                    return;
                }

                // The user is stored and persisted asynchronously. mCommunityId is set before the
                // next step because startWithTutorial and joinContainer read it.
                App.getInstance().setUser(response.body().data);
                App.getInstance().saveDataAsync();
                mCommunityId = response.body().data.getCurrentContainerId();

                goToStartSwipingActivity();

            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                loadingFl.setVisibility(View.GONE);

                t.printStackTrace();
                dismiss();
            }
        });
    }
    /**
     * Fetches tutorial cards on a new thread and handles the result on the main thread. An error,
     * a null result or an empty list goes straight to the main activity; any cards lead to
     * startWithTutorial. Completion alone does nothing.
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
                    public void onNext(BaseArrayModel<TutorialCards> tutorialCards) {
                        if (tutorialCards == null || tutorialCards.data == null || tutorialCards.data.size() == 0) {
                            goToMainFragmentActivity();
                        } else {
                            startWithTutorial();
                        }
                    }
                });
    }

    public void goToMainFragmentActivity() {
        // The activity is null once the fragment is detached, for example after a dismiss;
        // navigation is then skipped.
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), MainFragmentActivity.class);
        // CLEAR_TOP brings an existing MainFragmentActivity to the front, and the host activity is
        // finished so that back does not return to the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    public void startWithTutorial() {
        NLog.i(TAG, "startWithTutorial");
        // Any response from getContainerJoined, whatever its status, leads to the join call. A
        // transport failure of either call falls back to joinContainer, which still opens the main
        // activity.
        RetrofitApi.getInstance().getApiInterface().getContainerJoined(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                RetrofitApi.getInstance().getApiInterface().putContainerJoin(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                        // A non-2xx join response gets a second join attempt through
                        // joinContainer, and the error message is logged.
                        if (!response.isSuccessful()) {
                            joinContainer();
                            NLog.e(TAG, response.message());
                            return;
                        }

                        // Navigation starts before the App data update below; getActivity is
                        // checked inside, so a detached dialog simply skips it.
                        goToMainFragmentActivity();

                        if (!response.isSuccessful()) {
                            NLog.e(TAG, response.message());
                            return;
                        }

                        // The body is assumed non-null on success. The joined container is
                        // recorded, becomes the only swipable community and the current container,
                        // and SwipeFragment is flagged to rebuild its filter and card stack.
                        if (response.body().data != null) {
                            App.data.getUserJoinedContainers().add(response.body().data);
                            App.data.getUserCommunities().disableAllSwipables();
                            App.data.getUserCommunities().enableSwipeById(response.body().data.getId(), true);
                            App.data.setContainer(response.body().data);
                            SwipeFragment.getInstance().communityFilterChanged = true;
                            SwipeFragment.getInstance().cardStackChanged = true;
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                        // Transport failure of the join call falls back to joinContainer.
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

    private void joinContainer() {
        // Retries the join and ignores its result, since both outcomes open the main activity; the
        // user is never left on the dialog after this step.
        RetrofitApi.getInstance().getApiInterface().putContainerJoin(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                goToMainFragmentActivity();
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                goToMainFragmentActivity();
            }
        });
    }

    private void getLinkedInAccessToken(final String authorizationUrl) {
        // The task is expected to return [expire seconds, access token]. A null or short list
        // shows a retry dialog that reruns the exchange with the same URL, and cancel dismisses
        // the dialog.
        GetLinkedInAccessTokenTask getLinkedInAccessTokenTask = new GetLinkedInAccessTokenTask(authorizationUrl, new NAsyncV2.NAsyncListener<NArrayList<String>>() {
            @Override
            public void onSuccess(NArrayList<String> result) {
                // expects [expire seconds, access token]
                if (result == null || result.size() < 2) {
                    ErrorHandler.onAPIConnectionError(getActivity(), false, new ErrorHandler.OnRetryDialogListener() {
                        @Override
                        public void onRetry() {
                            getLinkedInAccessToken(authorizationUrl);
                        }

                        @Override
                        public void onCancel() {
                            dismiss();
                        }
                    });
                    return;
                }

                // Long.parseLong throws NumberFormatException if the first element is not a whole
                // number. The expiry and token are stored and persisted before the LinkedIn login
                // starts.
                App.data.setLinkedInTokenExpireSeconds(Long.parseLong(result.get(0)));
                App.data.setLinkedInToken(result.get(1));
                App.getInstance().saveDataAsync();

                // The token just stored is used to log in with the LinkedIn provider.
                getLogin(result.get(1));
            }

            @Override
            public void onConnectionError(int statusCode) {
                // A connection error shows the same retry dialog as a short result: retry reruns
                // the exchange, cancel dismisses.
                ErrorHandler.onAPIConnectionError(getActivity(), false, new ErrorHandler.OnRetryDialogListener() {
                    @Override
                    public void onRetry() {
                        getLinkedInAccessToken(authorizationUrl);
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                // Any other error only offers OK, which dismisses the dialog without retrying.
                ErrorHandler.onError(getActivity(), false, new ErrorHandler.OnOkDialogListener() {
                    @Override
                    public void onOk() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onAlways() {

            }
        });
        // Starts the token exchange; results arrive through the listener above.
        getLinkedInAccessTokenTask.execute();
    }

    /**
     * Logs in with the given LinkedIn access token.
     *
     * @param token LinkedIn access token
     */
    public void getLogin(String token) {

        // Reads "userRegistrationId" from the arguments directly, so the arguments must be set or
        // this throws. The provider name is sent as "linkedin".
        RetrofitApi.getInstance().getApiInterface().postLoginLinkedInWithRegIdNoProfile(token,
                new PostLinkedInReqIdNoProfile(getArguments().getString("userRegistrationId"), "linkedin"))
                .enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                // A non-2xx status reports an error to the listener, if one is set, and logs the
                // message.
                if (!response.isSuccessful()) {
                    if (onLinkedInDialogListener != null) {
                        onLinkedInDialogListener.onLoginError();
                    }
                    NLog.e(TAG, response.message());
                    return;
                }

                if (onLinkedInDialogListener != null) {
                    // The body is assumed non-null on success; its user data goes to the listener.
                    onLinkedInDialogListener.onLoginSucces(response.body().data);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                // Transport failure reports the same error callback as a non-2xx status.
                if (onLinkedInDialogListener != null) {
                    onLinkedInDialogListener.onLoginError();
                }
            }
        });
    }

    /**
     * Sets the listener to receive the linked in dialog events.
     *
     * @param onLinkedInDialogListener listener
     */
    public void setOnLinkedInDialogListener(OnLinkedInDialogListener onLinkedInDialogListener) {
        // May be left null; every call site checks for null before notifying.
        this.onLinkedInDialogListener = onLinkedInDialogListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are tolerated here and leave mUserRegistrationId null.
        final Bundle args = getArguments();
        if (args != null) {
            mUserRegistrationId = args.getString("userRegistrationId");
        }
        // Frameless style with the app theme, so the dialog covers the screen like a page.
        setStyle(STYLE_NO_FRAME, R.style.NAppTheme);
    }


    private void getSAMLrequestParam() {
    }

    /**
     * An interface for receiving dialog interaction events.
     */
    public interface OnLinkedInDialogListener {

        /**
         * Called from getLogin only on a successful response, with the returned user data.
         */
        void onLoginSucces(UserLogged userLogged);

        /**
         * Called on a non-2xx status or a transport failure of the LinkedIn login call.
         */
        void onLoginError();
    }
}
