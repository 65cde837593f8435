/*
 * Back control for a report screen; the activity is fetched from the fragment at click time, so
 * nothing else is stored.
 */
package app.ui.screens;

import android.view.View;

// Navigates back from a ReportFragment
public final class ReportBackListener implements View.OnClickListener {
    public final ReportFragment fragment;

    public ReportBackListener(ReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }
}
