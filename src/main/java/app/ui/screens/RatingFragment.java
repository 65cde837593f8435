/*
 * Shows the rating screen for one trade or event: a rating and comment form submitted from the
 * toolbar menu, above a paged list of existing comments. The constructor fixes itemId, title and
 * isTrade, which pick the target for loading, rating and reporting. Comments load page by page
 * through a scroll listener. Tapping a comment opens a popup whose report entry uses the index
 * saved by that tap. Submitting validates the form, shows a progress dialog and then goes back or
 * on to user settings, depending on the reply.
 */
package app.ui.screens;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.model.BaseModel;
import app.model.CommentModel;
import app.model.EventModel;
import app.model.ItemModel;
import app.model.LoadingModel;
import app.model.TradeModel;
import app.ui.adapter.BindingAdapter;
import app.ui.base.BaseFragment;
import app.trade.list.CommentAdapter;
import app.trade.list.LoadingAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.ui.view.LoadingView;
import ir.zendelio.android.ui.view.RatingView;

public class RatingFragment extends BaseFragment {

    private CoordinatorLayout coordinator;
    private MaterialToolbar toolbar;
    private TextInputLayout commentInput;
    private RatingView ratingBar;
    private RecyclerView recyclerView;
    private BindingAdapter adapter;
    private LoadingView loadingView;
    private BindingAdapter.PageScrollListener scrollListener;
    private Dialog progressDialog;
    /**
     * NO_POSITION means no comment has been tapped. onCommentItemClicked sets it before the report
     * popup can be used.
     */
    private int selectedIndex = RecyclerView.NO_POSITION;
    private int itemId;
    private String title;
    /**
     * True for a trade, false for an event; passed to requestComment, rate and sendReport and used
     * in the report text.
     */
    private boolean isTrade;

    public RatingFragment(TradeModel tradeModel) {
        itemId = tradeModel.getId();
        title = tradeModel.getTitle();
        isTrade = true;
    }

    public RatingFragment(EventModel eventModel) {
        itemId = eventModel.getId();
        title = eventModel.getTitle();
        isTrade = false;
    }

    private void loadComments() {
        // Page 0 covers the screen with loadingView; later pages add a loading row to the list.
        if (scrollListener.getCurrentPage() > 0) {
            adapter.showLoading();
        } else {
            loadingView.setLoading();
        }

        ApiRepository.create(this).requestComment(itemId, isTrade, scrollListener.getCurrentPage())
                .enqueue(new ApiRepository.ApiCallback() {
                    @Override
                    public void onSuccess(JsonElement body) {
                        if (scrollListener.getCurrentPage() > 0) {
                            adapter.removeLoadingItem();
                        } else {
                            loadingView.hide();
                        }

                        // New comments are appended, so each page extends the list.
                        adapter.getItems().addAll(App.parseItems(body));
                        adapter.reload();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed later page marks the end of the list; a failed first page shows
                        // the retry error.
                        if (scrollListener.getCurrentPage() > 0) {
                            adapter.showEndOfList();
                        } else {
                            loadingView.setError();
                        }
                    }
                });
    }

    private void onBackClicked(View view) {
        getMainActivity().onBackPressed();
    }

    private boolean onSubmitClicked(MenuItem item) {
        if (item.getItemId() == R.id.item_check) {
            // Rejects a zero rating first and then an empty comment, each with a toast and false;
            // nothing is sent in either case.
            if (ratingBar.getRating() == 0f) {
                Toast.makeText(getHostContext(), "لطفا امتیازی به این کسب و کار دهید.", Toast.LENGTH_SHORT).show();

                return false;
            } else if (TextUtils.isEmpty(commentInput.getEditText().getText())) {
                Toast.makeText(getHostContext(), "لطفا نظر خود را درج کنید.", Toast.LENGTH_SHORT).show();

                return false;
            }

            App.hideKeyboard(getMainActivity());
            progressDialog.show();

            // The rating is cast to int, which truncates, so a value of 3.5 would be sent as 3.
            ApiRepository.create(this).rate(itemId, commentInput.getEditText().getText().toString(), (int) ratingBar.getRating(), isTrade)
                    .enqueue(new ApiRepository.ApiCallback() {
                        @Override
                        public void onSuccess(JsonElement body) {
                            progressDialog.cancel();

                            JsonObject json = body.getAsJsonObject();

                            // A reply without errMessage counts as success and leaves the screen.
                            // With errMessage, the user settings screen replaces this one and the
                            // server's message is shown.
                            if (!json.has("errMessage")) {
                                Toast.makeText(getHostContext(), getString(R.string.commentRecorded), Toast.LENGTH_SHORT).show();
                                getMainActivity().onBackPressed();
                            } else {
                                getMainActivity().replaceFragment(new UserSettingsFragment(), null, true);
                                Toast.makeText(getHostContext(), json.get("errMessage").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // A failed request only closes the dialog and shows a connection
                            // error; nothing clears the form, so its input stays.
                            progressDialog.cancel();
                            Toast.makeText(getHostContext(), getString(R.string.connectionError), Toast.LENGTH_SHORT).show();
                        }
                    });

            // True marks the menu click as handled once the request is queued, before any reply
            // arrives.
            return true;
        } else {
            return false;
        }
    }

    private void onRetryClicked(View view) {
        loadComments();
    }

    private void onReportSelected(PopupWindow popup, View anchor, BaseModel item, int position, boolean longClick) {
        if (item instanceof ItemModel) {
            popup.dismiss();

            // Position 0 is the only popup item, the report entry. The report text joins the type
            // and the comment id, e.g. "TradeComment:42" for comment 42 of a trade.
            if (position == 0) {
                // selectedIndex comes from the last tapped comment, so the cast expects that
                // position to still hold a CommentModel.
                CommentModel commentModel = (CommentModel) adapter.getItems().get(selectedIndex);

                // Report the selected comment.
                ApiRepository.create(this).sendReport(getMainActivity(), itemId, isTrade,
                        (isTrade ? "Trade" : "Event") + "Comment:" + commentModel.getId());
            }
        }
    }

    private void onCommentItemClicked(PopupWindow popup, View itemView, BaseModel item, int position, boolean longClick) {
        if (item instanceof LoadingModel) {
            loadComments();
        } else if (item instanceof CommentModel) {
            // Drops the popup from the tapped row, offset 16 dp horizontally and 28 dp upward, and
            // remembers the row for onReportSelected.
            popup.showAsDropDown(itemView, App.dp(16.0f), -App.dp(28.0f));
            selectedIndex = position;
        }
    }

    public void onNavigationClicked(View v) {
        getMainActivity().onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rating, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Avoiding memory leak.
        coordinator = null;
        toolbar = null;
        ratingBar = null;
        commentInput = null;
        recyclerView = null;
        adapter = null;
        loadingView = null;
        // Resets to NO_POSITION so no stale index survives.
        selectedIndex = RecyclerView.NO_POSITION;
        itemId = 0;
        title = null;
        isTrade = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        coordinator = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);
        commentInput = view.findViewById(R.id.til_comment);
        ratingBar = view.findViewById(R.id.ratingBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new BindingAdapter.SpacingDecoration(true));
        recyclerView.addItemDecoration(new BindingAdapter.DividerDecoration(recyclerView, R.layout.adapter_comment, 16, 16));

        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.setSubtitle(title);
        toolbar.setOnMenuItemClickListener(this::onSubmitClicked);

        progressDialog = App.createProgressDialog(getMainActivity());

        loadingView = new LoadingView(coordinator, null);
        loadingView.setOnRetryClick(this::onRetryClicked);

        // Popup items.
        PopupWindow popup = App.createPopupWindow(getMainActivity());

        // One popup is shared: both listeners capture it, so a comment tap and the report choice
        // act on the same window.
        BindingAdapter popupAdapter = App.getPopupAdapter(popup);
        popupAdapter.addItem(new ItemModel(getString(R.string.report)));
        popupAdapter.reload();
        popupAdapter.setListener((v, model, position, longClick) -> onReportSelected(popup, v, model, position, longClick));

        // Adapter.
        adapter = new BindingAdapter(recyclerView);
        adapter.registerBinder(new CommentAdapter());
        adapter.registerBinder(new LoadingAdapter());
        adapter.setListener((v, model, position, longClick) -> onCommentItemClicked(popup, v, model, position, longClick));

        // List scroll listener.
        recyclerView.addOnScrollListener(scrollListener = new BindingAdapter.PageScrollListener() {
            @Override
            public void onLoadPage(int page) {
                // Page 0 is skipped because loadComments is called directly at the end of
                // onViewCreated.
                if (page > 0) {
                    loadComments();
                }
            }
        });

        adapter.reload();
        // Runs last, after scrollListener is assigned, since loadComments reads its current page.
        loadComments();
    }

}
