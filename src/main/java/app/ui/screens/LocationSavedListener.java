/*
 * Receives a picked map position, shows a fixed status text in statusView and stores the latitude
 * and longitude on the owner's fragment through the static setters of AddPersonFragment.
 */
package app.ui.screens;

import android.widget.TextView;

public final class LocationSavedListener implements LocationFragment.LocationSelectedListener {
    public final AddPersonFragment.LocationOwner owner;
    public final TextView statusView;

    public LocationSavedListener(AddPersonFragment.LocationOwner owner, TextView statusView) {
        this.owner = owner;
        this.statusView = statusView;
    }

    @Override
    public final void onLocationSelected(double latitude, double longitude) {
        statusView.setText("موقعیت ثبت شد");
        AddPersonFragment.setLatitude(owner.fragment, latitude);
        AddPersonFragment.setLongitude(owner.fragment, longitude);
    }
}
