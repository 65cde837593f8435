/*
 * Backs a filterable list of ItemModel titles. items is what getCount, getItem and getView show,
 * and snapshot is the full list each query searches. Every mutating method rewrites items and then
 * copies it into snapshot, while publishResults rewrites only items. So after filtering, the shown
 * rows are a subset, and the next query still searches the full list. getView inflates one row
 * layout and shows each model's title.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.BaseModel;
import app.model.ItemModel;

import ir.zendelio.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchableAdapter extends ArrayAdapter<BaseModel> {

    private final List<BaseModel> items = new ArrayList<>();
    private final ArrayList<BaseModel> snapshot = new ArrayList<>();

    public SearchableAdapter(@NonNull Context context) {
        // Resource 0 is passed because getView inflates its own row; the overrides never call
        // super, so ArrayAdapter's own list stays empty.
        super(context, 0);
    }


    @Override
    public void addAll(@NonNull Collection<? extends BaseModel> collection) {
        items.clear();
        items.addAll(collection);
        syncSnapshot();
    }

    @Override
    public void add(@Nullable BaseModel baseModel) {
        items.add(baseModel);
        syncSnapshot();
    }

    @Override
    public void clear() {
        items.clear();
        syncSnapshot();
    }

    public void addTitle(String title) {

        ItemModel itemModel = new ItemModel();
        itemModel.setTitle(title);
        add(itemModel);

    }

    @Nullable
    @Override
    public BaseModel getItem(int position) {
        return items.get(position);
    }

    public List<BaseModel> getItems() {
        return items;
    }

    /**
     * Call this after changing items directly. Each query then filters the last list set directly,
     * not a subset left by an earlier query, and the list showing the items is told of the change.
     */
    public void syncSnapshot() {
        snapshot.clear();
        snapshot.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Casts to ItemModel, so every filter result must be an ItemModel.
                return ((ItemModel) resultValue).getTitle();
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                final List<BaseModel> itemModels = new ArrayList<>();

                // A null or empty query yields the whole snapshot.
                if (constraint == null || constraint.length() == 0) {
                    itemModels.addAll(snapshot);
                } else {
                    for (int i = 0; i < snapshot.size(); i++) {
                        // Every snapshot entry is cast to ItemModel, so only ItemModels can be
                        // filtered; both sides are lower-cased with the default locale, and only
                        // the query is trimmed.
                        final ItemModel itemModel = (ItemModel) snapshot.get(i);
                        if (itemModel.getTitle().toLowerCase().contains(constraint.toString().toLowerCase().trim()))
                            itemModels.add(itemModel);
                    }
                }

                filterResults.values = itemModels;

                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Only items is replaced; snapshot keeps the full list for the next query.
                items.clear();
                items.addAll((List) results.values);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(final int position) {
        // Ids are the model's hashCode, so models that hash alike share an id.
        if (getItem(position) != null)
            return getItem(position).hashCode();
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_popup_item, parent, false);
        }

        getItemViewType(position);
        ItemModel itemModel = (ItemModel) getItem(position);

        final TextView txtItem = convertView.findViewById(R.id.txt_item);

        txtItem.setText(itemModel.getTitle());

        return convertView;
    }
}
