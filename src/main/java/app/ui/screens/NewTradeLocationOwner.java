/*
 * Wraps one NewTradeFragment so that a location listener can reach the form it updates.
 */
package app.ui.screens;

/**
 * Names the add-trade form that NewTradeLocationListener writes a picked location to.
 */
public final class NewTradeLocationOwner {
    public final NewTradeFragment fragment;

    public NewTradeLocationOwner(NewTradeFragment fragment) {
        this.fragment = fragment;
    }
}
