package app.ui.screens;

import android.widget.TextView;

/**
 * Receives the coordinates picked on the map and stores them on the owning trade editor.
 */
public final class LocationPickListener implements LocationFragment.LocationListener {
    public final EditTradeFragment.LocationOwner owner;
    public final TextView textView;

    public LocationPickListener(EditTradeFragment.LocationOwner locationOwner, TextView textView) {
        this.owner = locationOwner;
        this.textView = textView;
    }

    @Override
    public final void onLocationSelected(double d, double d2) {
        // Shows a fixed confirmation rather than the coordinates. d is stored as latitude and d2
        // as longitude.
        textView.setText("موقعیت ثبت شد");
        EditTradeFragment.setLatitude(owner.fragment, d);
        EditTradeFragment.setLongitude(owner.fragment, d2);
    }
}
