/*
 * Bound to a single EventDetailFragment. On each click it asks that fragment for its current
 * activity and calls onBackPressed there, ignoring which view was clicked.
 */
package app.ui.screens;

import android.view.View;

/**
 * Click handler that sends the event detail screen's host activity the same back press the system
 * back button would.
 */
public final class EventDetailBackListener implements View.OnClickListener {
    public final EventDetailFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.getMainActivity().onBackPressed();
    }

    public EventDetailBackListener(EventDetailFragment eventDetailFragment) {
        this.fragment = eventDetailFragment;
    }
}
