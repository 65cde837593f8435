/*
 * Shows two tabs of saved items read through DbRepository, trades on the first and events on the
 * second, each in its own paged list. The outer fragment only wires the toolbar, a ViewPager2 and
 * the tab titles. Each WishListPageFragment builds its list once, loads the current page whenever
 * its view is created, restarts from page 0 when shown again, and loads later pages as its scroll
 * listener reports them. Stored rows hold model text that is rewritten into JSON and parsed into
 * TradeModel or EventModel before being appended to the adapter. Tapping an item opens a detail
 * fragment through the outer fragment's parent.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.JsonElement;

import app.model.BaseModel;
import app.model.EventModel;
import app.model.LoadingModel;
import app.model.TradeModel;
import app.ui.base.BaseFragment;
import app.ui.adapter.BindingAdapter;
import app.ui.adapter.TabPagerAdapter;
import app.trade.list.EventAdapter;
import app.trade.list.LoadingAdapter;
import app.trade.list.TradeAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.DbRepository;
import ir.zendelio.android.ui.view.LoadingView;

import java.util.List;

public class WishListFragment extends BaseFragment {

    /**
     * One tab's list; pageId 0 reads trades and 1 reads events, and any other value requests
     * nothing.
     */
    public static final class WishListPageFragment extends BaseFragment {

        private WishListFragment wishListFragment;
        private final int pageId;

        private FrameLayout container;
        private LoadingView loadingView;
        private RecyclerView recyclerView;
        private BindingAdapter listAdapter;
        private BindingAdapter.PageScrollListener scrollListener;

        public WishListPageFragment(int page_id) {
            this.pageId = page_id;
        }

        /**
         * A loading row retries the current page; trade and event rows open their detail screen on
         * the parent of the outer fragment, which onCreateView stored after casting getParentBase.
         */
        private void onItemClick(View view, BaseModel model, int index, boolean longClick) {
            if (model instanceof LoadingModel) {
                loadData();

            } else if (model instanceof TradeModel) {
                wishListFragment.getParentBase().addFragment(new TradeDetailFragment(((TradeModel) model)));

            } else if (model instanceof EventModel) {
                wishListFragment.getParentBase().addFragment(new EventDetailFragment(((EventModel) model)));
            }
        }

        private void onRetryClick(View view) {
            loadData();
        }

        /**
         * A null list means the read failed or returned nothing more: on page 0 the full-screen
         * loading view shows its error, on a later page the adapter shows the end of the list. A
         * non-null list replaces the loading row or hides the loading view, then its items are
         * appended to the existing ones.
         */
        private void onTradesLoaded(List<DbRepository.TradeEntity> tradeList) {
            if (tradeList != null) {
                if (scrollListener.getCurrentPage() > 0) {
                    listAdapter.removeLoadingItem();
                } else {
                    loadingView.hide();
                }

                for (DbRepository.TradeEntity tradeEntity : tradeList) {
                    // strip the class name prefix and turn single quotes into JSON quotes
                    String tradeJson = tradeEntity.objectName.replaceFirst("TradeModel", "").replaceAll("'", "\"");
                    // For example, stored text TradeModel{'id':'7'} becomes {"id":"7"} before
                    // parsing; only the first TradeModel occurrence is removed, but every single
                    // quote is replaced.
                    JsonElement tradeElement = App.getGson().fromJson(tradeJson, JsonElement.class);
                    listAdapter.getItems().add(App.fromJson(tradeElement, TradeModel.class));
                }

                listAdapter.reload();

            } else {
                if (scrollListener.getCurrentPage() > 0) {
                    listAdapter.showEndOfList();
                } else {
                    loadingView.setError();
                }
            }
        }

        /**
         * Same flow as onTradesLoaded, with the EventModel prefix removed and rows parsed as
         * EventModel.
         */
        private void onEventsLoaded(List<DbRepository.EventEntity> eventList) {
            if (eventList != null) {
                if (scrollListener.getCurrentPage() > 0) {
                    listAdapter.removeLoadingItem();
                } else {
                    loadingView.hide();
                }

                for (DbRepository.EventEntity eventEntity : eventList) {
                    String eventJson = eventEntity.objectName.replaceFirst("EventModel", "").replaceAll("'", "\"");
                    JsonElement eventElement = App.getGson().fromJson(eventJson, JsonElement.class);
                    listAdapter.getItems().add(App.fromJson(eventElement, EventModel.class));
                }

                listAdapter.reload();

            } else {
                if (scrollListener.getCurrentPage() > 0) {
                    listAdapter.showEndOfList();
                } else {
                    loadingView.setError();
                }
            }
        }

        /**
         * Page 0 uses the full-screen loading view; later pages show a loading row at the list's
         * end, which keeps already loaded items visible. The page number comes from the scroll
         * listener, so it must be reset before reloading from the top.
         */
        private void loadData() {
            if (scrollListener.getCurrentPage() > 0) {
                listAdapter.showLoading();
            } else {
                loadingView.setLoading();
            }

            if (pageId == 0) {
                DbRepository.create(this).listTrades(scrollListener.getCurrentPage(), this::onTradesLoaded);

            } else if (pageId == 1) {
                DbRepository.create(this).listEvents(scrollListener.getCurrentPage(), this::onEventsLoaded);
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
            // The view tree, adapter and scroll listener are built only on the first call and
            // reused when the view is created again, so items and page state survive until
            // onDestroy.
            if (container == null) {
                wishListFragment = (WishListFragment) getParentBase();

                container = new FrameLayout(getMainActivity());
                container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                recyclerView = new RecyclerView(getMainActivity());
                recyclerView.addItemDecoration(new BindingAdapter.SpacingDecoration());
                recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                recyclerView.setClipToPadding(false);
                // Leaves 96dp below the last item, and with clipping off the rows still draw into
                // that padding while scrolling.
                recyclerView.setPadding(0, 0, 0, App.dp(96));

                // noinspection ConstantConditions
                recyclerView.setLayoutManager(new LinearLayoutManager(getHostContext(), LinearLayoutManager.VERTICAL, false));

                container.addView(recyclerView);

                // Binders for loading, trade and event rows, matching the three model types
                // handled in onItemClick.
                listAdapter = new BindingAdapter(recyclerView);
                listAdapter.registerBinder(new LoadingAdapter());
                listAdapter.registerBinder(new TradeAdapter(true));
                listAdapter.registerBinder(new EventAdapter());
                listAdapter.setListener(this::onItemClick);

                loadingView = new LoadingView(container, null);
                loadingView.setOnRetryClick(this::onRetryClick);
                loadingView.setLoading(false, false);

                scrollListener = new BindingAdapter.PageScrollListener() {
                    @Override
                    public void onLoadPage(int pageNum) {
                        // Page 0 is loaded by onCreateView and onHiddenChanged, so the listener
                        // only triggers loads for later pages.
                        if (pageNum > 0) {
                            loadData();
                        }
                    }
                };

                recyclerView.addOnScrollListener(scrollListener);
            }

            // Runs on every view creation, not only the first, and loads whatever page the scroll
            // listener currently holds.
            loadData();

            return container;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            wishListFragment = null;
            container = null;
            recyclerView = null;
            listAdapter = null;
            loadingView = null;
            scrollListener = null;
        }

        /**
         * When the page becomes visible it drops all items, rewinds the scroll listener to page 0,
         * refreshes the empty list and loads the first page again.
         */
        @Override
        public void onHiddenChanged(boolean hidden) {
            if (!hidden) {
                listAdapter.getItems().clear();

                scrollListener.resetToPage(0);

                listAdapter.reload();

                loadData();
            }
        }

    }

    private CoordinatorLayout coordinatorLayout;
    private MaterialToolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager2 pager;
    private TabPagerAdapter pagerAdapter;

    private void onBackPressedClick(View view) {
        getMainActivity().onBackPressed();
    }

    public void onBackClick(View view) {
        getMainActivity().onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wish_list, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        coordinatorLayout = null;
        toolbar = null;
        tabLayout = null;
        pager = null;
        pagerAdapter = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);
        tabLayout = view.findViewById(R.id.tabLayout);
        pager = view.findViewById(R.id.viewPager2);

        // The navigation button is handled by WishListBackListener, which is given this fragment.
        toolbar.setNavigationOnClickListener(new WishListBackListener(this));

        // Ids 0 and 1 match the pageId values WishListPageFragment handles, in the same order as
        // the tab titles below.
        pagerAdapter = new TabPagerAdapter(this);
        pagerAdapter.addItem(0, TabPagerAdapter.TYPE_ACTION);
        pagerAdapter.addItem(1, TabPagerAdapter.TYPE_ACTION);

        pager.setUserInputEnabled(true);
        // With two pages, a limit of 2 keeps both tabs alive when the user switches between them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);

        // Titles are indexed by pager position, so position 0 is labelled as trades and 1 as
        // events.
        final String[] tabTitles = new String[] { getString(R.string.searchHintTrades), getString(R.string.searchHintEvents) };

        new TabLayoutMediator(tabLayout, pager, (tab, position) -> tab.setText(tabTitles[position])).attach();
    }

    /**
     * Always true, whichever tab is showing.
     */
    @Override
    public boolean allowsBackPress() {
        return true;
    }

}
