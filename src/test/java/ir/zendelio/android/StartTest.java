package ir.zendelio.android;

import static org.junit.Assert.assertNotNull;

import app.ui.screens.HomeFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void homeShowsTrades() {
        start();
        HomeFragment home = waitFor(HomeFragment.class);
        waitUntil(() -> findText(home.requireView(), "") != null);
    }
}
