/*
 * Passes a picked location to the edit-trade fragment held by its owner: after updating the text
 * view, it stores the latitude and longitude through static setters on EditTradeFragment, with
 * owner.fragment as the target.
 */
package app.ui.screens;

import android.widget.TextView;

public final class LocationPickListener implements LocationFragment.LocationSelectedListener {
    public final EditTradeFragment.LocationOwner owner;
    public final TextView textView;

    public LocationPickListener(EditTradeFragment.LocationOwner locationOwner, TextView textView) {
        this.owner = locationOwner;
        this.textView = textView;
    }

    @Override
    public final void onLocationSelected(double latitude, double longitude) {
        // Shows a fixed confirmation rather than the coordinates.
        textView.setText("موقعیت ثبت شد");
        EditTradeFragment.setLatitude(owner.fragment, latitude);
        EditTradeFragment.setLongitude(owner.fragment, longitude);
    }
}
