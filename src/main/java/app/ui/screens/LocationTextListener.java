package app.ui.screens;

import android.widget.TextView;

/**
 * When a location is selected, marks the label as set and writes both coordinates onto the
 * callback's fragment.
 */
public final class LocationTextListener implements LocationFragment.LocationSelectedListener {
    public final LocationCallback locationCallback;
    public final TextView locationText;

    @Override
    public final void onLocationSelected(double d, double d2) {
        LocationCallback callback = this.locationCallback;
        TextView textView = this.locationText;
        // The label changes before the coordinates are stored, and both setters always run.
        textView.setText("موقعیت ثبت شد");
        AddTradeFragment2.setLatitude(callback.fragment, d);
        AddTradeFragment2.setLongitude(callback.fragment, d2);
    }

    public LocationTextListener(LocationCallback locationCallback, TextView textView) {
        this.locationCallback = locationCallback;
        this.locationText = textView;
    }
}
