/*
 * Shows a paged list of items fetched by requestMore for one id and type, under a toolbar titled
 * from the constructor. onViewCreated wires the adapter and a page scroll listener, then loads the
 * first page itself; the listener loads each later page. loadItems reads the listener's current
 * page to choose between a full-screen loading view and an in-list loading row. Tapping a trade or
 * event opens its detail screen on the parent's stack.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.JsonElement;

import app.model.BaseModel;
import app.model.EventModel;
import app.model.LoadingModel;
import app.model.TradeModel;
import app.ui.adapter.BindingAdapter;
import app.ui.base.BaseFragment;
import app.trade.list.EventAdapter;
import app.trade.list.LoadingAdapter;
import app.trade.list.NestedListAdapter;
import app.trade.list.TitleAdapter;
import app.trade.list.TradeAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.ui.view.LoadingView;

public class MoreListFragment extends BaseFragment {

    /**
     * Values for type, passed unchanged to requestMore.
     */
    public static final String TYPE_TRADE = "trade";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_TAG = "tag";
    public static final String TYPE_CATEGORY = "category";
    private CoordinatorLayout coordinator;
    private MaterialToolbar toolbar;
    private RecyclerView recyclerView;
    private BindingAdapter adapter;
    private LoadingView loadingView;
    private BindingAdapter.PageScrollListener scrollListener;
    private String moreId;
    private String type;
    private String title;

    public MoreListFragment(String moreId, String type, String title) {
        this.moreId = moreId;
        this.type = type;
        this.title = title;
    }

    /**
     * The toolbar's navigation icon acts like the system back button.
     */
    private void onBackClicked(View view) {
        getMainActivity().onBackPressed();
    }

    private void onRetryClicked(View view) {
        loadItems();
    }

    /**
     * A tapped LoadingModel row retries the load. Trade and event items open detail screens
     * through getParentBase().
     */
    private void onItemClicked(View itemView, BaseModel item, int position, boolean longClick) {
        if (item instanceof LoadingModel) {
            loadItems();
        } else if (item instanceof TradeModel) {
            getParentBase().addFragment(new TradeDetailFragment((TradeModel) item));
        } else if (item instanceof EventModel) {
            getParentBase().addFragment(new EventDetailFragment((EventModel) item));
        }
    }

    private void loadItems() {
        // Page 0 covers the screen with loadingView; later pages show a loading row inside the
        // list.
        if (scrollListener.getCurrentPage() > 0) {
            adapter.showLoading();
        } else {
            loadingView.setLoading();
        }

        // scrollListener must already be set; onViewCreated assigns it before its first call here.
        ApiRepository.create(this).requestMore(moreId, type, scrollListener.getCurrentPage())
                .enqueue(new ApiRepository.ApiCallback() {
                    @Override
                    public void onSuccess(JsonElement body) {
                        // Clears whichever indicator loadItems showed for this page.
                        if (scrollListener.getCurrentPage() > 0) {
                            adapter.removeLoadingItem();
                        } else {
                            loadingView.hide();
                        }

                        // Parsed items are appended to the existing ones and the list is redrawn,
                        // so each page extends the list rather than replacing it.
                        adapter.getItems().addAll(App.parseItems(body));
                        adapter.reload();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed later page ends the list instead of offering a retry. A failed
                        // first page shows the error state on loadingView, whose retry reruns
                        // loadItems.
                        if (scrollListener.getCurrentPage() > 0) {
                            adapter.showEndOfList();
                        } else {
                            loadingView.setError();
                        }
                    }
                });
    }

    public void onNavigationClicked(View v) {
        getMainActivity().onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Avoiding memory leak.
        coordinator = null;
        toolbar = null;
        recyclerView = null;
        adapter = null;
        loadingView = null;
        scrollListener = null;
        moreId = null;
        type = null;
        title = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        coordinator = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new BindingAdapter.SpacingDecoration());

        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        // loadingView sits on the coordinator, and its retry button calls onRetryClicked.
        loadingView = new LoadingView(coordinator, null);
        loadingView.setOnRetryClick(this::onRetryClicked);

        // Adapter.
        adapter = new BindingAdapter(recyclerView);
        // One binder is registered for each item kind the list can hold: nested lists, titles,
        // trades, events and loading rows.
        adapter.registerBinder(new NestedListAdapter());
        adapter.registerBinder(new TitleAdapter());
        adapter.registerBinder(new TradeAdapter(true));
        adapter.registerBinder(new EventAdapter());
        adapter.registerBinder(new LoadingAdapter());
        adapter.setListener(this::onItemClicked);

        // List scroll listener.
        recyclerView.addOnScrollListener(scrollListener = new BindingAdapter.PageScrollListener() {
            @Override
            public void onLoadPage(int page) {
                // Page 0 is skipped because the first page is loaded directly at the end of
                // onViewCreated.
                if (page > 0) {
                    loadItems();
                }
            }
        });

        loadItems();
    }

}
