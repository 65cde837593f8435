/*
 * Shows a search box above two tabbed result pages, each a SearchPageFragment that pages through
 * server results for its own query. A page adds a SearchQueryListener to its parent's shared list
 * the first time it builds its view. An IME action in the search box sends the typed text to every
 * listener, and each resumed page whose query changed clears its list and loads from page zero.
 * Further pages load as the list scrolls, with the page number read from the scroll listener. A
 * page puts its own query back into the shared box when it resumes, and unregisters itself on
 * destroy.
 */
package app.ui.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;

import app.model.BaseModel;
import app.model.EventModel;
import app.model.LoadingModel;
import app.model.TradeModel;
import app.ui.adapter.BindingAdapter;
import app.ui.adapter.TabPagerAdapter;
import app.trade.list.EventAdapter;
import app.trade.list.LoadingAdapter;
import app.trade.list.TradeAdapter;
import app.ui.base.BaseFragment;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.ui.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {

    @Override
    public boolean allowsBackPress() {
        return true;
    }

    /**
     * One tab of results; pageId is passed to ApiRepository.search with every request, alongside
     * the query and the current page number.
     */
    public static final class SearchPageFragment extends BaseFragment {

        /**
         * Parent found through getParentBase in onCreateView; it owns the shared search box and
         * the listener list.
         */
        private SearchFragment searchFragment;

        private FrameLayout rootLayout;

        private RecyclerView resultsList;
        private BindingAdapter resultsAdapter;
        private LoadingView loadingView;

        /**
         * The one in-flight search, kept so a newer load or onDestroy can cancel it.
         */
        private ApiRepository request;
        private BindingAdapter.PageScrollListener scrollListener;

        /**
         * Last query this page loaded; null until the first submission reaches it.
         */
        private String query;
        private SearchQueryListener queryListener;

        private final int pageId;

        public SearchPageFragment(int pageId) {
            this.pageId = pageId;
        }

        private void onItemClick(View view, BaseModel model, int position, boolean isLongClick) {
            // Clicking the loading row calls loadResults again for the current page; trade and
            // event rows open their detail screens on the parent's host.
            if (model instanceof LoadingModel) {
                loadResults();
            } else if (model instanceof TradeModel) {
                searchFragment.getParentBase().addFragment(new TradeDetailFragment((TradeModel) model));
            } else if (model instanceof EventModel) {
                searchFragment.getParentBase().addFragment(new EventDetailFragment((EventModel) model));
            }
        }

        private void onRetryClick(View view) {
            loadResults();
        }

        /**
         * Called by {@link SearchFragment} when user submits a new search query
         */
        private void onQueryChanged(String newQuery) {
            // Pages that are not resumed ignore the submission and keep their old query and
            // results.
            if (!isResumed()) {
                return;
            }
            if (TextUtils.equals(newQuery, query)) {
                // search query didn't change, so don't reload list
                return;
            }
            query = newQuery;
            // Old results are cleared only when some are shown; then paging restarts at zero, so
            // the load below uses the full-screen loading view. For example, submitting "abd"
            // after "abc" empties the list and fetches page 0 of "abd".
            if (resultsAdapter.getItemCount() > 0) {
                resultsAdapter.getItems().clear();
                resultsAdapter.reload();
            }
            scrollListener.resetToPage(0);
            loadingView.setLoading();
            loadResults();
        }

        /**
         * Loads results from the server
         */
        private void loadResults() {
            // Page zero shows the full-screen loading view; later pages append a loading row to
            // the list instead.
            if (scrollListener.getCurrentPage() > 0) {
                resultsAdapter.showLoading();
            } else {
                loadingView.setLoading();
            }
            // Any earlier search is cancelled first; the callbacks read the current page when they
            // complete, not when the request was made, so a finished older request would be
            // handled as if it were for the current page.
            if (request != null) {
                request.cancel();
                request = null;
            }
            request = ApiRepository.create(this).search(query,
                    pageId,
                    scrollListener.getCurrentPage());
            request.enqueue(new ApiRepository.ApiCallback() {
                @Override
                public void onSuccess(JsonElement response) {
                    if (scrollListener.getCurrentPage() > 0) {
                        resultsAdapter.removeLoadingItem();
                    } else {
                        loadingView.hide();
                    }
                    // Results are appended, not replaced, so pages accumulate in order; page zero
                    // starts from the list that onQueryChanged emptied.
                    resultsAdapter.getItems().addAll(App.parseItems(response));
                    resultsAdapter.reload();
                }

                @Override
                public void onError(Throwable t) {
                    // A failure past page zero is shown as the end of the list; on page zero the
                    // full-screen view shows an error whose retry action calls loadResults again.
                    if (scrollListener.getCurrentPage() > 0) {
                        resultsAdapter.showEndOfList();
                    } else {
                        loadingView.setError();
                    }
                }
            });
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The view is built once and the same root is returned on later calls, so the adapter,
            // scroll listener and query listener are each set up only once per page fragment.
            if (rootLayout == null) {
                searchFragment = (SearchFragment) getParentBase();

                rootLayout = new FrameLayout(getMainActivity());
                rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                resultsList = new RecyclerView(getMainActivity());
                resultsList.addItemDecoration(new BindingAdapter.SpacingDecoration());
                resultsList.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                resultsList.setClipToPadding(false);
                // With clip-to-padding off, items still draw inside the 96dp bottom padding, which
                // only adds scroll space after the last item.
                resultsList.setPadding(0, 0, 0, App.dp(96f));
                resultsList.setLayoutManager(new LinearLayoutManager(getHostContext(), RecyclerView.VERTICAL, false));
                rootLayout.addView(resultsList);
                resultsAdapter = new BindingAdapter(resultsList);
                resultsAdapter.registerBinder(new LoadingAdapter());
                resultsAdapter.registerBinder(new TradeAdapter(true));
                resultsAdapter.registerBinder(new EventAdapter());
                resultsAdapter.setListener((view, model, position, isLongClick) -> onItemClick(view, model, position, isLongClick));

                loadingView = new LoadingView(rootLayout, null);
                loadingView.setOnRetryClick(view -> loadResults());
                loadingView.setLoading(false, false);

                // Page zero is loaded only by onQueryChanged, so scrolling never starts a search
                // before a query has been submitted.
                resultsList.addOnScrollListener(scrollListener = new BindingAdapter.PageScrollListener() {
                    @Override
                    public void onLoadPage(int page) {
                        if (page > 0) {
                            SearchPageFragment.this.loadResults();
                        }
                    }
                });
                // Registers this page with the parent; onDestroy removes this same listener
                // instance.
                searchFragment.queryListeners.add(queryListener = newQuery -> onQueryChanged(newQuery));
            }
            return rootLayout;
        }

        @Override
        public boolean allowsBackPress() {
            return true;
        }

        @Override
        public void onResume() {
            // Restores this page's query in the shared box when it becomes current; a page that
            // has not searched yet sets null, which clears the box.
            searchFragment.searchInput.setText(query);
            super.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregisters first so later submissions do not reach this destroyed page.
            searchFragment.queryListeners.remove(queryListener);
            searchFragment = null;
            rootLayout = null;
            resultsList = null;
            resultsAdapter = null;
            loadingView = null;
            query = null;
            queryListener = null;
            // Cancels the search still in flight, whose callbacks use the adapter and loading view
            // nulled above.
            if (request != null) {
                request.cancel();
                request = null;
            }
        }
    }

    /**
     * Interface to communicate between {@link SearchFragment}
     * and its {@link SearchPageFragment}s
     */
    public interface SearchQueryListener {

        /**
         * Called when user submits a new search query
         */
        void onQuerySubmitted(String query);
    }

    private CoordinatorLayout coordinatorLayout;
    private MaterialToolbar toolbar;
    private TextInputLayout searchLayout;
    private TextInputEditText searchInput;
    private TabLayout tabLayout;
    private ViewPager2 resultsPager;

    private TabPagerAdapter pagerAdapter;

    /**
     * Filled and emptied by the page fragments; onEditorAction calls every entry with the box's
     * text.
     */
    private List<SearchQueryListener> queryListeners = new ArrayList<>();

    private void onNavigationBack(View v) {
        getMainActivity().onBackPressed();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of these five IME actions submits; returning false for others leaves the key to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_SEND) {
            // Every registered page gets the same text; each decides in onQueryChanged whether to
            // reload.
            for (SearchQueryListener listener : queryListeners) {
                listener.onQuerySubmitted(searchInput.getText().toString());
            }
            App.hideKeyboard(getMainActivity());
            return true;
        }
        return false;
    }

    private void showKeyboard() {
        App.showKeyboard(searchInput);
    }

    ///////////////////////////// Android

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);
        searchLayout = view.findViewById(R.id.til_search);
        searchInput = view.findViewById(R.id.edt_search);
        tabLayout = view.findViewById(R.id.tabLayout);
        resultsPager = view.findViewById(R.id.viewPager2);

        toolbar.setNavigationOnClickListener(v -> onNavigationBack(v));

        pagerAdapter = new TabPagerAdapter(this);
        // Two pages at positions 0 and 1; the titles array below has one entry for each, so adding
        // a page needs a title too.
        pagerAdapter.addItem(0, TabPagerAdapter.TYPE_DETAIL);
        pagerAdapter.addItem(1, TabPagerAdapter.TYPE_DETAIL);

        resultsPager.setUserInputEnabled(true);
        // With a limit of 2, both pages can stay created while either one is shown.
        resultsPager.setOffscreenPageLimit(2);
        resultsPager.setAdapter(pagerAdapter);

        String[] titles = new String[]{
                getString(R.string.searchHintTrades),
                getString(R.string.searchHintEvents)};
        new TabLayoutMediator(tabLayout,
                resultsPager,
                (tab, position) -> tab.setText(titles[position])).attach();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returning false from onCreateActionMode stops the text-selection action mode from
        // starting, so no copy or paste menu appears for the box.
        searchInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        searchInput.requestFocus();
        // Posting showKeyboard lets it run after onViewCreated returns, once the box has taken
        // focus.
        App.getMainHandler().post(() -> showKeyboard());
    }

    public void onBackClick(View view) {
        getMainActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        coordinatorLayout = null;
        toolbar = null;
        searchLayout = null;
        searchInput = null;
        tabLayout = null;
        resultsPager = null;
        pagerAdapter = null;
        // Emptied before being dropped so no page stays reachable through the list.
        queryListeners.clear();
        queryListeners = null;
    }
}
