/*
 * Makes the card square by measuring it with the width's MeasureSpec in both directions.
 */
package ir.zendelio.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

/**
 * A CardView whose height equals its width.
 */
public class SquareCardView extends CardView {

    public SquareCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is measured under the width's spec, so with an exact width the card is exactly
        // that tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
