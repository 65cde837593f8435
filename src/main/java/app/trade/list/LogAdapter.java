/*
 * Binds LogModel entries into four text fields of the adapter_log layout: number, title, date and
 * status. bindClick is attached to the whole row, and the holder looks up all four views once so
 * that each bind only sets their text.
 */
package app.trade.list;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.model.LogModel;
import app.ui.adapter.BindingAdapter;

import ir.zendelio.android.R;

public class LogAdapter extends BindingAdapter.ItemBinder<LogModel, LogAdapter.LogHolder> {

    @Override
    public Class<LogModel> getModelClass() {
        return LogModel.class;
    }

    @Override
    public LogAdapter.LogHolder createViewHolder(@NonNull ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(type, parent, false);
        return new LogAdapter.LogHolder(v, type);
    }

    @Override
    public int getItemLayout(LogModel model, int position) {
        return R.layout.adapter_log;
    }

    /**
     * The lint suppression covers text built in code rather than taken from string resources.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void bindItem(LogModel model, LogAdapter.LogHolder viewHolder, int position) {
        // The number is converted to a string first because TextView.setText(int) treats an int as
        // a string resource id, which would show the wrong text or fail to resolve.
        viewHolder.numView.setText(Integer.toString(model.getNum()));
        viewHolder.titleView.setText(model.getTitle());
        viewHolder.dateView.setText(model.getDate());
        viewHolder.statusView.setText(model.getStatus());

        bindClick(viewHolder.itemView, model, position);
    }

    public static class LogHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView numView, titleView, dateView, statusView;

        public LogHolder(@NonNull View view, int type) {
            super(view);
            numView = view.findViewById(R.id.txt_num);
            titleView = view.findViewById(R.id.txt_title);
            dateView = view.findViewById(R.id.txt_date);
            statusView = view.findViewById(R.id.txt_status);
        }
    }
}
