package app.ui.screens;

import android.widget.TextView;

/**
 * Passes a picked map point into the add-event form. It marks the location text as set and stores
 * both coordinates on the fragment.
 */
public final class AddEventLocationListener implements LocationFragment.LocationSelectedListener {
    public final AddTradeFragment.AddEventCallback callback;
    public final TextView textView;

    public AddEventLocationListener(AddTradeFragment.AddEventCallback addEventCallback, TextView textView) {
        this.callback = addEventCallback;
        this.textView = textView;
    }

    @Override
    public final void onLocationSelected(double d, double d2) {
        AddTradeFragment.AddEventCallback addEventCallback = this.callback;
        TextView textView = this.textView;
        textView.setText("موقعیت ثبت شد");
        AddTradeFragment.setLatitude(addEventCallback.getFragment(), d);
        AddTradeFragment.setLongitude(addEventCallback.getFragment(), d2);
    }
}
