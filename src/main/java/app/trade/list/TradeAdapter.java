/*
 * Binds TradeModel items into a card-style list row for the shared BindingAdapter. getItemLayout
 * supplies the layout id, createViewHolder inflates whatever id arrives as the view type, the
 * holder looks up its views once, and bindItem fills them for each position. The fullWidth flag is
 * fixed at construction and handed to every holder, so each holder adjusts its text and width once
 * rather than on every bind.
 */
package app.trade.list;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.model.TradeModel;
import app.ui.adapter.BindingAdapter;

import ir.zendelio.android.R;
import ir.zendelio.android.ui.view.NetImageView;

public class TradeAdapter extends BindingAdapter.ItemBinder<TradeModel, TradeAdapter.TradeViewHolder> {
    /**
     * Read only in createViewHolder, so one adapter instance produces either all compact rows or
     * all full-width rows.
     */
    private final boolean fullWidth;

    public TradeAdapter() {
        // Defaults to the compact row, which keeps the layout's own text sizes and width.
        this(false);
    }

    public TradeAdapter(final boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    @Override
    public Class<TradeModel> getModelClass() {
        return TradeModel.class;
    }

    @Override
    public int getItemLayout(TradeModel model, int position) {
        return R.layout.adapter_trade;
    }

    @Override
    public void bindItem(TradeModel model, TradeViewHolder holder, int position) {
        // The radius is set on every bind because holders are recycled. The title is passed to the
        // loader along with the image.
        holder.image.setRadius(8).load(model.getImage(), model.getTitle());
        holder.title.setText(model.getTitle());
        holder.category.setText(model.getCategory());
        holder.address.setText(model.getAddress());

        // The click is attached to the outer frame rather than the card, so the whole row is the
        // tap target.
        bindClick(holder.layoutItem, model, position);
    }

    @Override
    public TradeViewHolder createViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType is inflated as a layout resource id, so it must be a layout id such as the
        // one getItemLayout returns. fullWidth is passed through so the holder can resize itself
        // once.
        return new TradeViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), viewType, fullWidth);
    }

    public static class TradeViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout layoutItem;
        public CardView cardView;
        public NetImageView image;
        public AppCompatTextView title;
        public AppCompatTextView category;
        public AppCompatTextView address;

        public TradeViewHolder(@NonNull View itemView, int viewType, boolean fullWidth) {
            super(itemView);
            layoutItem = itemView.findViewById(R.id.layout_item);
            cardView = itemView.findViewById(R.id.cardView);
            image = itemView.findViewById(R.id.img_image);
            title = itemView.findViewById(R.id.txt_title);
            category = itemView.findViewById(R.id.txt_category);
            address = itemView.findViewById(R.id.txt_address);
            // These overrides run once per holder and persist through recycling, which is why the
            // flag cannot vary per item.
            if (fullWidth) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                category.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                address.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                address.setSingleLine(false);
                // Replacing the params makes the row span the parent's width and grow to fit the
                // now multi-line address.
                layoutItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
