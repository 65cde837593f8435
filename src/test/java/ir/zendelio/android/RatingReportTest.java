/*
 * Drives the rating and report flows of the trade detail screen and checks what the test server
 * recorded. openDetail opens trade 1 from the home banner and waits for its content.
 * openRatingFrom switches to the detail's rating tab and waits until the star bar has a height,
 * which touch needs to place its taps. Submits go through check, the toolbar check item, and popup
 * menus through clickRow. Early submits assert the validation toast; the final ones read
 * server.comments and server.reports to compare the stored comment, rate and report strings.
 */
package ir.zendelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import app.ui.screens.HomeFragment;
import app.ui.screens.RatingFragment;
import app.ui.screens.ReportFragment;
import app.ui.screens.TradeDetailFragment;
import app.ui.screens.UserSettingsFragment;

import ir.zendelio.android.ui.view.RatingView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** J12 rating and J13 reports, from the detail screen of trade 1 (opened by the first home banner). */
public class RatingReportTest extends AppTestBase {

    @Test
    public void rateTradeAfterRefusals() {
        App.putIntPref("inil", 1);
        start();
        RatingFragment rating = openRating();
        // The paged list shows the trade's comments from comment.php.
        waitUntil(() -> findText(rating.requireView(), "برخورد پرسنل خوب بود") != null);

        check(rating);
        assertEquals("لطفا امتیازی به این کسب و کار دهید.", ShadowToast.getTextOfLatestToast());
        RatingView stars = rating.requireView().findViewById(R.id.ratingBar);
        // touch takes x in pixels; a tap at 3.5 times the bar's height from its left edge must
        // give a rating of 4, as asserted.
        touch(stars, 3.5f * stars.getHeight());
        assertEquals(4f, stars.getRating(), 0f);
        check(rating);
        // With a rating set, the next missing input is the comment text.
        assertEquals("لطفا نظر خود را درج کنید.", ShadowToast.getTextOfLatestToast());

        this.<TextInputLayout>view(rating, R.id.til_comment).getEditText().setText("کباب عالی بود");
        check(rating);
        waitUntil(() -> find(RatingFragment.class) == null);
        assertEquals(activity.getString(R.string.commentRecorded), ShadowToast.getTextOfLatestToast());
        // Element 0 of server.comments(1, true) must be the comment just submitted, with its text
        // and a rate of 4.
        JsonObject comment = server.comments(1, true).get(0);
        assertEquals("کباب عالی بود", comment.get("text").getAsString());
        assertEquals(4, comment.get("rate").getAsInt());

        // Back on the detail screen; opened again, it lists the new comment.
        assertNotNull(find(TradeDetailFragment.class));
        // Back leaves the detail screen; openDetail then reopens it from the home banner, so its
        // comments load again.
        activity.onBackPressed();
        TradeDetailFragment detail = openDetail();
        waitUntil(() -> findText(detail.requireView(), "کباب عالی بود") != null);
    }

    @Test
    public void ratingErrMessageOpensUserSettings() throws Exception {
        // A user without a name gets errMessage from rating.php.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "api/v1.0.0/userSettings.php").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Uid", "2");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("name=".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        App.putIntPref("inil", 2);
        start();
        RatingFragment rating = openRating();
        RatingView stars = rating.requireView().findViewById(R.id.ratingBar);
        // Any rating and comment will do here; the refusal comes from the server's errMessage, not
        // from the form.
        touch(stars, 0.5f * stars.getHeight());
        this.<TextInputLayout>view(rating, R.id.til_comment).getEditText().setText("خوب");
        check(rating);
        // The errMessage reply sends the app to user settings and shows this toast.
        waitFor(UserSettingsFragment.class);
        assertEquals("لطفا ابتدا نام خود را در تنظیمات حساب کاربری وارد کنید.", ShadowToast.getTextOfLatestToast());
        // Trade 1 still has 2 comments, so the refused rating stored nothing.
        assertEquals(2, server.comments(1, true).size());
    }

    @Test
    public void reportTradeAndComments() {
        App.putIntPref("inil", 1);
        start();
        TradeDetailFragment detail = openDetail();
        MaterialToolbar toolbar = view(detail, R.id.toolbar);
        // The overflow item opens a popup, and its row 2 leads to the report screen.
        toolbar.getMenu().performIdentifierAction(R.id.item_more, 0);
        clickRow(2);
        ReportFragment report = waitFor(ReportFragment.class);
        check(report);
        assertEquals("لطفا یک گزینه را انتخاب کنید.", ShadowToast.getTextOfLatestToast());
        // The refused submit sent nothing to the server.
        assertTrue(server.reports().isEmpty());
        // Reason button 3; its text, report_reason3, goes into the report with the description
        // appended.
        view(report, R.id.btn_report3).performClick();
        this.<TextInputLayout>view(report, R.id.til_desc).getEditText().setText("بسته است");
        check(report);
        waitUntil(() -> find(ReportFragment.class) == null);
        assertEquals("گزارش ارسال شد.", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.reports().get(0);
        assertEquals(1, sent.get("id").getAsInt());
        assertTrue(sent.get("isTrade").getAsBoolean());
        // The report text is "Trade:" plus the id, a space, the reason string, a dash and the
        // description; id and isTrade are also sent as separate fields.
        assertEquals("Trade:1 " + activity.getString(R.string.report_reason3) + "-بسته است", sent.get("report").getAsString());

        // A comment's overflow icon on the detail screen, then a tap on a comment in the rating screen.
        RecyclerView comments = view(detail, R.id.recyclerView_comment);
        // Row 0's overflow icon on the detail screen; popup row 0 then sends a report and shows
        // the sending toast.
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_more).performClick();
        clickRow(0);
        assertEquals(activity.getString(R.string.sending), ShadowToast.getTextOfLatestToast());
        RatingFragment rating = openRatingFrom(detail);
        RecyclerView list = view(rating, R.id.recyclerView);
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        // In the rating screen a tap on the whole row, here position 1, opens the same popup.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        clickRow(0);
        // Both comment reports are sent asynchronously, so the test waits for all three before
        // reading them.
        waitUntil(() -> server.reports().size() == 3);
        List<JsonObject> reports = server.reports();
        // Detail position 0 holds comment 2 and rating-list position 1 holds comment 1; comment
        // reports also carry isTrade true.
        assertEquals("TradeComment:2", reports.get(1).get("report").getAsString());
        assertTrue(reports.get(1).get("isTrade").getAsBoolean());
        assertEquals("TradeComment:1", reports.get(2).get("report").getAsString());
    }

    private TradeDetailFragment openDetail() {
        // The first home banner opens trade 1 by its id.
        HomeFragment home = waitFor(HomeFragment.class);
        RecyclerView rows = view(home, R.id.recyclerView);
        // The home list's first row holds a nested RecyclerView of banners; both must have
        // children before the first banner can be clicked.
        waitUntil(() -> rows.getChildCount() > 0 && ((RecyclerView) rows.getChildAt(0).findViewById(R.id.recyclerView)).getChildCount() > 0);
        ((RecyclerView) rows.getChildAt(0).findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        idle();
        TradeDetailFragment detail = waitFor(TradeDetailFragment.class);
        // A comment text showing in the detail marks its data as loaded.
        waitUntil(() -> findText(detail.requireView(), "غذاهایش خوشمزه") != null);
        return detail;
    }

    private RatingFragment openRating() {
        return openRatingFrom(openDetail());
    }

    /** Detail tab 1. */
    private RatingFragment openRatingFrom(TradeDetailFragment detail) {
        this.<TabLayout>view(detail, R.id.tabLayout).getTabAt(1).view.performClick();
        RatingFragment rating = waitFor(RatingFragment.class);
        // touch places taps relative to the bar's height, so the bar must be laid out; at height 0
        // every tap would land at x 0.
        waitUntil(() -> view(rating, R.id.ratingBar).getHeight() > 0);
        return rating;
    }

    private void check(Fragment screen) {
        this.<MaterialToolbar>view(screen, R.id.toolbar).getMenu().performIdentifierAction(R.id.item_check, 0);
        idle();
    }

    /** A tap on the view at x. */
    private void touch(View v, float x) {
        long t = SystemClock.uptimeMillis();
        // DOWN then UP at the same time and point makes a tap; y is the vertical middle and
        // metaState is 0.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            // Obtained events come from a pool and are given back after dispatch.
            e.recycle();
        }
    }

    /** Clicks row i of the popup shown last. */
    private void clickRow(int i) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's content is a RecyclerView of rows.
        RecyclerView rows = (RecyclerView) popup.getContentView();
        waitUntil(() -> rows.findViewHolderForAdapterPosition(i) != null);
        // The click goes to the row's txt_item child, not to itemView.
        rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_item).performClick();
        idle();
        // Picking a row must dismiss the popup.
        assertFalse(popup.isShowing());
    }

    private <T extends View> T view(Fragment f, int id) {
        return f.requireView().findViewById(id);
    }
}
