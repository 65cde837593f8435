/*
 * Hosts a horizontally scrolling list inside one row of an outer list, where each ListModel
 * carries a sub-view type and its own items. getItemLayout returns that sub-view type, which comes
 * back as the view type in createViewHolder. The holder always inflates adapter_list and uses the
 * type to choose the inner layout manager, padding and item binder. bindItem then replaces the
 * inner BindingAdapter's items with the model's items.
 */
package app.trade.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.model.ListModel;
import app.ui.adapter.BindingAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;

public class NestedListAdapter extends BindingAdapter.ItemBinder<ListModel, NestedListAdapter.NestedListHolder> {

    @Override
    public Class<ListModel> getModelClass() {
        return ListModel.class;
    }

    @Override
    public int getItemLayout(ListModel model, int position) {
        // The returned value serves as the view type; it is not a layout this binder inflates.
        // Holders are reused only among rows of the same type, so each holder keeps the binder it
        // was set up with at creation.
        return model.getSubviewType();
    }

    @Override
    public void bindItem(ListModel model, NestedListHolder viewHolder, int position) {
        // The items are passed together with the outer binder's getListener() result, so the
        // nested rows share the outer list's listener.
        viewHolder.nestedHost.replaceItems(model.getItems(), getListener());
    }

    @Override
    public NestedListAdapter.NestedListHolder createViewHolder(@NonNull ViewGroup parent, int type) {
        // adapter_list is inflated for every type, and the type is passed on for the holder's
        // constructor to read.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list, parent, false);
        return new NestedListAdapter.NestedListHolder(v, type);
    }

    public static class NestedListHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public RecyclerView recyclerView;
        public BindingAdapter nestedHost;

        public NestedListHolder(@NonNull View view, int type) {
            super(view);
            container = view.findViewById(R.id.frameLayout);
            recyclerView = view.findViewById(R.id.recyclerView);

            // Each holder owns a separate BindingAdapter tied to its own inner RecyclerView.
            nestedHost = new BindingAdapter(recyclerView);
            recyclerView.addItemDecoration(new BindingAdapter.SpacingDecoration(true));
            // With nested scrolling off, the inner list does not take part in nested scrolling
            // with the outer one.
            recyclerView.setNestedScrollingEnabled(false);

            // The layout of the nested items decides orientation, padding and binder
            switch (App.layoutForViewType(type)) {
                // Tags and trades get a plain horizontal LinearLayoutManager with no added
                // padding. A type that maps to none of these cases gets no layout manager and no
                // binder from this switch.
                case R.layout.adapter_tag:
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                    nestedHost.registerBinder(new TagAdapter());
                    break;

                case R.layout.adapter_trade:
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                    nestedHost.registerBinder(new TradeAdapter());
                    break;

                case R.layout.adapter_event:
                    // A GridLayoutManager with span count 2 in horizontal orientation lays events
                    // out in two rows that scroll sideways. The padding uses App.dp(12) on the
                    // left and App.dp(16) on the right.
                    recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2, LinearLayoutManager.HORIZONTAL, false));
                    recyclerView.setPadding(App.dp(12), 0, App.dp(16), 0);
                    nestedHost.registerBinder(new EventAdapter());
                    break;

                case R.layout.adapter_banner:
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                    // Banners use equal left and right padding of App.dp(12).
                    recyclerView.setPadding(App.dp(12), 0, App.dp(12), 0);
                    nestedHost.registerBinder(new BannerAdapter());
                    break;
            }
        }
    }
}
