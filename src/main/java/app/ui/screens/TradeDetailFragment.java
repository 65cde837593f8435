/*
 * Shows the detail screen for one trade, built from a model, from an id and title, or from a
 * banner's id and title. onViewCreated sets up the toolbar, progress dialog, loading view and a
 * hidden bottom sheet, then calls loadTrade. loadTrade fetches the full trade JSON and fills the
 * header, description, address, comment list and related-trade list. It also wires the action
 * tabs, the popup menus and the bookmark toggle, which keeps a local database row and a server
 * wish-list request in step. The fields set in onViewCreated are shared by every callback, so
 * loadTrade must only run after they are assigned.
 */
package app.ui.screens;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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
import android.webkit.JavascriptInterface;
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
import app.model.ItemModel;
import app.model.TradeModel;
import app.ui.base.BaseFragment;
import app.ui.adapter.BindingAdapter;
import app.trade.list.CommentAdapter;
import app.trade.list.TradeAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.repository.DbRepository;
import ir.zendelio.android.ui.view.ExpandableTextView;
import ir.zendelio.android.ui.view.LoadingView;
import ir.zendelio.android.ui.view.NetImageView;

/**
 * Only the trade id and title need to be known before loading; everything else on screen comes
 * from the detail request keyed by trade.getId().
 */
public class TradeDetailFragment extends BaseFragment {

    /**
     * Covers the content while the request runs; its retry action calls loadTrade again after an
     * error.
     */
    private LoadingView loadingView;
    /**
     * Drives the address sheet: hidden on start, collapsed by the address tab, and hidden again by
     * the first back press.
     */
    private BottomSheetBehavior<FrameLayout> bottomSheet;
    private CoordinatorLayout coordinatorLayout;
    private MaterialToolbar toolbar;
    /**
     * Progress dialog shown for the length of a bookmark round trip and cancelled on both success
     * and error.
     */
    private Dialog dialog;
    /**
     * Holds at least the id and title; its id drives every request, database call and child screen
     * opened from here.
     */
    private TradeModel trade;
    /**
     * NO_POSITION until a comment's overflow icon is tapped.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Uses the caller's model as it is, so its title can go straight to the toolbar before the
     * detail loads.
     */
    public TradeDetailFragment(TradeModel trade) {
        this.trade = trade;
    }

    /**
     * Builds a bare model holding only id and title; the detail request fills the screen from its
     * own JSON rather than from this model.
     */
    public TradeDetailFragment(int tradeId, String tradeTitle) {
        this.trade = new TradeModel();
        trade.setId(tradeId);
        trade.setTitle(tradeTitle);
    }

    /**
     * Copies only the banner's id and title, the same two values the id/title constructor takes.
     */
    public TradeDetailFragment(BannerModel banner) {
        this.trade = new TradeModel();
        trade.setId(banner.getId());
        trade.setTitle(banner.getTitle());
    }

    /**
     * Shows the loading state, then asks the API for the trade by id; the views are only bound
     * inside the success callback.
     */
    private void loadTrade() {
        loadingView.setLoading();
        ApiRepository.create(this)
                .requestDetailTrade(trade.getId())
                .enqueue(new ApiRepository.ApiCallback() {

                    @SuppressLint("SetJavaScriptEnabled")
                    @Override
                    public void onSuccess(JsonElement result) {
                        // The reply can arrive after the view is gone, for example when the user
                        // backs out during the request. In that case nothing is bound, and only
                        // the loading view is hidden.
                        View view = getView();
                        if (view == null) {
                            loadingView.hide();
                            return;
                        }

                        // The reply must be an object holding at least the comments and trades
                        // arrays and the title, category, explain and adrs strings, all read with
                        // direct get calls below.
                        JsonObject jsonTrade = result.getAsJsonObject();

                        // لیست
                        JsonArray comments = jsonTrade.get("comments").getAsJsonArray();
                        JsonArray trades = jsonTrade.get("trades").getAsJsonArray();

                        NetImageView img_image = view.findViewById(R.id.img_image);
                        NetImageView img_icon = view.findViewById(R.id.img_icon);
                        AppCompatTextView txt_title = view.findViewById(R.id.txt_title);
                        AppCompatTextView txt_subTitle = view.findViewById(R.id.txt_subTitle);
                        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
                        ExpandableTextView txt_desc = view.findViewById(R.id.txt_desc);
                        AppCompatImageView img_more = view.findViewById(R.id.img_more);
                        MaterialCardView cardView_edit = view.findViewById(R.id.cardView_edit);
                        CardView cardView_comment = view.findViewById(R.id.cardView_comment);
                        RecyclerView recyclerView_comment = view.findViewById(R.id.recyclerView_comment);
                        CardView cardView_more = view.findViewById(R.id.cardView_more);
                        RecyclerView recyclerView_more = view.findViewById(R.id.recyclerView_more);
                        AppCompatTextView txt_address = view.findViewById(R.id.txt_address);
                        WebView webView = view.findViewById(R.id.webView);
                        // Scripts in the page can reach MapBridge under the name Android, for
                        // example Android.setLatLng(lat, lng); JavaScript has to be enabled for
                        // that call to run.
                        webView.addJavascriptInterface(new MapBridge(getHostContext()), "Android");
                        webView.getSettings().setJavaScriptEnabled(true);

                        // Created before the report popup because the report listener needs it to
                        // look up the comment at selectedPosition.
                        BindingAdapter adapter_comment = new BindingAdapter(recyclerView_comment);

                        // Report popup with a single entry at position 0. It opens from a
                        // comment's overflow icon and reports whichever comment onMoreClick last
                        // stored.
                        PopupWindow pop_Report = App.createPopupWindow(getMainActivity());
                        BindingAdapter pop_Report_Adapter = App.getPopupAdapter(pop_Report);
                        pop_Report_Adapter.addItem(new ItemModel(getString(R.string.report)));
                        pop_Report_Adapter.reload();
                        pop_Report_Adapter.setListener((v, item, p, l) ->
                                onReportClick(pop_Report, adapter_comment, v, item, p, l));

                        // Nested scrolling is off so the list scrolls with the surrounding
                        // ScrollView instead of on its own.
                        recyclerView_comment.setNestedScrollingEnabled(false);
                        recyclerView_comment.addItemDecoration(new BindingAdapter.SpacingDecoration(true));
                        recyclerView_comment.addItemDecoration(new BindingAdapter.DividerDecoration(recyclerView_comment, R.layout.adapter_comment));
                        adapter_comment.registerBinder(new CommentAdapter());
                        // Every tap in a comment row reaches onMoreClick, which ignores all but
                        // the overflow icon.
                        adapter_comment.setListener((v, item, p, l) -> onMoreClick(pop_Report, v, item, p, l));

                        recyclerView_more.setNestedScrollingEnabled(false);
                        recyclerView_more.addItemDecoration(new BindingAdapter.SpacingDecoration(true));
                        BindingAdapter adapter_more = new BindingAdapter(recyclerView_more);
                        adapter_more.registerBinder(new TradeAdapter());
                        adapter_more.setListener((v, item, p, l) -> onTradeClick(v, item, p, l));

                        // نمایش اطلاعات
                        img_image.setPlaceholder(0)
                                .setSourceWithSize(App.getStringOrDefault(jsonTrade, "uniqe_image", "http://api.travelguide.example/"), jsonTrade.get("title").getAsString(), App.dp(40))
                                .load();
                        img_icon.setPlaceholder(0)
                                .setSource(App.getStringOrDefault(jsonTrade, "uniqe_image", "http://api.travelguide.example/"), jsonTrade.get("title").getAsString())
                                .load();
                        txt_title.setText(jsonTrade.get("title").getAsString());
                        txt_subTitle.setText(jsonTrade.get("category").getAsString());
                        // The explain field is HTML. If it renders to empty text, both the expand
                        // arrow and the description's container are hidden so no blank block is
                        // left.
                        txt_desc.setText(Html.fromHtml(jsonTrade.get("explain").getAsString()));
                        if (TextUtils.isEmpty(txt_desc.getText())) {
                            img_more.setVisibility(View.GONE);
                            ((ViewGroup) txt_desc.getParent()).setVisibility(View.GONE);

                        }
                        img_more.setBackground(App.createCircleDrawable(getResources().getColor(R.color.gray)));
                        txt_address.setText(jsonTrade.get("adrs").getAsString());

                        // نمایش نظرات
                        if (comments.size() > 0)
                            for (int c = 0; c < comments.size(); c++)
                                adapter_comment.addItem(App.fromJson(comments.get(c), CommentModel.class));
                        else
                            cardView_comment.setVisibility(View.GONE);

                        // نمایش مرتبک ها
                        if (trades.size() > 0)
                            for (int i = 0; i < trades.size(); i++)
                                adapter_more.addItem(App.fromJson(trades.get(i), TradeModel.class));
                        else
                            cardView_more.setVisibility(View.GONE);


                        // Tab positions are fixed: 0 bookmark, 1 rating, 2 website, 3 phone, 4
                        // address. Tabs 2 to 4 act only when their JSON field is present and
                        // non-empty; otherwise a tap does nothing.
                        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {

                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                // Address tab: a non-empty adrs value raises the bottom sheet from
                                // its hidden start state.
                                if (tab.getPosition() == 4 && !TextUtils.isEmpty(App.getStringOrDefault(jsonTrade, "adrs", null)))
                                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                else if (tab.getPosition() == 3 && !TextUtils.isEmpty(App.getStringOrDefault(jsonTrade, "tel", null)))
                                    App.dialPhone(getMainActivity(), App.getStringOrEmpty(jsonTrade, "tel"));
                                else if (tab.getPosition() == 2 && !TextUtils.isEmpty(App.getStringOrDefault(jsonTrade, "site", null)))
                                    App.openLink(getMainActivity(), App.getStringOrEmpty(jsonTrade, "site"));
                                else if (tab.getPosition() == 1)
                                    getParentBase().addFragment(new RatingFragment(trade));
                                else if (tab.getPosition() == 0) {
                                    // Bookmark toggle. The local row is checked first and its
                                    // state is sent to the server; only after the server accepts
                                    // is the row deleted or inserted. Example: trade not saved, so
                                    // result is false, requestWishList(id, false, true) is sent,
                                    // insertTrade runs and the icon becomes ic_bookmark_added.
                                    dialog.show();
                                    DbRepository.create(getViewLifecycleOwner())
                                            .tradeExists(trade.getId(), result -> {
                                                // A null lookup result counts as not bookmarked,
                                                // both in the request flag and in the branch below.
                                                ApiRepository.create(getViewLifecycleOwner()).requestWishList(trade.getId(), (result != null && result), true)
                                                        .enqueue(new ApiRepository.ApiCallback() {
                                                            @Override
                                                            public void onSuccess(JsonElement reply) {
                                                                dialog.cancel();

                                                                // The same result value chooses the database action,
                                                                // so the local state flips to match what was just
                                                                // sent to the server.
                                                                if (result != null && result)
                                                                    DbRepository.create(getViewLifecycleOwner())
                                                                            .deleteTrade(trade.getId(), this::onDeleted);
                                                                else
                                                                    DbRepository.create(getViewLifecycleOwner())
                                                                            .insertTrade(trade.getId(), trade.toString(), this::onSaved);
                                                            }

                                                            @Override
                                                            public void onError(Throwable t) {
                                                                // On a network failure the local row stays
                                                                // unchanged, so the icon still matches the stored
                                                                // state.
                                                                dialog.cancel();
                                                                Toast.makeText(getHostContext(), getString(R.string.connectionError), Toast.LENGTH_SHORT).show();
                                                            }

                                                            // The icon is set here, after the local write
                                                            // finishes, so it only changes once the database
                                                            // agrees.
                                                            private void onSaved(Void result) {
                                                                Toast.makeText(getHostContext(), "ذخیره شد.", Toast.LENGTH_SHORT).show();
                                                                tab.setIcon(R.drawable.ic_bookmark_added);
                                                            }

                                                            // The deleteTrade callback receives an Integer,
                                                            // unused here; only the toast and icon change.
                                                            private void onDeleted(Integer result) {
                                                                Toast.makeText(getHostContext(), "حذف شد.", Toast.LENGTH_SHORT).show();
                                                                tab.setIcon(R.drawable.ic_bookmark_add);
                                                            }
                                                        });
                                            });
                                }
                            }

                            // Repeats the onTabSelected logic, because a tab that is already
                            // selected fires only this callback. Without it, a second tap on the
                            // same tab would do nothing.
                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {
                                if (tab.getPosition() == 4 && !TextUtils.isEmpty(App.getStringOrDefault(jsonTrade, "adrs", null)))
                                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                else if (tab.getPosition() == 3 && !TextUtils.isEmpty(App.getStringOrDefault(jsonTrade, "tel", null)))
                                    App.dialPhone(getMainActivity(), App.getStringOrEmpty(jsonTrade, "tel"));
                                else if (tab.getPosition() == 2 && !TextUtils.isEmpty(App.getStringOrDefault(jsonTrade, "site", null)))
                                    App.openLink(getMainActivity(), App.getStringOrEmpty(jsonTrade, "site"));
                                else if (tab.getPosition() == 1)
                                    getParentBase().addFragment(new RatingFragment(trade));
                                else if (tab.getPosition() == 0) {
                                    // Same bookmark round trip as in onTabSelected; each tap reads
                                    // the current row again, so repeated taps keep alternating.
                                    dialog.show();
                                    DbRepository.create(getViewLifecycleOwner())
                                            .tradeExists(trade.getId(), result -> {
                                                ApiRepository.create(getViewLifecycleOwner()).requestWishList(trade.getId(), (result != null && result), true)
                                                        .enqueue(new ApiRepository.ApiCallback() {
                                                            @Override
                                                            public void onSuccess(JsonElement reply) {
                                                                dialog.cancel();

                                                                if (result != null && result)
                                                                    DbRepository.create(getViewLifecycleOwner())
                                                                            .deleteTrade(trade.getId(), this::onDeleted);
                                                                else
                                                                    DbRepository.create(getViewLifecycleOwner())
                                                                            .insertTrade(trade.getId(), trade.toString(), this::onSaved);
                                                            }

                                                            @Override
                                                            public void onError(Throwable t) {
                                                                dialog.cancel();
                                                                Toast.makeText(getHostContext(), getString(R.string.connectionError), Toast.LENGTH_SHORT).show();
                                                            }

                                                            private void onSaved(Void result) {
                                                                Toast.makeText(getHostContext(), "ذخیره شد.", Toast.LENGTH_SHORT).show();
                                                                tab.setIcon(R.drawable.ic_bookmark_added);
                                                            }

                                                            private void onDeleted(Integer result) {
                                                                Toast.makeText(getHostContext(), "حذف شد.", Toast.LENGTH_SHORT).show();
                                                                tab.setIcon(R.drawable.ic_bookmark_add);
                                                            }
                                                        });
                                            });
                                }
                            }

                            // Nothing to undo when a tab loses selection; each tab is a one-shot
                            // action.
                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                            }


                        };
                        // Tabs without data are tinted gray. mutate() gives the tab its own
                        // drawable state, so the tint does not spread to other users of the same
                        // icon resource.
                        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
                        if (TextUtils.isEmpty(App.getStringOrDefault(jsonTrade, "adrs", null)))
                            tabLayout.getTabAt(4).getIcon().mutate().setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                        if (TextUtils.isEmpty(App.getStringOrDefault(jsonTrade, "tel", null)))
                            tabLayout.getTabAt(3).getIcon().mutate().setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                        if (TextUtils.isEmpty(App.getStringOrDefault(jsonTrade, "site", null)))
                            tabLayout.getTabAt(2).getIcon().mutate().setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);

                        // نمایش منوی برتر
                        PopupWindow pop_Menu = App.createPopupWindow(getMainActivity());
                        BindingAdapter pop_Menu_Adapter = App.getPopupAdapter(pop_Menu);
                        pop_Menu_Adapter.addItem(new ItemModel("ثبت امتیاز و نظر"));
                        pop_Menu_Adapter.addItem(new ItemModel("ویرایش اطلاعات"));
                        pop_Menu_Adapter.addItem(new ItemModel("گزارش"));
                        // The toolbar menu itself is only inflated later in showContent, so this
                        // listener has no items to receive until loading ends.
                        pop_Menu_Adapter.setListenerAndReload((v, item, p, l) -> onEditMenuClick(pop_Menu, cardView_edit, v, item, p, l));
                        toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(pop_Menu, item));

                        // events
                        img_more.setOnClickListener(v -> {
                            txt_desc.toggle();
                            img_more.setImageResource(txt_desc.isCollapsed() ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up);
                        });
                        cardView_edit.setOnClickListener(v -> onEditCardClick(v));


                        // Both adapters are reloaded once after all items are added, rather than
                        // once per item.
                        adapter_comment.reload();
                        adapter_more.reload();

                        // The content is revealed only after the local bookmark lookup returns, so
                        // the bookmark tab icon is right when the screen first appears.
                        DbRepository.create(getViewLifecycleOwner())
                                .tradeExists(trade.getId(), bookmarked -> showContent(tabLayout, img_image, bookmarked));

                    }

                    @Override
                    public void onError(Throwable t) {
                        // Keeps the loading view in its error state; its retry action calls
                        // loadTrade for a new attempt.
                        loadingView.setError();
                    }

                    // Only the first report entry acts. It relies on selectedPosition having been
                    // set by onMoreClick, and the report is tagged with the comment id, as in
                    // TradeComment:42 for comment 42.
                    private void onReportClick(PopupWindow pop_Report, BindingAdapter adapter_comment, View v, BaseModel item, int position, boolean islong) {
                        if (item instanceof ItemModel) {
                            pop_Report.dismiss();
                            if (position == 0) {
                                CommentModel comment = (CommentModel) adapter_comment.getItems().get(selectedPosition);
                                ApiRepository.create(getViewLifecycleOwner()).sendReport(getMainActivity(), trade.getId(), true, "TradeComment:" + comment.getId());
                            }
                        }
                    }

                    // The popup is anchored to the tapped overflow icon with an App.dp offset, and
                    // the row position is saved for onReportClick.
                    private void onMoreClick(PopupWindow pop_Report, View v, BaseModel item, int position, boolean isLongClick) {
                        if (item instanceof CommentModel && v.getId() == R.id.img_more) {
                            pop_Report.showAsDropDown(v,
                                    App.dp(16),
                                    -App.dp(28)
                            );
                            selectedPosition = position;
                        }
                    }

                    // Opens another detail screen for the tapped related trade, passing its full
                    // model.
                    private void onTradeClick(View v, BaseModel item, int position, boolean isLongClick) {
                        if (item instanceof TradeModel)
                            getParentBase().addFragment(new TradeDetailFragment((TradeModel) item));

                    }

                    // Dismissal depends on the item type, but the action is chosen from the
                    // position alone, matching the order of the three entries added above.
                    private void onEditMenuClick(PopupWindow pop_Menu, MaterialCardView cardView_edit, View v, BaseModel item, int position, boolean isLongClick) {
                        if (item instanceof ItemModel)
                            pop_Menu.dismiss();

                        if (position == 0)
                            getParentBase().addFragment(new RatingFragment(trade));
                        else if (position == 1)
                            cardView_edit.performClick();
                        else if (position == 2)
                            getParentBase().addFragment(new ReportFragment(trade));
                    }

                    // Returns true for the two handled ids so the toolbar treats the click as
                    // consumed, and false for anything else.
                    private boolean onMenuItemClick(PopupWindow pop_Menu, MenuItem item) {
                        if (item.getItemId() == R.id.item_more) {
                            // Shown at the top-left of the coordinator layout instead of anchored
                            // to the menu icon.
                            pop_Menu.showAtLocation(coordinatorLayout, Gravity.TOP | Gravity.LEFT, App.dp(8), -App.dp(8));
                            return true;
                        }

                        if (item.getItemId() == R.id.item_share) {
                            // Shares only the trade title as plain text through the system
                            // chooser.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, trade.getTitle());
                            getMainActivity().startActivity(Intent.createChooser(sendIntent, getString(R.string.shareVia)));
                            return true;
                        }

                        return false;
                    }

                    private void onEditCardClick(View v) {
                        getParentBase().addFragment(new EditTradeFragment(trade.getId()));
                    }

                    // The final step of a successful load. It sets the bookmark icon, scrolls the
                    // image, shows it, adds toolbar actions and hides the loading view. A null
                    // lookup result leaves the default icon.
                    private void showContent(TabLayout tabLayout, NetImageView img_image, Boolean bookmarked) {
                        if (bookmarked != null && bookmarked)
                            tabLayout.getTabAt(0).setIcon(R.drawable.ic_bookmark_added);

                        ViewGroup view_image = (ViewGroup) img_image.getParent();
                        ScrollView sv = (ScrollView) view_image.getParent();
                        // Starts the scroll part way into the header. Example: with a screen width
                        // of 1080 and App.dp(60) returning 180, it scrolls to 540 - 180 = 360.
                        sv.scrollTo(0, App.getScreenWidth() / 2 - App.dp(60));
                        view_image.setVisibility(View.VISIBLE);

                        // The menu is inflated here, not in onViewCreated, so share and more
                        // appear only once content exists.
                        toolbar.inflateMenu(R.menu.toolbar_detail_trade);
                        loadingView.hide();
                    }

                });

    }

    private void onBackClick(View v) {
        getMainActivity().onBackPressed();
    }


    /**
     * Runs the whole load again from the loading state; it is reached from the loading view's
     * retry action.
     */
    private void onRetryClick(View v) {
        loadTrade();
    }

    /**
     * The first back press hides an open bottom sheet and returns false so the screen stays. Only
     * when the sheet is already hidden does it return true and allow leaving.
     */
    @Override
    public boolean allowsBackPress() {
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_HIDDEN)
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            return true;
        return false;
    }

    public void onCloseClick(View v) {
        getMainActivity().onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_trade, container, false);
    }

    /**
     * Releases the views, behavior, dialog and trade, which were held as fields for the
     * asynchronous callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        coordinatorLayout = null;
        toolbar = null;
        loadingView = null;
        bottomSheet = null;
        dialog = null;
        trade = null;
    }

    /**
     * Sets up everything the load callbacks use: coordinator, toolbar, dialog, loading view and
     * bottom sheet. loadTrade runs last, after all of them are assigned.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new TradeDetailBackListener(this));
        toolbar.setTitle(trade.getTitle());
        // Clears the menu so no actions show while the trade is loading; showContent inflates it
        // later.
        toolbar.getMenu().clear();

        dialog = App.createProgressDialog(getMainActivity());

        // The loading view is attached to the coordinator layout, and its retry calls
        // onRetryClick.
        loadingView = new LoadingView(coordinatorLayout, null);
        loadingView.setOnRetryClick(this::onRetryClick);

        FrameLayout bottom_sheet = view.findViewById(R.id.frameLayout_bottomsheet);
        // The sheet starts hidden and can be hidden again. With a 140 dp peek height it is raised
        // by the address tab and closed by dragging or by back.
        bottomSheet = BottomSheetBehavior.from(bottom_sheet);
        bottomSheet.setFitToContents(true);
        bottomSheet.setDraggable(true);
        bottomSheet.setHideable(true);
        bottomSheet.setPeekHeight(App.dp(140));
        bottomSheet.setSkipCollapsed(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Both callback methods are empty; state changes are handled by the tabs and by
        // allowsBackPress.
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View sheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {
            }
        });

        loadTrade();
    }

    /**
     * Object exposed to the detail page's script under the name Android; it keeps the host context
     * passed in when loadTrade binds the view.
     */
    public static class MapBridge {

        private final Context context;

        public MapBridge(Context context) {
            this.context = context;
        }

        /**
         * The annotation is what makes this method callable from page JavaScript; without it the
         * bridge exposes nothing.
         */
        @JavascriptInterface
        public void setLatLng(long lat, long lng) {

        }
    }

}
