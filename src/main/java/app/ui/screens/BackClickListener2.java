package app.ui.screens;

import android.view.View;

// Navigates back from a ReportFragment
public final class BackClickListener2 implements View.OnClickListener {
    public final ReportFragment fragment;

    public BackClickListener2(ReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getMainActivity().onBackPressed();
    }
}
