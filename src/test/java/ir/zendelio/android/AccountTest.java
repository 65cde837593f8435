/*
 * Robolectric tests that drive the account tab of MainActivity end to end against the ApiServer
 * held by the test base. They check the screens, toasts, dialogs and started intents the user
 * would see. A test that needs a logged-in user sets the stored inil value before start(), opens
 * the tab with openAccount, and then waits with waitUntil or waitFor, because replies come over
 * HTTP and arrive later. The helpers at the end produce the touches and results Robolectric does
 * not produce on its own: taps, pull to refresh, the image picker, and direct HTTP calls that set
 * up server data as a given user.
 */
package ir.zendelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParser;

import app.ui.screens.LogFragment;
import app.ui.screens.LoginFragment;
import app.ui.screens.ProfileFragment;
import app.ui.screens.TermsFragment;
import app.ui.screens.UserSettingsFragment;
import app.ui.screens.WishListFragment;

import ir.zendelio.android.lib.stepview.StepView;
import ir.zendelio.stub.ApiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;

/** J19-J24: log in, terms, profile, profile image, log out, user settings and logs on the account tab. */
public class AccountTest extends AppTestBase {

    @Test
    public void logInWithTheSmsCode() {
        start();
        LoginFragment login = openAccount(LoginFragment.class);
        View root = login.requireView();
        // The first ClickableSpan of the terms text is called directly, which follows its link
        // without a touch.
        TextView terms = root.findViewById(R.id.txt_terms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        WebView webView = waitFor(TermsFragment.class).requireView().findViewById(R.id.webView);
        // The terms page is loaded from the server's base url.
        assertEquals(server.getBaseUrl() + "api/terms.html", shadowOf(webView).getLastLoadedUrl());
        activity.onBackPressed();
        idle();
        assertNull(find(TermsFragment.class));
        // The page may still finish loading after the screen has closed.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, server.getBaseUrl() + "api/terms.html");

        TextInputLayout mobile = root.findViewById(R.id.til_mobile), code = root.findViewById(R.id.til_code);
        // The first check submits only the mobile number; the code field appears later, so the
        // test waits for it before typing.
        mobile.getEditText().setText("09130000003");
        check(root);
        waitUntil(() -> code.getVisibility() == View.VISIBLE);
        code.getEditText().setText("1");
        check(root);
        // A wrong code keeps the login screen and shows the error toast.
        waitUntil(() -> "کد فعال‌سازی نادرست است.".equals(ShadowToast.getTextOfLatestToast()));
        // server.lastCode gives the code the server issued for this number, which completes the
        // login and brings up ProfileFragment.
        code.getEditText().setText(server.lastCode("09130000003"));
        check(root);
        ProfileFragment profile = waitFor(ProfileFragment.class);
        // After this login the stored inil value is 3.
        assertEquals(3, App.getIntPref("inil"));
        waitUntil(() -> findText(profile.requireView(), activity.getString(R.string.dateOfJoin)) != null);
    }

    @Test
    public void profileShowsAccountLevelHistoryAndCards() throws Exception {
        // With inil set before start() the account tab opens ProfileFragment, while
        // logInWithTheSmsCode, without it, gets LoginFragment.
        App.putIntPref("inil", 1);
        start();
        View root = openAccount(ProfileFragment.class).requireView();
        waitUntil(() -> findText(root, "علی رضایی") != null);
        assertNotNull(findText(root, "1402/03/10"));

        StepView steps = root.findViewById(R.id.step_view);
        // x = width / 10 falls in the leftmost column whenever there are at most ten steps and no
        // wide left padding; StepView reports that column as 0, and the dialog it opens shows the
        // score and level.
        tap(steps, steps.getWidth() / 10f);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(dialog, "امتیاز شما: 30"));
        assertNotNull(findText(dialog, "سطح حرفه ای"));
        ShadowDialog.getLatestDialog().dismiss();

        // Writes a wish-list entry as user 1 straight to the server; the profile shows it only
        // after the pull to refresh below.
        http("wishList.php", "id=2&isDel=false&isVendor=true", 1);
        pullToRefresh(root);
        waitUntil(() -> findText(root, "نشان کردن «کافه کتاب نارنج»") != null);
        // A failed refresh shows the retry button, which reloads the profile once the server is back.
        int port = URI.create(server.getBaseUrl()).getPort();
        server.stop();
        pullToRefresh(root);
        waitUntil(() -> findText(root, "تلاش مجدد") != null);
        server = new ApiServer(port);
        server.start();
        // The retry button, found by its text, reloads the profile without another pull.
        findText(root, "تلاش مجدد").performClick();
        waitUntil(() -> findText(root, "علی رضایی") != null);

        // cardView_4 opens the wish list, and cardView_5 starts an outside activity whose data is
        // the asserted url.
        root.findViewById(R.id.cardView_4).performClick();
        waitFor(WishListFragment.class);
        activity.onBackPressed();
        idle();
        root.findViewById(R.id.cardView_5).performClick();
        assertEquals("http://site.example/adv", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void changeProfileImage() throws Exception {
        App.putIntPref("inil", 1);
        start();
        View root = openAccount(ProfileFragment.class).requireView();
        View camera = root.findViewById(R.id.img_changeImage);
        // Without the permission granted, the click requests READ_EXTERNAL_STORAGE, which
        // Robolectric records both as the last permission request and as a started activity with
        // the REQUEST_PERMISSIONS action.
        camera.performClick();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        byte[] picture = {1, 2, 3, 4, 5};
        Uri uri = pick(camera, picture);
        waitUntil(() -> activity.getString(R.string.changedImage).equals(ShadowToast.getTextOfLatestToast()));
        // Glide keeps its request on the target view under glide_custom_view_target_tag, and its
        // text containing the uri shows the picked image was loaded into img_image.
        assertTrue(root.findViewById(R.id.img_image).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
                .toString().contains(uri.toString()));
        // The user's image url read back from account.php must download to exactly the picked
        // bytes, so the upload carried the file content unchanged.
        String image = JsonParser.parseString(http("account.php", null, 1)).getAsJsonObject()
                .getAsJsonObject("user").get("image").getAsString();
        try (InputStream in = new URL(image).openStream()) {
            assertTrue(Arrays.equals(picture, in.readAllBytes()));
        }

        // With the server stopped the second upload fails and the error toast appears.
        server.stop();
        pick(camera, picture);
        waitUntil(() -> activity.getString(R.string.msg_sendImageError).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logOutShowsLoginAgain() throws Exception {
        App.putIntPref("inil", 1);
        start();
        View root = openAccount(ProfileFragment.class).requireView();
        // An image.jpg file is created in the cache dir so the test can check that logging out
        // deletes it.
        File cached = new File(activity.getCacheDir(), "image.jpg");
        assertTrue(cached.createNewFile());
        root.findViewById(R.id.img_logout).performClick();
        idle();
        // Logout recreates the activity, so the field is read again from the controller before it
        // is used.
        activity = controller.get();
        assertEquals(0, App.getIntPref("inil"));
        assertFalse(cached.exists());
        openAccount(LoginFragment.class);
    }

    @Test
    public void userSettingsLoadCheckAndSave() throws Exception {
        App.putIntPref("inil", 1);
        start();
        View profile = openAccount(ProfileFragment.class).requireView();
        waitUntil(() -> findText(profile, "علی رضایی") != null);
        // cardView_1 opens the user settings, which fill from the server, so the test waits for
        // the name field before asserting.
        profile.findViewById(R.id.cardView_1).performClick();
        View root = waitFor(UserSettingsFragment.class).requireView();
        TextInputLayout name = root.findViewById(R.id.til_name);
        waitUntil(() -> name.getEditText().getText().toString().equals("علی رضایی"));
        assertEquals("تهران", ((TextInputLayout) root.findViewById(R.id.til_cityOfResidence)).getEditText().getText().toString());
        AutoCompleteTextView job = (AutoCompleteTextView) ((TextInputLayout) root.findViewById(R.id.til_jobCategory)).getEditText();
        assertEquals("برنامه‌نویس", job.getText().toString());
        // The job field's adapter holds six choices.
        assertEquals(6, job.getAdapter().getCount());

        // The first save fails on the unticked consent box, the second on the empty name, and the
        // third succeeds.
        check(root);
        assertEquals("لطفا تایید کنید که با انتشار اطلاعات خود موافقید.", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.ckb_accept).performClick();
        name.getEditText().setText("");
        check(root);
        assertEquals("لطفا نام را وارد کنید.", ShadowToast.getTextOfLatestToast());
        name.getEditText().setText("علی محمدی");
        check(root);
        waitUntil(() -> activity.getString(R.string.saved).equals(ShadowToast.getTextOfLatestToast()));

        activity.onBackPressed();
        idle();
        assertNull(find(UserSettingsFragment.class));
        // Only a refresh makes the profile show the saved name.
        pullToRefresh(profile);
        waitUntil(() -> findText(profile, "علی محمدی") != null);
    }

    @Test
    public void logsListWhatTheUserRecorded() throws Exception {
        // User 2 is logged in, and every record below is created as uid 2 so it appears in that
        // user's logs.
        App.putIntPref("inil", 2);
        start();
        View profile = openAccount(ProfileFragment.class).requireView();
        // %02d names the trades trade01 to trade21, so 21 records are more than the first 20 the
        // list shows.
        for (int i = 1; i <= 21; i++)
            http("addTrade.php", String.format("category=رستوران&tradeName=trade%02d", i), 2);
        http("addPerson.php", "name=سارا کریمی", 2);

        profile.findViewById(R.id.cardView_2).performClick();
        RecyclerView trades = waitFor(LogFragment.class).requireView().findViewById(R.id.recyclerView);
        // trade21, the last one added, appears on the first load, so the list starts with the
        // newest record.
        waitUntil(() -> findText(trades, "trade21") != null);
        View status = findText(trades, "در انتظار بررسی"), title = (View) findText(trades, "trade21").getParent();
        // The larger of the two horizontal gaps is positive only when the status and the title box
        // do not overlap, whichever is on the left: status at 10..60 and title at 80..200 give 10
        // - 200 = -190 and 80 - 60 = 20, so 20.
        assertTrue(Math.max(status.getLeft() - title.getRight(), title.getLeft() - status.getRight()) > 0);
        assertEquals(20, trades.getAdapter().getItemCount());
        // Scrolling to the last item is repeated on every check until trade01, the oldest record,
        // shows, which needs items beyond the first 20.
        waitUntil(() -> {
            trades.scrollToPosition(trades.getAdapter().getItemCount() - 1);
            return findText(trades, "trade01") != null;
        });
        activity.onBackPressed();
        idle();

        // cardView_3 and cardView_6 open the same LogFragment class, for events and for persons.
        profile.findViewById(R.id.cardView_3).performClick();
        View events = waitFor(LogFragment.class).requireView();
        assertNotNull(findText(events, activity.getString(R.string.recordedEvents)));
        waitUntil(() -> findText(events, "نمایشگاه کتاب استانی") != null);
        activity.onBackPressed();
        idle();

        profile.findViewById(R.id.cardView_6).performClick();
        View persons = waitFor(LogFragment.class).requireView();
        waitUntil(() -> findText(persons, "سارا کریمی") != null);
    }

    /**
     * Selects the account item in the bottom navigation, then waits for the expected screen class
     * and returns it.
     */
    private <T extends androidx.fragment.app.Fragment> T openAccount(Class<T> screen) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.nav_account);
        return waitFor(screen);
    }

    /** Taps the check item of the screen's toolbar. */
    private void check(View root) {
        ((Toolbar) root.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_check, 0);
        idle();
    }

    /**
     * Sends DOWN then UP at the same x, 10 px from the top and 50 ms apart; StepView reports only
     * the UP, but the DOWN must come first.
     */
    private void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        idle();
    }

    /** Drags the profile down from its top so the refresh layout reloads it. */
    private void pullToRefresh(View root) throws Exception {
        View layout = root.findViewById(R.id.refreshLayout);
        // Waits until the layout is enabled, because a disabled view ignores the drag.
        waitUntil(layout::isEnabled);
        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // 25 moves of 40 px each carry the finger from y 40 to y 1000, a long drag before the
        // release.
        for (int y = 40; y <= 1000; y += 40)
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
        // The spinner's animation ends on a real draw, which Robolectric does not do: end it here.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Only children whose simple class name is CircleImageView get the call.
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++)
            if (((ViewGroup) layout).getChildAt(i).getClass().getSimpleName().equals("CircleImageView"))
                animationEnd.invoke(((ViewGroup) layout).getChildAt(i));
    }

    /** Picks the picture through the camera button and the result launcher. */
    private Uri pick(View camera, byte[] picture) {
        // The Robolectric content resolver serves this uri from the picture bytes, so the app
        // reads exactly these bytes.
        Uri uri = Uri.parse("content://media/internal/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
        camera.performClick();
        // Checks that the click launched a gallery pick for external images, then answers it with
        // RESULT_OK and the uri as if the user chose it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    /** Sends a form to the stand-in server as user uid (a GET without a form); returns the reply. */
    private String http(String endpoint, String form, int uid) throws Exception {
        // Calls go straight to the server's api/v1.0.0 path, without going through the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "api/v1.0.0/" + endpoint).openConnection();
        // The Uid header names the user the request acts for.
        connection.setRequestProperty("Uid", Integer.toString(uid));
        // Writing a body makes HttpURLConnection send a POST, and the form is sent as given,
        // without url-encoding.
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            // The whole reply is read and decoded as UTF-8.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
