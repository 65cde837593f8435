/*
 * Holds one MoreListFragment. Every click fetches that fragment's activity and calls onBackPressed
 * on it, and the clicked view plays no part.
 */
package app.ui.screens;

import android.view.View;

/**
 * Click handler that closes the hosting screen through the activity's back handling.
 */
public final class MoreListBackListener implements View.OnClickListener {
    public final MoreListFragment fragment;

    public MoreListBackListener(MoreListFragment moreListFragment) {
        this.fragment = moreListFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }
}
