/*
 * Stores only the sub-category fragment and ignores the clicked view, so one instance can serve
 * any control meant to leave the screen.
 */
package app.ui.screens;

import android.view.View;

/**
 * Toolbar navigation on the sub-category screen acts as a back press.
 */
public final class SubCategoryBackListener implements View.OnClickListener {
    public final SubCategoryFragment fragment;

    public SubCategoryBackListener(SubCategoryFragment subCategoryFragment) {
        this.fragment = subCategoryFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }
}
