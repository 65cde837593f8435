package app.ui.screens;

import android.view.View;

/**
 * Click handler that closes the rating screen through the activity's back handling.
 */
public final class BackClickListener42 implements View.OnClickListener {
    public final RatingFragment fragment;

    public BackClickListener42(RatingFragment ratingFragment) {
        this.fragment = ratingFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }
}
