/*
 * Binds BannerModel entries into the adapter_banner layout as a network image with rounded
 * corners. It passes the container, together with the model and position, to the inherited
 * bindClick. NestedListAdapter registers this binder for its horizontal banner rows.
 */
package app.trade.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.model.BannerModel;
import app.ui.adapter.BindingAdapter;

import ir.zendelio.android.R;
import ir.zendelio.android.ui.view.NetImageView;

public class BannerAdapter extends BindingAdapter.ItemBinder<BannerModel, BannerAdapter.BannerHolder> {

    @Override
    public Class<BannerModel> getModelClass() {
        return BannerModel.class;
    }

    @Override
    public BannerAdapter.BannerHolder createViewHolder(@NonNull ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(type, parent, false);
        return new BannerAdapter.BannerHolder(v, type);
    }

    @Override
    public int getItemLayout(BannerModel model, int position) {
        return R.layout.adapter_banner;
    }

    @Override
    public void bindItem(BannerModel model, BannerAdapter.BannerHolder viewHolder, int position) {
        // The radius of 8 is set before load in a single chain, and the title is passed to load
        // along with the image.
        viewHolder.bannerImage
                .setRadius(8)
                .load(model.getImage(), model.getTitle());

        // Only the container is handed to bindClick, so the image itself is not bound separately.
        bindClick(viewHolder.container, model, position);
    }

    public static class BannerHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public NetImageView bannerImage;

        /**
         * Only layout_item and img_image are looked up, so adapter_banner must provide both ids
         * for bindItem to work.
         */
        public BannerHolder(@NonNull View view, int type) {
            super(view);
            container = view.findViewById(R.id.layout_item);
            bannerImage = view.findViewById(R.id.img_image);
        }
    }
}
