/*
 * Shows a paged list of log entries of one type under a given toolbar title. loadPage requests the
 * page number held by the PageScrollListener and appends the parsed items to the adapter, so pages
 * build up. The first page is loaded directly from onViewCreated and uses a full-screen
 * LoadingView with retry. Later pages are triggered by scrolling and use a loading row at the end
 * of the list.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.JsonElement;

import app.ui.adapter.BindingAdapter;
import app.trade.list.LoadingAdapter;
import app.trade.list.LogAdapter;
import app.ui.base.BaseFragment;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.ui.view.LoadingView;

public class LogFragment extends BaseFragment {
    /**
     * Values for logType, passed unchanged as the log type argument of requestLog.
     */
    public static final String TYPE_TRADE = "log_trade";
    public static final String TYPE_EVENT = "log_event";
    public static final String TYPE_PERSON = "log_person";

    private CoordinatorLayout coordinatorLayout;
    private MaterialToolbar toolbar;
    private RecyclerView recyclerView;
    private BindingAdapter adapter;
    private LoadingView loadingView;
    private BindingAdapter.PageScrollListener scrollListener;
    private String title;
    private String logType;

    public LogFragment(String title, String logType) {
        this.title = title;
        this.logType = logType;
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        coordinatorLayout = null;
        recyclerView = null;
        adapter = null;
        loadingView = null;
        scrollListener = null;
        title = null;
        logType = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recyclerView);

        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(new LogNavListener(this));

        recyclerView.addItemDecoration(new BindingAdapter.SpacingDecoration());
        recyclerView.addItemDecoration(new BindingAdapter.DividerDecoration(recyclerView, R.layout.adapter_log));

        loadingView = new LoadingView(coordinatorLayout, null);
        loadingView.setOnRetryClick(v -> loadPage());

        adapter = new BindingAdapter(recyclerView);
        adapter.registerBinder(new LoadingAdapter());
        adapter.registerBinder(new LogAdapter());
        // The listener is empty, so tapping a log row has no effect.
        adapter.setListener((v, model, position, isLongClick) -> {
        });

        // Kept in a field because loadPage and its callbacks read the current page from it.
        recyclerView.addOnScrollListener(scrollListener = new BindingAdapter.PageScrollListener() {
            @Override
            public void onLoadPage(int currentPage) {
                // Page 0 is skipped here because onViewCreated already requests it; only later
                // pages come from scrolling.
                if (currentPage > 0) {
                    loadPage();
                }
            }
        });

        loadPage();
    }

    private void onNavigationClick(View v) {
        getMainActivity().onBackPressed();
    }

    private void onRetryClick(View v) {
        loadPage();
    }

    private void loadPage() {
        // The first page uses the full-screen loading view, later pages a loading item in the list
        if (scrollListener.getCurrentPage() > 0) {
            adapter.showLoading();
        } else {
            loadingView.setLoading();
        }

        // The callbacks read the page number again to decide whether to clear the loading row or
        // the full-screen loading view.
        ApiRepository.create(this).requestLog(logType, scrollListener.getCurrentPage()).enqueue(new ApiRepository.ApiCallback() {
            @Override
            public void onSuccess(JsonElement body) {
                if (scrollListener.getCurrentPage() > 0) {
                    adapter.removeLoadingItem();
                } else {
                    loadingView.hide();
                }

                // Appends rather than replaces, so each page adds to the rows already shown.
                adapter.getItems().addAll(App.parseItems(body));
                adapter.reload();
            }

            @Override
            public void onError(Throwable t) {
                // A failure on a later page is shown as the end of the list, with no retry; only a
                // first-page failure shows the error view with its retry button.
                if (scrollListener.getCurrentPage() > 0) {
                    adapter.showEndOfList();
                } else {
                    loadingView.setError();
                }
            }
        });
    }

    /**
     * Goes back through the main activity, as the toolbar navigation does.
     */
    public void onCloseClick(View view) {
        getMainActivity().onBackPressed();
    }
}
