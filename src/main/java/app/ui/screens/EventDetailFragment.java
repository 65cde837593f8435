/*
 * Shows one event's detail screen. Any of the three constructors leaves only an id and a title in
 * the model. onViewCreated sets up the toolbar, progress dialog, loading view and a hidden bottom
 * sheet, then calls loadEventDetail. Its success callback fills the text, image, comment list and
 * related-event list, and wires the popups and a five-tab action bar. It reveals the content and
 * toolbar menu only after a local bookmark lookup ends. selectedPosition links the comment rows
 * and the report popup: a row's more icon stores its index, and the popup's only entry reads it
 * back.
 */
package app.ui.screens;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.model.BannerModel;
import app.model.BaseModel;
import app.model.CommentModel;
import app.model.EventModel;
import app.model.ItemModel;
import app.trade.list.CommentAdapter;
import app.trade.list.EventAdapter;
import app.ui.adapter.BindingAdapter;
import app.ui.base.BaseFragment;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.repository.DbRepository;
import ir.zendelio.android.ui.view.ExpandableTextView;
import ir.zendelio.android.ui.view.LoadingView;
import ir.zendelio.android.ui.view.NetImageView;

/**
 * All state here is set up in onViewCreated or in the detail callback, except eventModel, which
 * comes from the constructor.
 */
public class EventDetailFragment extends BaseFragment {
    /**
     * Root of the layout: the event popup is shown against it and the loading view is built on it.
     */
    private CoordinatorLayout coordinatorLayout;
    private MaterialToolbar toolbar;
    private LoadingView loadingView;
    /**
     * Starts hidden in onViewCreated and is collapsed only by the place tab. allowsBackPress reads
     * its state, so it must be set before a back press reaches this fragment.
     */
    private BottomSheetBehavior<FrameLayout> bottomSheet;
    /**
     * Index of the comment whose more icon was tapped last. It stays NO_POSITION until a comment is chosen.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Its id keys the detail request, the report and every bookmark call; its title feeds the
     * toolbar and the share text.
     */
    private EventModel eventModel;
    /**
     * Progress dialog shown while a bookmark toggle runs; both the success and the error path of
     * that request cancel it.
     */
    private Dialog dialog;

    /**
     * Keeps the given model as is, so whatever fields it carries are what insertEvent later stores
     * through toString.
     */
    public EventDetailFragment(EventModel model) {
        eventModel = model;
    }

    /**
     * Copies only id and title from the banner, the two fields the toolbar and the detail request
     * read.
     */
    public EventDetailFragment(BannerModel model) {
        eventModel = new EventModel();
        eventModel.setId(model.getId());
        eventModel.setTitle(model.getTitle());
    }

    /**
     * Same minimal model as the banner constructor, built from a raw id and title.
     */
    public EventDetailFragment(int id, String title) {
        eventModel = new EventModel();
        eventModel.setId(id);
        eventModel.setTitle(title);
    }

    /**
     * Wired to the toolbar's navigation icon in onViewCreated.
     */
    private void goBack(View view) {
        getMainActivity().onBackPressed();
    }

    /**
     * Same effect as goBack, but public so it can be referenced from outside this class.
     */
    public void onBackClick(View view) {
        getMainActivity().onBackPressed();
    }

    /**
     * Hooked to the loading view's retry; it repeats the whole request, and a success rebuilds
     * adapters, popups and listeners from the new response.
     */
    private void onRetry(View view) {
        loadEventDetail();
    }

    /**
     * Returning false uses up the press after hiding the sheet. With the sheet shown, the first
     * back closes it and only a second back leaves. With the sheet hidden, back goes through at
     * once.
     */
    @Override
    public boolean allowsBackPress() {
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            return false;
        }
        return true;
    }

    /**
     * Positions follow the order the event popup's entries are added: 0 opens rating, 1 opens
     * report. The popup is dismissed only for ItemModel entries, but the position check runs for
     * any item.
     */
    private void onEventMenuClick(PopupWindow popupWindow, View view, BaseModel item, int position, boolean isLongClick) {
        if (item instanceof ItemModel) {
            popupWindow.dismiss();
        }
        if (position == 0) {
            getParentBase().addFragment(new RatingFragment(eventModel));
        } else if (position == 1) {
            getParentBase().addFragment(new ReportFragment(eventModel));
        }
    }

    /**
     * Returns true for the two handled ids so the toolbar stops there. item_more opens the event
     * popup near the top-left of the coordinator. Share sends only the title as plain text through
     * a chooser titled with shareVia.
     */
    private boolean onMenuItemClick(PopupWindow popupWindow, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.item_more) {
            popupWindow.showAtLocation(coordinatorLayout, Gravity.TOP | Gravity.LEFT, App.dp(8.0F), -App.dp(8.0F));
            return true;
        } else if (menuItem.getItemId() == R.id.item_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, eventModel.getTitle());
            getMainActivity().startActivity(Intent.createChooser(sendIntent, getString(R.string.shareVia)));
            return true;
        }
        return false;
    }

    /**
     * Only a tap on a comment row's img_more view opens the report popup; other taps on a row are
     * ignored. The stored position is what onReportMenuClick uses to find the comment.
     */
    private void onCommentMoreClick(PopupWindow popupWindow, View view, BaseModel item, int position, boolean isLongClick) {
        if (item instanceof CommentModel && view.getId() == R.id.img_more) {
            popupWindow.showAsDropDown(view, App.dp(16.0F), -App.dp(28.0F));
            selectedPosition = position;
        }
    }

    /**
     * The report popup holds a single entry, so position 0 is the only index it can pass. The
     * comment is looked up by selectedPosition, which onCommentMoreClick sets just before showing
     * this popup.
     */
    private void onReportMenuClick(PopupWindow popupWindow, BindingAdapter commentAdapter, View view, BaseModel item, int position, boolean isLongClick) {
        if (item instanceof ItemModel) {
            popupWindow.dismiss();
            if (position == 0) {
                CommentModel model = (CommentModel) commentAdapter.getItems().get(selectedPosition);
                // The comment is tagged by kind and id. Comment 57 gives "EventComment:57".
                ApiRepository.create(getViewLifecycleOwner()).sendReport(getMainActivity(), eventModel.getId(), false, "EventComment:" + model.getId());
            }
        }
    }

    /**
     * A related event opens a fresh instance of this fragment, stacked on top, built from the
     * tapped model.
     */
    private void onRelatedEventClick(View view, BaseModel item, int position, boolean isLongClick) {
        if (item instanceof EventModel) {
            getParentBase().addFragment(new EventDetailFragment((EventModel) item));
        }
    }

    /**
     * Puts the loading view in its loading state and sends one detail request for eventModel's id.
     * Success binds the whole screen; error switches the loading view to its error state, whose
     * retry calls this again.
     */
    private void loadEventDetail() {
        loadingView.setLoading();
        ApiRepository.create(this).requestDetailEvent(eventModel.getId()).enqueue(new ApiRepository.ApiCallback() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onSuccess(JsonElement element) {
                // The response can arrive after the view is gone; then the spinner is hidden and
                // nothing is bound.
                View view = getView();
                if (view == null) {
                    loadingView.hide();
                    return;
                }
                JsonObject json = element.getAsJsonObject();
                // Both keys must be present as arrays. Gson's get returns null for a missing key,
                // and getAsJsonArray then fails.
                JsonArray comments = json.get("comments").getAsJsonArray();
                JsonArray events = json.get("events").getAsJsonArray();
                NetImageView imgImage = view.findViewById(R.id.img_image);
                AppCompatTextView txtTitle = view.findViewById(R.id.txt_title);
                AppCompatTextView txtSubTitle = view.findViewById(R.id.txt_subTitle);
                TabLayout tabLayout = view.findViewById(R.id.tabLayout);
                ExpandableTextView txtDesc = view.findViewById(R.id.txt_desc);
                AppCompatImageView imgMore = view.findViewById(R.id.img_more);
                MaterialCardView cardEdit = view.findViewById(R.id.cardView_edit);
                CardView cardComment = view.findViewById(R.id.cardView_comment);
                RecyclerView recyclerComment = view.findViewById(R.id.recyclerView_comment);
                CardView cardMore = view.findViewById(R.id.cardView_more);
                RecyclerView recyclerMore = view.findViewById(R.id.recyclerView_more);
                AppCompatTextView txtAddress = view.findViewById(R.id.txt_address);
                WebView webView = view.findViewById(R.id.webView);

                // The bridge is registered under the name "Android" and script is enabled before
                // any page loads, so the map page's script can reach it.
                webView.addJavascriptInterface(new TradeDetailFragment.MapBridge(getHostContext()), "Android");
                webView.getSettings().setJavaScriptEnabled(true);

                // Created before the report popup so that popup's listener can capture it and look
                // up the chosen comment.
                BindingAdapter commentAdapter = new BindingAdapter(recyclerComment);
                PopupWindow popupReport = App.createPopupWindow(getMainActivity());
                BindingAdapter popupReportAdapter = App.getPopupAdapter(popupReport);
                // One entry only, which is why onReportMenuClick checks just position 0.
                popupReportAdapter.addItem(new ItemModel(getString(R.string.report)));
                popupReportAdapter.reload();
                popupReportAdapter.setListener((v, item, position, isLongClick) -> onReportMenuClick(popupReport, commentAdapter, v, item, position, isLongClick));

                // Nested scrolling is off so the list moves with the outer ScrollView instead of
                // scrolling on its own.
                recyclerComment.setNestedScrollingEnabled(false);
                recyclerComment.addItemDecoration(new BindingAdapter.SpacingDecoration(true));
                recyclerComment.addItemDecoration(new BindingAdapter.DividerDecoration(recyclerComment, R.layout.adapter_comment));
                commentAdapter.registerBinder(new CommentAdapter());
                commentAdapter.setListener((v, item, position, isLongClick) -> onCommentMoreClick(popupReport, v, item, position, isLongClick));

                recyclerMore.setNestedScrollingEnabled(false);
                recyclerMore.addItemDecoration(new BindingAdapter.SpacingDecoration(true));
                // Uneven side padding with clipToPadding off lets the row of related events scroll
                // into the padded edges.
                recyclerMore.setPadding(App.dp(12.0F), 0, App.dp(16.0F), 0);
                recyclerMore.setClipToPadding(false);
                BindingAdapter moreAdapter = new BindingAdapter(recyclerMore);
                moreAdapter.registerBinder(new EventAdapter());
                moreAdapter.setListener((v, item, position, isLongClick) -> onRelatedEventClick(v, item, position, isLongClick));

                // The image key is read as spelled; when it is absent a fixed base address is
                // used. The title is passed along with a fixed size, and load starts the fetch.
                imgImage.setMode(0).setSourceWithSize(App.getStringOrDefault(json, "uniqe_image", "http://api.eventguide.example/"), json.get("title").getAsString(), App.dp(40.0F)).load();
                txtTitle.setText(json.get("title").getAsString());
                txtSubTitle.setText(json.get("sdate").getAsString());
                // The description is HTML rendered to styled text. If it comes out empty, the
                // expand icon and the description's parent are hidden.
                txtDesc.setText(Html.fromHtml(json.get("explain").getAsString()));
                if (TextUtils.isEmpty(txtDesc.getText())) {
                    imgMore.setVisibility(View.GONE);
                    ((ViewGroup) txtDesc.getParent()).setVisibility(View.GONE);
                }
                // The expand icon gets a gray circular background whether or not it is visible.
                imgMore.setBackground(App.createCircleDrawable(getResources().getColor(R.color.gray)));
                txtAddress.setText(json.get("place").getAsString());

                //  Add comments
                if (comments.size() > 0) {
                    // Each element is mapped to a CommentModel with Gson in response order. An
                    // empty array hides the whole comment card instead.
                    for (int i = 0; i < comments.size(); i++) {
                        commentAdapter.addItem(App.fromJson(comments.get(i), CommentModel.class));
                    }
                } else {
                    cardComment.setVisibility(View.GONE);
                }

                //  Add similar events
                if (events.size() > 0) {
                    for (int i = 0; i < events.size(); i++) {
                        // Related events are mapped the same way, and an empty array hides their
                        // card.
                        moreAdapter.addItem(App.fromJson(events.get(i), EventModel.class));
                    }
                } else {
                    cardMore.setVisibility(View.GONE);
                }

                // Tab positions: 0 bookmark, 1 rating, 2 site, 3 phone, 4 place. Tabs 2 to 4 act
                // only when their field is non-empty. Otherwise the tap does nothing, and their
                // icons are grayed further down.
                TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (tab.getPosition() == 4 && !TextUtils.isEmpty(App.getStringOrDefault(json, "place", null))) {
                            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        } else if (tab.getPosition() == 3 && !TextUtils.isEmpty(App.getStringOrDefault(json, "tel", null))) {
                            App.dialPhone(getMainActivity(), App.getStringOrEmpty(json, "tel"));
                        } else if (tab.getPosition() == 2 && !TextUtils.isEmpty(App.getStringOrDefault(json, "site", null))) {
                            App.openLink(getMainActivity(), App.getStringOrEmpty(json, "site"));
                        } else if (tab.getPosition() == 1) {
                            getParentBase().addFragment(new RatingFragment(eventModel));
                        } else if (tab.getPosition() == 0) {
                            // The dialog stays up through the local lookup and the server call,
                            // and either API outcome closes it.
                            dialog.show();
                            //  Toggle the event bookmark
                            DbRepository.create(getViewLifecycleOwner()).eventExists(eventModel.getId(), result -> {
                                // The current local state is sent to the server, with a null
                                // lookup result counted as not saved. Example: saved is true, the
                                // request is sent with true, and on success the local row is
                                // deleted and the icon reverts to ic_bookmark_add.
                                ApiRepository.create(getViewLifecycleOwner()).requestWishList(eventModel.getId(), (result != null && result), false).enqueue(new ApiRepository.ApiCallback() {
                                    @Override
                                    public void onSuccess(JsonElement element) {
                                        dialog.cancel();
                                        // The local database and the icon change only after the
                                        // server succeeds, so an error leaves both as they were.
                                        if (result != null && result) {
                                            DbRepository.create(getViewLifecycleOwner()).deleteEvent(eventModel.getId(), deleteResult -> {
                                                Toast.makeText(getHostContext(), "حذف شد.", Toast.LENGTH_SHORT).show();
                                                tab.setIcon(R.drawable.ic_bookmark_add);
                                            });
                                        } else {
                                            // A new bookmark is stored locally as
                                            // eventModel.toString(), so it holds only the fields
                                            // the constructor set.
                                            DbRepository.create(getViewLifecycleOwner()).insertEvent(eventModel.getId(), eventModel.toString(), insertResult -> {
                                                Toast.makeText(getHostContext(), "ذخیره شد.", Toast.LENGTH_SHORT).show();
                                                tab.setIcon(R.drawable.ic_bookmark_added);
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        dialog.cancel();
                                        Toast.makeText(getHostContext(), getString(R.string.connectionError), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            });
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    // TabLayout calls onTabSelected only when the selection changes. This repeats
                    // the same handling so that tapping the already selected tab acts again, for
                    // example a second bookmark toggle.
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        if (tab.getPosition() == 4 && !TextUtils.isEmpty(App.getStringOrDefault(json, "place", null))) {
                            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        } else if (tab.getPosition() == 3 && !TextUtils.isEmpty(App.getStringOrDefault(json, "tel", null))) {
                            App.dialPhone(getMainActivity(), App.getStringOrEmpty(json, "tel"));
                        } else if (tab.getPosition() == 2 && !TextUtils.isEmpty(App.getStringOrDefault(json, "site", null))) {
                            App.openLink(getMainActivity(), App.getStringOrEmpty(json, "site"));
                        } else if (tab.getPosition() == 1) {
                            getParentBase().addFragment(new RatingFragment(eventModel));
                        } else if (tab.getPosition() == 0) {
                            dialog.show();
                            //  Toggle the event bookmark
                            DbRepository.create(getViewLifecycleOwner()).eventExists(eventModel.getId(), result -> {
                                ApiRepository.create(getViewLifecycleOwner()).requestWishList(eventModel.getId(), (result != null && result), false).enqueue(new ApiRepository.ApiCallback() {
                                    @Override
                                    public void onSuccess(JsonElement element) {
                                        dialog.cancel();
                                        if (result != null && result) {
                                            DbRepository.create(getViewLifecycleOwner()).deleteEvent(eventModel.getId(), deleteResult -> {
                                                Toast.makeText(getHostContext(), "حذف شد.", Toast.LENGTH_SHORT).show();
                                                tab.setIcon(R.drawable.ic_bookmark_add);
                                            });
                                        } else {
                                            DbRepository.create(getViewLifecycleOwner()).insertEvent(eventModel.getId(), eventModel.toString(), insertResult -> {
                                                Toast.makeText(getHostContext(), "ذخیره شد.", Toast.LENGTH_SHORT).show();
                                                tab.setIcon(R.drawable.ic_bookmark_added);
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        dialog.cancel();
                                        Toast.makeText(getHostContext(), getString(R.string.connectionError), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            });
                        }
                    }
                };
                tabLayout.addOnTabSelectedListener(listener);


                // mutate() gives this tab its own drawable state, so the gray filter does not tint
                // other users of the same icon. These calls assume the layout defines at least
                // five tabs.
                if (TextUtils.isEmpty(App.getStringOrDefault(json, "place", null))) {
                    tabLayout.getTabAt(4).getIcon().mutate().setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                }
                if (TextUtils.isEmpty(App.getStringOrDefault(json, "tel", null))) {
                    tabLayout.getTabAt(3).getIcon().mutate().setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                }
                if (TextUtils.isEmpty(App.getStringOrDefault(json, "site", null))) {
                    tabLayout.getTabAt(2).getIcon().mutate().setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                }

                // The entry order sets the positions onEventMenuClick checks: rating first, then
                // report.
                PopupWindow popupWindow = App.createPopupWindow(getMainActivity());
                BindingAdapter popupWindowAdapter = App.getPopupAdapter(popupWindow);
                popupWindowAdapter.addItem(new ItemModel("ثبت امتیاز و نظر"));
                popupWindowAdapter.addItem(new ItemModel("گزارش"));
                popupWindowAdapter.reload();
                popupWindowAdapter.setListener((v, item, position, isLongClick) -> onEventMenuClick(popupWindow, v, item, position, isLongClick));
                // The menu this listener serves is cleared in onViewCreated and inflated only
                // after loading, so item_more and share cannot be tapped before this popup exists.
                toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(popupWindow, item));

                // The arrow is chosen after the toggle, so it shows down while collapsed and up
                // while expanded.
                imgMore.setOnClickListener(v -> {
                    txtDesc.toggle();
                    imgMore.setImageResource(txtDesc.isCollapsed() ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up);
                });

                // Both lists are reloaded once, after every item has been added.
                commentAdapter.reload();
                moreAdapter.reload();
                //  Check if event is in bookmarks or not
                DbRepository.create(getViewLifecycleOwner()).eventExists(eventModel.getId(), result -> {
                    if (result != null && result) {
                        tabLayout.getTabAt(0).setIcon(R.drawable.ic_bookmark_added);
                    }
                    ViewGroup layoutContent = (ViewGroup) imgImage.getParent();
                    ((ScrollView) layoutContent.getParent()).scrollTo(0, (App.getScreenWidth() / 2) - App.dp(60.0F));
                    layoutContent.setVisibility(View.VISIBLE);
                    // The menu is inflated here, once the popup and listener it depends on are in
                    // place.
                    toolbar.inflateMenu(R.menu.toolbar_detail_event);
                    loadingView.hide();
                });
            }

            @Override
            public void onError(Throwable throwable) {
                // No views are bound on failure; the error state's retry runs the whole load
                // again.
                loadingView.setError();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_detail_event, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order matters: toolbar, dialog, loading view and bottom sheet must all be set before
        // loadEventDetail, which uses them at once and in its callback.
        super.onViewCreated(view, savedInstanceState);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::goBack);
        toolbar.setTitle(eventModel.getTitle());
        // Leaves the toolbar menu empty until the detail load inflates it.
        toolbar.getMenu().clear();
        dialog = App.createProgressDialog(getMainActivity());

        loadingView = new LoadingView(coordinatorLayout, null);
        loadingView.setOnRetryClick(this::onRetry);

        // Hideable is required for STATE_HIDDEN. skipCollapsed makes a drag down from expanded
        // hide the sheet instead of stopping at the peek height. The sheet starts hidden until the
        // place tab collapses it.
        bottomSheet = BottomSheetBehavior.from(view.findViewById(R.id.frameLayout_bottomsheet));
        bottomSheet.setFitToContents(true);
        bottomSheet.setDraggable(true);
        bottomSheet.setHideable(true);
        bottomSheet.setPeekHeight(App.dp(140.0F));
        bottomSheet.setSkipCollapsed(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Runs the first load; later loads come only from retry.
        loadEventDetail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        coordinatorLayout = null;
        toolbar = null;
        loadingView = null;
        bottomSheet = null;
        dialog = null;
        eventModel = null;
    }
}
