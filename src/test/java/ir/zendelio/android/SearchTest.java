/*
 * Walks the search flow from the home screen's search card. Queries go in through the edit box and
 * the keyboard search action, and results are counted from each page's adapter items rather than
 * from drawn views. SearchFragment's two child fragments are taken by position, with trades at 0
 * and events at 1, and each page's list must be the first child of its root view. The test checks
 * paging, that each page keeps its own query across tab switches, and that a clicked event opens
 * its detail screen.
 */
package ir.zendelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.model.LoadingModel;
import app.ui.adapter.BindingAdapter;
import app.ui.screens.EventDetailFragment;
import app.ui.screens.HomeFragment;
import app.ui.screens.SearchFragment;

import org.junit.Test;

/** Search with a trades page and an events page (J7). */
public class SearchTest extends AppTestBase {

    @Test
    public void searchPagesLoadPageOnAndKeepTheirQueries() {
        start();
        HomeFragment home = waitFor(HomeFragment.class);
        View card = home.requireView().findViewById(R.id.cardView_search);
        waitUntil(card::isShown);
        card.performClick();
        SearchFragment search = waitFor(SearchFragment.class);
        EditText box = search.requireView().findViewById(R.id.edt_search);
        TabLayout tabs = search.requireView().findViewById(R.id.tabLayout);
        // Both pages must be attached before they are read by index.
        waitUntil(() -> search.getChildFragmentManager().getFragments().size() == 2);
        Fragment trades = search.getChildFragmentManager().getFragments().get(0);
        Fragment events = search.getChildFragmentManager().getFragments().get(1);

        submit(box, "ا");
        waitUntil(() -> rows(trades) == 20);
        // Submitting on the trades page leaves the events page without results.
        assertEquals(0, rows(events));
        RecyclerView list = (RecyclerView) ((ViewGroup) trades.requireView()).getChildAt(0);
        // Scrolling to the 20th row reaches the end of the first page of 20, which is expected to
        // load a second page of 5 more.
        list.scrollToPosition(19);
        waitUntil(() -> rows(trades) == 25);

        submit(box, "هتل");
        waitUntil(() -> rows(trades) == 2);
        assertNotNull(findText(trades.requireView(), "هتل آسمان"));
        assertNotNull(findText(trades.requireView(), "هتل پارسه"));

        tabs.getTabAt(1).view.performClick();
        waitUntil(events::isResumed);
        // The box shows each page's own query; nothing has been searched on the events page yet,
        // so it is empty.
        assertEquals("", box.getText().toString());
        submit(box, "کنسرت");
        waitUntil(() -> rows(events) == 4);
        tabs.getTabAt(0).view.performClick();
        waitUntil(trades::isResumed);
        assertEquals("هتل", box.getText().toString());
        assertEquals(2, rows(trades));
        tabs.getTabAt(1).view.performClick();
        waitUntil(events::isResumed);
        assertEquals("کنسرت", box.getText().toString());

        View row = findText(events.requireView(), "کنسرت موسیقی سنتی");
        // Climbs from the text view up to the ancestor that handles clicks, which is the row
        // itself.
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        row.performClick();
        assertEquals("کنسرت موسیقی سنتی", ((Toolbar) waitFor(EventDetailFragment.class)
                .requireView().findViewById(R.id.toolbar)).getTitle());
    }

    private void submit(EditText box, String query) {
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Result rows of a page, without the paging row. */
    private static int rows(Fragment page) {
        RecyclerView list = (RecyclerView) ((ViewGroup) page.requireView()).getChildAt(0);
        // For example, items [20 results, one LoadingModel] count as 20; rows scrolled off screen
        // still count because the adapter list is read, not the views.
        return (int) ((BindingAdapter) list.getAdapter()).getItems().stream().filter(m -> !(m instanceof LoadingModel)).count();
    }
}
