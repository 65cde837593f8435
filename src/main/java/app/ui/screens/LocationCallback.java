package app.ui.screens;

/**
 * Names the add-trade form that LocationTextListener writes a picked location to.
 */
public final class LocationCallback {
    public final AddTradeFragment2 fragment;

    public LocationCallback(AddTradeFragment2 fragment) {
        this.fragment = fragment;
    }
}
