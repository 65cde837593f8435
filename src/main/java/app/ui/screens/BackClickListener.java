package app.ui.screens;

import android.view.View;

/**
 * Sends a click on the AddTradeFragment2 toolbar navigation to the activity's back handling.
 */
public final class BackClickListener implements View.OnClickListener {
    public final AddTradeFragment2 fragment;

    public BackClickListener(AddTradeFragment2 addTradeFragment) {
        this.fragment = addTradeFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }
}
