/*
 * Declares the versioned REST calls as a Retrofit interface, and Retrofit generates the
 * implementation. Methods that return Call send nothing until the caller runs execute or enqueue.
 * Methods that return an rx Observable send only once subscribed. Paths resolve against the base
 * URL, while @Url methods take a URL the caller has built, either absolute or relative to that
 * base. Only the login calls below take a token as an explicit header parameter.
 */
package com.zenredor.util.retrofit;

import com.zenredor.metadata.OnboardingMetadata;
import com.zenredor.metadata.OnboardingMetadataValue;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.AvailableFilter;
import com.zenredor.util.retrofit.models.AvailableFilterFacet;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.BodyFeedback;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.ChatMessage;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.HostedBuyerInfo;
import com.zenredor.util.retrofit.models.ImageUpload;
import com.zenredor.util.retrofit.models.Interests;
import com.zenredor.util.retrofit.models.Matches;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.MeetingAvailable;
import com.zenredor.util.retrofit.models.MeetingDate;
import com.zenredor.util.retrofit.models.MeetingId;
import com.zenredor.util.retrofit.models.MeetingLimitInfo;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.Notification;
import com.zenredor.util.retrofit.models.SSOLoginInfo;
import com.zenredor.util.retrofit.models.Scan;
import com.zenredor.util.retrofit.models.ScheduleItem;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.models.userfeed.UserfeedItem;
import com.zenredor.util.retrofit.postmodels.PostBadgeIdRecovery;
import com.zenredor.util.retrofit.postmodels.PostChatMessage;
import com.zenredor.util.retrofit.postmodels.PostLinkedIn;
import com.zenredor.util.retrofit.postmodels.PostLinkedInReqIdNoProfile;
import com.zenredor.util.retrofit.postmodels.PostLogin;
import com.zenredor.util.retrofit.postmodels.PostManualSessionAdded;
import com.zenredor.util.retrofit.postmodels.PostMe;
import com.zenredor.util.retrofit.postmodels.PostMeeting;
import com.zenredor.util.retrofit.postmodels.PostMeetingAccept;
import com.zenredor.util.retrofit.postmodels.PostMeetingReschedule;
import com.zenredor.util.retrofit.postmodels.PostNotificationAction;
import com.zenredor.util.retrofit.postmodels.PostRefcode;
import com.zenredor.util.retrofit.postmodels.PostRefidAndEmail;
import com.zenredor.util.retrofit.postmodels.PostRegistrationId;
import com.zenredor.util.retrofit.postmodels.PostSSOLogin;
import com.zenredor.util.retrofit.postmodels.PostScanId;
import com.zenredor.util.retrofit.postmodels.PostSkip;
import com.zenredor.util.retrofit.postmodels.PostUserInterests;
import com.zenredor.util.retrofit.postmodels.PostUserMatches;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * The versioned REST API (RetrofitApi.API_BASEURL). Every answer is an envelope {"data": ...};
 * user ids are the things' ids, cid the container (event) id.
 */
public interface ApiEndpoints {

    // LOGIN

    @POST("login")
    Call<BaseModel<UserLogged>> postLogin(@Body PostLogin body);

    /** Sets the password of the account that the email and badge id name; 404 when none does. */
    @POST("login/account")
    Call<BaseModel<MessageReturn>> postCreateAccount(@Body PostLogin body);

    /** The account of an email, with its first name; 404 when there is none. */
    @GET("login/email")
    Call<BaseModel<UserLogged>> getLoginEmail(@Query("email") String email);

    /** Emails a login link to the account of the email; 404 when there is none. */
    @POST("login/magic_link")
    Call<BaseModel<MessageReturn>> postMagicLink(@Body PostLogin body);

    /**
     * The token goes in the X-Grip-Token header. Because the result is an Observable, the request
     * is sent only on subscription.
     */
    @POST("login/refid")
    Observable<BaseModel<UserLogged>> postRefidAndEmail(@Header("X-Grip-Token") String gripToken, @Body PostRefidAndEmail body);

    /**
     * Unlike most calls here, this one takes the access token explicitly and sends it in the
     * X-Authorization header.
     */
    @POST("login/skip")
    Call<BaseModel<UserLogged>> postSkip(@Header("X-Authorization") String accessToken, @Body PostSkip body);

    /**
     * This method and the next hit the same endpoint. This one sends only the Facebook token
     * header, with an empty POST body.
     */
    @POST("login/facebook")
    Call<BaseModel<UserLogged>> postLoginFacebook(@Header("X-Facebook-Token") String fbToken);

    /**
     * This variant adds the registration id as a JSON body next to the token header.
     */
    @POST("login/facebook")
    Call<BaseModel<UserLogged>> postLoginFacebookWithRegId(@Header("X-Facebook-Token") String fbToken, @Body PostRegistrationId body);

    /**
     * This method and the next share the endpoint but differ in body shape: the full PostLinkedIn
     * or the registration-id-only PostLinkedInReqIdNoProfile.
     */
    @POST("login/linkedin")
    Call<BaseModel<UserLogged>> postLoginLinkedIn(@Header("X-Linked-In-Token") String linkedInToken, @Body PostLinkedIn body);

    @POST("login/linkedin")
    Call<BaseModel<UserLogged>> postLoginLinkedInWithRegIdNoProfile(@Header("X-Linked-In-Token") String linkedInToken, @Body PostLinkedInReqIdNoProfile body);

    /**
     * This is an Observable, so the request is sent only when subscribed.
     */
    @POST("login/badge_recovery")
    Observable<BaseModel<MessageReturn>> resendBadgeId(@Body PostBadgeIdRecovery body);

    @GET("sso/login_info")
    Call<BaseModel<SSOLoginInfo>> getSSOLoginInfo();

    /**
     * The PostSSOLogin body carries the outcome of the sign-in flow described by getSSOLoginInfo,
     * and a successful answer is the logged-in user.
     */
    @POST("sso/login")
    Call<BaseModel<UserLogged>> loginWithSSO(@Body PostSSOLogin body);

    @GET("tutorial_cards")
    Observable<BaseArrayModel<TutorialCards>> getTutorialCards();

    // ME

    @GET("me")
    Observable<BaseModel<UserLogged>> getMe();

    /**
     * This hits the same endpoint as getMe but returns a Call, for callers that need execute or
     * enqueue instead of a subscription.
     */
    @GET("me")
    Call<BaseModel<UserLogged>> getMeCall();

    /**
     * The answer is the updated profile as UserLogged, so callers can replace their copy of the
     * user.
     */
    @PATCH("me")
    Call<BaseModel<UserLogged>> patchMe(@Body PostMe body);

    /** Fills the profile from the Facebook account. */
    @POST("me/facebook")
    Call<BaseModel<UserLogged>> postProfileFacebook(@Header("X-Facebook-Token") String fbToken);

    /**
     * Account deletion is a POST to a sub-path rather than an HTTP DELETE on me.
     */
    @POST("me/delete")
    Call<BaseModel<MessageReturn>> postDeleteuser();

    @Multipart
    @POST("me/picture")
    Observable<BaseModel<ImageUpload>> userPostImage(@Part MultipartBody.Part picture);

    @GET("me/interests")
    Call<BaseArrayModel<Interests>> getUserInterests();

    /**
     * This sends the chosen interests that getUserInterests reads back.
     */
    @PUT("me/interests")
    Call<BaseModel<MessageReturn>> pustUserSubjects(@Body PostUserInterests body);

    @GET("me/looking_to_meet")
    Call<BaseArrayModel<Matches>> getUserMatches();

    /**
     * This sends the looking-to-meet choices that getUserMatches reads back.
     */
    @PUT("me/looking_to_meet")
    Call<BaseModel<MessageReturn>> putUserMatches(@Body PostUserMatches body);

    /** The user's answer to the data consent form. */
    @PUT("me/consent")
    Call<BaseModel<MessageReturn>> putDataConsent(@Query("consent") boolean consent);

    /**
     * This returns the user's chosen values for one metadata item as plain strings.
     */
    @GET("me/metadata/{metadataId}")
    Call<BaseArrayModel<String>> getUserMetadataValues(@Path("metadataId") int metadataId);

    /**
     * The body is serialized as a bare JSON array of strings, not wrapped in an envelope.
     */
    @PUT("me/metadata/{metadataId}")
    Call<BaseModel<MessageReturn>> putUserMetadataValues(@Path("metadataId") int metadataId, @Body List<String> values);

    @DELETE("me/metadata/{metadataId}")
    Call<BaseModel<MessageReturn>> deleteUserMetadataValues(@Path("metadataId") int metadataId);

    /**
     * Unlike the me/metadata calls, this returns every value offered for the metadata item, not
     * the user's choices.
     */
    @GET("metadata/{metadataId}/values")
    Call<BaseArrayModel<OnboardingMetadataValue>> getMetadataValues(@Path("metadataId") int metadataId);

    // CONTAINERS

    @GET("container")
    Call<BaseArrayModel<Container>> getContainers();

    @GET("container/joined")
    Call<BaseArrayModel<Container>> getContainerJoined();

    @GET("container/recommended")
    Call<BaseArrayModel<Container>> getContainerRecommended();

    @GET("container/search")
    Call<BaseArrayModel<Container>> getSearchContainers(@Query("search") String query);

    /**
     * This overloads getContainerJoined() by name only. It fetches one container by id instead of
     * the joined list.
     */
    @GET("container/{cid}")
    Call<BaseModel<Container>> getContainerJoined(@Path("cid") long cid);

    @DELETE("container/{cid}")
    Call<BaseModel<MessageReturn>> deleteContainer(@Path("cid") int cid);

    /**
     * Joining answers with the updated container.
     */
    @PUT("container/{cid}/join")
    Call<BaseModel<Container>> putContainerJoin(@Path("cid") long cid);

    @DELETE("container/{cid}/join")
    Call<BaseModel<Container>> deleteContainerLeave(@Path("cid") int cid);

    /** 404 when the code is wrong. */
    @POST("container/{cid}/refcode")
    Call<BaseModel<UserLogged>> postRefcode(@Path("cid") int cid, @Body PostRefcode body);

    /**
     * This overload and the next share the path. The second adds a search term, which is left off
     * when null, and both page through members.
     */
    @GET("container/{cid}/members")
    Call<BaseArrayModel<User>> getContainerMembers(@Path("cid") int cid, @Query("page") int page);

    @GET("container/{cid}/members")
    Call<BaseArrayModel<User>> getContainerMembers(@Path("cid") int cid, @Query("search") String search, @Query("page") int page);

    @GET("container/{cid}/connections")
    Call<BaseArrayModel<User>> getMutalConnections(@Path("cid") int cid);

    /**
     * Returns BaseThingModel directly instead of a generic envelope. That is the type
     * ThingDeserializer reads.
     */
    @GET("container/{cid}/thing/{userId}")
    Call<BaseThingModel> getUser(@Path("cid") int cid, @Path("userId") long userId);

    @GET("container/{cid}/metadata")
    Call<BaseArrayModel<OnboardingMetadata>> getOnboardingMetadata(@Path("cid") int cid);

    @GET("container/{cid}/userfeed")
    Call<BaseArrayModel<UserfeedItem>> getHomeFeed(@Path("cid") int cid);

    @GET("container/{cid}/hosted_buyer")
    Call<BaseModel<HostedBuyerInfo>> getHostedBuyerInfo(@Path("cid") int cid);

    // LISTS AND SEARCH

    @GET("container/{cid}/filters")
    Call<BaseArrayModel<AvailableFilter>> getAvailableFilters(@Path("cid") int cid, @Query("type_id") String typeId);

    /**
     * This takes the same type_id filter as getAvailableFilters but returns facets instead of
     * filters.
     */
    @GET("container/{cid}/facets")
    Call<BaseArrayModel<AvailableFilterFacet>> getAvailableFacets(@Path("cid") int cid, @Query("type_id") String typeId);

    /**
     * The caller passes the complete URL with its filters, facets and search already in the query
     * string. This method adds no page parameter.
     */
    @GET
    Call<BaseArrayModel<GenericModel>> doFiltersAndSearchUrl(@Url String url);

    /**
     * Retrofit appends page to any query string the url already has. For example, url
     * "x?filters=a:b" with page 2 becomes "x?filters=a:b&page=2".
     */
    @GET
    Call<BaseArrayModel<GenericModel>> getGenericUrl(@Url String url, @Query("page") int page);

    /**
     * This works like getGenericUrl and adds search, which is omitted when null.
     */
    @GET
    Call<BaseArrayModel<GenericModel>> getGenericSearchUrl(@Url String url, @Query("page") int page, @Query("search") String search);

    // SWIPES AND CONNECTIONS

    /** The swipe deck: the container's things that the user has not answered. */
    @GET("container/{cid}/matches")
    Call<BaseThingCardModel> getMatches2(@Path("cid") int cid);

    /**
     * Both the answer and the user id travel as query parameters. This POST has no body.
     */
    @POST("container/{cid}/answer")
    Call<BaseModel<Answer>> postAnswer(@Path("cid") long cid, @Query("answer") String answer, @Query("user_id") long userId);

    /** An answer given outside the deck, e.g. on a scanned badge. */
    @POST("container/{cid}/answer/manual")
    Call<BaseModel<Answer>> postAnswerManual(@Path("cid") long cid, @Query("answer") String answer, @Query("user_id") long userId);

    /** Takes back the user's answer; 404 when the stored answer is not the given one. */
    @DELETE("container/{cid}/answer")
    Call<BaseModel<MessageReturn>> deleteAnswer(@Path("cid") long cid, @Query("answer") String answer, @Query("user_id") long userId);

    /** The user's lists in the container: interested, interested_in_you, skipped, scanned or scanned_you. */
    @GET("container/{cid}/answers")
    Call<BaseArrayModel<User>> getAnswers(@Path("cid") int cid, @Query("type") String type);

    /**
     * This returns the connection between the caller and the given user.
     */
    @GET("connection/to_user/{userId}")
    Call<BaseModel<Connection>> getConnectionToUser(@Path("userId") long userId);

    /**
     * A connection is removed by POST to a delete sub-path, not by HTTP DELETE.
     */
    @POST("connection/{userId}/delete")
    Call<BaseModel<MessageReturn>> postDeleteConnection(@Path("userId") long userId);

    // CHATS

    @GET("chat")
    Observable<BaseArrayModel<ChatItem>> getChatList(@Query("page") int page);

    /**
     * This works like getChatList and adds a search term, which is omitted when null.
     */
    @GET("chat")
    Observable<BaseArrayModel<ChatItem>> getChatSearchList(@Query("search") String search, @Query("page") int page);

    /** The messages with the user, oldest first; those sent to the caller become read. */
    @GET("chat/{userId}/messages")
    Call<BaseArrayModel<ChatMessage>> getChatMessages(@Path("userId") long userId);

    /**
     * Here userId is an int path value. The answer is a MessageReturn, not the stored message.
     */
    @POST("chat/{userId}/messages")
    Call<BaseModel<MessageReturn>> postChatMessagesCall(@Path("userId") int userId, @Body PostChatMessage body);

    // MEETINGS

    @GET("meeting/availability/{userId}")
    Call<BaseModel<MeetingAvailable>> getMeetingAvailability(@Path("userId") long userId, @Query("meeting_id") String meetingId);

    /**
     * A null rescheduleMeetingId is left out of the query, so the server lists slots for a new
     * meeting. Passing an id asks for slots to move that meeting. Slots are computed for the given
     * timezone string.
     */
    @GET("meeting/slots/to_user/{userId}")
    Call<BaseArrayModel<MeetingDate>> getMeetingDates(@Path("userId") long userId, @Query("meeting_id") String rescheduleMeetingId, @Query("timezone") String timezone);

    /**
     * This returns every meeting between the caller and the given user as a list.
     */
    @GET("meeting/to_user/{userId}")
    Call<BaseArrayModel<Meeting>> getMeetingWithUser(@Path("userId") long userId);

    /**
     * This returns the count that postMeeting's limit is checked against. Here userId is a String
     * path value.
     */
    @GET("container/{cid}/user/{userId}/pending_meetings")
    Call<BaseModel<MeetingLimitInfo>> getPendingMeetingCount(@Path("cid") int cid, @Path("userId") String userId);

    /** 400 when the user's pending requests reached the container's limit. */
    @POST("meeting")
    Call<BaseModel<MeetingId>> postMeeting(@Body PostMeeting body);

    /**
     * This moves an existing meeting using the new slot in PostMeetingReschedule.
     */
    @PATCH("meeting/{meetingId}")
    Call<BaseModel<MessageReturn>> patchMeeting(@Path("meetingId") String meetingId, @Body PostMeetingReschedule body);

    /**
     * Whether the meeting is accepted or declined is carried in the PostMeetingAccept body, not in
     * the path.
     */
    @PUT("meeting/{meetingId}/user/{userId}")
    Call<BaseModel<MessageReturn>> acceptOrDeclineMeeting(@Path("meetingId") String meetingId, @Path("userId") String userId, @Body PostMeetingAccept body);

    /** "My schedule": the user's meetings in the container and the sessions they attend. */
    @GET("container/{cid}/user/{userId}/schedule")
    Call<BaseArrayModel<ScheduleItem>> getSchedule(@Path("cid") int cid, @Path("userId") String userId);

    /**
     * Meeting feedback uses the same BodyFeedback shape as session feedback.
     */
    @POST("meeting/{meetingId}/feedback")
    Call<BaseModel<MessageReturn>> postMeetingFeedback(@Path("meetingId") String meetingId, @Body BodyFeedback body);

    // EVENT PROGRAM

    @GET("container/{cid}/program")
    Call<BaseArrayModel<EventProgramItem>> getEventProgram(@Path("cid") int cid);

    /**
     * This fetches one program item by its string id.
     */
    @GET("session/{sessionId}")
    Call<BaseModel<EventProgramItem>> getSessionDetails(@Path("sessionId") String sessionId);

    /** 409 when the session is full. */
    @PUT("session/{sessionId}/user/{userId}")
    Call<BaseModel<MessageReturn>> putJoinSession(@Path("sessionId") String sessionId, @Path("userId") String userId, @Body PostManualSessionAdded body);

    /**
     * This removes the user from a session joined with putJoinSession.
     */
    @DELETE("session/{sessionId}/user/{userId}")
    Call<BaseModel<MessageReturn>> deleteRemoveSession(@Path("sessionId") String sessionId, @Path("userId") String userId);

    /**
     * This hides a recommended session. It does not leave a joined one.
     */
    @POST("session/{sessionId}/skip")
    Call<BaseModel<MessageReturn>> skipRecommendedSession(@Path("sessionId") String sessionId);

    /**
     * Session feedback uses the same BodyFeedback body as meeting feedback.
     */
    @POST("session/{sessionId}/feedback")
    Call<BaseModel<MessageReturn>> postSessionFeedback(@Path("sessionId") String sessionId, @Body BodyFeedback body);

    // SCANS AND NOTIFICATIONS

    @POST("container/{cid}/user/{userId}/scan")
    Observable<BaseArrayModel<Scan>> postScanIds(@Path("cid") String cid, @Path("userId") String userId, @Body PostScanId body);

    /** The user's own scan id in the container, which the QR code shows. */
    @GET("container/{cid}/user/{userId}/scan_id")
    Call<BaseModel<String>> getScanId(@Path("cid") int cid, @Path("userId") long userId);

    /** The user's notifications, newest first. */
    @GET("notification")
    Call<BaseArrayModel<Notification>> getNotifications();

    /**
     * The notification is identified by its creation timestamp in the path. The raw BaseModel has
     * no type argument, so data is read without a declared type.
     */
    @POST("notification/{dateCreated}/action")
    Call<BaseModel> postNotificationAction(@Path("dateCreated") long dateCreated, @Body PostNotificationAction body);

    // FILES

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @GET
    Call<ResponseBody> downloadFileNonStreaming(@Url String url);
}
