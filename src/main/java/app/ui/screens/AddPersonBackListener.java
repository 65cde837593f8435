/*
 * Holds the AddPersonFragment it was built with and fetches that fragment's activity only when
 * clicked, so the activity is never stored. The view argument is unused.
 */
package app.ui.screens;

import android.view.View;

/**
 * Click handler that closes the add-person screen through the activity's back handling.
 */
public final class AddPersonBackListener implements View.OnClickListener {
    public final AddPersonFragment fragment;

    public AddPersonBackListener(AddPersonFragment addPersonFragment) {
        this.fragment = addPersonFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }
}
