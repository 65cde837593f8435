/*
 * Handles Firebase Cloud Messaging callbacks. When an incoming message has a non-empty data map,
 * its "data" entry is parsed as JSON through the app-wide Gson instance, and new tokens are handed
 * straight to the base service. A nested broadcast receiver wipes the private "NotificationData"
 * preferences each time it fires.
 */
package ir.zendelio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

@Keep
public class MessagingService extends FirebaseMessagingService {

    public static final String KEY_DATA = "data";

    public static final String CHANNEL_ID = "bgdiNotify";
    public static final int REQUEST_CODE = 14;

    public static long lastMessageTime = 0;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage p_RemoteMessage) {
        super.onMessageReceived(p_RemoteMessage);
        if (p_RemoteMessage.getData().size() > 0) {
            // Gson returns null rather than throwing when the "data" key is absent, but a value
            // that is not a JSON object makes fromJson throw.
            JsonObject data = App.getGson().fromJson(p_RemoteMessage.getData().get(KEY_DATA), JsonObject.class);
        }
    }

    @Override
    public void onNewToken(@NonNull String p_Token) {
        super.onNewToken(p_Token);
    }

    public static class CancelNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context p_Context, Intent p_Intent) {
            SharedPreferences.Editor editor = p_Context.getSharedPreferences("NotificationData", Context.MODE_PRIVATE).edit();
            // Clearing and then applying removes every key at once; apply updates memory
            // immediately and writes to disk in the background.
            editor.clear();
            editor.apply();
        }
    }
}
