/*
 * Back control for the user settings screen that holds only its fragment; the activity is resolved
 * from it whenever a click arrives.
 */
package app.ui.screens;

import android.view.View;

/**
 * Turns a view click into the host activity's back press.
 */
public final class UserSettingsBackListener implements View.OnClickListener {
    public final UserSettingsFragment host;

    public UserSettingsBackListener(UserSettingsFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        host.getMainActivity().onBackPressed();
    }
}
