/*
 * Wraps one EditTradeFragment. Its activity is looked up when the click happens, not when the
 * listener is built, and the clicked view is ignored.
 */
package app.ui.screens;

import android.view.View;

/**
 * Click handler that sends the host activity the same back press the system back button would.
 */
public final class EditTradeBackListener implements View.OnClickListener {
    public final EditTradeFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.getMainActivity().onBackPressed();
    }

    public EditTradeBackListener(EditTradeFragment editTradeFragment) {
        this.fragment = editTradeFragment;
    }
}
