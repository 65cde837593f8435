/*
 * Binds TagModel entries as chips in the adapter_tag layout. The chip text comes from the title,
 * and bindClick is attached to the chip itself. NestedListAdapter registers this binder for
 * horizontal tag rows.
 */
package app.trade.list;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.google.android.material.chip.Chip;

import app.model.TagModel;
import app.ui.adapter.BindingAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;

public class TagAdapter extends BindingAdapter.ItemBinder<TagModel, TagAdapter.TagHolder> {

    @Override
    public Class<TagModel> getModelClass() {
        return TagModel.class;
    }

    @Override
    public TagAdapter.TagHolder createViewHolder(@NonNull ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(type, parent, false);
        return new TagAdapter.TagHolder(v, type);
    }

    @Override
    public int getItemLayout(TagModel model, int position) {
        return R.layout.adapter_tag;
    }

    @Override
    public void bindItem(TagModel model, TagAdapter.TagHolder viewHolder, int position) {
        viewHolder.chipView.setText(model.getTitle());

        // Binding the chip rather than the item view means the chip is the view that carries the
        // model and position.
        bindClick(viewHolder.chipView, model, position);
    }

    public static class TagHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public Chip chipView;

        public TagHolder(@NonNull View view, int type) {
            super(view);
            container = view.findViewById(R.id.layout_item);
            chipView = view.findViewById(R.id.chip);

            // App.getFont() is applied once when the holder is created, so every later bind keeps
            // the same typeface and changes only the text.
            chipView.setTypeface(App.getFont(), Typeface.NORMAL);
        }
    }
}
