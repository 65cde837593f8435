/*
 * Binds ActivityModel rows into the adapter_activity layout. createViewHolder inflates the layout
 * and ActivityHolder looks up its views once; bindItem then fills in the time and title and picks
 * an icon and a coloured circle from the model's action code. getItemLayout and createViewHolder
 * work as a pair: the layout id that getItemLayout returns comes back as the view type that
 * createViewHolder inflates.
 */
package app.trade.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.model.ActivityModel;
import app.ui.adapter.BindingAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;

public class ActivityAdapter extends BindingAdapter.ItemBinder<ActivityModel, ActivityAdapter.ActivityHolder> {

    @Override
    public Class<ActivityModel> getModelClass() {
        return ActivityModel.class;
    }

    @Override
    public ActivityAdapter.ActivityHolder createViewHolder(@NonNull ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(type, parent, false);
        return new ActivityAdapter.ActivityHolder(v, type);
    }

    @Override
    public int getItemLayout(ActivityModel model, int position) {
        return R.layout.adapter_activity;
    }

    @Override
    public void bindItem(ActivityModel model, ActivityAdapter.ActivityHolder viewHolder, int position) {
        viewHolder.timeView.setText(model.getTime());
        viewHolder.titleView.setText(model.getTitle());
        // Action codes map to an icon and a circle colour: 0 gives ic_favorite on redPink, 1 gives
        // ic_add on green, 2 gives ic_edit on green2 and 3 gives ic_chat on yellow. The circle
        // comes from App.createCircleDrawable with the resolved colour. Any other code sets
        // neither, so a recycled holder keeps the icon and background of the item it showed
        // before.
        if (model.getAction() == 0) {
            viewHolder.actionIcon.setImageResource(R.drawable.ic_favorite);
            viewHolder.actionIcon.setBackground(App.createCircleDrawable(viewHolder.itemView.getResources().getColor(R.color.redPink)));
        } else if (model.getAction() == 1) {
            viewHolder.actionIcon.setImageResource(R.drawable.ic_add);
            viewHolder.actionIcon.setBackground(App.createCircleDrawable(viewHolder.itemView.getResources().getColor(R.color.green)));
        } else if (model.getAction() == 2) {
            viewHolder.actionIcon.setImageResource(R.drawable.ic_edit);
            viewHolder.actionIcon.setBackground(App.createCircleDrawable(viewHolder.itemView.getResources().getColor(R.color.green2)));
        } else if (model.getAction() == 3) {
            viewHolder.actionIcon.setImageResource(R.drawable.ic_chat);
            viewHolder.actionIcon.setBackground(App.createCircleDrawable(viewHolder.itemView.getResources().getColor(R.color.yellow)));
        }
    }

    public static class ActivityHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public AppCompatTextView timeView, titleView;
        public AppCompatImageView actionIcon;

        /**
         * Views are looked up once per holder, so bindItem, which runs on every rebind, only
         * writes values into them.
         */
        public ActivityHolder(@NonNull View view, int type) {
            super(view);
            container = view.findViewById(R.id.layout_item);

            timeView = view.findViewById(R.id.txt_time);
            actionIcon = view.findViewById(R.id.img_action);
            titleView = view.findViewById(R.id.txt_title);
        }
    }
}
