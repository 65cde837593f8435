/*
 * Tests the trade and event detail screens. The trade test stops the server before opening a
 * trade, to see the error state with an empty toolbar menu. It then restarts the server on the
 * same port, retries, and checks the fields, the description toggle, the tabs, sharing and the
 * overflow popup. The event test opens a detail from the first banner, reports a comment, and
 * checks the link tab, the address sheet, sharing and the report screen. Started intents are read
 * with the activity shadow's getNextStartedActivity, and popups from the application shadow's
 * latest popup window.
 */
package ir.zendelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import app.ui.screens.EditTradeFragment;
import app.ui.screens.EventDetailFragment;
import app.ui.screens.EventFragment;
import app.ui.screens.HomeFragment;
import app.ui.screens.RatingFragment;
import app.ui.screens.ReportFragment;
import app.ui.screens.TradeDetailFragment;
import ir.zendelio.android.ui.view.ExpandableTextView;
import ir.zendelio.stub.ApiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

/** Trade and event detail screens (J8, J9). */
public class DetailTest extends AppTestBase {

    @Test
    public void tradeDetailFailsThenShowsTradeAndActs() throws Exception {
        start();
        HomeFragment home = waitFor(HomeFragment.class);
        waitUntil(() -> findText(home.requireView(), "کبابی حاج رضا") != null);
        // The port is read before stop(), so the new ApiServer comes back at the same base URL.
        int port = URI.create(server.getBaseUrl()).getPort();
        server.stop();
        tap(home.requireView(), "کبابی حاج رضا");
        TradeDetailFragment detail = waitFor(TradeDetailFragment.class);
        View view = detail.requireView();
        waitUntil(() -> findText(view, "خطا در اتصال به سرور") != null);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // While the load has failed, the toolbar menu stays empty. After a successful retry it
        // holds two items, and the wait below uses that count as the loaded signal.
        assertEquals(0, toolbar.getMenu().size());

        server = new ApiServer(port);
        server.start();
        tap(view, "تلاش مجدد");
        waitUntil(() -> toolbar.getMenu().size() == 2);
        assertText(view, R.id.txt_title, "کبابی حاج رضا");
        assertText(view, R.id.txt_subTitle, "رستوران");
        assertText(view, R.id.txt_desc, "کباب کوبیده و برگ.");
        assertEquals(View.GONE, view.findViewById(R.id.cardView_comment).getVisibility());
        // This trade shows no comment card, and its related list holds two items.
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.recyclerView_more)).getAdapter().getItemCount());

        ExpandableTextView desc = view.findViewById(R.id.txt_desc);
        ImageView arrow = view.findViewById(R.id.img_more);
        // Tapping the arrow expands the description and swaps the arrow to the up icon.
        arrow.performClick();
        assertFalse(desc.isCollapsed());
        assertEquals(R.drawable.ic_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        TabLayout tabs = view.findViewById(R.id.tabLayout);
        tabs.getTabAt(2).view.performClick();
        // Tapping tab 2 tints its icon with a colour filter, leaves tab 3 untinted and starts no
        // activity.
        assertNotNull(tabs.getTabAt(2).getIcon().getColorFilter());
        assertNull(tabs.getTabAt(3).getIcon().getColorFilter());
        assertNull(shadowOf(activity).getNextStartedActivity());
        tabs.getTabAt(3).view.performClick();
        // Tab 3 starts an ACTION_DIAL intent whose data is the trade's phone number as a tel: URI.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02155000255", dial.getDataString());
        assertAddressSheet(detail, tabs, "تهران، بازار بزرگ، راسته کفاش‌ها");

        toolbar.getMenu().performIdentifierAction(R.id.item_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is the
        // trade title.
        assertEquals("کبابی حاج رضا", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        tabs.getTabAt(1).view.performClick();
        waitFor(RatingFragment.class);
        activity.onBackPressed();
        // Back from the rating screen must return to the detail screen.
        waitFor(TradeDetailFragment.class);
        toolbar.getMenu().performIdentifierAction(R.id.item_more, 0);
        // The overflow item opens a PopupWindow, read from the application shadow, rather than a
        // menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The wait lets the popup's entries appear before they are checked.
        waitUntil(() -> findText(popup.getContentView(), "ثبت امتیاز و نظر") != null);
        assertNotNull(findText(popup.getContentView(), "گزارش"));
        tap(popup.getContentView(), "ویرایش اطلاعات");
        waitFor(EditTradeFragment.class);
    }

    @Test
    public void eventDetailFromBannerShowsEventAndActs() {
        start();
        activity.findViewById(R.id.nav_event).performClick();
        EventFragment events = waitFor(EventFragment.class);
        RecyclerView list = events.requireView().findViewById(R.id.recyclerView);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Row 0 of the event list holds the banner list, found by the same view id as the outer
        // list.
        RecyclerView banners = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerView);
        waitUntil(() -> banners.getChildCount() > 0);
        banners.getChildAt(0).performClick();
        EventDetailFragment detail = waitFor(EventDetailFragment.class);
        View view = detail.requireView();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        waitUntil(() -> toolbar.getMenu().size() == 2);
        assertText(view, R.id.txt_subTitle, "1405/10/05");
        assertText(view, R.id.txt_desc, "اجرای گروه نوای مهر.");
        RecyclerView comments = view.findViewById(R.id.recyclerView_comment);
        waitUntil(() -> findText(comments, "اجرای بسیار خوبی بود.") != null);
        // Each comment row has its own more button. Its popup offers a report entry, which sends
        // one report to the server.
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_more).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "گزارش");
        waitUntil(() -> server.reports().size() == 1);
        // The report marks an event comment: its report value starts with EventComment: and
        // isTrade is false.
        assertTrue(server.reports().get(0).get("report").getAsString().startsWith("EventComment:"));
        assertFalse(server.reports().get(0).get("isTrade").getAsBoolean());
        assertEquals(3, ((RecyclerView) view.findViewById(R.id.recyclerView_more)).getAdapter().getItemCount());

        TabLayout tabs = view.findViewById(R.id.tabLayout);
        tabs.getTabAt(2).view.performClick();
        // On the event screen, tab 2 starts an ACTION_VIEW intent for the event's link; on the
        // trade screen it only tints.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://concert.example", link.getDataString());
        assertAddressSheet(detail, tabs, "تهران، فرهنگسرای بهار");

        toolbar.getMenu().performIdentifierAction(R.id.item_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("کنسرت موسیقی سنتی", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        toolbar.getMenu().performIdentifierAction(R.id.item_more, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitUntil(() -> findText(popup.getContentView(), "ثبت امتیاز و نظر") != null);
        tap(popup.getContentView(), "گزارش");
        waitFor(ReportFragment.class);
    }

    /** Tab 4 opens the address sheet; back closes the sheet and keeps the screen. */
    private void assertAddressSheet(Fragment detail, TabLayout tabs, String address) {
        // The sheet's behaviour is fetched first so its state can be polled after tab 4 is tapped.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(detail.requireView().findViewById(R.id.frameLayout_bottomsheet));
        tabs.getTabAt(4).view.performClick();
        // Tab 4 brings the sheet to collapsed, and back then hides it rather than leaving the
        // fragment.
        waitUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
        assertText(detail.requireView().findViewById(R.id.frameLayout_bottomsheet), R.id.txt_address, address);
        activity.onBackPressed();
        waitUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_HIDDEN);
        assertTrue(detail.isVisible());
    }

    private static void assertText(View view, int id, String text) {
        // Text is trimmed before comparing, so whitespace around it does not count.
        assertEquals(text, ((TextView) view.findViewById(id)).getText().toString().trim());
    }

    private void tap(View root, String text) {
        waitUntil(() -> findText(root, text) != null);
        View v = findText(root, text);
        // The listener sits on the clickable row or item that holds the text, so the loop below
        // climbs parents until one has it.
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
        idle();
    }
}
