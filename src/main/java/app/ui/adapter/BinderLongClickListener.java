/*
 * Turns a long press on a bound item view into a binder callback. It holds the binder, model and
 * position fixed at bind time and passes them with the pressed view to dispatchLongClick. It
 * reports every press as consumed.
 */
package app.ui.adapter;

import android.view.View;

import app.model.BaseModel;

public final class BinderLongClickListener implements View.OnLongClickListener {
    public final BindingAdapter.ItemBinder binder;
    public final BaseModel model;
    public final int position;

    public BinderLongClickListener(final BindingAdapter.ItemBinder binder, final BaseModel model, final int position) {
        this.binder = binder;
        this.model = model;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(final View view) {
        binder.dispatchLongClick(model, position, view);
        return true;
    }
}
