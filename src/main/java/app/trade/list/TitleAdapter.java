/*
 * Binds TitleModel entries into the adapter_title layout: a title, an optional subtitle and a more
 * view. bindClick is attached to the more view only, so the title and subtitle are not bound. The
 * holder looks up the three text views once for reuse across binds.
 */
package app.trade.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.model.TitleModel;
import app.ui.adapter.BindingAdapter;

import ir.zendelio.android.R;

public class TitleAdapter extends BindingAdapter.ItemBinder<TitleModel, TitleAdapter.TitleHolder> {

    @Override
    public Class<TitleModel> getModelClass() {
        return TitleModel.class;
    }

    @Override
    public TitleHolder createViewHolder(@NonNull ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(type, parent, false);
        return new TitleHolder(v, type);
    }

    @Override
    public int getItemLayout(TitleModel model, int position) {
        return R.layout.adapter_title;
    }

    @Override
    public void bindItem(TitleModel model, TitleHolder viewHolder, int position) {
        viewHolder.titleView.setText(model.getTitle());
        // TextUtils.isEmpty is true for null as well as for an empty string, so either hides the
        // subtitle. The other branch sets it visible again because a recycled holder may still be
        // hidden from its previous bind.
        if (TextUtils.isEmpty(model.getSubTitle())) {
            viewHolder.subtitleView.setVisibility(View.GONE);
        } else {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(model.getSubTitle());
        }

        bindClick(viewHolder.moreView, model, position);
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView titleView, subtitleView, moreView;

        public TitleHolder(@NonNull View view, int type) {
            super(view);
            titleView = view.findViewById(R.id.txt_title);
            subtitleView = view.findViewById(R.id.txt_subTitle);
            moreView = view.findViewById(R.id.txt_more);
        }
    }
}
