/*
 * Shows an edit form for one trade: it loads the trade's current details from the server by id,
 * fills a FormView with them, and sends the edited values back. onViewCreated builds the form,
 * loading view, dialogs and toolbar listeners, then calls loadTrade; on success the callback fills
 * the fields, stores the coordinates and adds cards for picking an image and a location, and only
 * then inflates the toolbar menu. The fields imageBase64, latitude and longitude are shared by the
 * load callback, the image result launcher, the location picker and the submit handler in
 * onToolbarItemClick. The launcher is registered in onCreate, before any view exists, so it is
 * ready when the image card is clicked.
 */
package app.ui.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class EditTradeFragment extends BaseFragment {

    private CoordinatorLayout coordinatorLayout;
    private MaterialToolbar toolbar;
    private FormView formView;
    private LoadingView loadingView;
    private Dialog progressDialog;
    private ImageView photoView;
    private ActivityResultLauncher<Intent> pickImageLauncher;
    /**
     * Holds the Base64 text produced in onImagePicked; starts empty and is replaced on each
     * successful pick.
     */
    private String imageBase64 = "";
    /**
     * Filled from the loaded trade, then overwritten by the location picker or the static setters;
     * both values go out with the update request.
     */
    private double latitude, longitude;
    /**
     * Id sent to requestDetailTrade; onDestroy sets it to -1.
     */
    private int tradeId;

    /**
     * Stores the id of the trade to load and edit.
     */
    public EditTradeFragment(int id) {
        this.tradeId = id;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_trade, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered during creation; every pick result arrives in onImagePicked.
        pickImageLauncher = App.registerResultLauncher(this, this::onImagePicked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops view and dialog references once the fragment is destroyed.
        coordinatorLayout = null;
        toolbar = null;
        formView = null;
        loadingView = null;
        progressDialog = null;
        tradeId = -1;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);

        formView = new FormView(this);
        // Adds 96dp of bottom padding below the form's last field.
        formView.setPadding(0, 0, 0, App.dp(96));

        // The loading view covers coordinatorLayout; its retry button reruns loadTrade through
        // onRetryClick.
        loadingView = new LoadingView(coordinatorLayout, null);
        loadingView.setOnRetryClick(this::onRetryClick);

        progressDialog = App.createProgressDialog(getMainActivity());
        // The help dialog is built once and captured by the menu lambda, so each help click shows
        // the same instance.
        final var helpDialog = App.createMessageDialog(getMainActivity(),
                getString(R.string.help),
                getString(R.string.help_category));

        // The menu stays empty here and is inflated only at the end of buildForms, so the save and
        // help items cannot be used before the trade has loaded.
        toolbar.getMenu().clear();
        toolbar.setNavigationOnClickListener(new EditTradeBackListener(this));
        toolbar.setOnMenuItemClickListener(item -> onToolbarItemClick(helpDialog, item));

        loadTrade();
    }

    private void loadTrade() {
        // The loading state lasts until onSuccess hides it in buildForms or onError switches it to
        // the error state.
        loadingView.setLoading();

        var api = ApiRepository.create(this);
        api.requestDetailTrade(tradeId).enqueue(new ApiRepository.ApiCallback() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(JsonElement body) {
                JsonObject root = body.getAsJsonObject();
                // Each element of tradeCategory must carry a title; those titles become the
                // options of the category picker.
                final var tradeCategory = root.get("tradeCategory").getAsJsonArray();

                // The fields are filled from a callback handed to setupTradeForms, with root
                // supplying the trade's values.
                formView.setupTradeForms(coordinatorLayout, () -> buildForms(tradeCategory, root));
            }

            // Keys category, title, adrs, name, email, mobile, explain, latitude and longitude are
            // read with get, so a missing one makes JsonObject.get return null and the call after
            // it throw; only site and instagram fall back to an empty string.
            private void buildForms(JsonArray tradeCategory, JsonObject jsonItem) {
                for (int i = 0; i < tradeCategory.size(); i++) {
                    formView.getSearchableAdapter(FormView.FieldIds.CATEGORY).addTitle(tradeCategory.get(i).getAsJsonObject().get("title").getAsString());
                }

                EditText categoryField = formView.getEditText(FormView.FieldIds.CATEGORY);
                EditText titleField = formView.getEditText(FormView.FieldIds.TITLE);
                formView.getEditText(FormView.FieldIds.SHORT_DESC);
                EditText addressField = formView.getEditText(FormView.FieldIds.ADDRESS);
                EditText ownerNameField = formView.getEditText(FormView.FieldIds.OWNER_NAME);
                EditText emailField = formView.getEditText(FormView.FieldIds.EMAIL);
                EditText phoneField = formView.getEditText(FormView.FieldIds.PHONE);
                EditText websiteField = formView.getEditText(FormView.FieldIds.WEBSITE);
                EditText instagramField = formView.getEditText(FormView.FieldIds.INSTAGRAM);
                EditText descField = formView.getEditText(FormView.FieldIds.DESCRIPTION);

                categoryField.setText(jsonItem.get("category").getAsString());
                titleField.setText(jsonItem.get("title").getAsString());
                addressField.setText(jsonItem.get("adrs").getAsString());
                ownerNameField.setText(jsonItem.get("name").getAsString());
                emailField.setText(jsonItem.get("email").getAsString());
                phoneField.setText(jsonItem.get("mobile").getAsString());
                websiteField.setText(App.getStringOrDefault(jsonItem, "site", ""));
                instagramField.setText(App.getStringOrDefault(jsonItem, "instagram", ""));
                // The explain value is HTML; Html.fromHtml turns it into styled text for the
                // field.
                descField.setText(Html.fromHtml(jsonItem.get("explain").getAsString()));

                // The server's coordinates are the starting point for the location picker and are
                // sent back unchanged if no other location is picked.
                latitude = jsonItem.get("latitude").getAsDouble();
                longitude = jsonItem.get("longitude").getAsDouble();

                final var horizontalLayout = new LinearLayout(getHostContext());
                horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                horizontalLayout.setGravity(Gravity.CENTER);
                final var paramsContainer = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                paramsContainer.setMargins(App.dp(16), App.dp(32), App.dp(16), 0);
                // A centered row appended after the form fields holds two 100dp cards side by
                // side, each with 16dp side margins.
                formView.getLayout().addView(horizontalLayout, paramsContainer);

                final var pickImageCard = new MaterialCardView(getHostContext());
                pickImageCard.setCardElevation(0);
                pickImageCard.setStrokeColor(0xff007bff);
                pickImageCard.setStrokeWidth(App.dp(2));
                pickImageCard.setContentPadding(0, 0, 0, 0);
                pickImageCard.setCardBackgroundColor(0xfff3faff);
                pickImageCard.setRadius(App.dp(8));
                // Clicking the card runs pickImage, which checks storage permission first.
                pickImageCard.setOnClickListener(this::pickImage);

                final var paramsPickImageCard = new LinearLayout.LayoutParams(App.dp(100), App.dp(100));
                paramsPickImageCard.setMargins(App.dp(16), 0, App.dp(16), 0);
                horizontalLayout.addView(pickImageCard, paramsPickImageCard);

                final var pickImageText = new TextView(getHostContext());
                pickImageText.setText("انتخاب تصویر");
                pickImageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                pickImageText.setTypeface(App.getFont(), Typeface.BOLD);
                pickImageText.setTextColor(0xff007bff);
                pickImageText.setGravity(Gravity.CENTER);
                pickImageText.setPadding(App.dp(16), App.dp(16), App.dp(16), App.dp(16));
                pickImageCard.addView(pickImageText, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));

                // Added after the label in the same FrameLayout, so the picked image draws over
                // the text; onImagePicked depends on this field being set here.
                photoView = new ImageView(getHostContext());
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photoView.setAdjustViewBounds(true);
                pickImageCard.addView(photoView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));

                final var openLocationCard = new MaterialCardView(getHostContext());
                openLocationCard.setCardElevation(0);
                openLocationCard.setStrokeColor(0xffff9c33);
                openLocationCard.setStrokeWidth(App.dp(2));
                openLocationCard.setContentPadding(0, 0, 0, 0);
                openLocationCard.setCardBackgroundColor(0xfffff7ef);
                openLocationCard.setRadius(App.dp(8));

                final var paramsOpenLocationCard = new LinearLayout.LayoutParams(App.dp(100), App.dp(100));
                paramsOpenLocationCard.setMargins(App.dp(16), 0, App.dp(16), 0);
                horizontalLayout.addView(openLocationCard, paramsOpenLocationCard);

                final var locationText = new TextView(getHostContext());
                locationText.setText("موقعیت کسب و کار");
                locationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                locationText.setTypeface(App.getFont(), Typeface.BOLD);
                locationText.setTextColor(0xffff9c33);
                locationText.setGravity(Gravity.CENTER);
                locationText.setPadding(App.dp(16), App.dp(16), App.dp(16), App.dp(16));
                openLocationCard.addView(locationText, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                // The label view is passed along so onLocationPicked can change its text once a
                // location is chosen.
                openLocationCard.setOnClickListener(v -> openLocationPicker(locationText, v));

                // Inflated only after the fields are filled, so save cannot read an empty form.
                toolbar.inflateMenu(R.menu.toolbar_add_trade);
                loadingView.hide();
            }

            // The parameters shadow the fragment's fields, so the assignments go through
            // EditTradeFragment.this; the label switches to a fixed confirmation text.
            private void onLocationPicked(final TextView locationText, double latitude, double longitude) {
                locationText.setText("موقعیت ثبت شد");
                EditTradeFragment.this.latitude = latitude;
                EditTradeFragment.this.longitude = longitude;
            }

            private void openLocationPicker(final TextView locationText, View v) {
                // LocationFragment opens at the current coordinates and reports the chosen ones
                // through the callback to onLocationPicked.
                getParentBase().addFragment(new LocationFragment(latitude, longitude,
                        (pickedLatitude, pickedLongitude) -> onLocationPicked(locationText, pickedLatitude, pickedLongitude)));
            }

            private void pickImage(View v) {
                // Without storage permission it only asks for it and opens nothing; the user has
                // to tap the card again after granting.
                if (!getMainActivity().hasStoragePermission()) {
                    getMainActivity().requestStoragePermission();
                } else {
                    // Opens the system picker over the external image store; the result is
                    // delivered to onImagePicked.
                    final var intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickImageLauncher.launch(intent);
                }
            }

            @Override
            public void onError(Throwable t) {
                // Shows the error state, whose retry calls loadTrade again.
                loadingView.setError();
            }
        });
    }

    /**
     * Returns true when the save or help item is handled, and false for a failed check or any
     * other item.
     */
    private boolean onToolbarItemClick(final Dialog helpDialog, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_check) {
            // Values are read from FormView's form objects, not directly from the EditText views.
            final var category = formView.findFormById(FormView.FieldIds.CATEGORY).text;
            final var title = formView.findFormById(FormView.FieldIds.TITLE).text;
            final var shortDesc = formView.findFormById(FormView.FieldIds.SHORT_DESC).text;
            final var address = formView.findFormById(FormView.FieldIds.ADDRESS).text;
            final var ownerName = formView.findFormById(FormView.FieldIds.OWNER_NAME).text;
            final var email = formView.findFormById(FormView.FieldIds.EMAIL).text;
            final var phone = formView.findFormById(FormView.FieldIds.PHONE).text;
            final var website = formView.findFormById(FormView.FieldIds.WEBSITE).text;
            final var insta = formView.findFormById(FormView.FieldIds.INSTAGRAM).text;
            final var desc = formView.findFormById(FormView.FieldIds.DESCRIPTION).text;

            // Checks run in order and the first blank required field shows its message and stops
            // the save; for example, with category filled and title blank, the title message
            // appears, false is returned and no request is sent.
            if (!App.hasNonBlankText(category)) {
                Toast.makeText(getHostContext(), "لطفا دسته بندی را انتخاب کنید.", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!App.hasNonBlankText(title)) {
                Toast.makeText(getHostContext(), "لطفا یک نام انتخاب کنید.", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!App.hasNonBlankText(shortDesc)) {
                Toast.makeText(getHostContext(), "لطفا کسب و کار خود را معرفی کنید.", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!App.hasNonBlankText(address)) {
                Toast.makeText(getHostContext(), "لطفا آدرس را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!App.hasNonBlankText(ownerName)) {
                Toast.makeText(getHostContext(), "لطفا نام مالک را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!App.hasNonBlankText(email)) {
                // without an e-mail the remaining checks are skipped
            } else if (!App.hasNonBlankText(phone)) {
                Toast.makeText(getHostContext(), "لطفا شماره تلفن را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            } else if (App.hasNonBlankText(website)
                    && App.hasNonBlankText(insta)
                    && !App.hasNonBlankText(desc)) {
                // Reached only when website and Instagram are both non-blank and the description
                // is blank; with a website filled and Instagram blank, an empty description is
                // accepted.
                Toast.makeText(getHostContext(), "لطفا در مورد کسب و کار خود توضیح دهید.", Toast.LENGTH_SHORT).show();
                return false;
            }

            // Shown before the request; both onSuccess and onError cancel it.
            progressDialog.show();

            var api = ApiRepository.create(this);
            // imageBase64 is "" here when no new image was picked in this screen.
            api.updateTrade(category, title, shortDesc, address, ownerName, email, phone, website, insta, desc, imageBase64, latitude, longitude).enqueue(new ApiRepository.ApiCallback() {
                @Override
                public void onSuccess(JsonElement body) {
                    progressDialog.cancel();
                    final var jsonRoot = body.getAsJsonObject();

                    // The server reports a failure as errMessage inside a normal response; the
                    // message is shown and the screen stays open for another try.
                    if (jsonRoot.has("errMessage")) {
                        Toast.makeText(getHostContext(), jsonRoot.get("errMessage").getAsString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getHostContext(), getString(R.string.edited), Toast.LENGTH_SHORT).show();
                        // After a successful save, back navigation closes this screen.
                        getMainActivity().onBackPressed();
                    }
                }

                @Override
                public void onError(Throwable t) {
                    Toast.makeText(getHostContext(), getString(R.string.connectionError), Toast.LENGTH_SHORT).show();
                    progressDialog.cancel();
                }
            });

            // Returns true as soon as the request is queued, before any response arrives.
            return true;
        } else if (id == R.id.item_help) {
            helpDialog.show();
            return true;
        }
        return false;
    }

    private void onRetryClick(View v) {
        loadTrade();
    }

    private void onImagePicked(ActivityResult result) {
        // Only an OK result with data is used; a cancelled pick leaves the earlier image and
        // imageBase64 as they were.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            final var uri = result.getData().getData();
            // The encoded text is kept for the next save, and the same URI is shown as a preview
            // in photoView.
            imageBase64 = App.encodeImageToBase64(uri);
            photoView.setImageURI(uri);
        }
    }

    /**
     * Navigates back through the main activity, the same step taken after a successful save.
     */
    public void onBackClick(View view) {
        getMainActivity().onBackPressed();
    }

    /**
     * Writes straight into the given fragment's field; the next save sends the new value.
     */
    public static void setLatitude(EditTradeFragment fragment, double latitude) {
        fragment.latitude = latitude;
    }

    public static void setLongitude(EditTradeFragment fragment, double longitude) {
        fragment.longitude = longitude;
    }

    /**
     * Names the fragment that a picked location is written to.
     */
    public static final class LocationOwner {
        public final EditTradeFragment fragment;

        public LocationOwner(EditTradeFragment fragment) {
            this.fragment = fragment;
        }
    }
}
