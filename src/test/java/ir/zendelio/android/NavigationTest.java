/*
 * Exercises the bottom navigation tabs and the floating add button through the running activity.
 * tab clicks a bottom-navigation item, and click finds a text and taps its clickable ancestor;
 * both idle the main looper so fragment transactions finish before the asserts look for screens by
 * class. The tabs test shows that each tab keeps its own back stack, that a second tap on the
 * current tab returns it to its root, and that back walks down to the home tab before finishing
 * the activity. The add-button test checks the login redirect when signed out, then each dialog
 * row with user 1 signed in.
 */
package ir.zendelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.screens.AddPersonFragment;
import app.ui.screens.AddEventFragment;
import app.ui.screens.NewTradeFragment;
import app.ui.screens.CategoryFragment;
import app.ui.screens.HomeFragment;
import app.ui.screens.LoginFragment;
import app.ui.screens.SubCategoryFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 tabs and back, J2 the add button. */
public class NavigationTest extends AppTestBase {

    @Test
    public void tabsKeepTheirStacksAndBackGoesHomeThenLeaves() {
        start();
        waitFor(HomeFragment.class);
        tab(R.id.nav_category);
        View category = waitFor(CategoryFragment.class).requireView();
        // Only the current tab's screens can be found, so home is absent while the category tab
        // shows.
        assertNull(find(HomeFragment.class));
        click(category, "خرید");
        waitFor(SubCategoryFragment.class);

        tab(R.id.nav_home);
        assertNotNull(find(HomeFragment.class));
        assertNull(find(SubCategoryFragment.class));
        tab(R.id.nav_category);
        // Returning to the category tab restores its stack with the subcategory on top.
        assertNotNull(find(SubCategoryFragment.class));
        // A second tap on the selected tab pops it back to its root screen.
        tab(R.id.nav_category);
        assertNull(find(SubCategoryFragment.class));
        assertNotNull(find(CategoryFragment.class));

        click(category, "خرید");
        waitFor(SubCategoryFragment.class);
        activity.onBackPressed();
        idle();
        assertNull(find(SubCategoryFragment.class));
        assertNotNull(find(CategoryFragment.class));
        // Back on a non-home tab's root switches to the home tab and selects its item.
        activity.onBackPressed();
        idle();
        assertNotNull(find(HomeFragment.class));
        assertEquals(R.id.nav_home, ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
        assertFalse(activity.isFinishing());
        // Back on home finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addButtonAsksToSignInThenOffersTheThreeAddScreens() {
        start();
        waitFor(HomeFragment.class);
        activity.findViewById(R.id.fab_add).performClick();
        idle();
        assertEquals("برای افزودن باید وارد حساب کاربری شوید.", ShadowToast.getTextOfLatestToast());
        // Signed out, the add button sends the user to login in place of home.
        assertNotNull(find(LoginFragment.class));
        assertNull(find(HomeFragment.class));

        App.putIntPref("inil", 1);
        int[] rows = {R.string.addTrade, R.string.addEvent, R.string.addPerson};
        // Class<?>[] is used because Java cannot create arrays of a parameterized type; asSubclass
        // restores the Fragment bound for waitFor and find.
        Class<?>[] screens = {NewTradeFragment.class, AddEventFragment.class, AddPersonFragment.class};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.fab_add).performClick();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            click(dialog.getWindow().getDecorView(), activity.getString(rows[i]));
            // Choosing a row dismisses the dialog before the screen opens.
            assertFalse(dialog.isShowing());
            waitFor(screens[i].asSubclass(Fragment.class));
            tab(R.id.nav_account);
            // Switching tabs removes the add screen, so it is not kept on the account tab's stack.
            assertNull(find(screens[i].asSubclass(Fragment.class)));
        }
    }

    private void tab(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Waits for a visible text under root and clicks the view that takes its clicks. */
    private void click(View root, String text) {
        waitUntil(() -> findText(root, text) != null);
        View view = findText(root, text);
        // Climbs parents to the view that holds the click listener, such as a row layout around
        // its label.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        idle();
    }
}
