/*
 * Wraps the app's REST server: a Retrofit interface describes each endpoint, one lazily built
 * adapter implements it, and static helpers fill in the current user's id and language code before
 * calling it. init must run first, because the application context it keeps supplies the base
 * address when the service is first built and is used again when user data comes back. Most calls
 * are asynchronous and answer through Retrofit callbacks; sendTaskDone blocks instead and turns a
 * failure into an empty response. getUserData alone converts its result into the app's own
 * Callback, tagged with an Action.
 */
package com.garvetro.zenify.app.data.api;

import android.content.Context;
import android.util.Log;

import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.models.Reminder;
import com.garvetro.zenify.app.data.texts.Language;
import com.garvetro.zenify.app.data.texts.LanguageHelper;
import com.garvetro.zenify.app.ui.login.RegistrationRequest;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The app's server. Its base address is the string resource api_base_url, read once the
 * application has handed in its context.
 */
public class Api {

    /**
     * Tags which request has finished when the app's Callback is called; getUserData is the only
     * sender here.
     */
    public enum Action {
        get_user_data
    }

    /**
     * success is false when the request failed, and the Action says which request it was.
     */
    public interface Callback {
        void onFinish(Action action, boolean success);
    }

    public interface Service {
        @GET("/settings")
        void settings(retrofit.Callback<GeneralSettings> callback);

        @GET("/languages")
        void languages(retrofit.Callback<ArrayList<Language>> callback);

        /**
         * The whole request object becomes the body here, not separate form fields.
         */
        @POST("/edit")
        void edit(@Body RegistrationRequest request, retrofit.Callback<ApiResponse> callback);

        @GET("/texts")
        void texts(@Query("language") String language, retrofit.Callback<HashMap<String, String>> callback);

        /**
         * Answers with a map of the same shape as texts, so a language change and its new texts
         * arrive in one round trip.
         */
        @FormUrlEncoded
        @POST("/language")
        void language(@Field("member_id") int userId, @Field("language") String language,
                      retrofit.Callback<HashMap<String, String>> callback);

        @FormUrlEncoded
        @POST("/register")
        void register(@Field("email") String email, @Field("app_version") int appVersion,
                      retrofit.Callback<SessionResponse> callback);

        @FormUrlEncoded
        @POST("/signup")
        void signUp(@Field("email") String email, @Field("name") String name, @Field("surname") String surname,
                    retrofit.Callback<CodedUser> callback);

        @FormUrlEncoded
        @POST("/buy")
        void buy(@Field("member_id") int userId, retrofit.Callback<ApiResponse> callback);

        /**
         * Asynchronous form of the done mark; the secret key travels as a form field next to the
         * ids and the date.
         */
        @FormUrlEncoded
        @POST("/task_done")
        void taskDone(@Field("member_id") int userId, @Field("level_id") int levelId, @Field("task_id") int taskId,
                      @Field("time_done") String date, @Field("secret_key") String secretKey,
                      retrofit.Callback<ApiResponse> callback);

        /**
         * Same request as above, but without a callback: Retrofit runs it on the calling thread,
         * returns the parsed body and throws RetrofitError on failure.
         */
        @FormUrlEncoded
        @POST("/task_done")
        ApiResponse taskDone(@Field("member_id") int userId, @Field("level_id") int levelId, @Field("task_id") int taskId,
                             @Field("time_done") String date, @Field("secret_key") String secretKey);

        @GET("/levels")
        void levels(@Query("member_id") int userId, @Query("language") String language,
                    retrofit.Callback<ArrayList<Level>> callback);

        @GET("/reminders")
        void reminders(@Query("language") String language, retrofit.Callback<ArrayList<Reminder>> callback);

        @FormUrlEncoded
        @POST("/feedback")
        void feedback(@Field("email") String email, @Field("message") String message,
                      retrofit.Callback<ApiResponse> callback);

        @GET("/user")
        void user(@Query("member_id") int userId, @Query("secret_key") String secretKey, retrofit.Callback<User> callback);
    }

    /**
     * Application context set by init. It stays null until then, and both getService and
     * getUserData's success branch read it.
     */
    private static Context context;
    /**
     * Built on first use and reused for every later request.
     */
    private static Service service;

    /**
     * Keeping the application context rather than the one passed in means no Activity is held for
     * the life of the process.
     */
    public static void init(Context context) {
        Api.context = context.getApplicationContext();
    }

    /**
     * synchronized so that two threads arriving at first use build only one adapter. If init has
     * not run, reading the base address here throws NullPointerException.
     */
    public static synchronized Service getService() {
        if (service == null) {
            service = new RestAdapter.Builder()
                    .setEndpoint(context.getString(R.string.api_base_url))
                    .build()
                    .create(Service.class);
        }
        return service;
    }

    public static void getTexts(Context context, retrofit.Callback<HashMap<String, String>> callback) {
        // The language code is read at each call, so a changed language takes effect on the next
        // request.
        getService().texts(LanguageHelper.getCurrentLanguageCode(context), callback);
    }

    /**
     * Sends the language the user has just chosen and answers with its texts.
     */
    public static void updateLanguage(Context context, retrofit.Callback<HashMap<String, String>> callback) {
        getService().language(User.getUser(context).get_id(), LanguageHelper.getCurrentLanguageCode(context), callback);
    }

    public static void register(String email, int appVersion, retrofit.Callback<SessionResponse> callback) {
        getService().register(email, appVersion, callback);
    }

    public static void signUp(String email, String name, String surname, retrofit.Callback<CodedUser> callback) {
        getService().signUp(email, name, surname, callback);
    }

    public static void buyLevels(int userId, retrofit.Callback<ApiResponse> callback) {
        getService().buy(userId, callback);
    }

    public static void setTaskDone(int userId, int levelId, int taskId, String date, String secretKey,
                                   retrofit.Callback<ApiResponse> callback) {
        getService().taskDone(userId, levelId, taskId, date, secretKey, callback);
    }

    /**
     * Blocking; a failed request gives a response that is not created.
     */
    public static ApiResponse sendTaskDone(int userId, int levelId, int taskId, String date, String secretKey) {
        try {
            // Blocks the calling thread until the server answers or the request fails.
            return getService().taskDone(userId, levelId, taskId, date, secretKey);
        } catch (RetrofitError e) {
            Log.e("Api", "task done not sent", e);
            // Callers get a default ApiResponse instead of null, so they can read it without a
            // null check.
            return new ApiResponse();
        }
    }

    public static void getLevels(Context context, retrofit.Callback<ArrayList<Level>> callback) {
        getService().levels(User.getUser(context).get_id(), LanguageHelper.getCurrentLanguageCode(context), callback);
    }

    public static void loadReminders(Context context, retrofit.Callback<ArrayList<Reminder>> callback) {
        getService().reminders(LanguageHelper.getCurrentLanguageCode(context), callback);
    }

    public static void sendFeedback(String email, String message, retrofit.Callback<ApiResponse> callback) {
        getService().feedback(email, message, callback);
    }

    /**
     * Stores a purchase the server reports for the user.
     */
    public static void getUserData(int userId, String secretKey, final Callback callback) {
        // Adapts Retrofit's callback to the app's Callback, so callers only see the Action and a
        // success flag.
        getService().user(userId, secretKey, new retrofit.Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // Only a purchase is stored: a purchase granted locally stays when the server
                // has not registered it.
                if (user.boughtLevels()) {
                    // Uses the static context from init, not one passed in, and records the
                    // purchase as 1.
                    User.getUser(context).setBoughtLevels(context, 1);
                }
                // Reported as success whether or not a purchase was stored.
                callback.onFinish(Action.get_user_data, true);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("Api", "user data not loaded", error);
                // On failure the local purchase state stays as it was.
                callback.onFinish(Action.get_user_data, false);
            }
        });
    }
}
