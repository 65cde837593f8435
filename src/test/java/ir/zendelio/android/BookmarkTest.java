/*
 * Tests bookmarking from the detail screens. Tab 0 of a detail screen's TabLayout toggles the
 * bookmark. The test then waits for the confirming toast, checks the tab icon's resource and
 * checks the server's stored bookmark set. It follows the entry into the wish list, which is
 * opened from the profile screen. The second test stops the server and checks that a failed second
 * tap keeps both the icon and the local event row.
 */
package ir.zendelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import app.model.TradeModel;
import app.ui.screens.EventDetailFragment;
import app.ui.screens.EventFragment;
import app.ui.screens.HomeFragment;
import app.ui.screens.ProfileFragment;
import app.ui.screens.TradeDetailFragment;
import app.ui.screens.WishListFragment;

import ir.zendelio.android.repository.DbRepository;
import ir.zendelio.android.ui.view.LoadingView;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

public class BookmarkTest extends AppTestBase {
    private static final String TRADE = "کبابی حاج رضا";

    @Test
    public void bookmarkedTradeIsInWishListUntilRemoved() {
        // The int preference inil is written before start(), so it is already stored when
        // MainActivity is created.
        App.putIntPref("inil", 1);
        start();
        HomeFragment home = waitFor(HomeFragment.class);
        // The home list fills from the server on another thread, so the row is awaited before it
        // is clicked.
        waitUntil(() -> findText(home.requireView(), TRADE) != null);
        click(findText(home.requireView(), TRADE));
        TabLayout tabs = loadedTabs(waitFor(TradeDetailFragment.class));
        assertIcon(tabs, R.drawable.ic_bookmark_add);

        tabs.getTabAt(0).view.performClick();
        waitUntil(() -> "ذخیره شد.".equals(ShadowToast.getTextOfLatestToast()));
        assertIcon(tabs, R.drawable.ic_bookmark_added);
        // Set equality requires exactly one stored key after saving, the trade:25 entry.
        assertEquals(Set.of("trade:25"), server.bookmarks(1));

        activity.findViewById(R.id.nav_account).performClick();
        View wishList = openWishList();
        click(findText(wishList, TRADE));
        tabs = loadedTabs(waitFor(TradeDetailFragment.class));
        assertIcon(tabs, R.drawable.ic_bookmark_added);

        tabs.getTabAt(0).view.performClick();
        waitUntil(() -> "حذف شد.".equals(ShadowToast.getTextOfLatestToast()));
        assertIcon(tabs, R.drawable.ic_bookmark_add);
        assertTrue(server.bookmarks(1).isEmpty());
        // Quotes and a backslash in a stored title come back as they were.
        TradeModel cafe = new TradeModel();
        cafe.setTitle("Cafe D'Lotus \"1\" \\");
        DbRepository.TradeEntity row = new DbRepository.TradeEntity();
        // The row stores the model's toString() form. The later check that the wish list shows the
        // exact title, with its quotes and backslash, proves that this form round-trips.
        row.objectName = cafe.toString();
        // The insert is subscribed on the io scheduler and awaited, so the row exists before the
        // wish list is reopened.
        App.getDao().insertTrade(row).subscribeOn(Schedulers.io()).blockingAwait();

        // Two back presses leave the trade detail and the wish list, back to the profile screen
        // that openWishList waits for.
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        View reopened = openWishList();
        assertNull(findText(reopened, TRADE));
        assertNotNull(findText(reopened, cafe.getTitle()));
    }

    @Test
    public void failedServerLeavesEventBookmark() {
        App.putIntPref("inil", 1);
        start();
        activity.findViewById(R.id.nav_event).performClick();
        EventFragment events = waitFor(EventFragment.class);
        waitUntil(() -> events.requireView().findViewById(R.id.txt_time) != null);
        TextView title = ((View) events.requireView().findViewById(R.id.txt_time).getParent()).findViewById(R.id.txt_title);
        String event = title.getText().toString();
        click(title);
        TabLayout tabs = loadedTabs(waitFor(EventDetailFragment.class));

        tabs.getTabAt(0).view.performClick();
        waitUntil(() -> "ذخیره شد.".equals(ShadowToast.getTextOfLatestToast()));
        assertIcon(tabs, R.drawable.ic_bookmark_added);
        // Only the first stored key is checked; it must carry the event: prefix rather than
        // trade:.
        assertTrue(server.bookmarks(1).iterator().next().startsWith("event:"));

        // With the server stopped, the second tap fails. The toast must then be the connection
        // error string, the icon must stay on added, and the local events table must still hold
        // the event.
        server.stop();
        tabs.getTabAt(0).view.performClick();
        String error = activity.getString(R.string.connectionError);
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertIcon(tabs, R.drawable.ic_bookmark_added);
        // The first row of queryEvents(0) must contain the title read from the list before the
        // click.
        assertTrue(App.getDao().queryEvents(0).subscribeOn(Schedulers.io()).blockingGet().get(0).objectName.contains(event));
    }

    /** Opens the wish list from profile card 4 and waits until its pages have loaded. */
    private View openWishList() {
        waitFor(ProfileFragment.class).requireView().findViewById(R.id.cardView_4).performClick();
        View root = waitFor(WishListFragment.class).requireView();
        // The wish list counts as loaded only when both of its LoadingViews are GONE.
        waitUntil(() -> loaded(root) == 2);
        return root;
    }

    /** Number of loading views under view that are done. */
    private static int loaded(View view) {
        // A LoadingView counts 1 when GONE and 0 otherwise, and its children are not searched.
        // Groups sum their children, so two pages with one still loading give 1.
        if (view instanceof LoadingView) return view.getVisibility() == View.GONE ? 1 : 0;
        int count = 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                count += loaded(((ViewGroup) view).getChildAt(i));
        return count;
    }

    private TabLayout loadedTabs(Fragment detail) {
        MaterialToolbar toolbar = detail.requireView().findViewById(R.id.toolbar);
        // A non-empty toolbar menu is taken as the sign that the detail has loaded and its tabs
        // can be used.
        waitUntil(() -> toolbar.getMenu().size() > 0);
        return detail.requireView().findViewById(R.id.tabLayout);
    }

    private static void assertIcon(TabLayout tabs, int res) {
        // Compares the resource id that tab 0's icon drawable was created from, read through
        // Robolectric's drawable shadow.
        assertEquals(res, shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
    }

    /** Clicks the row that holds the view. */
    private static void click(View view) {
        // The click listener sits on the row, not on the text view, so the loop below climbs
        // parents until it finds one with a listener.
        assertNotNull(view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }
}
