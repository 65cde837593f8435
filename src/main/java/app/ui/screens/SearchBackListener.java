/*
 * Keeps only the search fragment; every click fetches that fragment's main activity anew,
 * whichever view was clicked.
 */
package app.ui.screens;

import android.view.View;

/**
 * Sends a back press to the main activity of the given search fragment.
 */
public final class SearchBackListener implements View.OnClickListener {
    public final SearchFragment fragment;

    @Override
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }

    public SearchBackListener(SearchFragment fragment) {
        this.fragment = fragment;
    }
}
