/*
 * Lets the user report an event or a trade. The constructor records the item's id, kind, title and
 * a text prefix, the radio buttons record the label of the chosen reason, and the toolbar's check
 * item sends it. Sending shows a progress dialog and posts one combined text through
 * ApiRepository. On success it leaves the screen with a toast; on failure it stays and shows an
 * error toast. Trades offer three reasons, events only the first two.
 */
package app.ui.screens;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;

import app.model.EventModel;
import app.model.TradeModel;
import app.ui.base.BaseFragment;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.repository.ApiRepository;

public class ReportFragment extends BaseFragment {

    private CoordinatorLayout coordinatorLayout;
    private MaterialToolbar toolbar;
    private RadioGroup reportGroup;
    private MaterialRadioButton reportOption1;
    private MaterialRadioButton reportOption2;
    private MaterialRadioButton reportOption3;
    private TextInputLayout descriptionLayout;
    private Dialog progressDialog;

    /**
     * Passed with the id to ApiRepository.report, and decides in onViewCreated whether the third
     * reason is shown.
     */
    private boolean isTrade;
    private int itemId;

    /**
     * Label of the most recently checked reason; null until one is checked.
     */
    private String selectedReport;
    /**
     * Kind and id that start the sent text, for example "Trade:42 " for trade 42; the trailing
     * space separates it from the reason label.
     */
    private String reportPrefix;

    private String subtitle;

    public ReportFragment(EventModel model) {
        itemId = model.getId();
        isTrade = false;
        reportPrefix = "Event:" + model.getId() + " ";
        subtitle = model.getTitle();
    }

    public ReportFragment(TradeModel model) {
        itemId = model.getId();
        isTrade = true;
        reportPrefix = "Trade:" + model.getId() + " ";
        subtitle = model.getTitle();
    }

    private void onNavigationBack(View v) {
        getMainActivity().onBackPressed();
    }

    /**
     * Only the check item is handled; returning false for any other item reports it as unhandled
     * to the toolbar.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_check) {
            submitReport();
            return true;
        }
        return false;
    }

    /**
     * Called when report option is checked
     */
    private void onReportOption1Checked(CompoundButton button, boolean isChecked) {
        // An unchecking call (isChecked false) is ignored, so only a button being checked
        // overwrites selectedReport.
        if (isChecked) {
            selectedReport = reportOption1.getText().toString();
        }
    }

    /**
     * Called when report option is checked
     */
    private void onReportOption2Checked(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            selectedReport = reportOption2.getText().toString();
        }
    }

    /**
     * Called when report option is checked
     */
    private void onReportOption3Checked(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            selectedReport = reportOption3.getText().toString();
        }
    }

    /**
     * Submits selected report to the server
     */
    private void submitReport() {
        // Checks the buttons themselves rather than selectedReport, so no dialog appears and
        // nothing is sent until one reason is checked.
        if (!reportOption1.isChecked() && !reportOption2.isChecked() && !reportOption3.isChecked()) {
            Toast.makeText(getMainActivity(), "لطفا یک گزینه را انتخاب کنید.", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();

        // For trade 42 with reason label R and description "late", the text is "Trade:42 R-late";
        // an empty description still leaves the trailing hyphen, as in "Trade:42 R-".
        String text = reportPrefix + selectedReport + "-" + descriptionLayout.getEditText().getText().toString();

        ApiRepository.create(this).report(itemId,
                isTrade,
                text).enqueue(new ApiRepository.ApiCallback() {
            @Override
            public void onSuccess(JsonElement response) {
                // Both outcomes cancel the dialog shown before the request; only success also pops
                // this screen.
                progressDialog.cancel();
                getMainActivity().onBackPressed();
                Toast.makeText(getMainActivity(), "گزارش ارسال شد.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable t) {
                progressDialog.cancel();
                Toast.makeText(getMainActivity(), getString(R.string.connectionError), Toast.LENGTH_SHORT).show();
            }
        });
    }

///////////////////////////// Android

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);
        reportGroup = view.findViewById(R.id.reportGroup);
        reportOption1 = view.findViewById(R.id.btn_report1);
        reportOption2 = view.findViewById(R.id.btn_report2);
        reportOption3 = view.findViewById(R.id.btn_report3);
        descriptionLayout = view.findViewById(R.id.til_desc);
        // Created with the views so submitReport can show it; it stays hidden until a report is
        // sent.
        progressDialog = App.createProgressDialog(getMainActivity());

        toolbar.setNavigationOnClickListener(v -> onNavigationBack(v));
        toolbar.setSubtitle(subtitle);
        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(item));

        reportOption1.setOnCheckedChangeListener((button, isChecked) -> onReportOption1Checked(button, isChecked));
        reportOption2.setOnCheckedChangeListener((button, isChecked) -> onReportOption2Checked(button, isChecked));
        reportOption3.setOnCheckedChangeListener((button, isChecked) -> onReportOption3Checked(button, isChecked));

        // The third reason is hidden for events, so an event report can only carry the first or
        // second label.
        if (!isTrade) { // event
            reportOption3.setVisibility(View.GONE);
        }
    }

    public void onBackClick(View view) {
        getMainActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the views and dialog from onViewCreated and the strings from the constructor;
        // reportPrefix and subtitle are not rebuilt anywhere else in this class.
        coordinatorLayout = null;
        toolbar = null;
        reportGroup = null;
        reportOption1 = null;
        reportOption2 = null;
        reportOption3 = null;
        descriptionLayout = null;
        progressDialog = null;
        selectedReport = null;
        reportPrefix = null;
        subtitle = null;
    }
}
