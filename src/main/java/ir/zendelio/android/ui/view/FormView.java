/*
 * Builds a scrollable Material form of outlined text fields from an ordered list of FormField
 * descriptions, and keeps each description's text and chosen dropdown position in step with what
 * the user types or picks. Callers add fields one at a time or through a setup method, then
 * attachIfNeeded rebuilds the inner vertical LinearLayout with one TextInputLayout per field, in
 * list order, and inserts the whole view into a parent once. createLayout picks a plain text input
 * or an autocomplete view by form mode. Date-typed text inputs open a Jalali date picker on focus,
 * chained to a time picker for full date-time fields. Fields are found again by the view ids in
 * FieldIds, through findFormById, getEditText and getSearchableAdapter.
 */
package ir.zendelio.android.ui.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import app.ui.adapter.SearchableAdapter;
import app.ui.base.BaseFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.wdullaer.materialdatetimepicker.JalaliCalendar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.ui.activity.MainActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The only constructor takes a BaseFragment, so this view cannot be inflated from XML; the lint
 * check for the standard view constructors is suppressed for that reason.
 */
@SuppressLint("ViewConstructor")
public class FormView extends NestedScrollView {

    /**
     * Form modes matched in createLayout: MODE_TEXT gives a TextInputEditText with no end icon,
     * and MODE_AUTO_COMPLETE gives an AutoTextView with a dropdown-menu end icon.
     */
    public static final int MODE_TEXT = 0;
    public static final int MODE_AUTO_COMPLETE = 1;

    // Edit text gravity modes: top|right, top|left, none
    public static final int GRAVITY_END = 0;
    public static final int GRAVITY_START = 1;
    public static final int GRAVITY_NONE = 2;

    /**
     * Ordered field descriptions. populateForms creates one view per entry in this order, and
     * findFormById returns the first entry with a matching id, so a duplicate id shadows later
     * entries.
     */
    private final List<FormField> forms = new ArrayList<>();
    /**
     * Host activity, used to hide the soft keyboard and to supply the fragment manager that shows
     * the picker dialogs.
     */
    private final MainActivity activity;
    /**
     * Becomes true after attachIfNeeded has inserted this view into a parent; nothing in this
     * class sets it back to false.
     */
    private boolean attached;

    /**
     * initLayout must run here so that child 0, the LinearLayout, exists before any call to
     * getLayout. The field list is still empty at this point, so the populateForms call inside
     * initLayout only clears the layout.
     */
    public FormView(@NonNull BaseFragment fragment) {
        super(fragment.getHostContext());
        activity = fragment.getMainActivity();
        initLayout();
    }

    /**
     * Builds the dropdown-capable input for a MODE_AUTO_COMPLETE field. It applies the field's
     * input type, line limits, editability and minimum height, gives it an empty
     * SearchableAdapter, and writes the typed text and the clicked item position back into the
     * FormField.
     */
    private AutoTextView createAutoComplete(@NonNull FormField _form) {
        AutoTextView autoTextView = new AutoTextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(App.dp(0), App.dp(0), App.dp(0), App.dp(0));
        autoTextView.setLayoutParams(layoutParams);
        // The default background is removed so that only the outlined box drawn by the enclosing
        // TextInputLayout shows.
        autoTextView.setBackground(null);

        autoTextView.setHintTextColor(getResources().getColor(R.color.gray));
        autoTextView.setInputType(FormField.getInputType(_form));
        // This is an exact equality test, so only a field whose input type is exactly the
        // multi-line flag gets top gravity and no enter action. A value that combines that flag
        // with a class bit falls to the else branch.
        if (autoTextView.getInputType() == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
            autoTextView.setGravity(Gravity.TOP);
            autoTextView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            autoTextView.setSingleLine(false);
        } else {
            // Date-time fields keep the default IME options; every other single-line type gets a
            // Done action.
            if (autoTextView.getInputType() != InputType.TYPE_CLASS_DATETIME)
                autoTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // A maxLine of 1 forces single-line mode, any positive value caps the lines, and 0 leaves
        // the view's defaults. The multi-line fields in the setup methods pass 0.
        if (FormField.getMaxLine(_form) == 1)
            autoTextView.setSingleLine(true);

        if (FormField.getMaxLine(_form) > 0)
            autoTextView.setMaxLines(FormField.getMaxLine(_form));

        // A read-only field cannot take focus, and its input type is cleared to TYPE_NULL. This
        // happens after the multi-line and IME checks above, so those checks still see the field's
        // original type.
        if (FormField.isEditable(_form)) {
            autoTextView.setFocusableInTouchMode(true);
            autoTextView.setFocusable(true);
        } else {
            autoTextView.setFocusable(false);
            autoTextView.setInputType(InputType.TYPE_NULL);
        }

        autoTextView.setPadding(App.dp(16), App.dp(13), App.dp(16), App.dp(13));
        autoTextView.setTextColor(getResources().getColor(R.color.black));
        autoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        autoTextView.setTypeface(App.getFont(), Typeface.NORMAL);
        // Both the TextView minimum and the View minimum are set from the same dp value, so the
        // field is never measured shorter than minHeight.
        autoTextView.setMinHeight(App.dp(FormField.getMinHeight(_form)));
        autoTextView.setMinimumHeight(App.dp(FormField.getMinHeight(_form)));
        autoTextView.setDropDownVerticalOffset(App.dp(4));
        // The dropdown takes two thirds of the screen height; for example, a screen height of 1920
        // gives 1920 / 1.5 = 1280, truncated to int.
        autoTextView.setDropDownHeight((int) (App.getScreenHeight() / 1.5f));
        autoTextView.setAdapter(new SearchableAdapter(getContext()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            autoTextView.setElevation(0);
            autoTextView.setStateListAnimator(null);
        }

        // The dropdown background is applied on a later main-thread pass rather than inline with
        // the rest of the setup.
        App.getMainHandler().post(() -> autoTextView.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.autocomplete_dropdown)));

        // Every edit copies the whole current text into the shared FormField, so callers read the
        // value from the field description without touching the view.
        autoTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
                _form.text = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Only the clicked index is recorded in selectedPosition; mapping it to an adapter item is
        // left to whoever reads the field.
        autoTextView.setOnItemClickListener((parent, view, position, id) -> {
            parent.getItemAtPosition(position);
            _form.selectedPosition = position;
        });

        return autoTextView;
    }

    /**
     * Builds the plain text input for a MODE_TEXT field. Its settings mirror createAutoComplete,
     * except that date-typed fields get a focus listener that opens the date picker instead of an
     * IME action.
     */
    private TextInputEditText createTextInput(@NonNull FormField _form) {
        TextInputEditText textInput = new TextInputEditText(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(App.dp(0), App.dp(0), App.dp(0), App.dp(0));
        textInput.setLayoutParams(layoutParams);
        textInput.setBackground(null);

        textInput.setHintTextColor(getResources().getColor(R.color.gray));
        textInput.setInputType(FormField.getInputType(_form));

        if (textInput.getInputType() == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
            textInput.setGravity(Gravity.TOP);
            textInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            textInput.setSingleLine(false);
        } else {
            // Both full date-time and date-only types open the picker on focus; showDatePicker
            // later uses the exact type to decide whether a time picker follows.
            if (textInput.getInputType() == InputType.TYPE_CLASS_DATETIME
                    || textInput.getInputType() == InputType.TYPE_DATETIME_VARIATION_DATE)
                textInput.setOnFocusChangeListener((view, hasFocus) -> showDatePicker(textInput, _form, view, hasFocus));
            else
                textInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }


        if (FormField.getMaxLine(_form) == 1)
            textInput.setSingleLine(true);

        if (FormField.getMaxLine(_form) > 0)
            textInput.setMaxLines(FormField.getMaxLine(_form));

        // An editable text input is only made focusable in touch mode. A read-only one loses focus
        // and input, so its date-picker listener cannot fire either.
        if (FormField.isEditable(_form)) {
            textInput.setFocusableInTouchMode(true);
        } else {
            textInput.setFocusable(false);
            textInput.setInputType(InputType.TYPE_NULL);
        }

        textInput.setPadding(App.dp(16), App.dp(13), App.dp(16), App.dp(13));
        textInput.setTextColor(getResources().getColor(R.color.black));
        textInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        textInput.setTypeface(App.getFont(), Typeface.NORMAL);
        textInput.setMinHeight(App.dp(FormField.getMinHeight(_form)));
        textInput.setMinimumHeight(App.dp(FormField.getMinHeight(_form)));

        // The date and time pickers write through setText, so this watcher also copies picked
        // dates into the FormField.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
                _form.text = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return textInput;
    }

    /**
     * Wraps one field in an outlined Material box with its hint, helper, error and counter, then
     * adds the inner input chosen by form mode. The form mode must be MODE_TEXT or
     * MODE_AUTO_COMPLETE; with any other value no edit text is added, and the gravity step below
     * has none to act on.
     */
    private TextInputLayout createLayout(@NonNull FormField _form) {

        TextInputLayout layout = new TextInputLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Margins of 16 dp on the left, top and right and none at the bottom give each stacked
        // field a 16 dp gap above it.
        layoutParams.setMargins(App.dp(16), App.dp(16), App.dp(16), App.dp(0));
        // The box carries the field's id, which lets findViewById in getEditText and
        // getSearchableAdapter find it again.
        layout.setId(FormField.getId(_form));
        layout.setTag(FormField.getTag(_form));
        layout.setLayoutParams(layoutParams);
        layout.setHint(FormField.getHint(_form));
        layout.setBoxCornerRadii(App.dp(8), App.dp(8), App.dp(8), App.dp(8));
        layout.setBoxBackgroundColor(Color.TRANSPARENT);
        layout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
        layout.setBoxStrokeColorStateList(App.focusedColorStateList(getResources().getColor(R.color.purple_500), getResources().getColor(R.color.gray)));
        // The resting outline is 1 pixel wide, while the focused outline is 2 dp after conversion.
        layout.setBoxStrokeWidth(1);
        layout.setBoxStrokeWidthFocused(App.dp(2));
        // The character counter is shown only when maxLength is positive; the setup methods here
        // all pass 0, so their fields show no counter.
        layout.setCounterEnabled(FormField.getMaxLength(_form) > 0);
        layout.setCounterMaxLength(FormField.getMaxLength(_form));
        layout.setCounterOverflowTextAppearance(R.style.CounterTextAppearance);
        layout.setCounterOverflowTextColor(App.solidColorStateList(getResources().getColor(R.color.red)));
        layout.setCounterTextAppearance(R.style.CounterTextAppearance);
        layout.setCounterTextColor(App.solidColorStateList(getResources().getColor(R.color.gray)));
        // The error and helper lines are enabled only when App.hasNonBlankText accepts their text.
        // A field created with a null error therefore has no error line.
        layout.setErrorEnabled(App.hasNonBlankText(FormField.getError(_form)));
        layout.setErrorTextAppearance(R.style.ErrorTextAppearance);
        layout.setErrorTextColor(App.solidColorStateList(getResources().getColor(R.color.red)));
        layout.setError(FormField.getError(_form));
        layout.setExpandedHintEnabled(true);
        layout.setHelperTextTextAppearance(R.style.HelperTextTextAppearance);
        layout.setHelperTextEnabled(App.hasNonBlankText(FormField.getHelper(_form)));
        layout.setHelperText(FormField.getHelper(_form));
        layout.setHelperTextColor(App.solidColorStateList(getResources().getColor(R.color.gray)));
        layout.setHintAnimationEnabled(true);
        layout.setHintEnabled(true);
        layout.setHintTextAppearance(R.style.HintTextAppearance);
        layout.setHintTextColor(App.focusedColorStateList(getResources().getColor(R.color.purple_500), getResources().getColor(R.color.gray)));

        // The inner input is added to the TextInputLayout, which registers it as the layout's edit
        // text. That is why getEditText can be used right afterwards.
        if (FormField.getFormMode(_form) == MODE_TEXT) {
            layout.setEndIconMode(TextInputLayout.END_ICON_NONE);
            layout.addView(createTextInput(_form));
        } else if (FormField.getFormMode(_form) == MODE_AUTO_COMPLETE) {
            layout.setEndIconMode(TextInputLayout.END_ICON_DROPDOWN_MENU);
            layout.addView(createAutoComplete(_form));
        }

        // GRAVITY_END maps to top and right, GRAVITY_START to top and left, and GRAVITY_NONE to no
        // gravity. This replaces any gravity set earlier by the input builders.
        if (FormField.getGravity(_form) == GRAVITY_END)
            layout.getEditText().setGravity(Gravity.TOP | Gravity.RIGHT);
        else if (FormField.getGravity(_form) == GRAVITY_START)
            layout.getEditText().setGravity(Gravity.TOP | Gravity.LEFT);
        else if (FormField.getGravity(_form) == GRAVITY_NONE)
            layout.getEditText().setGravity(Gravity.NO_GRAVITY);


        // A re-layout is requested for both the inner input and the box, along with a redraw, so
        // the gravity change takes effect.
        layout.getEditText().requestLayout();
        layout.requestLayout();
        layout.invalidate();

        return layout;
    }

    /**
     * fillViewport stretches the inner layout to at least the scroll view's height, and
     * clipToPadding(false) lets content draw into the padding.
     */
    private void initLayout() {
        setFillViewport(true);
        setClipToPadding(false);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The column is placed at index 0 because getLayout reads child 0; a NestedScrollView
        // holds only one direct child, so it is the sole content.
        addView(layout, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

        populateForms();
    }

    /**
     * Inserts this view into the given parent, then runs the listener synchronously.
     */
    private void attachTo(final ViewGroup _view, final OnAttachListener _atachListener) {
        // In a CoordinatorLayout, the view scrolls with an app bar through ScrollingViewBehavior,
        // and it is inserted so that the parent's last two children stay after it.
        if (_view instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams coordinatorParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            coordinatorParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            _view.addView(this, _view.getChildCount() - 2, coordinatorParams);
        }
        else
            _view.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (_atachListener != null)
            _atachListener.onAttached();
    }

    private void setDropDownBackground(final AutoTextView textView) {
        textView.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.autocomplete_dropdown));
    }

    /**
     * Runs on every focus change of a date-typed input, but acts only when focus is gained.
     */
    private void showDatePicker(final TextInputEditText _input, final FormField _form, View view, boolean hasFocus) {
        if (hasFocus) {
            App.hideKeyboard(activity);
            // Focus is cleared right away so the input is unfocused again, letting a later tap
            // gain focus and open the picker anew.
            _input.clearFocus();

            // The initial year, month and day of the picker, and the initial hour and minute of
            // the time picker, all come from this one calendar instance.
            Calendar calendar = JalaliCalendar.getInstance();

            DatePickerDialog persianDatePickerDialog = DatePickerDialog
                    .newInstance(DatePickerDialog.Type.JALALI, (dialog, year, monthOfYear, dayOfMonth) ->
                                    onDateSet(_input, calendar, _form, dialog, year, monthOfYear, dayOfMonth),
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));

            persianDatePickerDialog.setTitle(FormField.getHint(_form));
            persianDatePickerDialog.setFont(App.getFont());
            persianDatePickerDialog.setThemeDark(false);
            persianDatePickerDialog.vibrate(true);
            persianDatePickerDialog.dismissOnPause(false);
            // Date-only fields, such as the birthday, open on the year list first; full date-time
            // fields open on the day view.
            persianDatePickerDialog.showYearPickerFirst(_input.getInputType() == InputType.TYPE_DATETIME_VARIATION_DATE);
            persianDatePickerDialog.setVersion(DatePickerDialog.Version.VERSION_1);
            persianDatePickerDialog.setAccentColor(getResources().getColor(R.color.purple_500));
            persianDatePickerDialog.setScrollOrientation(DatePickerDialog.ScrollOrientation.VERTICAL);
            // The dialog is shown through the activity's support fragment manager under a fixed
            // tag, and dismissOnPause(false) keeps it open when the activity pauses.
            persianDatePickerDialog.show(activity.getSupportFragmentManager(), "DatePickerDialog");
        }
    }

    /**
     * Writes the picked date into the input as day/month/year, then shows a time picker only for
     * full date-time fields. That picker appends the time to the same text.
     */
    private void onDateSet(final TextInputEditText _input, final Calendar _calendar, final FormField _form, DatePickerDialog view, int _year, int _monthOfYear, int _dayOfMonth) {
        // monthOfYear is zero-based, so one is added. For example, day 7, monthOfYear 2 and year Y
        // give "7/3/Y".
        _input.setText(new StringBuilder().append("").append(_dayOfMonth).append("/").append(_monthOfYear + 1).append("/").append(_year).toString());

        // The last argument puts the time picker in 24-hour mode; hours arrive as 0 to 23.
        TimePickerDialog timePickerDialog = TimePickerDialog
                .newInstance(TimePickerDialog.Type.JALALI, (timeDialog, hourOfDay, minute, second) -> {
                            StringBuilder _hour = new StringBuilder();
                            if (hourOfDay < 10) _hour.append("0");
                            else _hour.append("");
                            _hour.append(hourOfDay);

                            StringBuilder _minute = new StringBuilder();
                            if (minute < 10) _minute.append("0");
                            else _minute.append("");
                            _minute.append(minute);

                            String _second;
                            if (second < 10) _second = "0" + second;
                            else _second = "" + second;
                            // Each part is padded to two digits and appended after a space. For
                            // example, hour 9, minute 5 and second 0 turn "7/3/Y" into "7/3/Y
                            // 09:05:00".
                            _input.setText(_input.getText() + " " + _hour + ":" + _minute + ":" + _second);
                        },
                        _calendar.get(Calendar.HOUR_OF_DAY),
                        _calendar.get(Calendar.MINUTE),
                        true);

        timePickerDialog.setTitle(FormField.getHint(_form));
        timePickerDialog.setFont(App.getFont());
        timePickerDialog.setThemeDark(false);
        timePickerDialog.vibrate(true);
        timePickerDialog.dismissOnPause(false);
        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_1);
        timePickerDialog.setAccentColor(getResources().getColor(R.color.purple_500));

        // For TYPE_DATETIME_VARIATION_DATE, the picker is built but not shown, so the text holds
        // the date alone.
        if (_input.getInputType() == InputType.TYPE_CLASS_DATETIME)
            timePickerDialog.show(activity.getSupportFragmentManager(), "TimePickerDialog");
    }

    /**
     * Only records the description; no view exists for it until populateForms runs.
     */
    public void addForm(FormField _field) {
        forms.add(_field);
    }

    /**
     * Rebuilds every field view from scratch in list order. Views created earlier are dropped, but
     * the text already stored in each FormField is not copied back into the new inputs.
     */
    public void populateForms() {
        getLayout().removeAllViews();
        for (int i = 0; i < forms.size(); i++) {
            FormField field = forms.get(i);
            getLayout().addView(createLayout(field));
        }
    }

    /**
     * The view is added and the listener run at once. Later calls do nothing, even if fields were
     * added since.
     */
    public void attachIfNeeded(final ViewGroup _view, @Nullable final OnAttachListener _listener) {
        // Populating first turns the fields added by the setup methods into views before the view
        // is inserted into the parent.
        if (!attached) {
            populateForms();
            attachTo(_view, _listener);
            attached = true;
        }
    }

    /**
     * Returns null unless the id belongs to an autocomplete field whose laid-out box holds an
     * AutoTextView backed by a SearchableAdapter. Callers must check for null.
     */
    public SearchableAdapter getSearchableAdapter(@IdRes int id) {
        if (findFormById(id) != null && FormField.getFormMode(findFormById(id)) == FormView.MODE_AUTO_COMPLETE) {
            TextInputLayout layout = getLayout().findViewById(id);
            if (layout != null && layout.getEditText() instanceof AutoTextView) {
                AutoTextView autoTextView = (AutoTextView) layout.getEditText();
                if (autoTextView.getAdapter() instanceof SearchableAdapter) {
                    return (SearchableAdapter) autoTextView.getAdapter();
                }
            }
        }

        return null;
    }

    /**
     * The id must belong to a field that is already laid out; the result of the lookup is
     * dereferenced without a null check.
     */
    public EditText getEditText(@IdRes int id) {
        TextInputLayout layout = findViewById(id);
        return layout.getEditText();
    }

    /**
     * The index is into the field list, not a view id. Out-of-range values throw.
     */
    public FormField getForm(int index) {
        return forms.get(index);
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Relies on initLayout having placed the LinearLayout at child index 0.
     */
    public LinearLayout getLayout() {
        return (LinearLayout) getChildAt(0);
    }

    /**
     * Returns the live list, so changes made through it affect the next populateForms.
     */
    public List<FormField> getFormList() {
        return forms;
    }

    /**
     * Copies the given entries into the owned list after clearing it; the caller's list is not
     * kept.
     */
    public void setFormList(List<FormField> formList) {
        forms.clear();
        forms.addAll(formList);
    }

    /**
     * Appends ten fields, then attaches. It builds the same field list as setupTradeForms. Calling
     * any setup method twice appends the fields again, while the second attach does nothing, so
     * the new fields get no views.
     */
    public void setupBusinessForms(ViewGroup _view, @Nullable final OnAttachListener _atachListener) {
        addForm(newFormItem(MODE_AUTO_COMPLETE,
                FieldIds.CATEGORY,
                null,
                getResources().getString(R.string.category),
                null,
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.TITLE,
                null,
                getResources().getString(R.string.tradeName),
                getResources().getString(R.string.helper_addTradName),
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.SHORT_DESC,
                null,
                getResources().getString(R.string.shortDesc),
                getResources().getString(R.string.helper_addTradShortDesc),
                null,
                true,
                InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                0,
                0,
                100));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.ADDRESS,
                null,
                getResources().getString(R.string.address),
                getResources().getString(R.string.helper_addTradAddress),
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.OWNER_NAME,
                null,
                getResources().getString(R.string.ownerName),
                null,
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.EMAIL,
                null,
                getResources().getString(R.string.email),
                null,
                null,
                true, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.PHONE,
                null,
                getResources().getString(R.string.phone),
                getResources().getString(R.string.helper_addTradPhone),
                null,
                true,
                InputType.TYPE_CLASS_PHONE,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.WEBSITE,
                null,
                getResources().getString(R.string.website),
                getResources().getString(R.string.helper_addTradSite),
                null,
                true,
                InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.INSTAGRAM,
                null,
                getResources().getString(R.string.instagram),
                getResources().getString(R.string.helper_addTradInstagram),
                null,
                true,
                InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.DESCRIPTION,
                null,
                getResources().getString(R.string.desc),
                null,
                null,
                true,
                InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                0,
                0,
                100));
        attachIfNeeded(_view, _atachListener);
    }

    /**
     * Appends the same ten fields as setupBusinessForms: an autocomplete category, single-line
     * text fields and two multi-line fields of 100 dp minimum height. It then attaches.
     */
    public void setupTradeForms(ViewGroup _view, @Nullable final OnAttachListener _atachListener) {
        addForm(newFormItem(MODE_AUTO_COMPLETE,
                FieldIds.CATEGORY,
                null,
                getResources().getString(R.string.category),
                null,
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.TITLE,
                null,
                getResources().getString(R.string.tradeName),
                getResources().getString(R.string.helper_addTradName),
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.SHORT_DESC,
                null,
                getResources().getString(R.string.shortDesc),
                getResources().getString(R.string.helper_addTradShortDesc),
                null,
                true,
                InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                0,
                0,
                100));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.ADDRESS,
                null,
                getResources().getString(R.string.address),
                getResources().getString(R.string.helper_addTradAddress),
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.OWNER_NAME,
                null,
                getResources().getString(R.string.ownerName),
                null,
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.EMAIL,
                null,
                getResources().getString(R.string.email),
                null,
                null,
                true, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.PHONE,
                null,
                getResources().getString(R.string.phone),
                getResources().getString(R.string.helper_addTradPhone),
                null,
                true,
                InputType.TYPE_CLASS_PHONE,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.WEBSITE,
                null,
                getResources().getString(R.string.website),
                getResources().getString(R.string.helper_addTradSite),
                null,
                true,
                InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.INSTAGRAM,
                null,
                getResources().getString(R.string.instagram),
                getResources().getString(R.string.helper_addTradInstagram),
                null,
                true,
                InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.DESCRIPTION,
                null,
                getResources().getString(R.string.desc),
                null,
                null,
                true,
                InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                0,
                0,
                100));
        attachIfNeeded(_view, _atachListener);
    }

    /**
     * Appends eleven fields for a person, with the autocomplete category near the end, and then
     * attaches.
     */
    public void setupPersonForms(ViewGroup _view, @Nullable final OnAttachListener _atachListener) {
        addForm(newFormItem(MODE_TEXT,
                FieldIds.TITLE,
                null,
                getResources().getString(R.string.nameAndFamily),
                getResources().getString(R.string.helper_addPersonName),
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        // The date-only type makes this field open the date picker with the year list first and no
        // time picker.
        addForm(newFormItem(MODE_TEXT,
                FieldIds.BIRTHDAY,
                null,
                getResources().getString(R.string.birthday),
                null,
                null,
                true, InputType.TYPE_DATETIME_VARIATION_DATE,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.CITY,
                null,
                getResources().getString(R.string.cityOfResidence),
                null,
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.PHONE,
                null,
                getResources().getString(R.string.mobile),
                getResources().getString(R.string.helper_addPersonMobile),
                null,
                true,
                InputType.TYPE_CLASS_PHONE,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.EMAIL,
                null,
                getResources().getString(R.string.email),
                null,
                null,
                true, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.PERSON_WEBSITE,
                null,
                getResources().getString(R.string.website),
                null,
                null,
                true,
                InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.EDUCATION,
                null,
                getResources().getString(R.string.education),
                getResources().getString(R.string.helper_addPersonEducation),
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        // The workplace field reuses the helper string of the trade address field.
        addForm(newFormItem(MODE_TEXT,
                FieldIds.WORKPLACE,
                null,
                getResources().getString(R.string.workplace),
                getResources().getString(R.string.helper_addTradAddress),
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_AUTO_COMPLETE,
                FieldIds.CATEGORY,
                null,
                getResources().getString(R.string.jobCategory),
                getResources().getString(R.string.helper_addPersonJobCategory),
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.CAPABILITIES,
                null,
                getResources().getString(R.string.capabilities),
                getResources().getString(R.string.helper_addPersonCapabilities),
                null,
                true,
                InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                0,
                0,
                100));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.DESCRIPTION,
                null,
                getResources().getString(R.string.desc),
                null,
                null,
                true,
                InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                0,
                0,
                100));
        attachIfNeeded(_view, _atachListener);
    }

    /**
     * Appends eight fields for an event, including two date-time fields that chain the date picker
     * to the time picker, and then attaches.
     */
    public void setupEventForms(ViewGroup _view, @Nullable final OnAttachListener _atachListener) {
        addForm(newFormItem(MODE_AUTO_COMPLETE,
                FieldIds.CATEGORY,
                null,
                getResources().getString(R.string.category),
                null,
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.TITLE,
                null,
                getResources().getString(R.string.eventName),
                getResources().getString(R.string.helper_addEventName),
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.ORGANIZER_NAME,
                null,
                getResources().getString(R.string.organizerName),
                null,
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.PHONE,
                null,
                getResources().getString(R.string.phone),
                null,
                null,
                true,
                InputType.TYPE_CLASS_PHONE,
                0,
                1,
                0));
        // TYPE_CLASS_DATETIME yields text of the form "d/m/Y hh:mm:ss" once both pickers are
        // confirmed.
        addForm(newFormItem(MODE_TEXT,
                FieldIds.START_DATE,
                null,
                getResources().getString(R.string.startEventDate),
                null,
                null,
                true, InputType.TYPE_CLASS_DATETIME,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.END_DATE,
                null,
                getResources().getString(R.string.endEventDate),
                null,
                null,
                true, InputType.TYPE_CLASS_DATETIME,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.ADDRESS,
                null,
                getResources().getString(R.string.address),
                getResources().getString(R.string.helper_addEventAddress),
                null,
                true,
                InputType.TYPE_CLASS_TEXT,
                0,
                1,
                0));
        addForm(newFormItem(MODE_TEXT,
                FieldIds.DESCRIPTION,
                null,
                getResources().getString(R.string.desc),
                null,
                null,
                true,
                InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                0,
                0,
                100));
        attachIfNeeded(_view, _atachListener);
    }

    /**
     * Creates a field and fills it through the static setters. _maxLength above zero enables the
     * counter, _maxLine follows the rules in the input builders, and _minHeight is in dp. Gravity
     * keeps its GRAVITY_NONE default.
     */
    public FormField newFormItem(@FormMode int _formMode, int _id, Object _tag, String _hint, String _helper, String _error, boolean _editable, int _inputType, int _maxLength, int _maxLine, int _minHeight) {
        FormField instance = createForm();
        FormField.setFormMode(instance, _formMode);
        FormField.setId(instance, _id);
        FormField.setTag(instance, _tag);
        FormField.setHint(instance, _hint);
        FormField.setHelper(instance, _helper);
        FormField.setError(instance, _error);
        FormField.setEditable(instance, _editable);
        FormField.setInputType(instance, _inputType);
        FormField.setMaxLength(instance, _maxLength);
        FormField.setMaxLine(instance, _maxLine);
        FormField.setMinHeight(instance, _minHeight);
        return instance;
    }

    /**
     * Linear scan over the list that returns the first match, or null when no field has the id.
     */
    public FormField findFormById(@IdRes int id) {
        for (FormField field : forms) {
            if (FormField.getId(field) == id)
                return field;
        }
        return null;
    }

    /**
     * The only route to a new FormField from outside the nested class, because its constructor is
     * private.
     */
    public FormField createForm() {
        return new FormField();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FormMode {
    }

    /**
     * Callback run right after this view has been inserted into its parent.
     */
    public interface OnAttachListener {
        void onAttached();
    }

    /**
     * Plain description of one form field. Configuration is read and written through static
     * accessors that take the instance, while text and selectedPosition are public and are written
     * directly by the view listeners.
     */
    public static class FormField {
        @IdRes
        private int id;
        private Object tag;
        private String hint;
        private String helper;
        private String error;
        private boolean editable;
        private int formMode;
        private int inputType;
        private int maxLength;
        private int maxLine;
        private int minHeight;
        /**
         * Defaults to GRAVITY_NONE, so createLayout clears the input's gravity unless a different
         * value is set.
         */
        private int gravity = GRAVITY_NONE;

        /**
         * Holds the latest text of the field's input, starting empty until the first edit.
         */
        public String text = "";
        /**
         * Index last clicked in the autocomplete dropdown; it stays 0 until an item is clicked.
         */
        public int selectedPosition = 0;

        private FormField() {
        }

        public static int getId(FormField _this) {
            return _this.id;
        }

        /**
         * Each static setter returns the value it assigned.
         */
        public static int setId(FormField _this, int value) {
            return _this.id = value;
        }

        public static Object getTag(FormField _this) {
            return _this.tag;
        }

        public static boolean isEditable(FormField _this) {
            return _this.editable;
        }

        public static boolean setEditable(FormField _this, boolean value) {
            return _this.editable = value;
        }

        public static Object setTag(FormField _this, Object value) {
            return _this.tag = value;
        }

        public static int getMinHeight(FormField _this) {
            return _this.minHeight;
        }

        public static int setMinHeight(FormField _this, int value) {
            return _this.minHeight = value;
        }

        public static String getHint(FormField _this) {
            return _this.hint;
        }

        public static String setHint(FormField _this, String value) {
            return _this.hint = value;
        }

        public static int getMaxLength(FormField _this) {
            return _this.maxLength;
        }

        public static int setMaxLength(FormField _this, int value) {
            return _this.maxLength = value;
        }

        public static String getError(FormField _this) {
            return _this.error;
        }

        public static String setError(FormField _this, String value) {
            return _this.error = value;
        }

        public static String getHelper(FormField _this) {
            return _this.helper;
        }

        public static String setHelper(FormField _this, String value) {
            return _this.helper = value;
        }

        public static int getFormMode(FormField _this) {
            return _this.formMode;
        }

        public static int setFormMode(FormField _this, @FormMode int value) {
            return _this.formMode = value;
        }

        public static int getGravity(FormField _this) {
            return _this.gravity;
        }

        /**
         * Unlike the static setters, this is a private instance method that returns the field
         * itself.
         */
        private FormField setGravity(int value) {
            this.gravity = value;
            return this;
        }

        public static int getInputType(FormField _this) {
            return _this.inputType;
        }

        public static int setInputType(FormField _this, int value) {
            return _this.inputType = value;
        }

        public static int getMaxLine(FormField _this) {
            return _this.maxLine;
        }

        public static int setMaxLine(FormField _this, int value) {
            return _this.maxLine = value;
        }
    }

    /**
     * View ids used both as FieldIds values and as the ids of the TextInputLayout boxes. Each is
     * assigned once, from App.generateViewId, when this class is first loaded.
     */
    public static final class FieldIds {
        public static final int CATEGORY = App.generateViewId();
        public static final int TITLE = App.generateViewId();
        public static final int SHORT_DESC = App.generateViewId();
        public static final int ADDRESS = App.generateViewId();
        public static final int OWNER_NAME = App.generateViewId();
        public static final int EMAIL = App.generateViewId();
        public static final int PHONE = App.generateViewId();
        public static final int WEBSITE = App.generateViewId();
        public static final int INSTAGRAM = App.generateViewId();
        public static final int NOTE = App.generateViewId();
        public static final int DESCRIPTION = App.generateViewId();
        public static final int ORGANIZER_NAME = App.generateViewId();
        public static final int START_DATE = App.generateViewId();
        public static final int END_DATE = App.generateViewId();
        public static final int BIRTHDAY = App.generateViewId();
        public static final int CITY = App.generateViewId();
        public static final int PERSON_WEBSITE = App.generateViewId();
        public static final int EDUCATION = App.generateViewId();
        public static final int WORKPLACE = App.generateViewId();
        public static final int CAPABILITIES = App.generateViewId();
    }
}
