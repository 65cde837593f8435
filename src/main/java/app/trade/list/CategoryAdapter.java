/*
 * Binds CategoryModel entries with one of two layouts, chosen by parent id. Top-level categories
 * (parent id 0) use adapter_category with a rounded image. Child categories use
 * adapter_category_sub, where the card colour and title style depend on whether the category has
 * children of its own. bindItem calls getItemLayout again to pick its branch, so the two methods
 * must keep the same rule.
 */
package app.trade.list;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.model.CategoryModel;
import app.ui.adapter.BindingAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.ui.view.NetImageView;

public class CategoryAdapter extends BindingAdapter.ItemBinder<CategoryModel, CategoryAdapter.CategoryHolder> {

    @Override
    public Class<CategoryModel> getModelClass() {
        return CategoryModel.class;
    }

    @Override
    public CategoryHolder createViewHolder(@NonNull ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(type, parent, false);
        return new CategoryHolder(v, type);
    }

    @Override
    public int getItemLayout(CategoryModel model, int position) {
        // For example, a model with parent id 0 gets adapter_category, while parent id 7 gets
        // adapter_category_sub; the returned id is also the view type that createViewHolder
        // inflates.
        if (model.getParentId() == 0) {
            return R.layout.adapter_category;
        } else {
            return R.layout.adapter_category_sub;
        }
    }

    @Override
    public void bindItem(CategoryModel model, CategoryHolder viewHolder, int position) {
        viewHolder.titleView.setText(model.getTitle());

        // bindClick receives the container here and the whole item view at the end of bindItem,
        // both with the same model and position.
        bindClick(viewHolder.container, model, position);

        if (getItemLayout(model, position) == R.layout.adapter_category) {
            viewHolder.categoryImage
                    .setRadius(4)
                    .load(model.getImage(), model.getTitle());
        } else {
            // Both branches set card colour, text size and typeface, so a recycled sub row never
            // keeps styling from another item. A category with children gets a transparent card
            // and a bold 13dp title; one without children gets a white card and a normal 12dp
            // title.
            if (model.isHasChild()) {
                viewHolder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
                viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                viewHolder.titleView.setTypeface(App.getFont(), Typeface.BOLD);
            } else {
                viewHolder.cardView.setCardBackgroundColor(viewHolder.itemView.getResources().getColor(R.color.white));
                viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                viewHolder.titleView.setTypeface(App.getFont(), Typeface.NORMAL);
            }
        }

        bindClick(viewHolder.itemView, model, position);
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public NetImageView categoryImage;
        public AppCompatTextView titleView;
        public CardView cardView;

        /**
         * Both layouts go through this one holder, so all four fields are looked up whatever
         * layout was inflated, and bindItem touches only those its branch needs.
         */
        public CategoryHolder(@NonNull View view, int type) {
            super(view);
            container = view.findViewById(R.id.layout_item);
            cardView = view.findViewById(R.id.cardView);

            categoryImage = view.findViewById(R.id.img_image);
            titleView = view.findViewById(R.id.txt_title);
        }
    }
}
