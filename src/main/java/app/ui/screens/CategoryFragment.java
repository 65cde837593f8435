/*
 * Shows a three-column grid of category and tag items fetched from the API, with list items
 * stretched across a full row. onViewCreated finds the views, builds the grid and the adapter, and
 * starts loadCategories, which moves the LoadingView from loading to either hidden or an error
 * state whose retry calls loadCategories again. Parsed items go into the BindingAdapter, whose
 * click listener sends category items to SubCategoryFragment and tag items to MoreListFragment.
 * All view references are dropped in onDestroy.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import app.model.BaseModel;
import app.model.CategoryModel;
import app.model.ListModel;
import app.model.TagModel;
import app.ui.base.BaseFragment;
import app.ui.adapter.BindingAdapter;
import app.trade.list.NestedListAdapter;
import app.trade.list.CategoryAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.ui.view.LoadingView;

public class CategoryFragment extends BaseFragment {
    private FrameLayout frameLayout;
    private RecyclerView recyclerView;
    private CardView searchCard;
    /**
     * Both the span lookup and the request callback read this field, so it must be set before the
     * first layout and the first response.
     */
    private BindingAdapter categoryAdapter;
    private LoadingView loadingView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        frameLayout = view.findViewById(R.id.frameLayout);
        searchCard = view.findViewById(R.id.cardView_search);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The layout manager is built before categoryAdapter is assigned. This works because its
        // span lookup reads the field only when rows are laid out.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addItemDecoration(new BindingAdapter.SpacingDecoration());
        searchCard.setOnClickListener(new CategorySearchClickListener(this));
        loadingView = new LoadingView(frameLayout, null);
        loadingView.setOnRetryClick(v -> loadCategories());

        categoryAdapter = new BindingAdapter(recyclerView);
        categoryAdapter.registerBinder(new NestedListAdapter());
        categoryAdapter.registerBinder(new CategoryAdapter());
        // Clicks and long clicks both reach onCategoryClick; the isLongClick flag is passed along
        // but never checked there.
        categoryAdapter.setListener((itemView, model, position, isLongClick) -> onCategoryClick(itemView, model, position, isLongClick));
        loadCategories();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        frameLayout = null;
        recyclerView = null;
        searchCard = null;
        categoryAdapter = null;
        loadingView = null;
    }

    private void loadCategories() {
        loadingView.setLoading();
        ApiRepository.create(this).requestCategory()
                .enqueue(new ApiRepository.ApiCallback() {
                    @Override
                    public void onSuccess(JsonElement body) {
                        // App.parseItems turns the response body into the models the adapter
                        // shows, and the loading view is hidden only after the items are set.
                        categoryAdapter.setItems(App.parseItems(body));
                        loadingView.hide();
                    }

                    @Override
                    public void onError(Throwable t) {
                        loadingView.setError();
                    }
                });
    }

    private GridLayoutManager createLayoutManager() {
        final GridLayoutManager layout = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Span size depends on the item type. For items [list, category, category,
                // category, category], the list takes all 3 columns of row one, three categories
                // share row two, and the last one sits alone in row three.
                BaseModel model = categoryAdapter.getItems().get(position);
                if (model instanceof ListModel) {
                    return 3;
                }
                return 1;
            }
        });
        return layout;
    }

    public void onSearchButtonClick(View v) {
        getParentBase().addFragment(new SearchFragment());
    }

    /**
     * Only CategoryModel and TagModel react to a click. A tag opens MoreListFragment with its
     * title passed as both the screen title and the tag argument.
     */
    private void onCategoryClick(View v, BaseModel model, int position, boolean isLongClick) {
        if (model instanceof CategoryModel) {
            CategoryModel category = (CategoryModel) model;
            getParentBase().addFragment(new SubCategoryFragment(category));
        } else if (model instanceof TagModel) {
            TagModel tag = (TagModel) model;
            getParentBase().addFragment(new MoreListFragment(tag.getTitle(), MoreListFragment.TYPE_TAG, tag.getTitle()));
        }
    }
}
