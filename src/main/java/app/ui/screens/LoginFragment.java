/*
 * Logs the user in with a phone number and an activation code, using two calls to
 * ApiRepository.login. The phoneNumber field marks the step. While it is empty, submit validates
 * the typed phone number and sends it alone. Once the server accepts it, the field holds that
 * number, the code input appears, and the next submit sends both. A successful code step stores
 * the returned id under the "inil" int preference and opens ProfileFragment.
 */
package app.ui.screens;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.ui.base.BaseFragment;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;

public class LoginFragment extends BaseFragment {
    /**
     * Holds the phone number accepted by the first step; null or empty means the next submit is
     * the first step again.
     */
    private String phoneNumber;
    /**
     * Shown while a login request is running and cancelled in both callbacks.
     */
    private Dialog progressDialog;

    private CoordinatorLayout coordinatorLayout;
    private MaterialToolbar toolbar;
    private TextInputLayout phoneLayout;
    private TextInputLayout codeLayout;
    private AppCompatTextView termsView;

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        coordinatorLayout = null;
        toolbar = null;
        phoneLayout = null;
        codeLayout = null;
        termsView = null;
        progressDialog = null;
        phoneNumber = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);
        phoneLayout = view.findViewById(R.id.til_mobile);
        codeLayout = view.findViewById(R.id.til_code);
        termsView = view.findViewById(R.id.txt_terms);
        progressDialog = App.createProgressDialog(getMainActivity());

        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
        // Clicking the terms phrase in termsView opens TermsFragment; the phrase is drawn in the
        // purple colour without an underline.
        App.setClickablePart(termsView, getString(R.string.terms), new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                getParentBase().addFragment(new TermsFragment());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.purple_500));
            }
        });

        // The code input starts hidden and disabled until the phone step succeeds.
        codeLayout.getEditText().setEnabled(false);
        codeLayout.setVisibility(View.GONE);

        phoneLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the phone number drops the accepted number and clears the code, so
                // the next submit starts over with the first step.
                phoneNumber = null;
                codeLayout.getEditText().setEnabled(false);
                codeLayout.getEditText().setText("");
            }
        });
        phoneLayout.getEditText().setOnEditorActionListener((v, actionId, event) -> onPhoneEditorAction(v, actionId, event));
        codeLayout.getEditText().setOnEditorActionListener((v, actionId, event) -> onCodeEditorAction(v, actionId, event));
    }

    /**
     * The check menu item and the done or go keyboard action on either input all lead to submit.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_check) {
            submit();

            return true;
        }

        return false;
    }

    private boolean onPhoneEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            submit();
            return true;
        } else {
            return false;
        }
    }

    private boolean onCodeEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            submit();
            return true;
        } else {
            return false;
        }
    }

    private void submit() {
        String phoneNum, activationCode;

        // First step sends the phone number alone; once it is accepted, the activation code is sent with it
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNum = phoneLayout.getEditText().getText().toString();
            activationCode = null;

            if (TextUtils.isEmpty(phoneNum)) {
                Toast.makeText(getHostContext(), getString(R.string.msgErr_emptyPhoneNum), Toast.LENGTH_SHORT).show();

                return;
            }

            // The length check makes the optional leading 0 required: 09000000000 passes, while
            // 9000000000 fails on length alone.
            if (phoneNum.length() != 11 || !phoneNum.matches("(0)?9\\d{9}")) {
                Toast.makeText(getHostContext(), getString(R.string.msgErr_notValidPhoneNum), Toast.LENGTH_SHORT).show();

                return;
            }
        } else {
            // Second step: the stored accepted number is sent, not the current text, together with
            // the typed code.
            phoneNum = phoneNumber;
            activationCode = codeLayout.getEditText().getText().toString();

            if (TextUtils.isEmpty(activationCode)) {
                Toast.makeText(getHostContext(), getString(R.string.msgErr_emptyActivationCode), Toast.LENGTH_SHORT).show();

                return;
            }
        }

        progressDialog.show();

        // Final copies for the callback. code stays null on the first step, which is how onSuccess
        // tells the two steps apart.
        final String phone = phoneNum;
        final String code = activationCode;

        ApiRepository.create(this).login(phone, code).enqueue(new ApiRepository.ApiCallback() {
            @Override
            public void onSuccess(JsonElement body) {
                progressDialog.cancel();

                JsonObject data = body.getAsJsonObject();
                // An errMessage key in the response is shown as a toast and leaves the step
                // unchanged.
                if (data.has("errMessage")) {
                    Toast.makeText(getHostContext(), data.get("errMessage").getAsString(), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    phoneNumber = phone;

                    codeLayout.getEditText().setEnabled(true);
                    codeLayout.setVisibility(View.VISIBLE);
                    codeLayout.getEditText().requestFocus();
                } else {
                    // HomeFragment and MainAccountFragment check this preference for a non-zero
                    // value before opening account screens.
                    App.putIntPref("inil", data.get("id").getAsInt());

                    getParentBase().addFragmentToStack(new ProfileFragment(), false);
                }
            }

            @Override
            public void onError(Throwable t) {
                // A network failure keeps the current step, so the user can submit again.
                Toast.makeText(getHostContext(), getString(R.string.connectionError), Toast.LENGTH_SHORT).show();
                progressDialog.cancel();
            }
        });
    }
}
