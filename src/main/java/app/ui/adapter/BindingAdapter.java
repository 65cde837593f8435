/*
 * Drives RecyclerView lists of BaseModel items. Callers fill a working list, reload hands it to
 * ListAdapter's diffing, and view creation, binding and attach events go to binders chosen per
 * model class. Binders receive the adapter's click listener and wire it onto item views, with long
 * presses going through BinderLongClickListener. A filter over the working list shows matching
 * items without changing that list. Nested helpers act on the same list: DividerDecoration draws
 * lines between neighbouring items of one view type, SpacingDecoration sets per-layout gaps, and
 * PageScrollListener requests the next page as the visible range nears an end.
 */
package app.ui.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ListAdapter;

import app.model.BaseModel;
import app.model.ItemModel;
import app.model.LoadingModel;

import ir.zendelio.android.App;
import ir.zendelio.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes each model to an ItemBinder chosen by its exact runtime class. Binders are registered by
 * class. The map from view type to binder fills only as getItemViewType reports each type, and every lookup by
 * type depends on that having happened first.
 */
public class BindingAdapter extends ListAdapter<BaseModel, RecyclerView.ViewHolder> implements Filterable {

    /**
     * Keyed by exact model class, so an instance of a subclass of a registered class finds no
     * binder and getItemViewType gives INVALID_TYPE for it.
     */
    private final Map<Class<?>, ItemBinder<?, ? extends RecyclerView.ViewHolder>> binderByClass = new HashMap<>();
    /**
     * Written only inside getItemViewType. A type can be found here only after it has returned it at least once.
     */
    private final Map<Integer, ItemBinder<?, ? extends RecyclerView.ViewHolder>> binderByType = new HashMap<>();
    /**
     * addItem and the footer methods change only this list. It is passed on to submitList only when reload
     * runs.
     */
    private final List<BaseModel> items = new ArrayList<>();
    private final List<BaseModel> backupItems = new ArrayList<>();
    private final RecyclerView recyclerView;
    /**
     * A single footer instance for the adapter's whole life; the footer methods find it in items
     * with contains, so they add it at most once.
     */
    private final LoadingModel loadingItem = new LoadingModel();
    /**
     * Null until set; binders copy it in and skip wiring clicks while it is null.
     */
    private BindingAdapter.OnItemClickListener listener;

    public BindingAdapter(RecyclerView recyclerView) {
        // Rows are matched by getId and judged unchanged when their toString output is equal, so a
        // model whose toString leaves out a changed field is not redrawn by the diff.
        super(new androidx.recyclerview.widget.DiffUtil.ItemCallback<BaseModel>() {
            @Override
            public boolean areContentsTheSame(@NonNull BaseModel oldItem, @NonNull BaseModel newItem) {
                return oldItem.toString().equals(newItem.toString());
            }

            @Override
            public boolean areItemsTheSame(@NonNull BaseModel oldItem, @NonNull BaseModel newItem) {
                return oldItem.getId() == newItem.getId();
            }
        });
        // Ids come from getItemId, which returns the item's hashCode. Items that hash alike share an id.
        setHasStableIds(true);
        this.recyclerView = recyclerView;
        // Tells RecyclerView its own size does not depend on the adapter's contents, so item
        // changes do not re-measure the list view itself.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setFocusable(false);
        // The adapter attaches itself before any binder is registered, so binders must be
        // registered before the first list is submitted.
        this.recyclerView.setAdapter(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // bindingForType gives null for a type that getItemViewType has not yet reported, so this relies on it
        // having run for the holder's type.
        bindingForType(holder.getItemViewType()).onViewAttached(holder);
        super.onViewAttachedToWindow(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        bindingForType(holder.getItemViewType()).onViewDetached(holder);
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void submitList(@Nullable List<BaseModel> list) {
        super.submitList(list);
        // AsyncListDiffer returns early when the same list object is submitted again, as reload
        // does with items, so without this call such a reload would redraw nothing.
        notifyDataSetChanged();
    }

    public void registerBinder(final ItemBinder<?, ? extends RecyclerView.ViewHolder> binder) {
        // A later binder for the same model class replaces the earlier one. No listener is set
        // here; getItemViewType copies it in later.
        binderByClass.put(binder.getModelClass(), binder);
    }

    public void addItem(final BaseModel item) {
        items.add(item);
    }

    @SuppressWarnings("unchecked")
    public <M extends BaseModel, VH extends RecyclerView.ViewHolder> ItemBinder<M, VH> bindingForType(final int type) {
        // The cast through the raw type lets one map hold binders of any model and holder type;
        // the caller's choice of M and VH is not checked here.
        return (ItemBinder<M, VH>) (ItemBinder) binderByType.get(type);
    }

    @SuppressWarnings("unchecked")
    public <M extends BaseModel, VH extends RecyclerView.ViewHolder> ItemBinder<M, VH> bindingForClass(final Class<? extends BaseModel> modelClass) {
        // Exact-class lookup; null when no binder is registered for that class.
        return (ItemBinder<M, VH>) (ItemBinder) binderByClass.get(modelClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getItemViewType(int position) {
        // A null item, or one whose class has no binder, gets INVALID_TYPE and adds no
        // binderByType entry.
        if (getItem(position) != null) {
            final ItemBinder<BaseModel, RecyclerView.ViewHolder> binder = bindingForClass(getItem(position).getClass());
            if (binder != null) {
                // SpacingDecoration compares these types with R.layout ids, so its per-layout
                // spacing applies only when a binder returns the matching layout id.
                final int type = binder.getItemLayout(getItem(position), position);
                // The adapter listener is copied into the binder on every lookup, so a listener set
                // later reaches binders already cached. One binder that returns several types gets
                // one entry per type.
                binder.setListener(getListener());
                // The first binder to report a type keeps it, so if two binders returned the same
                // type, the later one's createViewHolder and bindItem would never be used for it.
                if (binderByType.get(type) == null) {
                    binderByType.put(type, binder);
                }
                return type;
            }
        }
        return RecyclerView.INVALID_TYPE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Calls getItemViewType again rather than reading holder.getItemViewType, which also
        // copies the current listener into the binder just before bindItem runs.
        final ItemBinder<BaseModel, RecyclerView.ViewHolder> binder = bindingForType(getItemViewType(position));
        binder.bindItem(getItem(position), holder, position);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView asks for a holder only for a type getItemViewType has returned, and
        // getItemViewType registers every type it returns in binderByType.
        return bindingForType(viewType).createViewHolder(parent, viewType);
    }

    @Override
    public long getItemId(int position) {
        if (getItem(position) != null)
            return getItem(position).hashCode();
        // With no item at the position, this falls back to the default id, NO_ID.
        return super.getItemId(position);
    }

    public BindingAdapter.OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(BindingAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the working list itself, so a caller's edits behave like addItem: filtering and the
     * footer methods see them at once, and the screen shows them after reload.
     */
    public List<BaseModel> getItems() {
        return items;
    }

    /**
     * Changes only items and redraws; rows are read from whichever list was submitted last.
     */
    public void removeLoadingItem() {
        if (items.contains(loadingItem)) {
            items.remove(loadingItem);
            notifyDataSetChanged();
        }
    }

    /**
     * مدل صفحه بندی
     */

    public void showLoading() {
        // The three footer methods differ only in the loading and error flags. The first call
        // appends the shared footer to items and refreshes whichever list is shown; later calls call notifyItemChanged on the
        // last index instead of appending.
        loadingItem.setLoading(true);
        loadingItem.setError(false);
        if (!items.contains(loadingItem)) {
            items.add(loadingItem);
            notifyDataSetChanged();
        } else {
            // getItemCount counts the submitted list, not items, so the index refreshed is the
            // last row on screen.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Appends the footer when it is absent, just as showLoading does, so the list ends with an
     * idle footer row.
     */
    public void hideLoading() {
        loadingItem.setLoading(false);
        loadingItem.setError(false);
        if (!items.contains(loadingItem)) {
            items.add(loadingItem);
            notifyDataSetChanged();
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * The end of the list is marked through the footer's error flag, with loading off.
     */
    public void showEndOfList() {
        loadingItem.setLoading(false);
        loadingItem.setError(true);
        if (!items.contains(loadingItem)) {
            items.add(loadingItem);
            notifyDataSetChanged();
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void reload() {
        submitList(getItems());
    }

    public void setListenerAndReload(BindingAdapter.OnItemClickListener listener) {
        // The listener is set first so that the getItemViewType calls made while the list is
        // redrawn copy the new listener into the binders.
        setListener(listener);
        reload();
    }

    public void replaceItems(@Nullable List<BaseModel> items, BindingAdapter.OnItemClickListener listener) {
        // The new listener reaches each binder the next time getItemViewType looks it up.
        setListener(listener);
        // The given list is shown but items keeps its old contents, so a later reload, filter or
        // footer call works on the old working list again.
        submitList(items);
    }

    /**
     * Puts the given items in place of the current ones, so getItems() holds them, and reloads.
     */
    public void setItems(List<BaseModel> newItems) {
        items.clear();
        // The elements of newItems are copied into items, so later changes to the newItems list
        // itself are not seen.
        items.addAll(newItems);
        reload();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter; performFiltering runs on Filter's worker thread and reads
        // items there, and publishResults runs on the UI thread.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                // When App.hasNonBlankText rejects the constraint, empty FilterResults with null
                // values are returned, which publishResults treats as showing the whole working
                // list.
                if (App.hasNonBlankText(constraint.toString())) {

                    final List<BaseModel> list = new ArrayList<>();

                    for (BaseModel model : BindingAdapter.this.items) {

                        // ItemModel rows match on their title, other models on toString; contains
                        // is case-sensitive here, unlike SearchableAdapter, which lower-cases both
                        // sides.
                        if (model instanceof ItemModel) {
                            ItemModel item = (ItemModel) model;
                            if (item.getTitle().contains(constraint))
                                list.add(item);
                        } else {
                            if (model.toString().contains(constraint))
                                list.add(model);
                        }
                    }

                    final FilterResults results = new FilterResults();
                    results.values = list;
                    results.count = list.size();

                    return results;
                }

                return new FilterResults();
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Posted 150 ms later on the main handler so the scroll to the first row comes
                // after the submitList below, not before it.
                App.getMainHandler().postDelayed(this::scrollToTop, 150L);

                // Filtered results are submitted directly and items is left untouched, so clearing
                // the query brings back the full working list.
                if (filterResults.values != null)
                    submitList((List) filterResults.values);
                else
                    submitList(BindingAdapter.this.items);
            }

            private void scrollToTop() {
                BindingAdapter.this.recyclerView.scrollToPosition(0);
            }

        };
    }

    /**
     * Reserves the divider's size after each item of viewType unless the next adapter item has
     * another type, and draws the line only where the next visible child is also of viewType.
     */
    public static class DividerDecoration extends RecyclerView.ItemDecoration {

        private final int viewType;
        private final int startMargin;
        private final int endMargin;
        private final Rect bounds;
        private Drawable divider;
        private int orientation;

        public DividerDecoration(RecyclerView recyclerView, int viewType) {
            this(recyclerView, viewType, 0, 0);
        }

        public DividerDecoration(RecyclerView recyclerView, int viewType, int start, int end) {

            this.bounds = new Rect();

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(0xffcccccc);
            // A 1 by 1 px size makes getIntrinsicHeight and getIntrinsicWidth both 1, which sets
            // both the reserved gap and the drawn thickness.
            drawable.setSize(1, 1);

            // Vertical is used when the layout manager is missing or of another kind; orientation
            // is read only here, so a layout manager set or changed after construction is not
            // seen.
            int orient = LinearLayoutManager.VERTICAL;

            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                orient = manager.getOrientation();
            } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                orient = manager.getOrientation();
            } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                orient = manager.getOrientation();
            }

            setDivider(drawable);
            setOrientation(orient);
            this.viewType = viewType;
            // Margins pass through App.dp once here; drawVertical and drawHorizontal inset the
            // line by these stored values.
            this.startMargin = App.dp(start);
            this.endMargin = App.dp(end);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            // Without an adapter, the type checks are skipped and only the divider and the
            // orientation decide the offset.
            if (parent.getAdapter() != null) {

                boolean nextTypeDiffers = false;

                final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

                final int last = parent.getAdapter().getItemCount() - 1;
                // getAdapterPosition can be NO_POSITION (-1) while changes are pending; next is
                // then 0, and the first item's type is compared.
                final int next = holder.getAdapterPosition() + 1;

                // The last adapter item has no next type to compare, so nextTypeDiffers stays
                // false and it keeps the gap.
                if (next <= last) {
                    nextTypeDiffers = parent.getAdapter().getItemViewType(next) != viewType;
                }

                if (getDivider() == null || holder.getItemViewType() != viewType || nextTypeDiffers) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
            }

            if (getDivider() == null) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            if (getOrientation() == RecyclerView.VERTICAL) {
                // The gap goes below the item in vertical lists and to its right in horizontal
                // ones, sized by the drawable.
                outRect.set(0, 0, 0, getDivider().getIntrinsicHeight());
            } else {
                outRect.set(0, 0, getDivider().getIntrinsicWidth(), 0);
            }
        }

        @Override
        public void onDraw(@NonNull Canvas c, RecyclerView parent, @NonNull RecyclerView.State state) {
            // ItemDecoration.onDraw paints before the item views, so the line is visible only in
            // the gap that getItemOffsets reserved.
            if (parent.getLayoutManager() != null && getDivider() != null) {
                if (getOrientation() == RecyclerView.VERTICAL) {
                    drawVertical(c, parent);
                } else {
                    drawHorizontal(c, parent);
                }
            }
        }

        private void drawVertical(Canvas canvas, RecyclerView parent) {

            canvas.save();

            final int left;
            final int right;

            // When the list clips to its padding, lines span only the padded width and are clipped
            // to the padded area; otherwise they run the full width.
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }

            final int count = parent.getChildCount();

            for (int i = 0; i < count; i++) {

                final View child = parent.getChildAt(i);
                // For the last child, getChildAt returns null, so no line is drawn after it.
                final View next = parent.getChildAt(i + 1);

                parent.getDecoratedBoundsWithMargins(child, bounds);

                // The line lies along the bottom of the decorated bounds (item plus offsets and
                // margins) and follows translationY, so it moves with item animations.
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                final int top = bottom - getDivider().getIntrinsicHeight();

                getDivider().setBounds(left + getStartMargin(), top, right - getEndMargin(), bottom);

                boolean drawable = false;

                if (next != null) {
                    if (parent.getChildViewHolder(next).getItemViewType() == viewType)
                        drawable = true;
                }

                // Drawn only when both this child and the next child are of viewType.
                if (parent.getChildViewHolder(child).getItemViewType() == viewType && drawable)
                    getDivider().draw(canvas);
            }

            canvas.restore();
        }

        private void drawHorizontal(Canvas canvas, RecyclerView parent) {

            canvas.save();

            final int top;
            final int bottom;

            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                canvas.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                top = 0;
                bottom = parent.getHeight();
            }

            final int count = parent.getChildCount();

            for (int i = 0; i < count; i++) {

                final View child = parent.getChildAt(i);
                final View next = parent.getChildAt(i + 1);

                parent.getDecoratedBoundsWithMargins(child, bounds);

                // The line runs along the right edge of the decorated bounds and follows
                // translationX.
                final int right = bounds.right + Math.round(child.getTranslationX());
                final int left = right - getDivider().getIntrinsicWidth();

                // The end margin insets from the top and the start margin from the bottom.
                getDivider().setBounds(left, top + getEndMargin(), right, bottom - getStartMargin());

                boolean drawable = false;

                if (next != null) {
                    if (parent.getChildViewHolder(next).getItemViewType() == viewType)
                        drawable = true;
                }

                if (parent.getChildViewHolder(child).getItemViewType() == viewType && drawable)
                    getDivider().draw(canvas);
            }

            canvas.restore();
        }

        public Drawable getDivider() {
            return divider;
        }

        public int getStartMargin() {
            return startMargin;
        }

        public int getOrientation() {
            return orientation;
        }

        public int getEndMargin() {
            return endMargin;
        }

        public void setDivider(Drawable divider) {
            this.divider = divider;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }
    }

    /**
     * One callback serves both taps and long presses; isLongClick tells them apart.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, BaseModel model, int position, boolean isLongClick);
    }

    /**
     * Sets gaps by comparing each item's view type, and its neighbours' types, with layout ids;
     * top-level and nested lists have separate rules. The blocks run in order, and a later
     * matching block overwrites sides set before it.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final boolean nested;
        /**
         * Sizes are converted once, when the decoration is constructed.
         */
        private final int space2Dp = App.dp(2.0F);
        private final int space3Dp = App.dp(3.0F);
        private final int space4Dp = App.dp(4.0F);
        private final int space8Dp = App.dp(8.0F);
        private final int space10Dp = App.dp(10.0F);
        private final int space6Dp = App.dp(6.0F);
        private final int space12Dp = App.dp(12.0F);
        private final int space14Dp = App.dp(14.0F);
        private final int space16Dp = App.dp(16.0F);
        private final int space24Dp = App.dp(24.0F);
        private final int space32Dp = App.dp(32.0F);
        private final int space42Dp = App.dp(42.0F);

        public SpacingDecoration() {
            nested = false;
        }

        public SpacingDecoration(boolean nested) {
            this.nested = nested;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            // With no adapter, neighbour types cannot be read, so outRect is left as passed in.
            if (parent.getAdapter() == null) {
                return;
            }

            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

            final int viewType = holder.getItemViewType();
            final int currentIndex = holder.getAdapterPosition();

            final int lastIndex = parent.getAdapter().getItemCount() - 1;
            final int previousIndex = currentIndex - 1;
            final int nextType;
            // -1 marks a missing neighbour; it is never a layout id, so it matches none of the
            // comparisons below.
            final int previousType = previousIndex < 0 ? -1 : parent.getAdapter().getItemViewType(previousIndex);

            if (currentIndex == lastIndex) {
                nextType = -1;
            } else {
                nextType = parent.getAdapter().getItemViewType(currentIndex + 1);
            }


            if (!nested) {
                // Top-level defaults are 16dp above the first item and 32dp below the last, with
                // none between; the type blocks below may override them.
                outRect.bottom = currentIndex == lastIndex ? space32Dp : 0;
                outRect.top = currentIndex == 0 ? space16Dp : 0;
            }

            if (!nested && viewType == R.layout.adapter_tag) {
                // A top-level tag row sits 16dp below a banner and 32dp below anything else.
                outRect.top = previousType == R.layout.adapter_banner ? space16Dp : space32Dp;
            }

            if (!nested && viewType == R.layout.adapter_title) {
                outRect.left = outRect.right = space16Dp;
                outRect.top = space32Dp;
                // A title keeps 4dp below it when a trade row follows and 8dp otherwise.
                outRect.bottom = nextType == R.layout.adapter_trade ? space4Dp : space8Dp;
            }

            if (!nested && viewType == R.layout.adapter_category) {

                // three-column grid, gap split between neighbouring columns
                final int spaceGap = space14Dp;
                // The column comes from previousIndex, so positions 1, 2 and 3 are columns 0, 1
                // and 2. With a gap of 42 px, column 0 gets left 0 and right 28, column 1 gets 14
                // and 14, and column 2 gets 28 and 0, so each pair of touching sides adds up to
                // 42. At position 0, -1 % 3 is -1 in Java, which gives a negative left.
                int column = previousIndex % 3;

                outRect.left = column * (spaceGap) / 3;
                outRect.right = spaceGap - (column + 1) * (spaceGap) / 3;

                // Items from previousIndex 3 onward (the second grid row) get 4dp on top.
                if (previousIndex >= 3)
                    outRect.top = space4Dp;

            }

            if (!nested && viewType == R.layout.adapter_activity) {
                outRect.left = outRect.right = space16Dp;
                // The last activity row gets 42dp below it; other activity rows get 8dp.
                outRect.bottom = currentIndex == lastIndex ? space42Dp : space8Dp;
                outRect.top = 0;
            }

            // Left, right and top are zeroed; the bottom keeps the default from above.
            if (!nested && viewType == R.layout.adapter_category_sub) {
                outRect.right = 0;
                outRect.left = 0;
                outRect.top = 0;
            }

            if (!nested && viewType == R.layout.adapter_item) {
                // Item rows get 8dp on top when first and 4dp otherwise, plus 8dp below the last
                // one.
                outRect.top = currentIndex == 0 ? space8Dp : space4Dp;
                outRect.right = 0;
                outRect.left = 0;
                outRect.bottom = currentIndex == lastIndex ? space8Dp : 0;
            }

            if (!nested && viewType == R.layout.adapter_event) {
                // The bottom is not set here, so it keeps the top-level default.
                outRect.left = outRect.right = outRect.top = space16Dp;
            }

            if (!nested && viewType == R.layout.adapter_trade) {
                outRect.left = outRect.right = space16Dp;
                // Trade rows get 16dp on top when first and 8dp otherwise.
                outRect.top = currentIndex == 0 ? space16Dp : space8Dp;
            }

            if (!nested && viewType == R.layout.adapter_log) {
                outRect.left = outRect.right = space16Dp;
                // Log rows follow the same spacing as trade rows.
                outRect.top = currentIndex == 0 ? space16Dp : space8Dp;
            }

            if (nested && viewType == R.layout.adapter_banner) {
                outRect.left = outRect.right = space4Dp;
            }

            if (nested && viewType == R.layout.adapter_tag) {
                // The first nested tag gets 16dp on its right and the last gets 16dp on its left;
                // every other side gets 4dp.
                outRect.right = currentIndex == 0 ? space16Dp : space4Dp;
                outRect.left = currentIndex == lastIndex ? space16Dp : space4Dp;
            }

            if (nested && viewType == R.layout.adapter_comment) {
                outRect.top = currentIndex == 0 ? 0 : space8Dp;
                outRect.bottom = currentIndex == lastIndex ? 0 : space8Dp;
                outRect.left = outRect.right = space16Dp;
            }

            if (nested && viewType == R.layout.adapter_trade) {
                // Only the first item's right side and the last item's left side get 12dp; all
                // other sides stay 0.
                outRect.right = currentIndex == 0 ? space12Dp : 0;
                outRect.left = currentIndex == lastIndex ? space12Dp : 0;
            }

            if (nested && viewType == R.layout.adapter_event) {
                // Every item gets 16dp on the left, and odd positions also get 8dp on top.
                int column = currentIndex % 2;
                outRect.left = space16Dp;
                if (column == 1)
                    outRect.top = space8Dp;
            }

        }
    }

    /**
     * Counts pages from 0 and calls onLoadPage with the next number when the visible range comes
     * within PREFETCH_THRESHOLD items of the end, or of the start when reverse is set.
     * lastItemCount blocks repeat requests until the item count has grown. The constructor
     * requests page 0 itself, so onLoadPage runs before a subclass's field initialisers and
     * constructor body.
     */
    public abstract static class PageScrollListener extends RecyclerView.OnScrollListener {
        private static final int PREFETCH_THRESHOLD = 5;
        /**
         * Sized from the span count on first use and reused afterwards.
         */
        private int[] firstPositions;
        private int[] lastPositions;
        private int lastItemCount = 0;
        private int currentPage = -1;
        private boolean reverse = false;
        /**
         * Summed dy, kept in step by the early returns below: once it reaches 10, further downward
         * scrolls are ignored, and once it reaches 0, further upward scrolls are ignored.
         */
        private int scrollDistance;

        public PageScrollListener(boolean reverse) {
            this.reverse = reverse;
            onLoadPage(++currentPage);
        }

        public PageScrollListener() {
            reverse = false;
            onLoadPage(++currentPage);
        }

        public void onScrolledBy(int dx, int dy) {

        }

        public void onVisibilityChanged(boolean visible) {

        }

        public abstract void onLoadPage(final int page);

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            onScrolledBy(dx, dy);

            final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

            final int visibleItemCount = lm.getChildCount();
            final int totalItemCount = lm.getItemCount();

            final int firstVisibleItemPosition;
            final int lastVisibleItemPosition;

            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lm;
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            } else if (lm instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) lm;
                if (firstPositions == null)
                    firstPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                if (lastPositions == null)
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                staggeredGridLayoutManager.findFirstVisibleItemPositions(firstPositions);
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                firstVisibleItemPosition = findExtreme(firstPositions, true);
                lastVisibleItemPosition = findExtreme(lastPositions, false);
            } else {
                // Other layout managers skip both paging and visibility tracking.
                return;
            }

            // In reverse mode a request fires once the first visible position is 5 or less.
            if (reverse && visibleItemCount > 0 && firstVisibleItemPosition <= PREFETCH_THRESHOLD) {
                // After page 0, one row is subtracted before comparing. Trace: page 0 brings 21
                // rows, so a near-end scroll stores 21 and requests page 1; while that loads, 21 -
                // 1 = 20 is not above 21, so nothing repeats; with 41 rows present, 40 > 21
                // requests page 2. A page that adds just one row (22 - 1 = 21) triggers no further
                // request.
                if ((totalItemCount - (currentPage == 0 ? 0 : 1)) > lastItemCount) {
                    lastItemCount = totalItemCount;
                    onLoadPage(++currentPage);
                }
            }

            // Forward mode fires near the end: with 30 rows, it fires once position 25 or later is
            // visible.
            if (!reverse && visibleItemCount > 0 && lastVisibleItemPosition >= totalItemCount - PREFETCH_THRESHOLD) {
                if ((totalItemCount - (currentPage == 0 ? 0 : 1)) > lastItemCount) {
                    lastItemCount = totalItemCount;
                    onLoadPage(++currentPage);
                }
            }

            // Scrolling down a total of 10 px reports hidden once, and scrolling back until the
            // sum reaches 0 reports visible once. For example, dy 4, 4, 4 sums to 12 and reports
            // hidden; a later dy of -12 brings it to 0 and reports visible.
            if (dy > 0) {
                if (scrollDistance >= 10) return;
                if ((scrollDistance += dy) >= 10) {
                    onVisibilityChanged(false);
                }
            } else if (dy < 0) {
                if (scrollDistance <= 0) return;
                if ((scrollDistance += dy) <= 0) {
                    onVisibilityChanged(true);
                }
            }
        }

        public int getCurrentPage() {
            return currentPage;
        }

        private int findExtreme(int[] positions, boolean first) {
            // Spans with no visible item report NO_POSITION (-1), which can become the minimum.
            int extreme = positions[0];
            for (int position : positions)
                if ((first && position < extreme) || (!first && position > extreme))
                    extreme = position;
            return extreme;
        }

        /**
         * With currentPage -1, the count check subtracts 1, so the next trigger needs at least 2
         * rows; it then requests page 0 again.
         */
        public void reset() {
            lastItemCount = 0;
            currentPage = -1;
        }

        public void resetToPage(int page) {
            // The next request will be for page + 1.
            lastItemCount = 0;
            currentPage = page;
        }
    }

    /**
     * A binder serves one model class and may return several view types. The adapter fills in its
     * listener each time one of its types is looked up.
     */
    public abstract static class ItemBinder<M extends BaseModel, VH extends RecyclerView.ViewHolder> {

        /**
         * Set by the adapter's getItemViewType; bindListeners does nothing while it is null.
         */
        private BindingAdapter.OnItemClickListener listener;

        public abstract Class<M> getModelClass();

        public abstract int getItemLayout(final M model, int position);

        /**
         * Returns a plain ViewHolder; bindItem later receives it cast to VH without a check.
         */
        public abstract RecyclerView.ViewHolder createViewHolder(@NonNull ViewGroup parent, int viewType);

        public abstract void bindItem(final M model, final VH holder, int position);

        public void onViewAttached(final VH holder) {

        }

        public void onViewDetached(final VH holder) {

        }

        public final void bindClick(final View view, final BaseModel model, final int position) {
            bindListeners(view, model, position, false);
        }

        /**
         * The click lambda captures model and position as of this bind and reads the listener at
         * click time. If view or listener is null, nothing is changed and any earlier listeners on
         * a recycled view remain.
         */
        public final void bindListeners(final View view, final BaseModel model, final int position, boolean bindLongClick) {
            if (view != null && getListener() != null) {
                view.setOnClickListener(null);
                view.setOnClickListener(v -> getListener().onItemClick(v, model, position, false));
                // When bindLongClick is false, any long-click listener already on the view is left
                // as it is.
                if (bindLongClick) {
                    view.setOnLongClickListener(null);
                    view.setOnLongClickListener(new BinderLongClickListener(this, model, position));
                }
            }
        }

        private void notifyClick(final BaseModel model, final int position, final View view) {
            getListener().onItemClick(view, model, position, false);
        }

        private boolean notifyLongClick(BaseModel model, int position, final View view) {
            getListener().onItemClick(view, model, position, true);
            return true;
        }

        public OnItemClickListener getListener() {
            return listener;
        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Called by BinderLongClickListener on each press; it reads the listener at press time, so
         * it reaches the binder's current listener.
         */
        public boolean dispatchLongClick(BaseModel model, int position, final View view) {
            getListener().onItemClick(view, model, position, true);
            return true;
        }
    }
}
