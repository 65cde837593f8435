package app.ui.screens;

import android.view.View;

/**
 * Sends a back press to the main activity of the given search fragment.
 */
public final class BackClickListener4 implements View.OnClickListener {
    public final SearchFragment fragment;

    @Override
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }

    public BackClickListener4(SearchFragment fragment) {
        this.fragment = fragment;
    }
}
