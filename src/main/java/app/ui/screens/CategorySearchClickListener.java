/*
 * Each click creates a fresh SearchFragment and hands it to the category fragment's parent base
 * through addFragment. The clicked view is unused, and the fragment reference is fixed at
 * construction.
 */
package app.ui.screens;

import android.view.View;

/**
 * Opens the search screen in the category fragment's parent container.
 */
public final class CategorySearchClickListener implements View.OnClickListener {
    public final CategoryFragment fragment;

    public CategorySearchClickListener(CategoryFragment categoryFragment) {
        this.fragment = categoryFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getParentBase().addFragment(new SearchFragment());
    }
}
