/*
 * Builds the new-business form in stages. onCreate registers the image picker, and onViewCreated
 * sets up the toolbar, the loading view and the dialogs, then calls loadTradeCategories. Its reply
 * fills the category list through setupBusinessForms and buildTradeCategoryViews, which also add
 * the image and location cards and finally the menu. The picked image is kept as Base64 text in
 * imageBase64, and the location callback writes latitude and longitude. On submit,
 * onMenuItemClicked reads ten fields, validates them and sends them with the image and the
 * coordinates in one addTrade call.
 */
package app.ui.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.ui.base.BaseFragment;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.ui.view.FormView;
import ir.zendelio.android.ui.view.LoadingView;

/**
 * Form screen for submitting a new business. It loads the trade categories, builds the image and
 * location pickers, checks the fields and sends everything in one request.
 */
public class NewTradeFragment extends BaseFragment {
    private String imageBase64 = "";
    private MaterialToolbar toolbar;
    private CoordinatorLayout rootLayout;
    /**
     * Created over rootLayout in onViewCreated. Its retry button calls loadTradeCategories.
     */
    private LoadingView loadingView;
    private FormView formView;
    /**
     * The preview inside the image card. It is null until buildTradeCategoryViews runs.
     */
    private ImageView photoView;
    private ActivityResultLauncher<Intent> imagePickerLauncher;
    private Dialog progressDialog;
    /**
     * Shared by the location callback, the static setters, onLocationClick (as the map's starting
     * point) and the addTrade call.
     */
    private double latitude, longitude;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because AndroidX needs result launchers registered before the
        // fragment is started. onImagePicked receives the picker's result.
        imagePickerLauncher = App.registerResultLauncher(this, this::onImagePicked);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment framework attaches the view to container
        // itself.
        return inflater.inflate(R.layout.fragment_add_trade, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);
        // Created before loadTradeCategories, so the reply can call setupBusinessForms on it.
        formView = new FormView(this);
        formView.setPadding(0, 0, 0, App.dp(96));
        loadingView = new LoadingView(rootLayout, null);
        // Each retry repeats the whole request, including the reset to the loading state.
        loadingView.setOnRetryClick(v -> loadTradeCategories());
        // One progress dialog serves every submit on this view.
        progressDialog = App.createProgressDialog(getMainActivity());
        // Built once here and passed to the menu handler, which shows it each time the help item
        // is tapped.
        Dialog helpDialog = App.createMessageDialog(getMainActivity(),
                getString(R.string.help), getString(R.string.help_category));

        // The menu stays empty until buildTradeCategoryViews inflates it, so submit and help only
        // appear after the categories have loaded.
        toolbar.getMenu().clear();
        // The navigation icon routes through NewTradeBackListener to the activity's onBackPressed.
        toolbar.setNavigationOnClickListener(new NewTradeBackListener(this));
        // The lambda captures the help dialog. Its boolean return tells the toolbar whether the
        // tap was consumed.
        toolbar.setOnMenuItemClickListener(item -> onMenuItemClicked(helpDialog, item));
        // Starts loading only after the menu listener is set, so the menu is handled as soon as it
        // is inflated.
        loadTradeCategories();
    }

    /**
     * Also runs from the retry button, so each failed load can be repeated from the loading view.
     */
    private void loadTradeCategories() {
        // Runs before every request, including retries, so an earlier error state gives way to the
        // spinner.
        loadingView.setLoading();
        // The categories come from requestAccount's reply, the same request AddEventFragment reads
        // its eventCategory list from.
        ApiRepository.create(this).requestAccount()
                .enqueue(new ApiRepository.ApiCallback() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(JsonElement body) {
                        // The response must be an object holding a "tradeCategory" array.
                        JsonArray tradeCategory = body.getAsJsonObject().get("tradeCategory")
                                .getAsJsonArray();
                        // buildTradeCategoryViews runs as the setup callback. It reads the
                        // CATEGORY adapter and the form layout, so it relies on setupBusinessForms
                        // having created them first.
                        formView.setupBusinessForms(rootLayout,
                                () -> buildTradeCategoryViews(tradeCategory));
                    }

                    @Override
                    public void onError(Throwable t) {
                        // No form is built and the menu stays empty, so only retry and the
                        // navigation icon remain usable.
                        loadingView.setError();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view references held by this fragment once it is destroyed.
        rootLayout = null;
        toolbar = null;
        formView = null;
        loadingView = null;
        progressDialog = null;
    }

    /**
     * Builds the form content after the categories arrive. It inflates the menu and hides the
     * loading view last, so neither happens on a failed load.
     */
    private void buildTradeCategoryViews(final JsonArray tradeCategory) {
        // An empty array adds no options, and the cards and the menu are still built.
        for (int i = 0; i < tradeCategory.size(); i++) {
            // Adds one option per category, using each element's "title" in server order. The
            // selected option is the value later checked as category.
            formView.getSearchableAdapter(FormView.FieldIds.CATEGORY)
                    .addTitle(tradeCategory.get(i).getAsJsonObject().get("title").getAsString());
        }

        // This row is appended after the fields that setupBusinessForms added and holds the two
        // cards side by side.
        LinearLayout imageLayout = new LinearLayout(getHostContext());
        imageLayout.setOrientation(LinearLayout.HORIZONTAL);
        imageLayout.setGravity(Gravity.CENTER);
        // Full width, height fitted to the two 100dp cards.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(App.dp(16), App.dp(32), App.dp(16), 0);
        formView.getLayout().addView(imageLayout, linearParams);
        {
            // Zero content padding lets the photo fill the inside of the 2dp blue stroke.
            MaterialCardView imagePicker = new MaterialCardView(getHostContext());
            imagePicker.setCardElevation(0);
            imagePicker.setStrokeColor(0xFF007BFF);
            imagePicker.setStrokeWidth(App.dp(2));
            imagePicker.setContentPadding(0, 0, 0, 0);
            imagePicker.setCardBackgroundColor(0xFFF3FAFF);
            imagePicker.setRadius(App.dp(8));
            // The method reference goes to onPickImageClick, which checks storage permission
            // before opening the picker.
            imagePicker.setOnClickListener(this::onPickImageClick);
            // Each card is 100dp square with 16dp on each side, so the two visible cards need
            // 100+100+4×16 = 264dp of row width.
            LinearLayout.LayoutParams imagePickerParams = new LinearLayout.LayoutParams(
                    App.dp(100), App.dp(100));
            imagePickerParams.setMargins(App.dp(16), 0, App.dp(16), 0);
            imageLayout.addView(imagePicker, imagePickerParams);
            {
                TextView imagePickerText = new TextView(getHostContext());
                imagePickerText.setText("انتخاب تصویر");
                imagePickerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                imagePickerText.setTypeface(App.getFont(), Typeface.BOLD);
                imagePickerText.setTextColor(0xFF007BFF);
                imagePickerText.setGravity(Gravity.CENTER);
                imagePickerText.setPadding(App.dp(16), App.dp(16), App.dp(16), App.dp(16));
                // Fills the card, so the centered label sits in the middle of the square.
                imagePicker.addView(imagePickerText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Added after the label, so FrameLayout draws it on top. The label shows through
                // until an image is set, and is then covered.
                photoView = new ImageView(getHostContext());
                // CENTER_CROP scales the photo to cover the square, keeping its aspect ratio, and
                // trims what overflows.
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photoView.setAdjustViewBounds(true);
                imagePicker.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // An orange-outlined twin of the image card. Unlike the location card in
            // AddEventFragment, it is never hidden.
            MaterialCardView locationPicker = new MaterialCardView(getHostContext());
            locationPicker.setCardElevation(0);
            locationPicker.setStrokeColor(0xFFFF9C33);
            locationPicker.setStrokeWidth(App.dp(2));
            locationPicker.setContentPadding(0, 0, 0, 0);
            locationPicker.setCardBackgroundColor(0xfffff7ef);
            locationPicker.setRadius(App.dp(8));
            LinearLayout.LayoutParams locationPickerParams = new LinearLayout.LayoutParams(
                    App.dp(100), App.dp(100));
            locationPickerParams.setMargins(App.dp(16), 0, App.dp(16), 0);
            imageLayout.addView(locationPicker, locationPickerParams);
            {
                TextView locationPickerText = new TextView(getHostContext());
                locationPickerText.setText("موقعیت کسب و کار");
                locationPickerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                locationPickerText.setTypeface(App.getFont(), Typeface.BOLD);
                locationPickerText.setTextColor(0xFFFF9C33);
                locationPickerText.setGravity(Gravity.CENTER);
                locationPickerText.setPadding(App.dp(16), App.dp(16), App.dp(16), App.dp(16));
                locationPicker.addView(locationPickerText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // The label is passed in so it can switch to a confirmation once a location is
                // saved.
                locationPicker.setOnClickListener(v -> onLocationClick(locationPickerText, v));
            }
        }

        // Inflated only after both cards exist, so submit can never run against a half-built form.
        toolbar.inflateMenu(R.menu.toolbar_add_trade);

        // Hidden as the final step, once the form and the menu are ready.
        loadingView.hide();
    }

    /**
     * Without storage permission this only requests it and returns, so the user has to tap again
     * after granting.
     */
    private void onPickImageClick(View view) {
        if (!getMainActivity().hasStoragePermission()) {
            getMainActivity().requestStoragePermission();
            return;
        }

        // ACTION_PICK on the shared images collection. The launcher returns the result to
        // onImagePicked.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        imagePickerLauncher.launch(intent);
    }

    private void onImagePicked(ActivityResult result) {
        // A cancelled pick or a result with no data leaves imageBase64 and the preview unchanged.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }

        // The Intent's data is the content Uri of the chosen image. It is used for both the Base64
        // text and the preview.
        final Uri imageUri = result.getData().getData();

        // imageBase64 keeps the Base64 image text that is sent as-is with addTrade. It stays ""
        // until an image is picked.
        imageBase64 = App.encodeImageToBase64(imageUri);
        // Setting the image covers the label that sits beneath it in the card.
        photoView.setImageURI(imageUri);
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and returns false. Category,
     * title, short description, address and owner name are always required. Phone is required only
     * when an email is given, and description only when email, website and instagram are all
     * given.
     */
    private boolean onMenuItemClicked(Dialog helpDialog, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_check) {
            // All ten values are read up front from findFormById(...).text, then checked in order.
            final String category = formView.findFormById(FormView.FieldIds.CATEGORY).text;
            final String title = formView.findFormById(FormView.FieldIds.TITLE).text;
            final String shortDesc = formView.findFormById(FormView.FieldIds.SHORT_DESC).text;
            final String address = formView.findFormById(FormView.FieldIds.ADDRESS).text;
            final String ownerName = formView.findFormById(FormView.FieldIds.OWNER_NAME).text;
            final String email = formView.findFormById(FormView.FieldIds.EMAIL).text;
            final String phone = formView.findFormById(FormView.FieldIds.PHONE).text;
            final String website = formView.findFormById(FormView.FieldIds.WEBSITE).text;
            final String instagram = formView.findFormById(FormView.FieldIds.INSTAGRAM).text;
            final String desc = formView.findFormById(FormView.FieldIds.DESCRIPTION).text;

            // Example: everything filled except ownerName → the owner-name toast shows and false
            // is returned, so no request is sent.
            if (!App.hasNonBlankText(category)) {
                Toast.makeText(getHostContext(), "لطفا دسته بندی را انتخاب کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!App.hasNonBlankText(title)) {
                Toast.makeText(getHostContext(), "لطفا یک نام انتخاب کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!App.hasNonBlankText(shortDesc)) {
                Toast.makeText(getHostContext(), "لطفا کسب و کار خود را معرفی کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!App.hasNonBlankText(address)) {
                Toast.makeText(getHostContext(), "لطفا آدرس را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!App.hasNonBlankText(ownerName)) {
                Toast.makeText(getHostContext(), "لطفا نام مالک را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }
            // With email blank, phone, website, instagram and description are never checked, so
            // the five required fields alone are enough to submit.
            if (App.hasNonBlankText(email)) {
                if (!App.hasNonBlankText(phone)) {
                    Toast.makeText(getHostContext(), "لطفا شماره تلفن را وارد کنید.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Example: email, phone and website filled but instagram blank → description may
                // stay empty. Add instagram and description becomes required.
                if (App.hasNonBlankText(website) && App.hasNonBlankText(instagram)) {
                    if (!App.hasNonBlankText(desc)) {
                        Toast.makeText(getHostContext(), "لطفا در مورد کسب و کار خود توضیح دهید.", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            // Shown before the request and cancelled in both callbacks.
            progressDialog.show();
            // latitude and longitude are 0 unless a location was saved through onLocationClick.
            ApiRepository.create(this).addTrade(category, title, shortDesc, address, ownerName, email,
                    phone, website, instagram, desc, imageBase64, latitude, longitude)
                    .enqueue(new ApiRepository.ApiCallback() {
                        @Override
                        public void onSuccess(JsonElement body) {
                            // Cancelled before parsing, so even a body that getAsJsonObject
                            // rejects leaves no dialog showing.
                            progressDialog.cancel();
                            JsonObject json = body.getAsJsonObject();
                            // The server can report a failure in a successful reply through
                            // "errMessage". The form then stays open; otherwise the screen closes.
                            if (json.has("errMessage")) {
                                // The server's errMessage text is shown as it is, and the entered
                                // values stay in the form.
                                Toast.makeText(getHostContext(), json.get("errMessage").getAsString(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getHostContext(), "کسب و کار با موفقیت ثبت شد، پس از بررسی منتشر خواهد شد.", Toast.LENGTH_SHORT).show();
                                // Only a reply without errMessage pops the screen through the
                                // activity's back handling.
                                getMainActivity().onBackPressed();
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Any request failure shows the generic connection message. The form
                            // is kept for another try.
                            Toast.makeText(getHostContext(), getString(R.string.connectionError), Toast.LENGTH_SHORT).show();
                            progressDialog.cancel();
                        }
                    });
            return true;
        } else if (id == R.id.item_help) {
            // Reuses the help dialog created in onViewCreated.
            helpDialog.show();
            return true;
        }
        // Any other item is reported as not handled.
        return false;
    }

    /**
     * Opens the map seeded with the current coordinates. Saving there overwrites both fields and
     * relabels the card.
     */
    private void onLocationClick(final TextView locationText, View v) {
        // A new LocationFragment is added on each tap. Its listener is an anonymous class that
        // writes straight into this fragment's fields.
        getParentBase().addFragment(new LocationFragment(latitude, longitude, new LocationFragment.LocationSelectedListener() {
            @Override
            public void onLocationSelected(double lat, double lng) {
                // The confirmation text is fixed, so choosing again updates the coordinates but
                // leaves the label the same.
                locationText.setText("موقعیت ثبت شد");
                // The reported values are stored without any range check and sent as they are with
                // the next addTrade.
                latitude = lat;
                longitude = lng;
            }
        }));
    }

    /**
     * Same effect as NewTradeBackListener. The view argument is unused.
     */
    public void onBackClick(View v) {
        getMainActivity().onBackPressed();
    }

    /**
     * Writes the coordinates from outside without relabelling the location card. The next submit
     * sends whatever was set last.
     */
    public static void setLatitude(NewTradeFragment fragment, double latitude) {
        fragment.latitude = latitude;
    }

    public static void setLongitude(NewTradeFragment fragment, double longitude) {
        fragment.longitude = longitude;
    }
}
