/*
 * NewTradeFragment installs it as the toolbar navigation listener in onViewCreated. The activity
 * is fetched through the fragment on each click, and the clicked view is ignored.
 */
package app.ui.screens;

import android.view.View;

/**
 * Sends a click on the NewTradeFragment toolbar navigation to the activity's back handling.
 */
public final class NewTradeBackListener implements View.OnClickListener {
    public final NewTradeFragment fragment;

    public NewTradeBackListener(NewTradeFragment newTradeFragment) {
        this.fragment = newTradeFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }
}
