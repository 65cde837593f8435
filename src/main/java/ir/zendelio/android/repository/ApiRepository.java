/*
 * Builds and sends the app's HTTP requests through a Retrofit interface, tied to one lifecycle
 * owner. Each builder method puts its parameters in a fresh map, adds a "Uid" header, stores the
 * Call that App.getApi() returns, and returns this so the caller can chain enqueue(). enqueue
 * sends the stored call and passes a successful, non-empty body to onSuccess; every other result
 * goes to onError, and a cancelled call produces no callback at all. An observer registered in the
 * constructor cancels the pending call and unregisters itself on ON_DESTROY, so callbacks stop
 * once the owner is gone.
 */
package ir.zendelio.android.repository;

import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.JsonElement;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.ui.activity.MainActivity;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class ApiRepository {

    /**
     * Holds only the most recently built request: each builder overwrites it, and enqueue and
     * cancel act on whatever it holds at that moment.
     */
    private Call<JsonElement> call;
    /**
     * Kept as a field so the observer can remove itself on destroy; it is nulled afterwards.
     */
    private LifecycleObserver lifecycleObserver;

    /**
     * Built fresh for every request, so the header follows the current preference value; a stored
     * 42 is sent as "Uid: 42".
     */
    private HashMap<String, String> uidHeaders() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Uid", Integer.toString(App.getIntPref("inil")));
        return map;
    }
    /**
     * A new map per request keeps one request's fields from leaking into the next.
     */
    private HashMap<String, String> newParams() {
        return new HashMap<>();
    }
    
    /**
     * The observer is registered at construction, so this must run where the owner's lifecycle
     * accepts addObserver, which for LifecycleRegistry means the main thread.
     */
    public static ApiRepository create(LifecycleOwner p_LifecycleOwner) {
        return new ApiRepository(p_LifecycleOwner);
    }

    // Cancels the pending call and detaches from the lifecycle once the owner is destroyed
    private void onLifecycleChanged(Lifecycle p_Lifecycle, LifecycleOwner p_Source, Lifecycle.Event p_Event) {
        // Every other lifecycle event is ignored; only destruction tears the repository down.
        if (p_Event == Lifecycle.Event.ON_DESTROY) {
            if (call != null && !call.isCanceled())
                call.cancel();
            // Clearing the reference makes any later enqueue return null instead of sending a
            // request.
            call = null;
            // Uses the lifecycle captured in the constructor; removing an observer while its event
            // is being dispatched is allowed.
            p_Lifecycle.removeObserver(lifecycleObserver);
            lifecycleObserver = null;
        }
    }

    private ApiRepository(LifecycleOwner p_LifecycleOwner) {
        Lifecycle lifecycle = p_LifecycleOwner.getLifecycle();
        // The cast picks LifecycleEventObserver as the lambda's interface, and the lambda captures
        // the lifecycle so the handler can later unregister itself.
        lifecycleObserver = (LifecycleEventObserver) (p_Source, p_Event) -> onLifecycleChanged(lifecycle, p_Source, p_Event);
        p_LifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
    }

    /**
     * Returns null and sends nothing if no request was built, or after cancel() or destroy. A
     * Retrofit call can be enqueued only once, so call a builder again before each enqueue.
     */
    public Call<JsonElement> enqueue(ApiCallback p_Callback) {
        if (call == null)
            return null;
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NotNull Call<JsonElement> call, @NotNull Response<JsonElement> response) {
                // HTTP errors and empty bodies are rerouted to onFailure carrying the response's
                // status message, so a 404 reaches onError rather than onSuccess.
                if (!call.isCanceled() && response.isSuccessful() && response.body() != null) {
                    if (p_Callback != null)
                        p_Callback.onSuccess(response.body());
                } else
                    onFailure(call, new Throwable(response.message()));
            }

            @Override
            public void onFailure(@NotNull Call<JsonElement> call, @NotNull Throwable t) {
                // Retrofit reports cancellation through onFailure, and this check keeps that from
                // reaching the caller as an error.
                if (!call.isCanceled())
                    if (p_Callback != null)
                        p_Callback.onError(t);
            }
        });
        return call;
    }

    /**
     * The call is cancelled only if it is still live, and the reference is always dropped so a
     * later enqueue is a no-op until a new request is built.
     */
    public void cancel() {
        if (call != null && !call.isCanceled())
            call.cancel();
        call = null;
    }

    /**
     * The booleans are form-encoded as "true" or "false".
     */
    public ApiRepository requestWishList(int id, boolean isDel, boolean isVendor){
        HashMap<String, String> map = newParams();
        map.put("id", Integer.toString(id));
        map.put("isDel", Boolean.toString(isDel));
        map.put("isVendor", Boolean.toString(isVendor));
        call = App.getApi().wishList(uidHeaders(),map);
        return this;
    }

    /**
     * Every argument becomes a form field; Retrofit rejects null FieldMap values when it builds
     * the request, so callers should pass non-null strings.
     */
    public ApiRepository setUserSettings(String name,String birthday, String mobile,
                                         String mobileWork, String emailWork, String cityOfResidence,
                                         String website, String education, String jobCategory, String capabilities, String desc){
        HashMap<String, String> map = newParams();
        map.put("name", name);
        map.put("birthday", birthday);
        map.put("mobile", mobile);
        map.put("mobileWork", mobileWork);
        map.put("emailWork", emailWork);
        map.put("cityOfResidence", cityOfResidence);
        map.put("website", website);
        map.put("education", education);
        map.put("jobCategory", jobCategory);
        map.put("capabilities", capabilities);
        map.put("desc", desc);
        call = App.getApi().userSettings(uidHeaders(),map);
        return this;
    }

    /**
     * Only builds the report request; the caller must still call enqueue. sendReport below does
     * both steps.
     */
    public ApiRepository report(int  id, boolean isTrade, String report ){
        HashMap<String, String> map = newParams();
        map.put("id", Integer.toString(id));
        map.put("isTrade", Boolean.toString(isTrade));
        map.put("report", report);
        call = App.getApi().report(uidHeaders(),map);
        return this;
    }

    // Sends the report without waiting for the result and tells the user it is being sent
    public void sendReport(MainActivity p_Activity, int id, boolean isTrade, String report) {
        HashMap<String, String> map = newParams();
        map.put("id", Integer.toString(id));
        map.put("isTrade", Boolean.toString(isTrade));
        map.put("report", report);
        call = App.getApi().report(uidHeaders(),map);
        // Fire-and-forget: both callbacks are empty, so the caller never sees whether the report
        // succeeded.
        enqueue(new ApiCallback() {
            @Override
            public void onSuccess(JsonElement element) {
            }

            @Override
            public void onError(Throwable t) {
            }
        });
        // The toast is shown right after queuing, whatever the outcome; Toast needs a Looper
        // thread, normally the main thread.
        Toast.makeText(p_Activity, p_Activity.getText(R.string.sending), Toast.LENGTH_SHORT).show();
    }

    /**
     * imageData travels as a form-encoded string field together with the other profile fields.
     */
    public ApiRepository addPerson(String name, String birthday, String cityOfResidence, String mobile,
                                    String email, String website,String education, String workplace, String jobCategory,
                                    String capabilities, String desc, String imageData ){
        HashMap<String, String> map = newParams();
        map.put("name", name);
        map.put("birthday", birthday);
        map.put("cityOfResidence", cityOfResidence);
        map.put("mobile", mobile);
        map.put("email", email);
        map.put("website", website);
        map.put("education", education);
        map.put("workplace", workplace);
        map.put("jobCategory", jobCategory);
        map.put("capabilities", capabilities);
        map.put("desc", desc);
        map.put("imageData", imageData);
        call = App.getApi().addPerson(uidHeaders(),map);
        return this;
    }

    /**
     * Coordinates go through Double.toString, so 35.7 becomes "35.7" and very small values such as
     * 0.0001 become "1.0E-4".
     */
    public ApiRepository addTrade(String category, String tradeName, String shortDesc,String address, String ownerName,
                                   String email, String mobile, String site, String instagram, String desc, String imageData, double lat, double lng){
        HashMap<String, String> map = newParams();
        map.put("category", category);
        map.put("tradeName", tradeName);
        map.put("shortDesc", shortDesc);
        map.put("address", address);
        map.put("ownerName", ownerName);
        map.put("email", email);
        map.put("mobile", mobile);
        map.put("site", site);
        map.put("instagram", instagram);
        map.put("desc", desc);
        map.put("imageData", imageData);
        map.put("lat", Double.toString(lat) );
        map.put("lng", Double.toString(lng) );
        call=App.getApi().addTrade(uidHeaders(),map);
        return this;
    }

    /**
     * Sends the same field set as addTrade, but to the updateTrade endpoint.
     */
    public ApiRepository updateTrade(String category, String tradeName, String shortDesc,String address, String ownerName,
                                   String email, String mobile, String site, String instagram, String desc, String imageData, double lat, double lng){
        HashMap<String, String> map = newParams();
        map.put("category", category);
        map.put("tradeName", tradeName);
        map.put("shortDesc", shortDesc);
        map.put("address", address);
        map.put("ownerName", ownerName);
        map.put("email", email);
        map.put("mobile", mobile);
        map.put("site", site);
        map.put("instagram", instagram);
        map.put("desc", desc);
        map.put("imageData", imageData);
        map.put("lat", Double.toString(lat) );
        map.put("lng", Double.toString(lng) );
        call=App.getApi().updateTrade(uidHeaders(),map);
        return this;
    }

    /**
     * The start and end dates are passed through as given, with no parsing or formatting.
     */
    public ApiRepository addEvent(String category, String eventName, String organizerName, String phone,String startDate,
                                   String endDate, String address, String desc, String imageData){
        HashMap<String, String> map = newParams();
        map.put("category", category);
        map.put("eventName", eventName);
        map.put("organizerName", organizerName);
        map.put("phone", phone);
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        map.put("address", address);
        map.put("desc", desc);
        map.put("imageData", imageData);
        call = App.getApi().addEvent(uidHeaders(), map);
        return this;
    }


    /**
     * A null code sends only the mobile field, which keeps null out of the FieldMap.
     */
    public ApiRepository login(String phone, String code){
        HashMap<String, String> map = newParams();
        map.put("mobile", phone);
        if (code != null)
            map.put("code", code);
        call=App.getApi().login(uidHeaders(),map);
        return this;
    }
    /**
     * Posts to the rating endpoint; rating is sent as its decimal string, so 4 becomes "4".
     */
    public ApiRepository rate(int id,String text,int rating,boolean isVendor){
        HashMap<String, String> map = newParams();
        map.put("id",Integer.toString(id));
        map.put("text", text);
        map.put("rating", Integer.toString(rating));
        map.put("isVendor",Boolean.toString(isVendor));
        call = App.getApi().rating(uidHeaders(),map);
        return this;
    }
    /**
     * Both page_id and page are sent as form fields in the POST body, not as query parameters.
     */
    public ApiRepository search(String searchQuery,int page_id,int page){
        HashMap<String, String> map = newParams();
        map.put("searchQuery",searchQuery);
        map.put("page_id",Integer.toString(page_id));
        map.put("page",Integer.toString(page));
        call = App.getApi().search(uidHeaders(),map);
        return this;
    }

    /**
     * Unless the call is cancelled, exactly one of these runs per enqueue; Retrofit on Android
     * delivers them on the main thread by default.
     */
    public interface ApiCallback {
        void onSuccess(JsonElement element);
        void onError(Throwable t);
    }
    public interface Api {
        @GET("api/v1.0.0/account.php")
         Call<JsonElement> account(@HeaderMap Map<String,String> p_Headers);
        @GET("api/v1.0.0/category.php")
         Call<JsonElement> category(@HeaderMap Map<String,String> p_Headers);
        /**
         * Retrofit formats the query values with String.valueOf, so isVendor appears as true or
         * false and page as a plain integer.
         */
        @GET("api/v1.0.0/comment.php")
         Call<JsonElement> comment(@HeaderMap Map<String, String> p_Headers,@Query("id") int id,@Query("isVendor") boolean isVendor,@Query("page") int page );
        @GET("api/v1.0.0/detailEvent.php")
         Call<JsonElement> detailEvent(@HeaderMap Map<String,String> p_Headers,@Query("id") int id  );
        @GET("api/v1.0.0/detailTrade.php")
         Call<JsonElement> detailTrade(@HeaderMap Map<String, String> p_Headers,@Query("id") int id);
        @GET("api/v1.0.0/event.php")
         Call<JsonElement> event(@HeaderMap Map<String, String> p_Headers);
        @GET("api/v1.0.0/home.php")
         Call<JsonElement> home(@HeaderMap Map<String, String> p_Headers);
        @GET("api/v1.0.0/more.php")
         Call<JsonElement> more(@HeaderMap Map<String, String> p_Headers,@Query("moreId") String moreId,@Query("type") String type,@Query("page") int page);
        @GET("api/v1.0.0/subcategory.php")
         Call<JsonElement> subcategory(@HeaderMap Map<String, String> p_Headers,@Query("id") int id);
        @GET("api/v1.0.0/log.php")
         Call<JsonElement> log(@HeaderMap Map<String, String> p_Headers,@Query("log") String log,@Query("page") int page);

        /**
         * FormUrlEncoded turns the FieldMap entries into an application/x-www-form-urlencoded
         * body.
         */
        @FormUrlEncoded
        @POST("api/v1.0.0/login.php")
         Call<JsonElement> login(@HeaderMap HashMap<String, String> p_Headers, @FieldMap HashMap<String, String> p_Params);

        @FormUrlEncoded
        @POST("api/v1.0.0/search.php")
         Call<JsonElement> search(@HeaderMap HashMap<String, String> p_Headers, @FieldMap HashMap<String, String> p_Params);
        @FormUrlEncoded
        @POST("api/v1.0.0/addEvent.php")
         Call<JsonElement> addEvent(@HeaderMap HashMap<String, String> p_Headers, @FieldMap HashMap<String, String> p_Params);
        @FormUrlEncoded
        @POST("api/v1.0.0/addPerson.php")
         Call<JsonElement> addPerson(@HeaderMap HashMap<String, String> p_Headers, @FieldMap HashMap<String, String> p_Params);
        @FormUrlEncoded
        @POST("api/v1.0.0/addTrade.php")
         Call<JsonElement> addTrade(@HeaderMap HashMap<String, String> p_Headers, @FieldMap HashMap<String, String> p_Params);
        @FormUrlEncoded
        @POST("api/v1.0.0/changeProfileImage.php")
         Call<JsonElement> changeProfileImage(@HeaderMap Map<String, String> p_Headers, @FieldMap HashMap<String,String> p_Params);
        @FormUrlEncoded
        @POST("api/v1.0.0/rating.php")
         Call<JsonElement> rating(@HeaderMap HashMap<String,String> p_Headers, @FieldMap HashMap<String,String> p_Params);
        @FormUrlEncoded
        @POST("api/v1.0.0/report.php")
         Call<JsonElement> report(@HeaderMap HashMap<String,String> p_Headers, @FieldMap HashMap<String,String> p_Params);
        @FormUrlEncoded
        @POST("api/v1.0.0/userSettings.php")
         Call<JsonElement> userSettings(@HeaderMap HashMap<String,String> p_Headers, @FieldMap HashMap<String,String> p_Params);
        @FormUrlEncoded
        @POST("api/v1.0.0/wishList.php")
         Call<JsonElement> wishList(@HeaderMap HashMap<String,String> p_Headers, @FieldMap HashMap<String,String> p_Params);
        @FormUrlEncoded
        @POST("api/v1.0.0/updateTrade.php")
         Call<JsonElement> updateTrade(@HeaderMap HashMap<String,String> p_Headers, @FieldMap HashMap<String,String> p_Params);
    }
    /**
     * The GET builders below need no parameter map; their arguments go straight into the
     * interface's query parameters.
     */
    public ApiRepository requestAccount() {

        call = App.getApi().account(uidHeaders());
        return this;
    }

    public ApiRepository requestCategory() {
        call = App.getApi().category(uidHeaders());
        return this;
    }

    /**
     * page is forwarded as given for pagination; this class does no bounds checking.
     */
    public ApiRepository requestComment(int id , boolean isVendor, int page ) {
        call=App.getApi().comment(uidHeaders(), id, isVendor,page);
        return this;
    }

    public ApiRepository requestDetailEvent(int id ) {
        call=App.getApi().detailEvent(uidHeaders(),id);
        return this;
    }
    public ApiRepository requestDetailTrade(int id ) {
        call=App.getApi().detailTrade(uidHeaders(), id);
        return this;
    }
    public ApiRepository requestEvent() {
        call=App.getApi().event(uidHeaders());
        return this;
    }
    public ApiRepository requestHome() {
        call=App.getApi().home(uidHeaders());
        return this;
    }
    /**
     * log and page are sent as the "log" and "page" query parameters.
     */
    public ApiRepository requestLog(String log,int page ) {
        call=App.getApi().log(uidHeaders(), log,page);
        return this;
    }
    /**
     * moreId and type are passed as strings and page as an integer query value.
     */
    public ApiRepository requestMore(String moreId,String type,int page ) {
        call=App.getApi().more(uidHeaders(), moreId, type,page);
        return this;
    }
    public ApiRepository requestSubcategory(int id ) {
        call=App.getApi().subcategory(uidHeaders(), id);
        return this;
    }
    /**
     * A null img leaves the map empty, so the POST carries no fields but still sends the Uid
     * header.
     */
    public ApiRepository changeProfileImage(String img){
        HashMap<String,String> map = newParams();
        if (img != null)
            map.put("img", img);
        call = App.getApi().changeProfileImage(uidHeaders(),map);
        return this;
    }

}
