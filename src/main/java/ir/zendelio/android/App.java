/*
 * Application-wide helpers reached statically through the instance saved in onCreate: a lazily
 * built Retrofit Api and Room DAO, one shared Gson, parsing of the server's typed item arrays into
 * model classes, and small view, dialog, keyboard, intent and file utilities. The Api and the DAO
 * are created on first use and cached on the instance, so later calls return the same objects.
 * Network callbacks are posted to the main-thread handler made in onCreate. Every static method
 * needs onCreate to have run first, because each one dereferences instance or its fields.
 */
package ir.zendelio.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.model.ActivityModel;
import app.model.BannerModel;
import app.model.BaseModel;
import app.model.CategoryModel;
import app.model.CommentModel;
import app.model.EventModel;
import app.model.ListModel;
import app.model.LogModel;
import app.model.TagModel;
import app.model.TitleModel;
import app.model.TradeModel;
import app.trade.list.ItemAdapter;
import app.ui.adapter.BindingAdapter;

import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.repository.DbRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class App extends Application {

    /**
     * One Gson serves fromJson, parseItems and the Retrofit converter, so server responses and
     * hand-parsed items use the same settings.
     */
    private static final Gson GSON = new Gson();
    /**
     * The "type" field of a server item names its model; unknown names are skipped.
     */
    private static final Map<String, Class<? extends BaseModel>> MODEL_TYPES = Map.of(
            "Trade", TradeModel.class, "Event", EventModel.class, "Banner", BannerModel.class,
            "Tag", TagModel.class, "Title", TitleModel.class, "List", ListModel.class,
            "Category", CategoryModel.class, "Comment", CommentModel.class, "Log", LogModel.class,
            "Activity", ActivityModel.class);

    /**
     * Set once in onCreate and never cleared; every static helper reads it.
     */
    private static App instance;

    /**
     * Bound to the main looper, so getApi's callback executor delivers Retrofit callbacks on the
     * UI thread.
     */
    private Handler mainHandler;
    /**
     * Both stay null until getApi or getDao is first called.
     */
    private ApiRepository.Api api;
    private DbRepository.RepositoryDao dao;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else so that static helpers called by later startup code already
        // find the instance.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static int getIntPref(String key) {
        // Reads the private "app" preferences file; a key that was never written gives 0.
        return instance.getSharedPreferences("app", MODE_PRIVATE).getInt(key, 0);
    }

    public static void putIntPref(String key, int value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getIntPref already sees the new value.
        instance.getSharedPreferences("app", MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /** The system property "zendelio.api.url" when set. */
    public static String getBaseUrl() {
        return System.getProperty("zendelio.api.url", "http://api.service.example/");
    }

    /**
     * The base URL is getBaseUrl(). Callbacks run on the main thread.
     */
    public static ApiRepository.Api getApi() {
        // The base URL is read only on this first call; changing the system property later does
        // not affect the cached Api.
        if (instance.api == null) {
            instance.api = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .callbackExecutor(runnable -> getMainHandler().post(runnable))
                    .build()
                    .create(ApiRepository.Api.class);
        }
        return instance.api;
    }

    public static DbRepository.RepositoryDao getDao() {
        if (instance.dao == null) {
            // MIGRATION_1_2 is registered so that a database still at version 1 is upgraded rather
            // than Room finding no migration path.
            instance.dao = Room.databaseBuilder(instance, DbRepository.AppDatabase.class, "app.db")
                    .addMigrations(DbRepository.MIGRATION_1_2)
                    .build()
                    .getRepositoryDao();
        }
        return instance.dao;
    }

    public static void clearCache() {
        // Only the contents are removed; the cache directory itself stays in place.
        deleteContents(instance.getCacheDir());
    }

    private static void deleteContents(File dir) {
        for (File file : dir.listFiles()) {
            // Subdirectories are emptied before their own delete, because File.delete fails on a
            // non-empty directory; a failed delete is ignored.
            if (file.isDirectory())
                deleteContents(file);
            file.delete();
        }
    }

    public static Gson getGson() {
        return GSON;
    }

    public static <T> T fromJson(JsonElement element, Class<T> type) {
        return GSON.fromJson(element, type);
    }

    /**
     * Turns an array of typed items into models; a ListModel gets its "items" parsed the same way.
     */
    public static List<BaseModel> parseItems(JsonElement element) {
        List<BaseModel> items = new ArrayList<>();
        // element must be a JSON array whose entries are objects; getAsJsonArray and
        // getAsJsonObject throw otherwise.
        for (JsonElement item : element.getAsJsonArray()) {
            JsonObject object = item.getAsJsonObject();
            // A missing or null type, or a name not in MODEL_TYPES, gives null here, and that
            // entry is dropped, so the result can be shorter than the array.
            Class<? extends BaseModel> type = MODEL_TYPES.get(getStringOrEmpty(object, "type"));
            if (type == null)
                continue;
            BaseModel model = fromJson(object, type);
            // Nested items go through parseItems again, so each level is typed by the same map and
            // lists can nest; a ListModel entry needs an "items" array. For example a List entry
            // whose items are a Tag entry and an entry of unknown type gives one ListModel holding
            // one TagModel.
            if (model instanceof ListModel)
                ((ListModel) model).setItems(parseItems(object.get("items")));
            items.add(model);
        }
        return items;
    }

    /**
     * A missing key and a JSON null both give defaultValue.
     */
    public static String getStringOrDefault(JsonObject object, String key, String defaultValue) {
        JsonElement element = object.get(key);
        // getAsString gives a number's text, so 5 becomes "5", and it throws for an object or an
        // array.
        return element == null || element.isJsonNull() ? defaultValue : element.getAsString();
    }

    public static String getStringOrEmpty(JsonObject object, String key) {
        return getStringOrDefault(object, key, "");
    }

    public static int getIntOrDefault(JsonObject object, String key, int defaultValue) {
        JsonElement element = object.get(key);
        // A string primitive such as "12" is parsed to 12, while a non-numeric string throws.
        return element == null || element.isJsonNull() ? defaultValue : element.getAsInt();
    }

    /**
     * Maps ListModel.subviewType to the layout of its nested items; 0 for an unknown code.
     */
    public static int layoutForViewType(int viewType) {
        // For example, a ListModel with subviewType 2 renders its nested items with adapter_trade.
        switch (viewType) {
            case 1:
                return R.layout.adapter_tag;
            case 2:
                return R.layout.adapter_trade;
            case 3:
                return R.layout.adapter_event;
            case 4:
                return R.layout.adapter_banner;
            default:
                return 0;
        }
    }

    public static boolean hasNonBlankText(String text) {
        // trim strips only characters up to U+0020, so a string of spaces and tabs counts as
        // blank, while a lone non-breaking space counts as text.
        return text != null && !text.trim().isEmpty();
    }

    /**
     * Makes the first occurrence of part, which must be in the view's text, clickable.
     */
    public static void setClickablePart(TextView textView, String part, ClickableSpan span) {
        String text = textView.getText().toString();
        int start = text.indexOf(part);
        SpannableString spannable = new SpannableString(text);
        // The span runs from the first match to its end; for the part "terms" in "Read terms" that
        // is 5 to 10, and exclusive edges keep text typed beside it out of the span.
        spannable.setSpan(span, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // the span would never fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static Typeface getFont() {
        return Typeface.DEFAULT;
    }

    public static int dp(float value) {
        // Uses the system display density: at density 2.75, dp(8) is 22 and dp(2) is 5.5, which
        // rounds to 6.
        return Math.round(value * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int generateViewId() {
        // View.generateViewId never returns a value that clashes with the ids generated for
        // resources.
        return View.generateViewId();
    }

    public static Handler getMainHandler() {
        return instance.mainHandler;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token hides the keyboard for whichever field of that window has
        // focus.
        manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // The view is focused first because the input method serves the focused view;
        // SHOW_IMPLICIT is a request that the system may decline.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * With resizable false the keyboard covers the window instead of shrinking it.
     */
    public static void setWindowResizable(Activity activity, boolean resizable) {
        // With resizable true the window shrinks to sit above the keyboard, so content at the
        // bottom stays visible.
        activity.getWindow().setSoftInputMode(resizable
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    public static void setCursorColor(TextView textView, int color) {
        // Custom cursor drawables need API 29, so on older versions this call does nothing and the
        // cursor keeps its theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            // Two dp wide and as tall as the text size in pixels, truncated to an int.
            cursor.setSize(dp(2), (int) textView.getTextSize());
            textView.setTextCursorDrawable(cursor);
        }
    }

    public static void setSelectHandleColor(TextView textView, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // mutate gives this drawable its own state, so the tint does not spread to other views
            // that share the same handle drawable.
            Drawable handle = textView.getTextSelectHandle().mutate();
            handle.setTint(color);
            textView.setTextSelectHandle(handle);
        }
    }

    /**
     * Text can still be selected, but no cut/copy/paste menu opens.
     */
    public static void disableSelectionMenu(TextView textView) {
        // Returning false from onCreateActionMode stops the action mode before its menu appears,
        // so the other callbacks are never reached.
        textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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
    }

    public static Drawable createCircleDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * A rounded rectangle of the colour with a touch ripple.
     */
    public static Drawable createBackgroundDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(8));
        // The ripple colour is black at alpha 0x22, about 13%; the rounded rectangle is the
        // content layer under it.
        return new RippleDrawable(ColorStateList.valueOf(0x22000000), drawable, null);
    }

    public static ColorStateList focusedColorStateList(int focusedColor, int color) {
        // The first state set that matches wins, and the empty set matches every state, so the
        // focused entry must come first: a focused view gets focusedColor and any other view gets
        // color.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_focused}, new int[]{}},
                new int[]{focusedColor, color});
    }

    public static ColorStateList solidColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }

    public static int getSelectableBorderlessRes() {
        TypedValue value = new TypedValue();
        // Resolved against the application theme, not an activity's; resourceId stays 0 if the
        // attribute does not resolve to a resource.
        instance.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true);
        return value.resourceId;
    }

    /**
     * A dialog that only shows a spinner; it cannot be cancelled by the user.
     */
    public static Dialog createProgressDialog(Context context) {
        AppCompatDialog dialog = new AppCompatDialog(context);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setPadding(dp(24), dp(24), dp(24), dp(24));
        dialog.setContentView(progressBar);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Only builds the dialog; callers show it.
     */
    public static Dialog createMessageDialog(Context context, String title, String message) {
        // The null listener still dismisses the dialog, because AlertDialog buttons dismiss by
        // default.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /**
     * A dialog holding a list of ItemModel rows; getDialogAdapter gives its adapter.
     */
    public static Dialog createListDialog(Context context, String title) {
        AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setTitle(title);
        dialog.setContentView(createItemList(context));
        return dialog;
    }

    public static BindingAdapter getDialogAdapter(Dialog dialog) {
        // Finds the list by the android.R.id.list id that createItemList assigns, so only a dialog
        // from createListDialog fits this lookup and cast.
        return (BindingAdapter) ((RecyclerView) dialog.findViewById(android.R.id.list)).getAdapter();
    }

    /**
     * A popup holding a list of ItemModel rows; getPopupAdapter gives its adapter.
     */
    public static PopupWindow createPopupWindow(Context context) {
        // The final true makes the popup focusable, so it takes input focus and a touch outside
        // dismisses it.
        PopupWindow popupWindow = new PopupWindow(createItemList(context),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(createBackgroundDrawable(Color.WHITE));
        popupWindow.setElevation(dp(8));
        return popupWindow;
    }

    public static BindingAdapter getPopupAdapter(PopupWindow popupWindow) {
        // The content view is the RecyclerView itself, so no id lookup is needed; only popups from
        // createPopupWindow fit this cast.
        return (BindingAdapter) ((RecyclerView) popupWindow.getContentView()).getAdapter();
    }

    private static RecyclerView createItemList(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        // This id is what getDialogAdapter looks up.
        recyclerView.setId(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // No reference to the BindingAdapter is kept here; getDialogAdapter and getPopupAdapter
        // read it back as the RecyclerView's adapter.
        new BindingAdapter(recyclerView).registerBinder(new ItemAdapter());
        return recyclerView;
    }

    public static void dialPhone(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed and the user places the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void openLink(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static ActivityResultLauncher<Intent> registerResultLauncher(Fragment fragment, ActivityResultCallback<ActivityResult> callback) {
        // AndroidX throws if this is called after the fragment has been created, so call it during
        // initialization, for example from a field initializer.
        return fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
    }

    /**
     * The picked file's bytes as Base64 without line breaks, or "" when it cannot be read.
     */
    public static String encodeImageToBase64(Uri uri) {
        try (InputStream input = instance.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The whole file is held in memory before encoding; a 10 000-byte image becomes 13 336
            // Base64 characters, 4 for every 3 bytes rounded up.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1)
                output.write(buffer, 0, read);
            // NO_WRAP leaves out the line breaks that Base64.DEFAULT inserts every 76 characters.
            return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The file path MediaStore records for the uri, else the uri's own path.
     */
    public static String getPathFromUri(Uri uri) {
        // The cursor may be null or empty; try-with-resources skips closing a null resource, and
        // both cases fall back to uri.getPath().
        try (Cursor cursor = instance.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        }
        return uri.getPath();
    }
}
