/*
 * Receives the coordinates picked on the location screen, sets a fixed confirmation text on the
 * given TextView and stores the latitude and longitude on the fragment returned by the add-event
 * callback.
 */
package app.ui.screens;

import android.widget.TextView;

public final class AddEventLocationListener implements LocationFragment.LocationSelectedListener {
    public final AddEventFragment.AddEventCallback callback;
    public final TextView textView;

    public AddEventLocationListener(AddEventFragment.AddEventCallback addEventCallback, TextView textView) {
        this.callback = addEventCallback;
        this.textView = textView;
    }

    @Override
    public final void onLocationSelected(double latitude, double longitude) {
        textView.setText("موقعیت ثبت شد");
        AddEventFragment.setLatitude(callback.getFragment(), latitude);
        AddEventFragment.setLongitude(callback.getFragment(), longitude);
    }
}
