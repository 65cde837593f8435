/*
 * Runs the push-message service and its cancel receiver under Robolectric with no real Firebase
 * backend. The first test feeds the service a message with a JSON data payload, a message with no
 * data and a new token, and passes as long as none of these throws. The second checks that the
 * cancel broadcast empties the NotificationData preferences.
 */
package ir.zendelio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void serviceTakesMessagesAndToken() {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        Bundle withData = new Bundle();
        withData.putString(MessagingService.KEY_DATA, "{\"title\":\"پیام\",\"id\":5}");
        service.onMessageReceived(new RemoteMessage(withData));
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        service.onNewToken("token-1");
    }

    @Test
    public void cancelReceiverClearsNotificationData() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value exists before the broadcast is sent.
        context.getSharedPreferences("NotificationData", Context.MODE_PRIVATE).edit().putString("title", "پیام").commit();
        context.sendBroadcast(new Intent(context, MessagingService.CancelNotificationReceiver.class));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(context.getSharedPreferences("NotificationData", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
