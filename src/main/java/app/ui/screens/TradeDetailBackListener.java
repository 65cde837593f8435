/*
 * Back control for the trade detail screen; the host's activity is looked up on each click, and
 * the clicked view is ignored.
 */
package app.ui.screens;

import android.view.View;

/**
 * Turns a view click into the host activity's back press.
 */
public final class TradeDetailBackListener implements View.OnClickListener {
    public final TradeDetailFragment host;

    public TradeDetailBackListener(TradeDetailFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        host.getMainActivity().onBackPressed();
    }
}
