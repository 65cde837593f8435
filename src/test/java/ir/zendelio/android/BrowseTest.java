/*
 * Tests browsing the home, category, event and more-list screens against the ApiServer. Failure
 * paths read the server's port from its base URL and stop it. They then use restart() to bring up
 * a new ApiServer on that same port, so the URL already set in the system property still works
 * when retry is tapped. click(root, text) waits for visible text, climbs to the ancestor with a
 * click listener, clicks and idles. back() presses back and asserts that the screen it left is no
 * longer found. nested() and row() reach into RecyclerView rows for banner lists and for the grid
 * layout checks.
 */
package ir.zendelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.screens.NewTradeFragment;
import app.ui.screens.CategoryFragment;
import app.ui.screens.EventDetailFragment;
import app.ui.screens.EventFragment;
import app.ui.screens.HomeFragment;
import app.ui.screens.MoreListFragment;
import app.ui.screens.SearchFragment;
import app.ui.screens.SubCategoryFragment;
import app.ui.screens.TradeDetailFragment;

import ir.zendelio.stub.ApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

/** J3 home, J4 categories, J5 events tab, J6 the "more" list. */
public class BrowseTest extends AppTestBase {

    @Test
    public void homeRetriesAFailedLoadThenOpensWhatIsTapped() throws Exception {
        // The port must be read before stop(), because restart() needs it to bring a new server up
        // at the same base URL.
        int port = URI.create(server.getBaseUrl()).getPort();
        server.stop();
        // The activity starts with no server running, so the home load fails and the error text
        // with a retry entry appears.
        start();
        View home = waitFor(HomeFragment.class).requireView();
        waitUntil(() -> findText(home, "خطا در اتصال به سرور") != null);
        restart(port);
        click(home, "تلاش مجدد");
        waitUntil(() -> findText(home, "تازه‌ترین کسب و کارها") != null);
        assertNull(findText(home, "خطا در اتصال به سرور"));
        assertNotNull(findText(home, "کسب و کارهایی که به تازگی اضافه شده‌اند"));

        click(home, "کبابی حاج رضا");
        waitFor(TradeDetailFragment.class);
        back(TradeDetailFragment.class);
        click(home, "بیشتر");
        assertEquals("تازه‌ترین کسب و کارها", toolbarTitle(waitFor(MoreListFragment.class)));
        back(MoreListFragment.class);
        // Row 0 of the home list holds a nested banner list. Banner 0 opens a trade, and banner 1
        // only shows a toast, because no user is signed in.
        RecyclerView banners = nested(home, 0);
        banners.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(TradeDetailFragment.class);
        back(TradeDetailFragment.class);
        banners.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("ابتدا وارد حساب کاربری خود شوید.", ShadowToast.getTextOfLatestToast());
        // Banner 1 was refused without an account, so no NewTradeFragment may be found.
        assertNull(find(NewTradeFragment.class));
        ((RecyclerView) home.findViewById(R.id.recyclerView)).scrollToPosition(3);
        click(home, "ارزان");
        assertEquals("ارزان", toolbarTitle(waitFor(MoreListFragment.class)));
    }

    @Test
    public void categoriesOpenSubCategoriesThatFilterAndOpenTheirList() {
        start();
        activity.findViewById(R.id.nav_category).performClick();
        View grid = waitFor(CategoryFragment.class).requireView();
        waitUntil(() -> findText(grid, "خدمات خودرو") != null);
        assertNotNull(findText(grid, "تخفیف دار"));
        // Equal tops put two categories on one grid row, and a larger top puts the third on a
        // later row.
        assertEquals(row(grid, "خوراک و نوشیدنی").getTop(), row(grid, "سلامت و زیبایی").getTop());
        assertTrue(row(grid, "آموزش").getTop() > row(grid, "سلامت و زیبایی").getTop());

        click(grid, "خوراک و نوشیدنی");
        SubCategoryFragment sub = waitFor(SubCategoryFragment.class);
        waitUntil(() -> findText(sub.requireView(), "کافه") != null);
        Toolbar toolbar = sub.requireView().findViewById(R.id.toolbar);
        assertEquals("خوراک و نوشیدنی", toolbar.getSubtitle());
        toolbar.getMenu().performIdentifierAction(R.id.item_search, 0);
        ViewGroup search = (ViewGroup) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        ((EditText) search.getChildAt(0)).setText("کافه");
        // A keyboard action other than search or done comes with no key event.
        ((EditText) search.getChildAt(0)).onEditorAction(EditorInfo.IME_ACTION_GO);
        // The filter is done once the other subcategory's text disappears; the searched one must
        // remain.
        waitUntil(() -> findText(sub.requireView(), "رستوران") == null);
        assertNotNull(findText(sub.requireView(), "کافه"));
        // The first click on child 1 of the action view clears the text and brings the full list
        // back. The second click leaves the menu item with no action view.
        search.getChildAt(1).performClick();
        waitUntil(() -> findText(sub.requireView(), "رستوران") != null);
        assertEquals("", ((EditText) search.getChildAt(0)).getText().toString());
        search.getChildAt(1).performClick();
        assertNull(toolbar.getMenu().findItem(R.id.item_search).getActionView());

        click(sub.requireView(), "رستوران");
        MoreListFragment list = waitFor(MoreListFragment.class);
        assertEquals("رستوران", toolbarTitle(list));
        waitUntil(() -> findText(list.requireView(), "رستوران سنتی شهرزاد") != null);
        activity.findViewById(R.id.nav_category).performClick();
        idle();
        click(grid, "جستجو");
        waitFor(SearchFragment.class);
    }

    @Test
    public void eventsTabShowsSectionsAndOpensThem() {
        start();
        activity.findViewById(R.id.nav_event).performClick();
        View events = waitFor(EventFragment.class).requireView();
        waitUntil(() -> findText(events, "رویدادهای پیش رو") != null);
        click(events, "بیشتر");
        MoreListFragment list = waitFor(MoreListFragment.class);
        assertEquals("رویدادهای پیش رو", toolbarTitle(list));
        back(MoreListFragment.class);
        RecyclerView outer = events.findViewById(R.id.recyclerView);
        // Scrolling to the last adapter item binds the bottom section, whose entry is clicked
        // next.
        outer.scrollToPosition(outer.getAdapter().getItemCount() - 1);
        click(events, "نمایشگاه گل و گیاه");
        waitFor(EventDetailFragment.class);
    }

    @Test
    public void moreListPagesWhileScrollingAndEndsOnAFailedPage() throws Exception {
        int port = URI.create(server.getBaseUrl()).getPort();
        start();
        click(waitFor(HomeFragment.class).requireView(), "بیشتر");
        View more = waitFor(MoreListFragment.class).requireView();
        RecyclerView list = more.findViewById(R.id.recyclerView);
        waitUntil(() -> findText(more, "کبابی حاج رضا") != null);
        // The first page fills the adapter with 20 items.
        assertEquals(20, list.getAdapter().getItemCount());

        server.stop();
        // Two large scrolls reach the end, so the list asks for the next page and binds the footer
        // at position 20.
        list.scrollBy(0, 100000);
        list.scrollBy(0, 100000);
        View footer = list.findViewHolderForAdapterPosition(20).itemView;
        // Right after the scroll, the footer shows progress and no retry. The error text appears
        // only once the failed request returns.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.progressBar).getVisibility());
        assertNull(findText(footer, "تلاش مجدد"));
        waitUntil(() -> findText(list, "خطا در اتصال به سرور") != null);

        restart(port);
        click(list, "تلاش مجدد");
        // The retried page adds 5 items, so 20 becomes 25, and one of the new rows is then opened.
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
        list.scrollBy(0, 100000);
        click(list, "رستوران سنتی شهرزاد");
        waitFor(TradeDetailFragment.class);
    }

    private void restart(int port) throws Exception {
        // The new instance replaces the server field, so stopServer() in @After stops this one.
        server = new ApiServer(port);
        server.start();
    }

    private void back(Class<? extends Fragment> leaving) {
        activity.onBackPressed();
        idle();
        // find skips hidden fragments, so this passes whether the screen was removed or only
        // hidden.
        assertNull(find(leaving));
    }

    private static String toolbarTitle(MoreListFragment list) {
        return ((Toolbar) list.requireView().findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** The nested list in the given row of the screen's list. */
    private static RecyclerView nested(View screen, int position) {
        RecyclerView outer = screen.findViewById(R.id.recyclerView);
        // The inner list reuses the id recyclerView and is looked up inside the row's itemView.
        // The row must already be bound, or findViewHolderForAdapterPosition returns null.
        return outer.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recyclerView);
    }

    /** The row of the screen's list that shows text. */
    private static View row(View screen, String text) {
        View view = findText(screen, text);
        // Climbs from the text to the direct child of a RecyclerView, which is the row whose top
        // the grid checks compare.
        while (!(view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        return view;
    }

    /** Waits for a visible text under root and clicks the view that takes its clicks. */
    private void click(View root, String text) {
        waitUntil(() -> findText(root, text) != null);
        View view = findText(root, text);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        idle();
    }
}
