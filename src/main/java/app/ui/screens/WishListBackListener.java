/*
 * Holds only the wish list fragment; each click resolves that fragment's main activity at that
 * moment and ignores which view was tapped.
 */
package app.ui.screens;

import android.view.View;

/**
 * Click handler that leaves the wish list screen through the activity's back handling.
 */
public final class WishListBackListener implements View.OnClickListener {
    public final WishListFragment fragment;

    public WishListBackListener(WishListFragment wishListFragment) {
        this.fragment = wishListFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }
}
