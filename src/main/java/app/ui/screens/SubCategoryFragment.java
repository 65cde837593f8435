/*
 * Lists the child categories of one parent category, which is passed to the constructor, and shows
 * the parent's title as the toolbar subtitle. onViewCreated wires the toolbar, the list
 * decorations, the adapter and a SearchToolbarController that shares the toolbar and adapter. It
 * then calls loadSubCategories, which fetches the children by the parent's id. Tapping a leaf
 * category opens MoreListFragment for it, and both back presses and teardown go through the
 * controller's collapseSearch.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import app.model.BaseModel;
import app.model.CategoryModel;
import app.ui.base.BaseFragment;
import app.ui.adapter.BindingAdapter;
import app.trade.list.CategoryAdapter;
import app.ui.search.SearchToolbarController;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.ui.view.LoadingView;

public class SubCategoryFragment extends BaseFragment {
    /**
     * Set by the constructor and read by onViewCreated and by each loadSubCategories call; it
     * stays set until onDestroy.
     */
    private CategoryModel parentCategory;
    private CoordinatorLayout coordinatorLayout;
    private MaterialToolbar toolbar;
    private SearchToolbarController searchPresenter;
    private RecyclerView recyclerView;
    private BindingAdapter categoryAdapter;
    private LoadingView loadingView;

    public SubCategoryFragment(CategoryModel parentCategory) {
        this.parentCategory = parentCategory;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_sub, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recyclerView);

        toolbar.setNavigationOnClickListener(new SubCategoryBackListener(this));
        toolbar.setSubtitle(parentCategory.getTitle());
        toolbar.setOnMenuItemClickListener(this::onSearchMenuItemClick);
        recyclerView.addItemDecoration(new BindingAdapter.SpacingDecoration());
        recyclerView.addItemDecoration(new BindingAdapter.DividerDecoration(recyclerView,
                R.layout.adapter_category_sub));
        loadingView = new LoadingView(coordinatorLayout, null);
        loadingView.setOnRetryClick(v -> loadSubCategories());

        categoryAdapter = new BindingAdapter(recyclerView);
        categoryAdapter.registerBinder(new CategoryAdapter());
        categoryAdapter.setListener((itemView, model, position, isLongClick) -> onItemClick(itemView, model, position, isLongClick));
        // Created after categoryAdapter is assigned, because the controller is handed that adapter
        // instance.
        searchPresenter = new SearchToolbarController(this, toolbar, categoryAdapter);
        loadSubCategories();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        coordinatorLayout = null;
        toolbar = null;
        recyclerView = null;
        categoryAdapter = null;
        loadingView = null;
        // collapseSearch is called before the field is cleared, since the controller is reachable
        // only through this field.
        searchPresenter.collapseSearch();
        searchPresenter = null;
        parentCategory = null;
    }

    @Override
    public boolean allowsBackPress() {
        // The result of collapseSearch is returned as this screen's answer to a back press.
        return searchPresenter.collapseSearch();
    }

    private boolean onSearchMenuItemClick(MenuItem item) {
        // Only the search menu item is handled here; returning false for any other item reports it
        // as not consumed.
        if (item.getItemId() == R.id.item_search) {
            searchPresenter.expandSearch();
            return true;
        }
        return false;
    }

    public void onBackClick(View v) {
        getMainActivity().onBackPressed();
    }

    private void onItemClick(View view, BaseModel model, int position, boolean isLongClick) {
        if (model instanceof CategoryModel) {
            CategoryModel category = (CategoryModel) model;
            // Only categories without children open MoreListFragment; tapping a category that has
            // children does nothing. The list is keyed by the id as a string, so id 42 gives "42"
            // with TYPE_CATEGORY.
            if (!category.isHasChild()) {
                getParentBase().addFragment(new MoreListFragment(Integer.toString(model.getId()), MoreListFragment.TYPE_CATEGORY, category.getTitle()));
            }
        }
    }

    private void loadSubCategories() {
        loadingView.setLoading();
        // Children are requested by the parent's id. On error the LoadingView shows its error
        // state, and its retry calls this method again.
        ApiRepository.create(this).requestSubcategory(parentCategory.getId())
                .enqueue(new ApiRepository.ApiCallback() {
                    @Override
                    public void onSuccess(JsonElement body) {
                        JsonArray array = body.getAsJsonArray();
                        // Each array element is parsed as a CategoryModel and appended with
                        // addItem, and the adapter is reloaded once after the loop rather than
                        // once per item. The body must be a JSON array, because getAsJsonArray is
                        // called on it directly.
                        for (int i = 0; i < array.size(); i++) {
                            categoryAdapter.addItem(App.fromJson(array.get(i), CategoryModel.class));
                        }

                        categoryAdapter.reload();
                        loadingView.hide();
                    }

                    @Override
                    public void onError(Throwable t) {
                        loadingView.setError();
                    }
                });
    }
}
