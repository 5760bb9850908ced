/*
 * Sends the email-login requests (password login, account creation, email lookup and login-link
 * email) and a follow-up deck fetch through the shared Retrofit interface, each one enqueued.
 * Every callback turns the HTTP outcome into exactly one EventBus event, so screens subscribe to
 * events rather than wait on a return value. The four instance methods share no fields and store
 * nothing. Only doPostLoginCalls touches App.data, where it replaces the cached match list and
 * saves it. doPostLoginCalls needs App.data to hold a user already, and none of the other methods
 * sets one.
 */
package com.zenredor.networking;

import com.zenredor.App;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.newlogin.AccountCreatedEvent;
import com.zenredor.eventbus.newlogin.AccountNotFoundEvent;
import com.zenredor.eventbus.newlogin.CurrentUserReturned;
import com.zenredor.eventbus.newlogin.MagicLinkSentEvent;
import com.zenredor.eventbus.newlogin.PostLoginCallsCompleteEvent;
import com.zenredor.eventbus.newlogin.UserFoundEvent;
import com.zenredor.eventbus.newlogin.UserNotFoundEvent;
import com.zenredor.eventbus.newlogin.WrongPasswordEvent;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostLogin;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lazily created singleton for the email login flow. Results reach callers only as EventBus events.
 */
public class NewLoginEndpoint {

    /**
     * Each tag goes into ApiCallFailedEvent from exactly one method, so a listener can tell from
     * the tag which request failed. Answers that have their own events, such as 404 or 400, never
     * carry a tag.
     */
    public static final String TAG_LOGIN = "TAG_LOGIN";
    public static final String TAG_CREATE_ACCOUNT = "TAG_CREATE_ACCOUNT";
    public static final String TAG_CHECK_EMAIL = "TAG_CHECK_EMAIL";
    public static final String TAG_MAGIC_LINK = "TAG_MAGIC_LINK";

    private static NewLoginEndpoint instance;

    /**
     * The instance is created on the first call and returned on every later call.
     */
    public static NewLoginEndpoint getInstance() {
        if (instance == null) {
            instance = new NewLoginEndpoint();
        }
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private NewLoginEndpoint() {
    }

    /**
     * The logged-in user arrives in CurrentUserReturned; the server answers 404 for an unknown
     * email and 400 for a wrong password.
     */
    public void login(String email, String password) {
        // PostLogin takes email, password and badge id in that order, matching createAccount, and
        // login leaves the badge id null.
        RetrofitApi.getInstance().getApiInterface().postLogin(new PostLogin(email, password, null)).enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                // The branches are tried in order. A 2xx answer with null data skips the first
                // branch, matches neither 404 nor 400, and ends as ApiCallFailedEvent. A 404
                // always becomes UserNotFoundEvent, the same event that checkEmail and
                // sendMagicLink post.
                if (response.isSuccessful() && response.body().data != null) {
                    EventBus.getDefault().post(new CurrentUserReturned(response.body().data));
                } else if (response.code() == 404) {
                    EventBus.getDefault().post(new UserNotFoundEvent());
                } else if (response.code() == 400) {
                    EventBus.getDefault().post(new WrongPasswordEvent());
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_LOGIN));
                }
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                // Network errors and bodies Retrofit cannot convert land here and carry the same
                // tag as unexpected status codes, so listeners cannot tell the two apart.
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_LOGIN));
            }
        });
    }

    /**
     * Gives the account that the email and badge id name its password. 404: no such account.
     */
    public void createAccount(String email, String password, String badgeId) {
        // The badge id is sent as the third PostLogin argument, together with email and password.
        RetrofitApi.getInstance().getApiInterface().postCreateAccount(new PostLogin(email, password, badgeId)).enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                // Unlike login, success needs no data in the body: any 2xx posts
                // AccountCreatedEvent, and nothing is stored.
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new AccountCreatedEvent());
                } else if (response.code() == 404) {
                    EventBus.getDefault().post(new AccountNotFoundEvent());
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_CREATE_ACCOUNT));
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_CREATE_ACCOUNT));
            }
        });
    }

    /**
     * The first name of the email's account arrives in UserFoundEvent; UserNotFoundEvent when the
     * server knows no such email (404).
     */
    public void checkEmail(String email) {
        RetrofitApi.getInstance().getApiInterface().getLoginEmail(email).enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                // Only the first name is passed on; the rest of the returned user is dropped and
                // nothing is cached.
                if (response.isSuccessful() && response.body().data != null) {
                    EventBus.getDefault().post(new UserFoundEvent(response.body().data.getFirstName()));
                } else if (response.code() == 404) {
                    EventBus.getDefault().post(new UserNotFoundEvent());
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_CHECK_EMAIL));
                }
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_CHECK_EMAIL));
            }
        });
    }

    /**
     * MagicLinkSentEvent once the server has emailed a login link to the email's account;
     * UserNotFoundEvent when there is none (404).
     */
    public void sendMagicLink(String email) {
        // Only the email is sent; password and badge id stay null.
        RetrofitApi.getInstance().getApiInterface().postMagicLink(new PostLogin(email, null, null)).enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                // Any 2xx counts as sent, whatever the body holds.
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new MagicLinkSentEvent());
                } else if (response.code() == 404) {
                    EventBus.getDefault().post(new UserNotFoundEvent());
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_MAGIC_LINK));
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_MAGIC_LINK));
            }
        });
    }

    /**
     * With a logged-in user, refreshes the cached swipe deck of the user's current container, then
     * posts PostLoginCallsCompleteEvent whatever the outcome. Without a user nothing is sent.
     */
    public static void doPostLoginCalls() {
        // This method is static, unlike the other requests, so it runs without getInstance. The
        // container id is read from the stored user, which is why a user is required.
        if (App.data.getUser() == null) return;

        RetrofitApi.getInstance().getApiInterface().getMatches2(App.data.getUser().getCurrentContainerId()).enqueue(new Callback<BaseThingCardModel>() {
            @Override
            public void onResponse(Call<BaseThingCardModel> call, Response<BaseThingCardModel> response) {
                if (response.isSuccessful() && response.body().data != null) {
                    // An error answer or null data skips this block and leaves the old deck as it
                    // was.
                    App.data.getUserMatches().clear();
                    App.data.getUserMatches().addAll(response.body().data);
                    // App is asked to save its data asynchronously once the deck has changed.
                    App.getInstance().saveDataAsync();
                }
                // The event is posted after the deck has been replaced, so a subscriber that reads
                // App.data on this event sees the new list whenever the fetch succeeded.
                EventBus.getDefault().post(new PostLoginCallsCompleteEvent());
            }

            @Override
            public void onFailure(Call<BaseThingCardModel> call, Throwable t) {
                EventBus.getDefault().post(new PostLoginCallsCompleteEvent());
            }
        });
    }
}
