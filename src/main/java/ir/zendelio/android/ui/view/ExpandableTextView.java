/*
 * Limits the text to four lines with an ellipsis at the end, and switches between that limit and
 * none on each toggle call.
 */
package ir.zendelio.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that starts collapsed to a few lines; toggle shows or hides the rest.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 4;

    private boolean collapsed = true;

    public ExpandableTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
    }

    public void toggle() {
        collapsed = !collapsed;
        // Integer.MAX_VALUE lifts the line limit; collapsed starts true to match the limit set in
        // the constructor.
        setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
    }

    public boolean isCollapsed() {
        return collapsed;
    }
}
