/*
 * Binds ItemModel entries as single text labels in the adapter_item layout. The title goes into
 * the label, and bindClick is attached to that label rather than to the whole row, so only the
 * text view carries the model and position.
 */
package app.trade.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.model.ItemModel;
import app.ui.adapter.BindingAdapter;

import ir.zendelio.android.R;

public class ItemAdapter extends BindingAdapter.ItemBinder<ItemModel, ItemAdapter.ItemHolder> {

    @Override
    public Class<ItemModel> getModelClass() {
        return ItemModel.class;
    }

    @Override
    public ItemAdapter.ItemHolder createViewHolder(@NonNull ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(type, parent, false);
        return new ItemAdapter.ItemHolder(v, type);
    }

    @Override
    public int getItemLayout(ItemModel model, int position) {
        return R.layout.adapter_item;
    }

    @Override
    public void bindItem(ItemModel model, ItemAdapter.ItemHolder viewHolder, int position) {
        viewHolder.labelView.setText(model.getTitle());
        bindClick(viewHolder.labelView, model, position);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView labelView;

        public ItemHolder(@NonNull View view, int type) {
            super(view);

            // txt_item is the only id looked up, so the layout must provide it for bindItem to
            // work.
            labelView = view.findViewById(R.id.txt_item);
        }
    }
}
