/*
 * Binds EventModel entries into the adapter_event layout. It shows an image with corner radius 8,
 * the title, the getMetadesc text as subtitle and the getSdate text as time, and attaches
 * bindClick to the container. NestedListAdapter registers this binder for rows of events laid out
 * as a two-row horizontal grid.
 */
package app.trade.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.model.EventModel;
import app.ui.adapter.BindingAdapter;

import ir.zendelio.android.R;
import ir.zendelio.android.ui.view.NetImageView;

public class EventAdapter extends BindingAdapter.ItemBinder<EventModel, EventAdapter.EventHolder> {

    @Override
    public Class<EventModel> getModelClass() {
        return EventModel.class;
    }

    @Override
    public EventAdapter.EventHolder createViewHolder(@NonNull ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(type, parent, false);
        return new EventAdapter.EventHolder(v, type);
    }

    @Override
    public int getItemLayout(EventModel model, int position) {
        return R.layout.adapter_event;
    }

    @Override
    public void bindItem(EventModel model, EventAdapter.EventHolder viewHolder, int position) {
        viewHolder.eventImage
                .setRadius(8)
                .load(model.getImage(), model.getTitle());
        // The title is used twice: once as the accompanying text for the image load and once in
        // titleView.
        viewHolder.titleView.setText(model.getTitle());
        viewHolder.subtitleView.setText(model.getMetadesc());
        viewHolder.timeView.setText(model.getSdate());

        // Only the container is bound, so taps on the card or image are not bound on their own.
        bindClick(viewHolder.container, model, position);
    }

    public static class EventHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public NetImageView eventImage;
        public AppCompatTextView titleView;
        public CardView cardView;
        public AppCompatTextView subtitleView, timeView;

        /**
         * The holder looks up the container, card, image and three text views once. bindItem sets
         * the image and every text on each bind, so a recycled holder is fully overwritten.
         */
        public EventHolder(@NonNull View view, int type) {
            super(view);
            container = view.findViewById(R.id.layout_item);
            cardView = view.findViewById(R.id.cardView);

            eventImage = view.findViewById(R.id.img_image);
            titleView = view.findViewById(R.id.txt_title);
            subtitleView = view.findViewById(R.id.txt_subtitle);
            timeView = view.findViewById(R.id.txt_time);
        }
    }
}
