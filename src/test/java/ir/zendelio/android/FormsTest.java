/*
 * Drives the add-trade, add-event and add-person forms, the edit-trade form and the map location
 * picker through the running app, then reads what was stored back over HTTP from the test server.
 * Each test opens a form, either with openForm from the home add button or with openTrade and the
 * edit card. It then fills fields through type, choose, pickDate, pickImage and pickLocation and
 * submits with the toolbar check item. Early submits leave a field empty and assert the validation
 * toast while the form stays open; the final submit waits for the form to close, then newest and
 * get fetch the saved item as user 1 to compare its fields and the exact picture bytes. Every
 * helper idles the main looper after acting, so the next step sees the result.
 */
package ir.zendelio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.model.ItemModel;
import app.ui.screens.AddPersonFragment;
import app.ui.screens.AddEventFragment;
import app.ui.screens.NewTradeFragment;
import app.ui.screens.EditTradeFragment;
import app.ui.screens.HomeFragment;
import app.ui.screens.LocationFragment;
import app.ui.screens.TradeDetailFragment;

import ir.zendelio.android.ui.view.FormView.FieldIds;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** J14-J18: the add-trade, add-event, add-person and edit-trade forms and the map picker. */
public class FormsTest extends AppTestBase {
    /**
     * Label the location card shows once a point has been confirmed. pickLocation checks for it,
     * and pickLocationOnMap clicks it to reopen the map, because the card's original label is gone
     * by then.
     */
    private static final String SAVED = "موقعیت ثبت شد";

    @Test
    public void addTrade() throws IOException {
        // Row 0 of the add dialog is the trade form.
        Fragment form = openForm(0, NewTradeFragment.class);
        type(form, FieldIds.CATEGORY, "نانوایی");
        type(form, FieldIds.TITLE, "کافه باران");
        type(form, FieldIds.SHORT_DESC, "قهوه تازه");
        type(form, FieldIds.ADDRESS, "تهران، خیابان آزادی");
        type(form, FieldIds.OWNER_NAME, "رضا");
        type(form, FieldIds.EMAIL, "baran@example.com");
        submit(form);
        // Asserted straight after submit, with no waitUntil; PHONE is the only field still empty
        // at this point.
        assertEquals("لطفا شماره تلفن را وارد کنید.", ShadowToast.getTextOfLatestToast());

        type(form, FieldIds.PHONE, "02100000000");
        // A category typed in, not one of the server's, comes back as errMessage and the form stays.
        submit(form);
        // waitUntil is needed because this message comes from the server's reply; the next line
        // confirms the form did not close.
        waitUntil(() -> "دسته بندی نامعتبر است.".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(find(NewTradeFragment.class));
        // choose replaces the typed text with a category picked from the dropdown the server
        // filled.
        choose(form, FieldIds.CATEGORY, "کافه");
        byte[] picture = pickImage(form);
        pickLocation(form, 35.7, 51.4);
        submit(form);
        waitUntil(() -> find(NewTradeFragment.class) == null);
        assertEquals("کسب و کار با موفقیت ثبت شد، پس از بررسی منتشر خواهد شد.", ShadowToast.getTextOfLatestToast());
        JsonObject trade = get("detailTrade.php?id=" + newest("log_trade", "کافه باران"));
        assertEquals("کافه", trade.get("category").getAsString());
        assertEquals("تهران، خیابان آزادی", trade.get("adrs").getAsString());
        // Delta 0: the coordinates handed to the map bridge must come back from the server
        // exactly.
        assertEquals(35.7, trade.get("latitude").getAsDouble(), 0);
        assertEquals(51.4, trade.get("longitude").getAsDouble(), 0);
        // Byte equality with the generated PNG shows the picked image was uploaded unchanged and
        // is served at the uniqe_image URL.
        assertArrayEquals(picture, read(trade.get("uniqe_image").getAsString()));
    }

    @Test
    public void addEvent() throws IOException {
        // Row 1 of the add dialog opens the event form.
        Fragment form = openForm(1, AddEventFragment.class);
        choose(form, FieldIds.CATEGORY, "کنسرت");
        type(form, FieldIds.TITLE, "کنسرت بهار");
        type(form, FieldIds.ORGANIZER_NAME, "خانه موسیقی");
        type(form, FieldIds.PHONE, "02100000001");
        // Jalali 1404, month 2, day 5 at 18:30; the field shows day/month/year plus seconds, as
        // the next assert checks.
        pickDate(form, FieldIds.START_DATE, 1404, 2, 5, 18, 30);
        pickDate(form, FieldIds.END_DATE, 1404, 2, 5, 21, 0);
        assertEquals("5/2/1404 18:30:00", text(form, FieldIds.START_DATE));
        submit(form);
        // Both dates are set, so the first missing field the form reports is the address.
        assertEquals("لطفا آدرس را وارد کنید.", ShadowToast.getTextOfLatestToast());

        type(form, FieldIds.ADDRESS, "تالار وحدت");
        type(form, FieldIds.DESCRIPTION, "اجرای زنده");
        byte[] picture = pickImage(form);
        // The event form has no location card, so no pickLocation is done for it.
        assertNull(findText(form.requireView(), "موقعیت کسب و کار"));
        submit(form);
        waitUntil(() -> find(AddEventFragment.class) == null);
        assertEquals("رویداد با موفقیت ثبت شد، پس از بررسی منتشر خواهد شد.", ShadowToast.getTextOfLatestToast());
        JsonObject event = get("detailEvent.php?id=" + newest("log_event", "کنسرت بهار"));
        // The server stores the start date as a zero-padded year/month/day, here 1404/02/05 from
        // the picked 5/2/1404.
        assertEquals("1404/02/05", event.get("sdate").getAsString());
        assertEquals("تالار وحدت", event.get("place").getAsString());
        assertArrayEquals(picture, read(event.get("uniqe_image").getAsString()));
    }

    @Test
    public void addPerson() throws IOException {
        // Row 2 of the add dialog opens the person form.
        Fragment form = openForm(2, AddPersonFragment.class);
        type(form, FieldIds.TITLE, "سارا کریمی");
        // An hour of -1 skips the time dialog, so the birthday holds only the date, 12/6/1370.
        pickDate(form, FieldIds.BIRTHDAY, 1370, 6, 12, -1, -1);
        assertEquals("12/6/1370", text(form, FieldIds.BIRTHDAY));
        type(form, FieldIds.CITY, "شیراز");
        type(form, FieldIds.PHONE, "09120000009");
        type(form, FieldIds.EMAIL, "sara@example.com");
        type(form, FieldIds.PERSON_WEBSITE, "https://sara.example");
        type(form, FieldIds.EDUCATION, "دکتری");
        type(form, FieldIds.WORKPLACE, "بیمارستان نمازی");
        submit(form);
        // Every other field is filled, so only the missing job category triggers this toast.
        assertEquals("لطفا دسته شغلی را انتخاب کنید.", ShadowToast.getTextOfLatestToast());

        choose(form, FieldIds.CATEGORY, "پزشک");
        // The returned bytes are not compared here; only the log entry's title is checked, through
        // newest.
        pickImage(form);
        submit(form);
        waitUntil(() -> find(AddPersonFragment.class) == null);
        assertEquals("فرد با موفقیت ثبت شد، پس از بررسی منتشر خواهد شد.", ShadowToast.getTextOfLatestToast());
        // newest asserts the title itself; the returned id is not used.
        newest("log_person", "سارا کریمی");
    }

    @Test
    public void editTrade() throws Exception {
        // Logs in as user 1 before start, as openForm does.
        App.putIntPref("inil", 1);
        start();
        TradeDetailFragment detail = openTrade();
        detail.requireView().findViewById(R.id.cardView_edit).performClick();
        Fragment form = waitFor(EditTradeFragment.class);
        // The check item exists only once the edit form's menu is set up; submitting earlier would
        // find no item.
        waitUntil(() -> toolbar(form).getMenu().findItem(R.id.item_check) != null);
        // The form opens filled with the existing trade's data.
        assertEquals("رستوران", text(form, FieldIds.CATEGORY));
        assertEquals("تهران، بازار بزرگ، راسته کفاش‌ها", text(form, FieldIds.ADDRESS));
        submit(form);
        // The pre-filled data has no short description, so the first submit is refused with this
        // toast.
        assertEquals("لطفا کسب و کار خود را معرفی کنید.", ShadowToast.getTextOfLatestToast());

        type(form, FieldIds.SHORT_DESC, "غذای سنتی");
        type(form, FieldIds.TITLE, "کبابی رضا نو");
        type(form, FieldIds.OWNER_NAME, "رضا");
        choose(form, FieldIds.CATEGORY, "کافه");
        byte[] picture = pickImage(form);
        pickLocation(form, 35.8, 51.5);
        submit(form);
        waitUntil(() -> find(EditTradeFragment.class) == null);
        assertEquals(activity.getString(R.string.edited), ShadowToast.getTextOfLatestToast());
        // The trade opened from the home list is id 25; it is read back to confirm the edit
        // reached the server.
        JsonObject trade = get("detailTrade.php?id=25");
        assertEquals(35.8, trade.get("latitude").getAsDouble(), 0);
        assertArrayEquals(picture, read(trade.get("uniqe_image").getAsString()));

        // Opened again from the home list, the detail screen shows the changed trade.
        activity.onBackPressed();
        idle();
        // openTrade finds the home row by the original title, so this step expects the home list
        // to still show that title while the detail screen shows the new one.
        TradeDetailFragment again = openTrade();
        waitUntil(() -> findText(again.requireView(), "کبابی رضا نو") != null);
        // The explicit type argument makes view return a TextView, so getText can be called.
        assertEquals("کافه", this.<TextView>view(again, R.id.txt_subTitle).getText().toString());

        // Left as soon as its fields show (the clock stopped), the form leaves nothing to run later.
        again.requireView().findViewById(R.id.cardView_edit).performClick();
        Fragment early = waitFor(EditTradeFragment.class);
        // A plain loop instead of waitUntil: it runs idle every 20 ms, capped at 10 seconds of
        // wall-clock time, until the TITLE field exists. If the cap is reached, the assert below
        // fails.
        for (long end = System.currentTimeMillis() + 10000; view(early, FieldIds.TITLE) == null && System.currentTimeMillis() < end; Thread.sleep(20))
            idle();
        assertNotNull(view(early, FieldIds.TITLE));
        // Back is pressed as soon as the fields appear, before the form's later work has had a
        // chance to run.
        activity.onBackPressed();
        // Moves the main looper's clock two seconds ahead so that delayed tasks the form queued
        // run now, before the check that the form is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(find(EditTradeFragment.class));
    }

    @Test
    public void pickLocationOnMap() throws IOException {
        Fragment form = openForm(0, NewTradeFragment.class);
        click(findText(form.requireView(), "موقعیت کسب و کار"));
        LocationFragment map = waitFor(LocationFragment.class);
        WebView web = map.requireView().findViewById(R.id.webView);
        // The map page is first loaded as a file and then centred through this loadMap call;
        // before any point is saved, the call carries 27.1832, 56.2666.
        waitUntil(() -> "javascript:loadMap(27.1832, 56.2666)".equals(shadowOf(web).getLastLoadedUrl()));
        // The asset must define the loadMap function that the fragment calls through a javascript:
        // URL.
        try (InputStream page = activity.getAssets().open("map.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("function loadMap("));
        }
        // Back leaves the form as it was, even after the page reported a point.
        ((LocationFragment.LocationBridge) shadowOf(web).getJavascriptInterface("Android")).setLatLng(27.19, 56.27);
        activity.onBackPressed();
        waitUntil(() -> find(LocationFragment.class) == null);
        // The card still shows its original label, so the point reported before back was not kept.
        assertNotNull(findText(form.requireView(), "موقعیت کسب و کار"));

        pickLocation(form, 27.2, 56.3);
        // After a confirmed point the card carries SAVED instead, so it is clicked by that label.
        click(findText(form.requireView(), SAVED));
        LocationFragment again = waitFor(LocationFragment.class);
        WebView web2 = again.requireView().findViewById(R.id.webView);
        // Reopened, the map is centred on the saved point rather than on 27.1832, 56.2666.
        waitUntil(() -> "javascript:loadMap(27.2, 56.3)".equals(shadowOf(web2).getLastLoadedUrl()));
    }

    /** Logged in as user 1, the add button's dialog row opens the form, which waits for its categories. */
    private Fragment openForm(int row, Class<? extends Fragment> type) {
        App.putIntPref("inil", 1);
        start();
        // The add button shows a dialog of the three add screens; rows 0, 1 and 2 open the trade,
        // event and person forms.
        activity.findViewById(R.id.fab_add).performClick();
        idle();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The dialog's list binds its rows after layout, so the row's holder is waited for before
        // the click.
        waitUntil(() -> rows.findViewHolderForAdapterPosition(row) != null);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        Fragment form = waitFor(type);
        // Returning only once the check item exists lets callers submit straight away.
        waitUntil(() -> toolbar(form).getMenu().findItem(R.id.item_check) != null);
        return form;
    }

    private TradeDetailFragment openTrade() {
        HomeFragment home = waitFor(HomeFragment.class);
        // The trade is found in the home list by its title; click climbs to the ancestor that
        // holds the listener.
        waitUntil(() -> findText(home.requireView(), "کبابی حاج رضا") != null);
        click(findText(home.requireView(), "کبابی حاج رضا"));
        TradeDetailFragment detail = waitFor(TradeDetailFragment.class);
        // The detail toolbar's menu fills only after the trade loads, so a non-empty menu marks
        // the screen as ready.
        waitUntil(() -> toolbar(detail).getMenu().size() > 0);
        return detail;
    }

    private void type(Fragment form, int field, String text) {
        // Sets the text directly on the layout's EditText, without key events; passing "" clears
        // the field, which choose relies on.
        this.<TextInputLayout>view(form, field).getEditText().setText(text);
    }

    private String text(Fragment form, int field) {
        return this.<TextInputLayout>view(form, field).getEditText().getText().toString();
    }

    /** Clears the field, opens its dropdown with the arrow and taps the row with the title. */
    private void choose(Fragment form, int field, String title) {
        // Clearing first makes the dropdown show all categories instead of only those matching
        // earlier text.
        type(form, field, "");
        // More than one row means the server's categories have reached the adapter.
        waitUntil(() -> ((AutoCompleteTextView) this.<TextInputLayout>view(form, field).getEditText()).getAdapter().getCount() > 1);
        // The end icon is the dropdown arrow; tapping it opens the list popup.
        view(form, field).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        idle();
        // Robolectric keeps track of the last popup window shown; its content view is the
        // dropdown's ListView.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Every row whose ItemModel title matches gets clicked; the loop does not stop at the
        // first match.
        for (int i = 0; i < list.getCount(); i++)
            if (title.equals(((ItemModel) list.getAdapter().getItem(i)).getTitle())) {
                int p = i;
                // setSelection scrolls row p into view. The click needs that row's child view, at
                // p minus the first visible position: row 7 with row 3 first visible is child 4.
                list.setSelection(p);
                waitUntil(() -> list.getChildAt(p - list.getFirstVisiblePosition()) != null);
                list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
            }
        idle();
        // The field then shows the chosen title, which proves the click landed on the right row.
        assertEquals(title, text(form, field));
    }

    /** Taps the image card and hands back a picture from the gallery; returns the picture's bytes. */
    private byte[] pickImage(Fragment form) {
        // Granted first, so the tap goes straight to the gallery intent rather than to a
        // permission request, as the asserts below expect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 bitmap compressed to PNG gives a small, fixed picture whose bytes can be compared
        // with the server's copy.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] picture = png.toByteArray();
        Uri uri = Uri.parse("content://com.example.gallery/picture/7");
        // Each open of this content URI yields a fresh stream over the same bytes, so the app can
        // read it more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
        click(findText(form.requireView(), "انتخاب تصویر"));
        // The tap must have started an activity for result; its intent is checked here and
        // answered below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Answering RESULT_OK with the URI as data hands the picture to the form as if it had been
        // picked in a gallery.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        return picture;
    }

    /** Opens the map from the form's location card, picks a point on the page and confirms it. */
    private void pickLocation(Fragment form, double lat, double lng) {
        click(findText(form.requireView(), "موقعیت کسب و کار"));
        LocationFragment map = waitFor(LocationFragment.class);
        WebView web = map.requireView().findViewById(R.id.webView);
        // Right after opening, the last load is the map page itself; loadMap comes later, as
        // pickLocationOnMap shows.
        assertEquals("file:///android_asset/map.html", shadowOf(web).getLastLoadedUrl());
        ((LocationFragment.LocationBridge) shadowOf(web).getJavascriptInterface("Android")).setLatLng(lat, lng);
        // The map's toolbar check item confirms the reported point and closes the map.
        submit(map);
        waitUntil(() -> find(LocationFragment.class) == null);
        assertNotNull(findText(form.requireView(), SAVED));
    }

    /** Focuses the date field, sets the date picker (Jalali, month 1-12) and, for a time, the time picker. */
    private void pickDate(Fragment form, int field, int year, int month, int day, int hour, int minute) {
        this.<TextInputLayout>view(form, field).getEditText().requestFocus();
        // The pickers are told apart by range: a minimum above 1000 marks the year, a maximum of
        // 12 marks the month, and any other picker is the day. For 1404, 2, 5 the year picker gets
        // 1404, the month picker 2 and the day picker 5.
        confirm("DatePickerDialog", p -> p.getMinValue() > 1000 ? year : p.getMaxValue() == 12 ? month : day);
        // A negative hour means a date only.
        if (hour >= 0)
            confirm("TimePickerDialog", p -> p.getMaxValue() == 23 ? hour : minute);
    }

    private void confirm(String tag, java.util.function.ToIntFunction<NumberPicker> value) {
        idle();
        // The dialog is found by fragment tag; the idle before it lets the dialog fragment be
        // shown first.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
        setPickers(dialog.getWindow().getDecorView(), value);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void setPickers(View v, java.util.function.ToIntFunction<NumberPicker> value) {
        // Walks the whole view tree depth-first and sets every NumberPicker it meets to the value
        // the function picks for it.
        if (v instanceof NumberPicker)
            ((NumberPicker) v).setValue(value.applyAsInt((NumberPicker) v));
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                setPickers(((ViewGroup) v).getChildAt(i), value);
    }

    private void submit(Fragment screen) {
        // Same as tapping the toolbar's check icon: the item's menu action runs with no flags.
        toolbar(screen).getMenu().performIdentifierAction(R.id.item_check, 0);
        idle();
    }

    private MaterialToolbar toolbar(Fragment screen) {
        return view(screen, R.id.toolbar);
    }

    private void click(View v) {
        // Climbs from the text view to the first ancestor with a click listener, such as the card
        // around a label; if no view up to the root has one, the climb fails on the cast or on
        // null.
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private <T extends View> T view(Fragment f, int id) {
        return f.requireView().findViewById(id);
    }

    /** The id of user 1's newest item in the log list, checked to carry the title. */
    private int newest(String log, String title) throws IOException {
        // Reads page 0 of the named log list as user 1, since read sends Uid 1; element 0 is taken
        // as the newest.
        JsonObject row = JsonParser.parseString(new String(read(server.getBaseUrl() + "api/v1.0.0/log.php?page=0&log=" + log),
                StandardCharsets.UTF_8)).getAsJsonArray().get(0).getAsJsonObject();
        // Checking the title makes sure the id belongs to the item this test just submitted.
        assertEquals(title, row.get("title").getAsString());
        return row.get("id").getAsInt();
    }

    private JsonObject get(String query) throws IOException {
        // Paths are relative to the server's api/v1.0.0/ root; the reply must be a JSON object.
        return JsonParser.parseString(new String(read(server.getBaseUrl() + "api/v1.0.0/" + query), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] read(String url) throws IOException {
        // Takes an absolute URL, so it can also fetch image links taken from replies.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The Uid header marks the request as user 1, the same user who is logged in to the app.
        c.setRequestProperty("Uid", "1");
        // getInputStream throws IOException for an error status, so a failed request fails the
        // test.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
