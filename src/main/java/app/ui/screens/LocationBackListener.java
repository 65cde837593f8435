/*
 * Bound to a LocationFragment. The activity is looked up through it at click time rather than
 * kept, and the view argument is ignored.
 */
package app.ui.screens;

import android.view.View;

/**
 * Sends the click to the activity's back handling, same as the system back key.
 */
public final class LocationBackListener implements View.OnClickListener {
    public final LocationFragment fragment;

    public LocationBackListener(LocationFragment locationFragment) {
        this.fragment = locationFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }
}
