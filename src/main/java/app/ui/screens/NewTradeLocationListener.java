/*
 * Adapts LocationFragment's selection callback to the add-trade screen; its only state is the
 * form, reached through NewTradeLocationOwner, and the label to update.
 */
package app.ui.screens;

import android.widget.TextView;

/**
 * When a location is selected, marks the label as set and writes both coordinates onto the
 * owner's fragment.
 */
public final class NewTradeLocationListener implements LocationFragment.LocationSelectedListener {
    public final NewTradeLocationOwner owner;
    public final TextView locationText;

    @Override
    public final void onLocationSelected(double latitude, double longitude) {
        // The label changes before the coordinates are stored, and both setters always run.
        locationText.setText("موقعیت ثبت شد");
        // The coordinates are passed through unchecked, each by a static setter that takes the
        // form as its first argument.
        NewTradeFragment.setLatitude(owner.fragment, latitude);
        NewTradeFragment.setLongitude(owner.fragment, longitude);
    }

    public NewTradeLocationListener(NewTradeLocationOwner owner, TextView textView) {
        this.owner = owner;
        this.locationText = textView;
    }
}
