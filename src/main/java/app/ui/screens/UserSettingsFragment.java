/*
 * Shows an editable account form: once the view exists it binds the form fields, sets up the job
 * category autocomplete and a loading view, then fetches the account through ApiRepository and
 * fills the fields from the response. The toolbar menu is cleared at setup and inflated only after
 * a successful load, so the save item cannot be picked before the form holds server data. Picking
 * the check item runs client checks in a fixed order, consent box first and then each field, and
 * sends all eleven values in one request. A progress dialog stays up until either save callback
 * cancels it. onDestroy drops every reference that onViewCreated set.
 */
package app.ui.screens;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.ui.base.BaseFragment;
import app.ui.adapter.SearchableAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.ui.view.LoadingView;

public class UserSettingsFragment extends BaseFragment {

    /**
     * Modal progress indicator for a pending save; created in onViewCreated and cancelled by both
     * save callbacks.
     */
    private Dialog progressDialog;

    private LoadingView loadingView;
    private CoordinatorLayout coordinatorLayout;
    private MaterialToolbar toolbar;
    private TextInputLayout nameLayout, birthdayLayout, mobileLayout, mobileWorkLayout, emailWorkLayout, cityLayout, websiteLayout;
    private TextInputLayout educationLayout, jobCategoryLayout, capabilitiesLayout, descLayout;
    private MaterialCheckBox acceptCheckBox;

    /**
     * Fetches the account and fills the form; it is run once from onViewCreated and again from the
     * loading view's retry button. On failure only the loading view changes, so the form and menu
     * stay as they were.
     */
    private void loadUserInfo() {
        loadingView.setLoading();

        ApiRepository.create(this).requestAccount().enqueue(new ApiRepository.ApiCallback() {

            @Override
            public void onSuccess(JsonElement response) {
                JsonObject responseObject = response.getAsJsonObject();
                // The response must hold a "user" object for the field values and a "jobCategory"
                // array for the autocomplete choices.
                JsonObject userObject = responseObject.get("user").getAsJsonObject();
                JsonArray jobCategoryArray = responseObject.get("jobCategory").getAsJsonArray();

                // Each field is filled from the user key that matches the value sent under the
                // same position in onMenuItemSelected; the city field reads "cityOfResidence".
                nameLayout.getEditText().setText(App.getStringOrEmpty(userObject, "name"));
                birthdayLayout.getEditText().setText(App.getStringOrEmpty(userObject, "birthday"));
                mobileLayout.getEditText().setText(App.getStringOrEmpty(userObject, "mobile"));
                mobileWorkLayout.getEditText().setText(App.getStringOrEmpty(userObject, "mobileWork"));
                emailWorkLayout.getEditText().setText(App.getStringOrEmpty(userObject, "emailWork"));
                cityLayout.getEditText().setText(App.getStringOrEmpty(userObject, "cityOfResidence"));
                websiteLayout.getEditText().setText(App.getStringOrEmpty(userObject, "website"));
                educationLayout.getEditText().setText(App.getStringOrEmpty(userObject, "education"));
                jobCategoryLayout.getEditText().setText(App.getStringOrEmpty(userObject, "jobCategory"));
                capabilitiesLayout.getEditText().setText(App.getStringOrEmpty(userObject, "capabilities"));
                descLayout.getEditText().setText(App.getStringOrEmpty(userObject, "desc"));

                // Every array entry must be an object with a string "title"; the titles are
                // appended to the SearchableAdapter set on the job category field in
                // onViewCreated, which the cast depends on.
                for (int i = 0; i < jobCategoryArray.size(); ++i) {
                    SearchableAdapter adapter = (SearchableAdapter) ((AutoCompleteTextView) jobCategoryLayout.getEditText()).getAdapter();
                    adapter.addTitle(jobCategoryArray.get(i).getAsJsonObject().get("title").getAsString());
                }

                // The form's container is the parent of the name field; it is made visible only on
                // this success path.
                View contentView = (View) nameLayout.getParent();
                contentView.setVisibility(View.VISIBLE);

                // The menu is inflated here rather than at setup, so the check and help items
                // appear only once the data has loaded.
                toolbar.inflateMenu(R.menu.toolbar_user_settings);

                loadingView.hide();
            }

            @Override
            public void onError(Throwable ex) {
                // Switches the loading view to its error state, whose retry runs onReloadClick and
                // so loadUserInfo.
                loadingView.setError();
            }

        });
    }

    private void setDropDownBackground(final AutoCompleteTextView autoCompleteTextView) {
        autoCompleteTextView.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.autocomplete_dropdown));
    }

    private void onReloadClick(View view) {
        loadUserInfo();
    }

    private void onNavigateBackClick(View view) {
        getMainActivity().onBackPressed();
    }

    /**
     * Handles toolbar items: the check item validates and saves, the help item is consumed with no
     * action, and any other id returns false. Returning false on a failed check lets the toolbar
     * treat the click as unhandled.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.item_check) {
            // Consent comes first, so an unchecked box stops the save before any field is read;
            // focus moves to the box along with the toast.
            if (!acceptCheckBox.isChecked()) {
                acceptCheckBox.requestFocus();
                Toast.makeText(getHostContext(), "لطفا تایید کنید که با انتشار اطلاعات خود موافقید.", Toast.LENGTH_SHORT).show();
                return false;
            }

            String nameValue = nameLayout.getEditText().getText().toString();
            String birthdayValue = birthdayLayout.getEditText().getText().toString();
            String mobileValue = mobileLayout.getEditText().getText().toString();
            String mobileWorkValue = mobileWorkLayout.getEditText().getText().toString();
            String emailWorkValue = emailWorkLayout.getEditText().getText().toString();
            String cityValue = cityLayout.getEditText().getText().toString();
            String websiteValue = websiteLayout.getEditText().getText().toString();
            String educationValue = educationLayout.getEditText().getText().toString();
            String jobCategoryValue = jobCategoryLayout.getEditText().getText().toString();
            String capabilitiesValue = capabilitiesLayout.getEditText().getText().toString();
            String descValue = descLayout.getEditText().getText().toString();

            // Fields are checked top to bottom and only the first one failing App.hasNonBlankText
            // is reported. For example, with name filled and birthday blank, only the birthday
            // toast shows and nothing is sent.
            if (!App.hasNonBlankText(nameValue)) {
                Toast.makeText(getHostContext(), "لطفا نام را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!App.hasNonBlankText(birthdayValue)) {
                Toast.makeText(getHostContext(), "لطفا روز تولد را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!App.hasNonBlankText(mobileValue)) {
                Toast.makeText(getHostContext(), "لطفا شماره تلفن را وارد نمایید.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!App.hasNonBlankText(mobileWorkValue)) {
                Toast.makeText(getHostContext(), "لطفا شماره تلفن کاری را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!App.hasNonBlankText(emailWorkValue)) {
                Toast.makeText(getHostContext(), "لطفا ایمیل کاری را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!App.hasNonBlankText(cityValue)) {
                Toast.makeText(getHostContext(), "لطفا شهر تولد را وارد نمایید.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!App.hasNonBlankText(websiteValue)) {
                Toast.makeText(getHostContext(), "لطفا وب سایت را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!App.hasNonBlankText(educationValue)) {
                Toast.makeText(getHostContext(), "لطفا تحصیلات را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!App.hasNonBlankText(jobCategoryValue)) {
                Toast.makeText(getHostContext(), "لطفا دسته شغلی را انتخاب کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!App.hasNonBlankText(capabilitiesValue)) {
                Toast.makeText(getHostContext(), "لطفا توانمندی ها را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!App.hasNonBlankText(descValue)) {
                Toast.makeText(getHostContext(), "لطفا توضیحات را وارد کنید.", Toast.LENGTH_SHORT).show();
                return false;
            }

            // Shown only after every check passes; each callback below cancels it, so it never
            // stays up after a response or failure.
            progressDialog.show();

            ApiRepository.create(this).setUserSettings(nameValue, birthdayValue, mobileValue, mobileWorkValue, emailWorkValue, cityValue, websiteValue,
                            educationValue, jobCategoryValue, capabilitiesValue, descValue)
                    .enqueue(new ApiRepository.ApiCallback() {

                        @Override
                        public void onSuccess(JsonElement response) {
                            JsonObject responseObject = response.getAsJsonObject();
                            // A successful HTTP answer can still carry "errMessage"; that text is
                            // shown instead of the saved message.
                            if (responseObject.has("errMessage")) {
                                Toast.makeText(getHostContext(), responseObject.get("errMessage").getAsString(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getHostContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
                            }

                            progressDialog.cancel();
                        }

                        @Override
                        public void onError(Throwable ex) {
                            Toast.makeText(getHostContext(), getString(R.string.connectionError), Toast.LENGTH_SHORT).show();
                            progressDialog.cancel();
                        }

                    });

            // True once the request is queued; the result is reported later by toast, not by this
            // return value.
            return true;
        }

        // Help returns true without doing anything, which marks the click as handled.
        return (itemId == R.id.item_help);
    }

    public void onBackClick(View view) {
        getMainActivity().onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_settings, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the view, toolbar, field and dialog references set in onViewCreated so the
        // fragment does not hold them after it is destroyed.
        coordinatorLayout = null;
        loadingView = null;
        toolbar = null;

        nameLayout = null;
        birthdayLayout = null;
        mobileLayout = null;
        mobileWorkLayout = null;
        emailWorkLayout = null;
        cityLayout = null;
        websiteLayout = null;
        educationLayout = null;
        jobCategoryLayout = null;
        capabilitiesLayout = null;
        descLayout = null;
        acceptCheckBox = null;

        progressDialog = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);

        nameLayout = view.findViewById(R.id.til_name);
        birthdayLayout = view.findViewById(R.id.til_birthday);
        mobileLayout = view.findViewById(R.id.til_mobile);
        mobileWorkLayout = view.findViewById(R.id.til_mobileWork);
        emailWorkLayout = view.findViewById(R.id.til_emailWork);
        cityLayout = view.findViewById(R.id.til_cityOfResidence);
        websiteLayout = view.findViewById(R.id.til_website);
        educationLayout = view.findViewById(R.id.til_education);
        jobCategoryLayout = view.findViewById(R.id.til_jobCategory);
        capabilitiesLayout = view.findViewById(R.id.til_capabilities);
        descLayout = view.findViewById(R.id.til_desc);
        acceptCheckBox = view.findViewById(R.id.ckb_accept);

        // The job category layout's edit text must be an AutoCompleteTextView; its adapter is set
        // here, before loadUserInfo adds titles to it.
        AutoCompleteTextView jobCategoryField = (AutoCompleteTextView) jobCategoryLayout.getEditText();
        jobCategoryField.setAdapter(new SearchableAdapter(getContext()));
        // setElevation and setStateListAnimator exist only from Lollipop on, so older devices skip
        // flattening the field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            jobCategoryField.setElevation(0);
            jobCategoryField.setStateListAnimator(null);
        }
        // the dropdown background is applied once the view has been laid out
        App.getMainHandler().post(() -> {
            jobCategoryField.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.autocomplete_dropdown));
        });

        loadingView = new LoadingView(coordinatorLayout, null);
        loadingView.setOnRetryClick(this::onReloadClick);

        // Built against the main activity and reused for every save from this fragment.
        progressDialog = App.createProgressDialog(getMainActivity());

        // Clearing the menu keeps the save item hidden until loadUserInfo inflates it on success.
        toolbar.getMenu().clear();
        toolbar.setNavigationOnClickListener(new UserSettingsBackListener(this));
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        // Runs last so that every field, the adapter and the loading view are in place before the
        // response fills them.
        loadUserInfo();
    }

}
