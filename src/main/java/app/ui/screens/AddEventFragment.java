/*
 * Builds the event submission screen in stages. onCreate registers the image picker, and
 * onViewCreated wires the toolbar, the loading view and the dialogs, then asks for account data.
 * The data's eventCategory array fills the form once FormView runs its setup callback, which then
 * adds the image card and a hidden location card, inflates the menu and hides the loading view.
 * The picker result is kept in imageBase64, and the location result is kept in latitude and
 * longitude, through callbacks that run independently of submit. Submit reads the form fields,
 * validates them in a fixed order and sends addEvent. The reply either shows the server's
 * errMessage or closes the screen.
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
 * Form screen for submitting an event. Event categories are fetched first. The form, its image
 * button and the submit/help menu are built only after that request succeeds.
 */
public class AddEventFragment extends BaseFragment {
    /**
     * Root of the inflated layout. The loading view and the event form are both attached to it, so
     * it has to be looked up before either is built.
     */
    private CoordinatorLayout coordinatorLayout;

    private MaterialToolbar toolbar;
    /**
     * Created in onViewCreated but filled only by setupEventForms after the categories arrive. Its
     * fields are read only from the submit item, which appears after that point.
     */
    private FormView formView;
    private LoadingView loadingView;
    /**
     * Created once per view in onViewCreated and set to null again in onDestroy.
     */
    private Dialog progressDialog;
    /**
     * Holds the Base64 text of the picked image. It stays empty when no image is picked, and the
     * empty value is still sent.
     */
    private String imageBase64 = "";
    /**
     * Written from three places: onLocationChosen in the categories callback, and the static
     * setLatitude and setLongitude. Each LocationFragment opened later starts from these values.
     */
    private double latitude;
    private double longitude;
    /**
     * Assigned inside the form setup callback, so it is null until the categories have loaded and
     * the cards exist.
     */
    private ImageView imageView;
    /**
     * Delivers the picker's result to onImagePicked. launch is called only from onPickImageClick.
     */
    private ActivityResultLauncher<Intent> imagePickerLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity result launchers must be registered before the fragment starts, so this cannot
        // move to onViewCreated or a click handler.
        imagePickerLauncher = App.registerResultLauncher(this, result -> onImagePicked(result));
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_add_event, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only these five references are cleared here. imageView and imagePickerLauncher keep
        // their values.
        coordinatorLayout = null;
        toolbar = null;
        formView = null;
        loadingView = null;
        progressDialog = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);
        // Built before the loading view and before any request, so a categories reply always finds
        // a FormView to set up.
        formView = new FormView(this);
        formView.setPadding(0, 0, 0, App.dp(96));
        // Covers the screen while categories load. On failure it shows an error whose retry runs
        // loadEventCategories again.
        loadingView = new LoadingView(coordinatorLayout, null);
        loadingView.setOnRetryClick(this::onRetryClick);

        // A single progress dialog is reused for every submit on this view.
        progressDialog = App.createProgressDialog(getMainActivity());

        // Built once per view and reused by the help menu item.
        Dialog helpDialog = App.createMessageDialog(
                getMainActivity(),
                getString(R.string.help),
                getString(R.string.help_category));

        // The menu stays empty until the form exists (see inflateMenu below), so submit cannot
        // read fields that have not been created yet.
        toolbar.getMenu().clear();
        // The navigation icon goes back through AddEventBackListener, which calls the activity's
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new AddEventBackListener(this));
        // The lambda captures helpDialog and this fragment. onMenuItemClick's boolean tells the
        // toolbar whether the tap was consumed.
        toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(helpDialog, item));

        // Starts the first categories request. A retry later calls the same method.
        loadEventCategories();
    }

    /**
     * Returns true when the item was handled. A failed validation returns false, and only the
     * first missing field is reported.
     */
    private boolean onMenuItemClick(final Dialog helpDialog, MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.item_check) {
            // All eight values are read before any check, each from findFormById(...).text. The
            // checks then run top to bottom and stop at the first failure.
            final String category = formView.findFormById(FormView.FieldIds.CATEGORY).text;
            final String title = formView.findFormById(FormView.FieldIds.TITLE).text;
            final String organizer = formView.findFormById(FormView.FieldIds.ORGANIZER_NAME).text;
            final String phone = formView.findFormById(FormView.FieldIds.PHONE).text;
            final String startDate = formView.findFormById(FormView.FieldIds.START_DATE).text;
            final String endDate = formView.findFormById(FormView.FieldIds.END_DATE).text;
            final String address = formView.findFormById(FormView.FieldIds.ADDRESS).text;
            final String description = formView.findFormById(FormView.FieldIds.DESCRIPTION).text;
            // Example: category filled, title blank → the title toast shows, false is returned,
            // and nothing is sent.
            if (!App.hasNonBlankText(category)) {
                Toast.makeText(getHostContext(), "لطفا دسته بندی را انتخاب کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!App.hasNonBlankText(title)) {
                Toast.makeText(getHostContext(), "لطفا یک نام انتخاب کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!App.hasNonBlankText(organizer)) {
                Toast.makeText(getHostContext(), "لطفا نام برگزار کننده را وارد نمایید.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!App.hasNonBlankText(phone)) {
                Toast.makeText(getHostContext(), "لطفا شماره تلفن را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }
            // endDate itself is never required. It only decides whether address and description
            // are checked below.
            if (!App.hasNonBlankText(startDate)) {
                Toast.makeText(getHostContext(), "لطفا تاریخ شروع را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Address and description are required only when an end date is filled. With no end
            // date, both may be blank.
            if (App.hasNonBlankText(endDate)) {
                if (!App.hasNonBlankText(address)) {
                    Toast.makeText(getHostContext(), "لطفا آدرس را وارد کنید.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (!App.hasNonBlankText(description)) {
                    Toast.makeText(getHostContext(), "لطفا در مورد رویداد توضیح دهید.", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // Both callbacks cancel this dialog, so it never stays up after the request ends.
            progressDialog.show();

            // The eight field values go to addEvent exactly as read, in this order, with
            // imageBase64 as the last argument. Nothing is trimmed or converted here.
            ApiRepository.create(this).addEvent(category, title, organizer, phone,
                    startDate, endDate, address, description, imageBase64).enqueue(new ApiRepository.ApiCallback() {
                @Override
                public void onSuccess(JsonElement response) {
                    progressDialog.cancel();

                    // Gson's getAsJsonObject throws if the body is not a JSON object. By then the
                    // progress dialog has already been cancelled.
                    final JsonObject json = response.getAsJsonObject();
                    // A response carrying errMessage counts as a rejection. The screen stays open
                    // so the user can correct the form. Only a response without it leaves the
                    // screen.
                    if (json.has("errMessage")) {
                        Toast.makeText(getHostContext(), json.get("errMessage").getAsString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getHostContext(), "رویداد با موفقیت ثبت شد، پس از بررسی منتشر خواهد شد.", Toast.LENGTH_SHORT).show();
                        getMainActivity().onBackPressed();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Any request failure shows the generic connection message. Nothing clears the
                    // form, so the user can submit again with the same values.
                    Toast.makeText(getHostContext(), getString(R.string.connectionError), Toast.LENGTH_SHORT).show();
                    progressDialog.cancel();
                }
            });
            return true;
        } else if (id == R.id.item_help) {
            // Shows the help dialog built once in onViewCreated and captured by the listener
            // lambda.
            helpDialog.show();
            return true;
        }
        // Any other menu item is reported as not handled.
        return false;
    }

    /**
     * Has the same effect as AddEventBackListener. The view argument is ignored.
     */
    public void onNavigationClick(View view) {
        getMainActivity().onBackPressed();
    }

    private void onRetryClick(View view) {
        // A retry reruns the whole load, which sets the loading state again before the new
        // request.
        loadEventCategories();
    }

    private void onImagePicked(ActivityResult result) {
        // A cancelled pick or a missing Intent leaves the previous image and imageBase64 as they
        // were.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            // The result Intent's data is the content Uri of the chosen image. It is used both for
            // encoding and for the preview.
            Uri imageUri = result.getData().getData();
            // Replaced on every successful pick, so only the latest image is sent on the next
            // submit.
            imageBase64 = App.encodeImageToBase64(imageUri);
            // imageView is created with the form. The picker can only be opened from the button
            // built next to it, so it is set by the time this runs.
            imageView.setImageURI(imageUri);
        }
    }

    private void loadEventCategories() {
        // Runs before every request, including retries, so an earlier error state is replaced by
        // the spinner.
        loadingView.setLoading();
        // The categories come from requestAccount's reply. AddEventCallback only adds getFragment,
        // a way back to this fragment.
        ApiRepository.create(this).requestAccount().enqueue(new AddEventCallback() {
            @Override
            public void onSuccess(JsonElement response) {
                // Expects an "eventCategory" array of objects that each have a "title". A missing
                // key throws inside this callback.
                JsonArray eventCategory = response.getAsJsonObject().get("eventCategory").getAsJsonArray();

                // The rest of the build is handed to setupEventForms as a callback. It reads the
                // CATEGORY adapter and the form layout, so it relies on setupEventForms having
                // created them first.
                formView.setupEventForms(coordinatorLayout, () -> {
                    // Loops by index over the captured array. An empty array adds no options, and
                    // the rest of the build still runs.
                    for (int i = 0; i < eventCategory.size(); ++i) {
                        JsonObject category = eventCategory.get(i).getAsJsonObject();
                        // Options are added in server order, and only the title is kept.
                        formView.getSearchableAdapter(FormView.FieldIds.CATEGORY).addTitle(category.get("title").getAsString());
                    }


                    // Appended to the form's own layout, so it sits after the fields that
                    // setupEventForms added.
                    LinearLayout pickerRow = new LinearLayout(getHostContext());
                    pickerRow.setOrientation(LinearLayout.HORIZONTAL);
                    pickerRow.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams pickerRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pickerRowParams.setMargins(App.dp(16), App.dp(32), App.dp(16), 0);
                    formView.getLayout().addView(pickerRow, pickerRowParams);

                    // Both cards are 100dp squares with 16dp side margins.
                    int oneHundredDp = App.dp(100);

                    // Content padding is zero, so the preview image fills the card right up to the
                    // 2dp stroke.
                    MaterialCardView imageButton = new MaterialCardView(getHostContext());
                    imageButton.setCardElevation(0);
                    imageButton.setStrokeColor(0xFF007BFF);
                    imageButton.setStrokeWidth(App.dp(2));
                    imageButton.setContentPadding(0, 0, 0, 0);
                    imageButton.setCardBackgroundColor(0xFFF3FAFF);
                    imageButton.setRadius(App.dp(8));
                    // onPickImageClick is a method of this anonymous callback, so the lambda
                    // reaches it through the callback instance, not the fragment.
                    imageButton.setOnClickListener(v -> onPickImageClick(v));

                    // 100dp plus 16dp on each side means the image card takes 132dp of the row's
                    // width.
                    LinearLayout.LayoutParams imageButtonParams = new LinearLayout.LayoutParams(oneHundredDp, oneHundredDp);
                    imageButtonParams.setMargins(App.dp(16), 0, App.dp(16), 0);
                    pickerRow.addView(imageButton, imageButtonParams);

                    TextView imageText = new TextView(getHostContext());
                    imageText.setText("انتخاب تصویر");
                    imageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    imageText.setTypeface(App.getFont(), Typeface.BOLD);
                    imageText.setTextColor(0xFF007BFF);
                    imageText.setGravity(Gravity.CENTER);
                    imageText.setPadding(App.dp(16), App.dp(16), App.dp(16), App.dp(16));
                    // The label is added first. The ImageView added after it draws on top, so the
                    // label shows through until an image is set.
                    imageButton.addView(imageText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    imageView = new ImageView(getHostContext());
                    // CENTER_CROP scales the image to cover the whole square, keeping its aspect
                    // ratio, and trims what overflows.
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setAdjustViewBounds(true);
                    imageButton.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // Built with the same size and margins as the image card but an orange
                    // outline, and added to the row after it.
                    MaterialCardView locationCard = new MaterialCardView(getHostContext());
                    locationCard.setCardElevation(0);
                    locationCard.setStrokeColor(0xFFFF9C33);
                    locationCard.setStrokeWidth(App.dp(2));
                    locationCard.setContentPadding(0, 0, 0, 0);
                    locationCard.setCardBackgroundColor(0xFFFFF7EF);
                    locationCard.setRadius(App.dp(8));
                    // GONE takes no space, so the image button is centered alone in the row.
                    locationCard.setVisibility(View.GONE);

                    LinearLayout.LayoutParams locationCardParams = new LinearLayout.LayoutParams(oneHundredDp, oneHundredDp);
                    locationCardParams.setMargins(App.dp(16), 0, App.dp(16), 0);
                    pickerRow.addView(locationCard, locationCardParams);

                    TextView locationText = new TextView(getHostContext());
                    locationText.setText("موقعیت کسب و کار");
                    locationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    locationText.setTypeface(App.getFont(), Typeface.BOLD);
                    locationText.setTextColor(0xFFFF9C33);
                    locationText.setGravity(Gravity.CENTER);
                    locationText.setPadding(App.dp(16), App.dp(16), App.dp(16), App.dp(16));
                    locationCard.addView(locationText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // locationText is passed along so that a chosen location can relabel this
                    // card.
                    locationCard.setOnClickListener(v -> onLocationPickClick(locationText, v));

                    // Inflated last, so the submit item appears only once the form is fully built.
                    toolbar.inflateMenu(R.menu.toolbar_add_trade);
                    loadingView.hide();
                });

            }

            // Stores the chosen point on the fragment. The next location pick starts from that
            // point.
            public void onLocationChosen(TextView locationText, double latitude, double longitude) {
                // The card label becomes a fixed confirmation text; choosing again changes the
                // coordinates but not the label.
                locationText.setText("موقعیت ثبت شد");
                // The parameters shadow the fragment's fields, so the outer instance has to be
                // named explicitly to store the point.
                AddEventFragment.this.latitude = latitude;
                AddEventFragment.this.longitude = longitude;
            }

            @Override
            public void onError(Throwable e) {
                // A failed category load leaves the form unbuilt and the menu empty. The loading
                // view shows its error, and retry runs loadEventCategories.
                loadingView.setError();
            }

            private void onLocationPickClick(TextView locationText, View view) {
                // Until a point is chosen, latitude and longitude are 0.0, and that is the
                // starting point passed in.
                getParentBase().addFragment(new LocationFragment(latitude, longitude, new AddEventLocationListener(this, locationText)));

            }

            private void onPickImageClick(View view) {
                // Without permission, this only asks for it. The user has to tap again after
                // granting it.
                if (!getMainActivity().hasStoragePermission()) {
                    getMainActivity().requestStoragePermission();
                } else {
                    // Picks from the user's photos on shared (external) storage.
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    imagePickerLauncher.launch(pickIntent);
                }
            }
        });
    }

    /**
     * The static helpers write the coordinates straight into the given fragment and leave the
     * location label unchanged.
     */
    public static void setLatitude(AddEventFragment fragment, double latitude) {
        fragment.latitude = latitude;
    }

    public static void setLongitude(AddEventFragment fragment, double longitude) {
        fragment.longitude = longitude;
    }

    /**
     * The account callback of the event form, which also hands a picked location to this fragment.
     */
    public abstract class AddEventCallback implements ApiRepository.ApiCallback {
        /**
         * An inner, non-static class, so each callback is tied to the fragment instance that
         * created it, and this returns that instance.
         */
        public AddEventFragment getFragment() {
            return AddEventFragment.this;
        }
    }
}
