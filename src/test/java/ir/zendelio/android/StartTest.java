/*
 * Starts the app and checks that the bottom navigation has four items with home selected and the
 * home screen shown, then that selecting the account item opens the login screen.
 */
package ir.zendelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.screens.HomeFragment;
import app.ui.screens.LoginFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void startShowsTabsHomeAndLoginOnAccountTab() {
        start();
        BottomNavigationView nav = activity.findViewById(R.id.bottomNavigationView);
        assertEquals(4, nav.getMenu().size());
        assertEquals(R.id.nav_home, nav.getSelectedItemId());
        assertNotNull(waitFor(HomeFragment.class));

        nav.setSelectedItemId(R.id.nav_account);
        assertNotNull(waitFor(LoginFragment.class));
    }
}
