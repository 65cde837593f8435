/*
 * Turns the toolbar's search menu item into an inline search row: an EditText plus a close button,
 * built once and attached as the item's action view on expand and removed on collapse. Text typed
 * into the field is stored in query and passed to the current QueryListener. The constructor
 * subscribes to an RxJava stream whose bindEmitter installs the listener that feeds that stream.
 * The stream debounces the text and runs the adapter's filter on the main thread. The subscription
 * is disposed when the fragment reaches ON_DESTROY, and expandSearch must run before onClick or
 * collapse because searchInput is created there.
 */
package app.ui.search;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import app.ui.base.BaseFragment;
import app.ui.adapter.BindingAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.ui.activity.MainActivity;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.TimeUnit;

/**
 * {@link androidx.appcompat.widget.Toolbar} search controller.
 */

public class SearchToolbarController
    implements MenuItem.OnActionExpandListener, View.OnClickListener {

  private final MainActivity activity;
  private final Context context;
  private final MenuItem searchItem;
  /**
   * The toolbar's start inset plus 48dp when a navigation icon is shown, so with an inset of 16dp
   * and an icon it holds 16dp plus 48dp in pixels; it becomes the search row's end padding.
   */
  private final int contentInsetStart;
  /**
   * Only afterTextChanged acts: it stores the whole text in query and forwards it to the listener.
   * Clearing the field with setText("") also passes through here, so an empty query reaches the
   * filter.
   */
  private final TextWatcher searchTextWatcher = new TextWatcher() {

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
      query = s.toString();
      if (getQueryListener() != null) getQueryListener().onQueryTextChange(query);
    }
  };
  private final TextView.OnEditorActionListener editorActionListener =
      new TextView.OnEditorActionListener() {

        @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

          // && binds tighter than ||, so the key-event test needs an event, ACTION_DOWN and ENTER.
          // For the SEARCH and DONE actions the check stops before reading event; other actions
          // may come with no event.
          if (actionId == EditorInfo.IME_ACTION_SEARCH
              || actionId == EditorInfo.IME_ACTION_DONE
              || event != null && event.getAction() == KeyEvent.ACTION_DOWN
              && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            // Submits the last text stored by the watcher, which stays null if nothing was typed
            // yet; returning true marks the action as handled.
            if (getQueryListener() != null) getQueryListener().onQueryTextSubmit(query);
            return true;
          }
          // Returning false leaves the action to the default editor handling.
          return false;
        }
      };
  /**
   * Set by the expand and collapse callbacks and read through isExpanded.
   */
  private boolean expanded = false;
  /**
   * Built lazily on the first expand and reused on every later expand.
   */
  private View searchContainer;
  private EditText searchInput;
  private String query;
  private QueryListener queryListener;
  /**
   * Kept in a field so the observer can remove itself on ON_DESTROY.
   */
  private LifecycleObserver lifecycleObserver;

  /**
   * The menu must contain R.id.item_search, because findItem returns null otherwise and
   * setShowAsAction would then fail.
   */
  public SearchToolbarController(final BaseFragment fragment, Toolbar toolbar,
      final BindingAdapter adapter) {

    this.activity = fragment.getMainActivity();
    Menu menu = toolbar.getMenu();
    this.context = toolbar.getContext();
    this.contentInsetStart = toolbar.getContentInsetStart() + (toolbar.getNavigationIcon() != null
        ? App.dp(48) : 0);
    this.searchItem = menu.findItem(R.id.item_search);
    this.searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    //region setup rx search
    Observable.<String>create(this::bindEmitter)
        .debounce(500L, TimeUnit.MILLISECONDS)
        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Observer<String>() {

          // Runs when the constructor subscribes, after bindEmitter has installed the listener,
          // and ties the stream to the fragment's lifecycle.
          @Override public void onSubscribe(@NotNull final Disposable disposable) {

            fragment.getLifecycle()
                .addObserver(lifecycleObserver = (LifecycleEventObserver) (owner, event) ->
                    onLifecycleEvent(disposable, fragment, owner, event));
          }

          // disposes the search stream and detaches itself once the fragment is destroyed
          private void onLifecycleEvent(Disposable disposable, BaseFragment fragment, LifecycleOwner source,
              Lifecycle.Event event) {
            // Every event other than ON_DESTROY is ignored.
            switch (event) {
              case ON_DESTROY:
                disposable.dispose();
                // The observer removes itself after disposing, so it stops receiving events from
                // the fragment.
                fragment.getLifecycle().removeObserver(lifecycleObserver);
                lifecycleObserver = null;
                break;
            }
          }

          // Gets only text that stayed unchanged for 500 ms, delivered on the main thread; typing
          // "abc" quickly sends just "abc" to the filter.
          @Override public void onNext(@NotNull final String s) {

            adapter.getFilter().filter(s);
          }

          // Errors and completion are ignored.
          @Override public void onError(@NotNull Throwable t) {
          }

          @Override public void onComplete() {
          }
        });
    //endregion
  }

  private View createSearchView() {

    // Returns the cached row, so views and listeners are never added twice.
    if (searchContainer != null) return searchContainer;

    LinearLayout linearLayout = new LinearLayout(context);
    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(App.getScreenWidth(), MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
    linearLayout.setLayoutParams(layoutParams);
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    // The row is as wide as the screen but starts after the toolbar's start inset, so the same
    // amount of end padding keeps the close button within the visible width.
    linearLayout.setPaddingRelative(0, 0, this.contentInsetStart, 0);
    linearLayout.setGravity(Gravity.CENTER);

    // region search input
    searchInput = new EditText(context);
    // remove line at bottom of input view
    searchInput.setBackground(new ColorDrawable(Color.TRANSPARENT));

    // add query text change watcher
    searchInput.addTextChangedListener(searchTextWatcher);

    // add editor action change listener
    searchInput.setOnEditorActionListener(editorActionListener);

    // show search action on keyboard
    searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

    // configure input
    searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
    searchInput.setTypeface(App.getFont(), Typeface.BOLD);
    searchInput.setTextColor(context.getResources().getColor(R.color.white));
    searchInput.setHintTextColor(context.getResources().getColor(R.color.white));
    searchInput.setHint(context.getString(R.string.search));
    searchInput.setPadding(App.dp(0), App.dp(0), App.dp(0), App.dp(0));
    searchInput.setSingleLine();
    searchInput.setHighlightColor(context.getResources().getColor(R.color.gray));

    // set cursor drawable color
    App.setCursorColor(searchInput, context.getResources().getColor(R.color.ltGray));
    App.setSelectHandleColor(searchInput, context.getResources().getColor(R.color.ltGray));

    App.disableSelectionMenu(searchInput);

    // Zero width with weight 1 lets the input take all the space left after the 48dp close button.
    LinearLayout.LayoutParams inputParams =
        new LinearLayout.LayoutParams(0, MATCH_PARENT);
    inputParams.weight = 1;
    searchInput.setLayoutParams(inputParams);
    linearLayout.addView(searchInput);
    //endregion

    // region close button
    ImageView closeButton = new ImageView(context);
    LinearLayout.LayoutParams closeParams =
        new LinearLayout.LayoutParams(App.dp(48), App.dp(48));
    closeButton.setLayoutParams(closeParams);
    closeButton.setImageResource(R.drawable.ic_close);
    closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    closeButton.setBackgroundResource(App.getSelectableBorderlessRes());
    // Taps go to onClick, which clears the text or collapses.
    closeButton.setOnClickListener(this);
    linearLayout.addView(closeButton);
    //endregion

    return searchContainer = linearLayout;
  }

  /**
   * Called by Observable.create when the stream is subscribed; a later setQueryListener call
   * replaces this listener, after which text changes no longer reach the stream.
   */
  private void bindEmitter(final ObservableEmitter emitter) throws Throwable {
    setQueryListener(new QueryListener() {

      @Override public boolean onQueryTextSubmit(String query) {

        // Submitting adds nothing here; only text changes feed the filter.
        return false;
      }

      @Override public boolean onQueryTextChange(final String newText) {
        // After ON_DESTROY disposes the stream, text changes are dropped instead of being emitted.
        if (!emitter.isDisposed()) emitter.onNext(newText);
        return true;
      }
    });
  }

  private void restoreActivityLayout() {

    App.setWindowResizable(activity, true);
  }

  private void showKeyboard() {

    InputMethodManager manager = (InputMethodManager) activity.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    manager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
  }

  /**
   * Collapse search action view
   *
   * @return true when not expanded
   */
  public boolean collapseSearch() {

    // A non-null action view means search is shown: the collapse callback is called directly, the
    // view is detached, and false is returned; true means there was nothing to collapse.
    if (searchItem.getActionView() != null) {

      onMenuItemActionCollapse(searchItem);
      searchItem.setActionView(null);
      return false;
    }

    return true;
  }

  /**
   * Expand search for query.
   */

  public void expandSearch() {

    // Attaches the new or cached row and then calls the expand callback directly.
    searchItem.setActionView(createSearchView());
    onMenuItemActionExpand(searchItem);
  }

  public QueryListener getQueryListener() {
    return queryListener;
  }

  public boolean isExpanded() {
    return expanded;
  }

  @Override public void onClick(View v) {

    // The first tap on a non-empty field clears it, which emits an empty query; a tap on an empty
    // field collapses the search.
    if (searchInput.getText().length() != 0)
      searchInput.setText("");
    else
      collapseSearch();
  }

  @Override public boolean onMenuItemActionCollapse(MenuItem item) {

    // Also reached from collapseSearch, which calls it before removing the action view.
    expanded = false;
    searchInput.clearFocus();
    // Clearing the text sends an empty query through the debounced stream, so the filter runs with
    // "" after collapse.
    searchInput.setText("");

    // region hide the keyboard
    InputMethodManager manager = (InputMethodManager) activity.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    // The keyboard is hidden first, and the window is made resizable again only after a 500 ms
    // delay on the main handler.
    manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    //endregion

    App.getMainHandler().postDelayed(this::restoreActivityLayout, 500);
    return true;
  }

  @Override public boolean onMenuItemActionExpand(MenuItem item) {

    expanded = true;
    // The window is made non-resizable before the input takes focus and the keyboard opens.
    App.setWindowResizable(activity, false);
    searchInput.requestFocus();
    // Posted so the keyboard is requested after the current main-thread work, once the focus
    // request has been handled.
    App.getMainHandler().post(this::showKeyboard);
    return true;
  }

  public void setQueryListener(QueryListener queryListener) {
    this.queryListener = queryListener;
  }

  public interface QueryListener {

    boolean onQueryTextChange(String newText);

    boolean onQueryTextSubmit(String query);
  }
}
