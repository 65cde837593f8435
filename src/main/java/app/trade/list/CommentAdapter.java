/*
 * Binds CommentModel entries into the adapter_comment layout: a circular avatar loaded from the
 * model's image and name, the comment text, the author name and a rating. bindClick is called
 * twice, once for the more icon and once for the whole row, both times with the same model and
 * position.
 */
package app.trade.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.model.CommentModel;
import app.ui.adapter.BindingAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.ui.view.NetImageView;
import ir.zendelio.android.ui.view.RatingView;

public class CommentAdapter extends BindingAdapter.ItemBinder<CommentModel, CommentAdapter.CommentHolder> {

    @Override
    public Class<CommentModel> getModelClass() {
        return CommentModel.class;
    }

    @Override
    public CommentHolder createViewHolder(@NonNull ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(type, parent, false);
        return new CommentHolder(v, type);
    }

    @Override
    public int getItemLayout(CommentModel model, int position) {
        return R.layout.adapter_comment;
    }

    @Override
    public void bindItem(CommentModel model, CommentHolder viewHolder, int position) {
        // The avatar is made circular before loadAvatar runs in the same chain, and the name is
        // passed along with the image.
        viewHolder.avatarImage
                .setCircle(true)
                .loadAvatar(model.getImage(), model.getName(), App.dp(16));
        viewHolder.textView.setText(model.getText());
        viewHolder.nameView.setText(model.getName());
        // getRate is handed to setRating unchanged, so any range limits are those of RatingView.
        viewHolder.ratingBar.setRating(model.getRate());

        // The more icon and the row are bound separately, so either tap target carries this item's
        // model and position.
        bindClick(viewHolder.moreIcon, model, position);
        bindClick(viewHolder.itemView, model, position);
    }

    public static class CommentHolder extends RecyclerView.ViewHolder {
        public NetImageView avatarImage;
        public AppCompatTextView textView;
        public AppCompatTextView nameView;
        public AppCompatImageView moreIcon;
        public RatingView ratingBar;

        public CommentHolder(@NonNull View view, int type) {
            super(view);
            avatarImage = view.findViewById(R.id.img_image);
            textView = view.findViewById(R.id.txt_text);
            nameView = view.findViewById(R.id.txt_name);
            ratingBar = view.findViewById(R.id.ratingBar);
            moreIcon = view.findViewById(R.id.img_more);
        }
    }
}
