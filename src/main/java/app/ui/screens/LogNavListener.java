/*
 * Handles the log screen's toolbar navigation click by passing a back press to the fragment's main
 * activity.
 */
package app.ui.screens;

import android.view.View;

public final class LogNavListener implements View.OnClickListener {
    public final LogFragment fragment;

    public LogNavListener(LogFragment logFragment) {
        this.fragment = logFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }
}
