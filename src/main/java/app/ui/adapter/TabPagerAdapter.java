/*
 * Feeds a ViewPager2 with one fragment per ActionModel entry added through addItem, choosing the
 * fragment class from the entry's action type. The list starts empty and only grows. getItemId and
 * containsItem both use the model's hashCode, so the pager can match existing fragments to
 * entries.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import androidx.annotation.NonNull;

import app.model.ActionModel;
import app.ui.screens.SearchFragment;
import app.ui.screens.WishListFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStateAdapter {

    /**
     * Of these action types, createFragment builds a page fragment only for TYPE_ACTION and
     * TYPE_DETAIL; the others get a blank Fragment.
     */
    public static final int TYPE_PRIMARY = 101;
    public static final int TYPE_SECONDARY = 102;
    public static final int TYPE_DETAIL = 103;
    public static final int TYPE_ACTION = 104;

    private final List<ActionModel> items;

    public TabPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);

        this.items = new ArrayList<>();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // For example, after addItem(5, TYPE_DETAIL) on an empty adapter, position 0 creates a
        // SearchPageFragment with id 5.
        switch (items.get(position).getAction()) {
            case TabPagerAdapter.TYPE_ACTION:
                return new WishListFragment.WishListPageFragment(items.get(position).getId());
            case TabPagerAdapter.TYPE_DETAIL:
                return new SearchFragment.SearchPageFragment(items.get(position).getId());
            default:
                return new Fragment();
        }
    }

    public void addItem(int id, int type) {
        // addItem only appends to the list and sends no change notification to the pager itself.
        items.add(new ActionModel(id, type));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The int hash widens to a long id; for a null entry, the default FragmentStateAdapter id,
        // which is the position, is used instead.
        if (items.get(position) != null) {
            return items.get(position).hashCode();
        } else {
            return super.getItemId(position);
        }
    }

    /**
     * Matches the ids from getItemId, so the pager keeps the fragments of the current entries.
     */
    @Override
    public boolean containsItem(long itemId) {
        for (ActionModel item : items)
            if (item.hashCode() == itemId)
                return true;
        return false;
    }
}
