package app.ui.screens;

import android.view.View;

/**
 * Click handler that sends the host activity the same back press the system back button would.
 */
public final class BackOnClickListener implements View.OnClickListener {
    public final EditTradeFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.getMainActivity().onBackPressed();
    }

    public BackOnClickListener(EditTradeFragment editTradeFragment) {
        this.fragment = editTradeFragment;
    }
}
