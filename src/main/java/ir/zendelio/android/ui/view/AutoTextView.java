/*
 * Adds nothing to AppCompatAutoCompleteTextView: both constructors pass straight through, one for
 * creating it in code and one for inflating it from layout XML.
 */
package ir.zendelio.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The drop-down editor FormView builds for auto-complete fields.
 */
public class AutoTextView extends AppCompatAutoCompleteTextView {

    public AutoTextView(@NonNull Context context) {
        super(context);
    }

    public AutoTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
