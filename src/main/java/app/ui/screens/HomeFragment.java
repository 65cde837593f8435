/*
 * Shows the home list. onViewCreated builds a BindingAdapter with nested-list and title binders,
 * hides the search card's parent and calls loadData, which requests the home items and shows them.
 * A LoadingView covers the screen while loading, and its retry button runs loadData again after an
 * error. Item clicks reach onItemClick, which opens a screen chosen by the clicked model's type,
 * and the search card opens a SearchFragment. The view fields are set in onViewCreated and cleared
 * in onDestroy.
 */
package app.ui.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.JsonElement;

import app.model.BannerModel;
import app.model.BaseModel;
import app.model.TagModel;
import app.model.TitleModel;
import app.model.TradeModel;
import app.ui.adapter.BindingAdapter;
import app.trade.list.NestedListAdapter;
import app.trade.list.TitleAdapter;
import app.ui.base.BaseFragment;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.ui.view.LoadingView;

public class HomeFragment extends BaseFragment {
    private CoordinatorLayout coordinatorLayout;
    private MaterialCardView searchCard;
    private RecyclerView recyclerView;
    /**
     * Holds the list items; each successful loadData replaces all of them.
     */
    private BindingAdapter adapter;
    /**
     * Created over coordinatorLayout in onViewCreated and removed from it once the home items
     * arrive.
     */
    private LoadingView loadingView;

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references so the fragment keeps none of the old view tree after
        // destruction.
        coordinatorLayout = null;
        searchCard = null;
        recyclerView = null;
        adapter = null;
        loadingView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        searchCard = view.findViewById(R.id.cardView_search);
        recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.addItemDecoration(new BindingAdapter.SpacingDecoration());
        searchCard.setOnClickListener(new SearchClickListener(this));

        loadingView = new LoadingView(coordinatorLayout, null);
        loadingView.setOnRetryClick(v -> loadData());

        adapter = new BindingAdapter(recyclerView);
        adapter.registerBinder(new NestedListAdapter());
        adapter.registerBinder(new TitleAdapter());
        // Every click and long click on any row goes to onItemClick, which ignores isLongClick
        // when choosing the action.
        adapter.setListener((itemView, model, position, isLongClick) -> HomeFragment.this.onItemClick(itemView, model, position, isLongClick));

        // The search card stays hidden until the home items have loaded
        ((ViewGroup) searchCard.getParent()).setVisibility(View.GONE);

        // Runs only after the adapter and loading view exist, because the request callbacks use
        // both.
        loadData();
    }

    /**
     * Each call first shows the loading state. On success it replaces all items with the parsed
     * response. On failure it puts the loading view into its error state, whose retry button calls
     * this method again.
     */
    private void loadData() {
        loadingView.setLoading();

        ApiRepository.create(this).requestHome().enqueue(new ApiRepository.ApiCallback() {
            @Override
            public void onSuccess(JsonElement body) {
                adapter.setItems(App.parseItems(body));

                loadingView.hide();
                ((ViewGroup) searchCard.getParent()).setVisibility(View.VISIBLE);
                // The loading view is taken out of the layout after the first success, so it stays
                // off screen from then on.
                coordinatorLayout.removeView(loadingView);
            }

            @Override
            public void onError(Throwable t) {
                loadingView.setError();
            }
        });
    }

    private void openSearch(View v) {
        getParentBase().addFragment(new SearchFragment());
    }

    public void onSearchClick(View view) {
        getParentBase().addFragment(new SearchFragment());
    }

    private void onRetryClick(View v) {
        loadData();
    }

    /**
     * Chooses the next screen from the model's runtime type; models of any other type do nothing.
     * A TitleModel opens a trade list keyed by its more id. A TagModel uses its title both as the
     * list key and as the screen title.
     */
    private void onItemClick(View v, BaseModel model, int position, boolean isLongClick) {
        if (model instanceof TradeModel) {
            getParentBase().addFragment(new TradeDetailFragment((TradeModel) model));
        } else if (model instanceof TitleModel) {
            getParentBase().addFragment(new MoreListFragment(((TitleModel) model).getMoreId(), MoreListFragment.TYPE_TRADE, ((TitleModel) model).getTitle()));
        } else if (model instanceof TagModel) {
            getParentBase().addFragment(new MoreListFragment(((TagModel) model).getTitle(), MoreListFragment.TYPE_TAG, ((TagModel) model).getTitle()));
        } else if (model instanceof BannerModel) {
            final BannerModel bannerModel = (BannerModel) model;

            // A banner opens a trade, a web link, an in-app action or a trade by its id
            if (TextUtils.isEmpty(bannerModel.getUri())) {
                getParentBase().addFragment(new TradeDetailFragment(bannerModel));
            } else if (bannerModel.getUri().startsWith("http")) {
                App.openLink(getMainActivity(), bannerModel.getUri());
            } else if (bannerModel.getUri().startsWith("app://")) {
                switch (bannerModel.getUri().replaceFirst("app://", "")) {
                    case "add-person":
                        // Each action needs a non-zero "inil" preference, which LoginFragment sets
                        // after a successful code step; otherwise a short toast is shown and no
                        // screen opens.
                        if (App.getIntPref("inil") != 0) {
                            getParentBase().addFragment(new AddPersonFragment());
                        } else {
                            Toast.makeText(getHostContext(), "ابتدا وارد حساب کاربری خود شوید.", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case "add-trade":
                        if (App.getIntPref("inil") != 0) {
                            getParentBase().addFragment(new NewTradeFragment());
                        } else {
                            Toast.makeText(getHostContext(), "ابتدا وارد حساب کاربری خود شوید.", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case "add-event":
                        if (App.getIntPref("inil") != 0) {
                            getParentBase().addFragment(new AddEventFragment());
                        } else {
                            Toast.makeText(getHostContext(), "ابتدا وارد حساب کاربری خود شوید.", Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
            } else {
                try {
                    // Any other uri is read as a trade id: "42" opens trade 42 titled with the
                    // banner title, while a non-numeric uri is only logged and nothing opens.
                    getParentBase().addFragment(new TradeDetailFragment(Integer.parseInt(bannerModel.getUri()), bannerModel.getTitle()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
