/*
 * Shows a row whose look follows a LoadingModel's two flags: a spinner while loading, a message
 * with a retry button on error, and nothing when neither flag is set. The holder tints the spinner
 * once when it is created, while bindItem resets visibility on every bind, so the same recycled
 * row can move between states as the model changes.
 */
package app.trade.list;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.model.LoadingModel;
import app.ui.adapter.BindingAdapter;

import com.google.android.material.button.MaterialButton;

import ir.zendelio.android.R;

public class LoadingAdapter extends BindingAdapter.ItemBinder<LoadingModel, LoadingAdapter.LoadingHolder> {

    @Override
    public Class<LoadingModel> getModelClass() {
        return LoadingModel.class;
    }

    @Override
    public LoadingAdapter.LoadingHolder createViewHolder(@NonNull ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(type, parent, false);
        return new LoadingAdapter.LoadingHolder(v, type);
    }

    @Override
    public int getItemLayout(LoadingModel model, int position) {
        return R.layout.adapter_loading;
    }

    @Override
    public void bindItem(LoadingModel model, LoadingHolder viewHolder, int position) {
        // The error flag is checked first, so a model with both flags set shows the error state,
        // with the spinner gone and the title and retry button visible.
        if (model.isLoading() || model.isError()) {
            // The row is made visible explicitly because a recycled holder may have been hidden by
            // its previous bind.
            viewHolder.itemView.setVisibility(View.VISIBLE);
            if (model.isError()) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.retryButton.setVisibility(View.VISIBLE);
            } else if (model.isLoading()) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.titleView.setVisibility(View.GONE);
                viewHolder.retryButton.setVisibility(View.GONE);
            }
        } else {
            // With neither flag set, the whole row is hidden until a flag is set again.
            viewHolder.itemView.setVisibility(View.GONE);
        }

        // The retry button is bound in every state, even while hidden, so it always carries the
        // current model and position.
        bindClick(viewHolder.retryButton, model, position);
    }

    public static class LoadingHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public MaterialButton retryButton;
        public AppCompatTextView titleView;

        public LoadingHolder(@NonNull View view, int type) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
            titleView = view.findViewById(R.id.txt_title);
            retryButton = view.findViewById(R.id.btn_retry);

            // SRC_IN replaces the spinner drawable's colours with purple_500 while keeping its
            // shape; this runs once per holder, not on every bind.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    view.getResources().getColor(R.color.purple_500),
                    PorterDuff.Mode.SRC_IN);
        }
    }
}
