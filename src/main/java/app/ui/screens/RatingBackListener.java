/*
 * Holds only the rating fragment; each click looks up the fragment's main activity at that moment
 * rather than caching it.
 */
package app.ui.screens;

import android.view.View;

/**
 * Click handler that closes the rating screen through the activity's back handling.
 */
public final class RatingBackListener implements View.OnClickListener {
    public final RatingFragment fragment;

    public RatingBackListener(RatingFragment ratingFragment) {
        this.fragment = ratingFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }
}
