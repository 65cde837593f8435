/*
 * Click handler that asks the given HomeFragment's parent to push a new SearchFragment on top.
 */
package app.ui.screens;

import android.view.View;

public final class SearchClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public SearchClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.getParentBase().addFragment(new SearchFragment());
    }
}
