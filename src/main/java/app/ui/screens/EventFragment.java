/*
 * Fetches the event list from the server, shows it in a RecyclerView and opens a screen that
 * matches each tapped item. onViewCreated wires the views, a loading view with retry, and a
 * BindingAdapter with two binders and a click listener, then calls loadEvents, whose success hands
 * the parsed body to the adapter. onItemClick chooses the destination by the item's model type
 * and, for banners, by the form of the banner's URI.
 */
package app.ui.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import app.model.BaseModel;
import app.model.BannerModel;
import app.model.EventModel;
import app.model.TagModel;
import app.model.TitleModel;
import app.ui.base.BaseFragment;
import app.ui.adapter.BindingAdapter;
import app.trade.list.NestedListAdapter;
import app.trade.list.TitleAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.ui.view.LoadingView;

public class EventFragment extends BaseFragment {

    private FrameLayout frameLayout;
    private RecyclerView recyclerView;
    private BindingAdapter adapter;
    private LoadingView loadingView;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event, container, false);
    }

    @Override
    public void onDestroy() {
        // Drops view and adapter references once the fragment is destroyed.
        super.onDestroy();
        frameLayout = null;
        recyclerView = null;
        adapter = null;
        loadingView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        frameLayout = view.findViewById(R.id.frameLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Adds the adapter's spacing decoration between list items.
        recyclerView.addItemDecoration(new BindingAdapter.SpacingDecoration());

        loadingView = new LoadingView(frameLayout, null);
        loadingView.setOnRetryClick(this::onRetryClick);

        adapter = new BindingAdapter(recyclerView);
        // Binders for nested lists and for titles decide how each parsed item is drawn.
        adapter.registerBinder(new NestedListAdapter());
        adapter.registerBinder(new TitleAdapter());
        adapter.setListener(this::onItemClick);

        loadEvents();
    }

    private void onRetryClick(View v) {
        loadEvents();
    }

    private void loadEvents() {
        // The loading state lasts until onSuccess hides it or onError switches to the error state
        // with retry.
        loadingView.setLoading();

        ApiRepository.create(this).requestEvent().enqueue(new ApiRepository.ApiCallback() {
            @Override
            public void onSuccess(JsonElement body) {
                // App.parseItems turns the response into list models before the loading view is
                // hidden.
                adapter.setItems(App.parseItems(body));
                loadingView.hide();
            }

            @Override
            public void onError(Throwable t) {
                loadingView.setError();
            }
        });
    }

    /**
     * Chooses the destination by runtime type; isLongClick is not consulted, so long and short
     * clicks act alike, and items of other types do nothing.
     */
    private void onItemClick(View v, BaseModel item, int position, boolean isLongClick) {
        if (item instanceof EventModel) {
            getParentBase().addFragment(new EventDetailFragment((EventModel) item));
        } else if (item instanceof TitleModel) {
            final var titleItem = (TitleModel) item;
            // A title row opens the full event list for its more id, headed with the title.
            getParentBase().addFragment(new MoreListFragment(titleItem.getMoreId(), MoreListFragment.TYPE_EVENT, titleItem.getTitle()));
        } else if (item instanceof TagModel) {
            final var tagItem = (TagModel) item;
            // A tag uses its title both as the list key and as the heading.
            getParentBase().addFragment(new MoreListFragment(tagItem.getTitle(), MoreListFragment.TYPE_TAG, tagItem.getTitle()));
        } else if (item instanceof BannerModel) {
            final var bannerModel = (BannerModel) item;

            if (TextUtils.isEmpty(bannerModel.getUri())) {
                getParentBase().addFragment(new EventDetailFragment(bannerModel));
            } else if (bannerModel.getUri().startsWith("http")) {
                App.openLink(getMainActivity(), bannerModel.getUri());
            } else if (bannerModel.getUri().startsWith("app://")) {
                final var action = bannerModel.getUri().replaceFirst("app://", "");
                switch (action) {
                    case "add-trade":
                        getParentBase().addFragment(new NewTradeFragment());
                        break;
                    case "add-person":
                        getParentBase().addFragment(new AddPersonFragment());
                        break;
                    case "add-event":
                        getParentBase().addFragment(new AddEventFragment());
                        break;
                }
            } else {
                try {
                    // For example, 42 opens EventDetailFragment(42, title), while a value like abc
                    // throws NumberFormatException, which is printed, and nothing opens.
                    final var id = Integer.parseInt(bannerModel.getUri());
                    getParentBase().addFragment(new EventDetailFragment(id, bannerModel.getTitle()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
