/*
 * Collects a new person's profile on a form and submits it to the server through ApiRepository.
 * When the view is created it builds the form, a loading overlay and two dialogs, clears the
 * toolbar menu and requests account data. A successful response fills the job-category picker,
 * adds a photo card and a location card below the form, inflates the toolbar menu and hides the
 * overlay, so the submit item appears only after the form is complete. The submit item checks some
 * required fields, then sends all field texts plus imagePath and reports the reply in a toast. The
 * image launcher and the location screen write back into fields shared with the submit path.
 */
package app.ui.screens;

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

public class AddPersonFragment extends BaseFragment {

    private CoordinatorLayout coordinatorLayout;
    private MaterialToolbar toolbar;

    private FormView formView;
    /**
     * Covers coordinatorLayout while categories load; its retry button calls loadJobCategories
     * again.
     */
    private LoadingView loadingView;
    /**
     * Shown just before a submit request is enqueued and cancelled in both the success and error
     * callbacks.
     */
    private Dialog loadingDialog;
    /**
     * Created only in buildJobForm, so it is null until categories have loaded; the photo card
     * that opens the picker is created in the same method.
     */
    private ImageView photoView;
    /**
     * Starts at 0.0 and is passed to LocationFragment as the starting point; onLocationSaved or
     * the static setters change it.
     */
    private double latitude;
    private double longitude;

    /**
     * Set only by a successful image pick, and passed unchanged to addPerson on submit.
     */
    private String imagePath = "";

    /**
     * Registered in onCreate so it exists before the photo card can launch it; results go to
     * onImagePicked.
     */
    private ActivityResultLauncher<Intent> imagePicker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePicker = App.registerResultLauncher(this, this::onImagePicked);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_add_person, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops view and dialog references when the fragment is destroyed.
        this.coordinatorLayout = null;
        this.toolbar = null;
        this.formView = null;
        this.loadingView = null;
        loadingDialog = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);

        // App.dp(96) is passed as bottom padding so the last fields are not flush with the bottom
        // of the form.
        formView = new FormView(this);
        formView.setPadding(0, 0, 0, App.dp(96));
        loadingView = new LoadingView(coordinatorLayout, null);
        loadingView.setOnRetryClick(this::onRetryClick);
        loadingDialog = App.createProgressDialog(getMainActivity());
        // Built once per view and captured by the menu lambda, so each help tap shows the same
        // dialog.
        Dialog helpDialog = App.createMessageDialog(getMainActivity(), getString(R.string.help), getString(R.string.help_category));

        // Leaves the toolbar without menu items until buildJobForm inflates them, so help and
        // submit cannot be tapped before the form and categories exist.
        toolbar.getMenu().clear();
        toolbar.setNavigationOnClickListener(new AddPersonBackListener(this));
        toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(helpDialog, item));

        loadJobCategories();
    }

    public void onBackClick(View view) {
        getMainActivity().onBackPressed();
    }

    /**
     * Returns true when the item is handled, and false for other ids or when validation stops the
     * submit.
     */
    private boolean onMenuItemClick(Dialog helpDialog, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_help: {
                helpDialog.show();
                return true;
            }

            case R.id.item_check: {
                // Each field's current text is read once here and the same values are both checked
                // and sent.
                String title = formView.findFormById(FormView.FieldIds.TITLE).text;
                String birthday = formView.findFormById(FormView.FieldIds.BIRTHDAY).text;
                String city = formView.findFormById(FormView.FieldIds.CITY).text;
                String phone = formView.findFormById(FormView.FieldIds.PHONE).text;
                String email = formView.findFormById(FormView.FieldIds.EMAIL).text;
                String website = formView.findFormById(FormView.FieldIds.PERSON_WEBSITE).text;
                String education = formView.findFormById(FormView.FieldIds.EDUCATION).text;
                String workplace = formView.findFormById(FormView.FieldIds.WORKPLACE).text;
                String category = formView.findFormById(FormView.FieldIds.CATEGORY).text;
                String skills = formView.findFormById(FormView.FieldIds.CAPABILITIES).text;
                String bio = formView.findFormById(FormView.FieldIds.DESCRIPTION).text;


                // A blank title stops the submit with a toast and leaves every field as entered.
                if (!App.hasNonBlankText(title)) {
                    Toast.makeText(getHostContext(), "لطفا نام را وارد کنید.", Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Workplace and category are only checked once all the fields before them are filled in
                if (!App.hasNonBlankText(birthday)) {

                } else if (!App.hasNonBlankText(city)) {

                } else if (!App.hasNonBlankText(phone)) {

                } else if (!App.hasNonBlankText(email)) {

                } else if (!App.hasNonBlankText(website)) {

                } else if (!App.hasNonBlankText(education)) {

                } else if (!App.hasNonBlankText(workplace)) {
                    Toast.makeText(getHostContext(), "لطفا محل کار را وارد کنید.", Toast.LENGTH_SHORT).show();
                    return false;
                } else if (!App.hasNonBlankText(category)) {
                    Toast.makeText(getHostContext(), "لطفا دسته شغلی را انتخاب کنید.", Toast.LENGTH_SHORT).show();
                    return false;
                } else if (!App.hasNonBlankText(skills)) {

                } else if (!App.hasNonBlankText(bio)) {

                }

                // Shown before the request so the user sees progress; each callback cancels it
                // before showing its toast.
                loadingDialog.show();

                // Arguments follow the field order read above; imagePath is the empty string
                // unless an image was picked.
                ApiRepository
                        .create(this)
                        .addPerson(title
                                , birthday
                                , city
                                , phone
                                , email
                                , website
                                , education
                                , workplace
                                , category
                                , skills
                                , bio
                                , imagePath)
                        .enqueue(new ApiRepository.ApiCallback() {
                            @Override
                            public void onSuccess(JsonElement body) {
                                loadingDialog.cancel();

                                // The body must be a JSON object; Gson's getAsJsonObject throws
                                // IllegalStateException for any other JSON type.
                                JsonObject json = body.getAsJsonObject();
                                // Any reply containing the errMessage key counts as a failure and
                                // its text is shown, keeping the user on the form to edit it.
                                if (json.has("errMessage")) {
                                    Toast.makeText(getHostContext(), json.get("errMessage").getAsString(), Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(getHostContext(), "فرد با موفقیت ثبت شد، پس از بررسی منتشر خواهد شد.", Toast.LENGTH_SHORT).show();
                                    // On success the person is reported as registered and the
                                    // screen closes through the activity's back handling.
                                    getMainActivity().onBackPressed();
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                Toast.makeText(getHostContext(), getString(R.string.connectionError), Toast.LENGTH_SHORT).show();
                                loadingDialog.cancel();
                            }
                        });
                // Returns true as soon as the request is queued, before any response arrives.
                return true;
            }
        }

        return false;
    }

    private void onNavigationClick(View view) {
        getMainActivity().onBackPressed();
    }

    private void onRetryClick(View view) {
        loadJobCategories();
    }

    /**
     * Only RESULT_OK with non-null data changes state; a cancelled pick keeps the previous
     * imagePath and preview.
     */
    private void onImagePicked(ActivityResult result) {
        switch (result.getResultCode()) {
            case Activity.RESULT_OK: {
                Intent data = result.getData();
                if (data != null) {
                    Uri imageUri = data.getData();
                    // imagePath takes whatever App.getPathFromUri returns for the picked URI and
                    // is sent as is on the next submit.
                    imagePath = App.getPathFromUri(imageUri);
                    // The preview is set from the URI itself and shows inside the photo card.
                    photoView.setImageURI(imageUri);
                }
            }
        }
    }

    /**
     * Shows the loading state, then asks for account data whose jobCategory array feeds the
     * category picker; a failure switches the overlay to its error state with a retry button.
     */
    private void loadJobCategories() {
        loadingView.setLoading();
        ApiRepository.create(this).requestAccount().enqueue(new ApiRepository.ApiCallback() {
            @Override
            public void onSuccess(JsonElement body) {
                JsonObject json = body.getAsJsonObject();
                // The response must hold a jobCategory key with an array; Gson's get returns null
                // for a missing key and the next call would then throw.
                JsonArray jobCategory = json.get("jobCategory").getAsJsonArray();


                // The category array reaches buildJobForm through the callback given to
                // setupPersonForms, so the extra cards are built as part of that setup.
                formView.setupPersonForms(coordinatorLayout, () -> buildJobForm(jobCategory));
            }

            @Override
            public void onError(Throwable t) {
                loadingView.setError();
            }
        });
    }

    /**
     * Each array element must be an object with a string title; titles are added to the category
     * picker in array order, duplicates included. For example, an array of three categories adds
     * three titles. Then it appends a centered row holding the photo and location cards, inflates
     * the toolbar menu and hides the overlay.
     */
    private void buildJobForm(JsonArray jobCategory) {
        for (int i = 0; i < jobCategory.size(); i++) {
            JsonObject category = jobCategory.get(i).getAsJsonObject();
            String categoryTitle = category.get("title").getAsString();
            formView.getSearchableAdapter(FormView.FieldIds.CATEGORY).addTitle(categoryTitle);
        }

        // Reused for each child added below; each assignment creates a new params object, so
        // earlier views keep their own.
        LinearLayout.LayoutParams layoutParams;

        LinearLayout photoLayout = new LinearLayout(getHostContext());
        photoLayout.setOrientation(LinearLayout.HORIZONTAL);
        photoLayout.setGravity(Gravity.CENTER);
        // The row spans the full width and wraps its height.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Horizontal margins of App.dp(16) and a top margin of App.dp(32) separate the row from
        // the form fields above.
        layoutParams.setMargins(App.dp(16), App.dp(32), App.dp(16), 0);
        formView.getLayout().addView(photoLayout, layoutParams);

        MaterialCardView photoCardView = new MaterialCardView(getHostContext());
        photoCardView.setCardElevation(0);
        photoCardView.setStrokeColor(0xff007bff);
        photoCardView.setStrokeWidth(App.dp(2));
        photoCardView.setContentPadding(0, 0, 0, 0);
        photoCardView.setCardBackgroundColor(0xfff3faff);
        photoCardView.setRadius(App.dp(8));
        // Tapping the card goes through the storage permission check in onPickImageClick.
        photoCardView.setOnClickListener(this::onPickImageClick);
        // Both cards use the same App.dp(100) square size and App.dp(16) side margins.
        layoutParams = new LinearLayout.LayoutParams(App.dp(100), App.dp(100));
        layoutParams.setMargins(App.dp(16), 0, App.dp(16), 0);
        photoLayout.addView(photoCardView, layoutParams);

        TextView photoLabel = new TextView(getHostContext());
        photoLabel.setText("انتخاب تصویر");
        photoLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        photoLabel.setTypeface(App.getFont(), Typeface.BOLD);
        photoLabel.setTextColor(0xff007bff);
        photoLabel.setGravity(Gravity.CENTER);
        photoLabel.setPadding(App.dp(16), App.dp(16), App.dp(16), App.dp(16));
        // The label fills the card and stays visible while the image view on top of it is empty.
        photoCardView.addView(photoLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        photoView = new ImageView(getHostContext());
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.setAdjustViewBounds(true);
        // Added after the label, so FrameLayout draws it above the label once an image is set.
        photoCardView.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        MaterialCardView locationCardView = new MaterialCardView(getHostContext());
        locationCardView.setCardElevation(0);
        locationCardView.setStrokeColor(0xffff9c33);
        locationCardView.setStrokeWidth(App.dp(2));
        locationCardView.setContentPadding(0, 0, 0, 0);
        locationCardView.setCardBackgroundColor(0xfffff7ef);
        locationCardView.setRadius(App.dp(8));
        // With GONE the card takes no space in the row, leaving the photo card alone at the
        // center.
        locationCardView.setVisibility(View.GONE);
        layoutParams = new LinearLayout.LayoutParams(App.dp(100), App.dp(100));
        layoutParams.setMargins(App.dp(16), 0, App.dp(16), 0);
        photoLayout.addView(locationCardView, layoutParams);


        TextView locationLabel = new TextView(getHostContext());
        locationLabel.setText("موقعیت کسب و کار");
        locationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        locationLabel.setTypeface(App.getFont(), Typeface.BOLD);
        locationLabel.setTextColor(0xffff9c33);
        locationLabel.setGravity(Gravity.CENTER);
        locationLabel.setPadding(App.dp(16), App.dp(16), App.dp(16), App.dp(16));
        locationCardView.addView(locationLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The label is passed along so onLocationSaved can update its text after a location is
        // chosen.
        locationCardView.setOnClickListener((View v) -> onLocationClick(locationLabel, v));

        // The menu inflated here holds the help and submit items handled in onMenuItemClick.
        toolbar.inflateMenu(R.menu.toolbar_add_trade);
        loadingView.hide();
    }

    /**
     * Without storage permission it only requests it and returns, so the user must tap again once
     * permission is granted; otherwise it opens the system gallery for external images.
     */
    private void onPickImageClick(View view) {
        if (!getMainActivity().hasStoragePermission()) {
            getMainActivity().requestStoragePermission();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        imagePicker.launch(intent);
    }

    private void onLocationClick(TextView locationLabel, View v) {
        // LocationFragment gets the current coordinates, 0.0 and 0.0 until a location has been
        // saved, plus a listener built from this fragment and the label.
        getParentBase().addFragment(new LocationFragment(latitude, longitude, new LocationSavedListener(new LocationOwner(this), locationLabel)));
    }

    /**
     * Replaces the label text to confirm the save and stores both coordinates for the next visit
     * to LocationFragment.
     */
    public void onLocationSaved(TextView locationLabel, double latitude, double longitude) {
        locationLabel.setText("موقعیت ثبت شد");
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Writes straight to the given fragment's field without changing the location label.
     */
    public static void setLatitude(AddPersonFragment fragment, double latitude) {
        fragment.latitude = latitude;
    }

    public static void setLongitude(AddPersonFragment fragment, double longitude) {
        fragment.longitude = longitude;
    }

    /**
     * Names the fragment that a picked location is written to.
     */
    public static final class LocationOwner {
        /**
         * Fixed at construction, so a LocationOwner always points at the same fragment instance.
         */
        public final AddPersonFragment fragment;

        public LocationOwner(AddPersonFragment fragment) {
            this.fragment = fragment;
        }
    }
}
