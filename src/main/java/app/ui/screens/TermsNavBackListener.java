/*
 * Handles a click, meant for the terms screen's navigation, by passing a back press to the
 * fragment's main activity.
 */
package app.ui.screens;

import android.view.View;

public final class TermsNavBackListener implements View.OnClickListener {
    public final TermsFragment fragment;

    public TermsNavBackListener(TermsFragment termsFragment) {
        this.fragment = termsFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }
}
