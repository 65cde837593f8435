/*
 * Draws a row of step markers on a canvas and maps taps back to steps. The caller fills the State
 * with colours, radii, text sizes, step names and stepsNumber, then calls commit() to remeasure
 * and redraw. The numbers inside the circles come from setStepCounts, and the current index comes
 * from goToStep. onMeasure sizes the height from the larger circle radius and the text size.
 * onDraw lays the steps into equal columns through stepX, and onTouchEvent divides the touch x by
 * the same column width.
 */
package ir.zendelio.android.lib.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps drawn as numbered circles joined by lines, with a name under each. Steps before the
 * current one are done, the current one is selected, the rest are next. Steps run right to left,
 * the first step on the right. The look is set through getState() and applied by commit().
 */
public class StepView extends View {

    public interface OnStepClickListener {
        void onStepClick(int step);
    }

    /**
     * One Paint is reused for every line, circle and text; onDraw sets the colour and text size
     * again before each shape or text, so nothing leaks between them.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final State state = new State();
    /**
     * Read by index in onDraw, so it must hold at least stepsNumber entries, one per step, or get
     * throws.
     */
    private List<Integer> stepCounts = new ArrayList<>();
    /**
     * Steps with a lower index are drawn done and the step equal to it is selected; a value of
     * stepsNumber or more marks every step done, and a negative one leaves all of them next.
     */
    private int currentStep;
    private OnStepClickListener listener;

    public StepView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public State getState() {
        return state;
    }

    /**
     * The number shown in each step's circle.
     */
    public void setStepCounts(List<Integer> stepCounts) {
        // The list is kept as given, not copied, so later changes to it show on the next draw.
        this.stepCounts = stepCounts;
        invalidate();
    }

    /**
     * Steps are drawn without animation, so this is not used.
     */
    public void setAnimated(boolean animated) {
    }

    public void goToStep(int step, boolean animate) {
        currentStep = step;
        invalidate();
    }

    public void setOnStepClickListener(OnStepClickListener listener) {
        this.listener = listener;
    }

    /**
     * The larger of the two radii, so layout and line ends leave room for whichever circle is
     * bigger; next steps are drawn with doneCircleRadius.
     */
    private float radius() {
        return Math.max(state.selectedCircleRadius, state.doneCircleRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the circle row plus two text sizes for the name below it, so radius 20 and
        // textSize 12 give 40 + 24 = 64 px plus padding; resolveSize keeps it within an AT_MOST or
        // EXACTLY limit, and the width takes what the parent offers.
        final int height = (int) (getPaddingTop() + 2 * radius() + state.textSize * 2 + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Centre x of the step's column; step 0 is the rightmost column.
     */
    private float stepX(int step) {
        // The content width is split into stepsNumber equal columns, and each step sits mid-column
        // counted from the right: with width 300, no padding and 3 steps each column is 100, step
        // 0 gets x = (3 - 1 - 0 + 0.5) * 100 = 250 and step 2 gets 50.
        final float column = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) state.stepsNumber;
        return getPaddingLeft() + (state.stepsNumber - 1 - step + 0.5f) * column;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All circles share one centre line, radius() below the top padding, so circles of both
        // sizes line up.
        final float cy = getPaddingTop() + radius();
        paint.setTypeface(state.typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(state.stepLineWidth);
        // One segment per gap, n - 1 in all, from the left edge of step i's circle to the right
        // edge of step i + 1's, since step i + 1 lies to its left; the gap after a done step takes
        // the done colour.
        for (int i = 0; i + 1 < state.stepsNumber; i++) {
            paint.setColor(i < currentStep ? state.doneStepLineColor : state.nextStepLineColor);
            canvas.drawLine(stepX(i) - radius(), cy, stepX(i + 1) + radius(), cy, paint);
        }
        for (int i = 0; i < state.stepsNumber; i++) {
            final float cx = stepX(i);
            final boolean done = i < currentStep, selected = i == currentStep;
            int numberColor = state.selectedStepNumberColor;
            // Done and selected steps always get a filled circle, and next steps get one only
            // while nextStepCircleEnabled; every drawn circle carries its number in
            // selectedStepNumberColor, done ones included, while a bare number uses nextTextColor.
            if (done || selected || state.nextStepCircleEnabled) {
                paint.setColor(done ? state.doneCircleColor : selected ? state.selectedCircleColor : state.nextStepCircleColor);
                canvas.drawCircle(cx, cy, selected ? state.selectedCircleRadius : state.doneCircleRadius, paint);
            } else
                numberColor = state.nextTextColor;
            paint.setColor(numberColor);
            paint.setTextSize(state.stepNumberTextSize);
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // until the digits sit centred on cy.
            canvas.drawText(String.valueOf(stepCounts.get(i)), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            paint.setColor(done ? state.doneTextColor : selected ? state.selectedTextColor : state.nextTextColor);
            paint.setTextSize(state.textSize);
            // The name's baseline sits 1.5 text sizes below the circle bottom, inside the two text
            // sizes onMeasure reserves; state.steps needs at least stepsNumber names.
            canvas.drawText(state.steps.get(i), cx, cy + radius() + state.textSize * 1.5f, paint);
        }
    }

    /**
     * Reports the tapped column counted from the left, so 0 is the last step.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP reports a click, and only when a listener is set.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            final float column = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) state.stepsNumber;
            // The tap x is divided by the same column width as stepX and clamped to 0..stepsNumber
            // - 1, so a touch in the padding goes to the nearest end column; with width 300 and 3
            // steps, x = 30 gives column 0, which is drawn as step 2.
            listener.onStepClick(Math.max(0, Math.min(state.stepsNumber - 1, (int) ((event.getX() - getPaddingLeft()) / column))));
        }
        // Returning true for every event, ACTION_DOWN included, is what lets the view receive the
        // later ACTION_UP.
        return true;
    }

    /**
     * Sets the look; commit() redraws the view with it.
     */
    public class State {

        /**
         * Radii, widths and text sizes are plain pixel values, used as given in onMeasure and
         * onDraw.
         */
        private int selectedStepNumberColor, selectedCircleColor, selectedTextColor, selectedCircleRadius;
        private int doneCircleColor, doneStepLineColor, doneCircleRadius, doneTextColor;
        private int nextTextColor, nextStepLineColor, nextStepCircleColor;
        /**
         * True by default, so next steps get a circle unless this is turned off.
         */
        private boolean nextStepCircleEnabled = true;
        private List<String> steps = new ArrayList<>();
        private int stepsNumber, stepLineWidth, textSize, stepNumberTextSize;
        private Typeface typeface;

        /**
         * Not used: steps are drawn without animation.
         */
        public State animationType(int animationType) {
            return this;
        }

        /**
         * Not used: steps are drawn without animation.
         */
        public State animationDuration(int animationDuration) {
            return this;
        }

        /**
         * Each setter only stores its value and returns this for chaining; nothing is redrawn
         * until commit().
         */
        public State selectedStepNumberColor(int color) {
            selectedStepNumberColor = color;
            return this;
        }

        public State selectedCircleColor(int color) {
            selectedCircleColor = color;
            return this;
        }

        public State selectedTextColor(int color) {
            selectedTextColor = color;
            return this;
        }

        public State selectedCircleRadius(int radius) {
            selectedCircleRadius = radius;
            return this;
        }

        public State doneCircleColor(int color) {
            doneCircleColor = color;
            return this;
        }

        public State doneStepLineColor(int color) {
            doneStepLineColor = color;
            return this;
        }

        public State doneCircleRadius(int radius) {
            doneCircleRadius = radius;
            return this;
        }

        public State doneTextColor(int color) {
            doneTextColor = color;
            return this;
        }

        public State nextTextColor(int color) {
            nextTextColor = color;
            return this;
        }

        public State nextStepLineColor(int color) {
            nextStepLineColor = color;
            return this;
        }

        public State nextStepCircleColor(int color) {
            nextStepCircleColor = color;
            return this;
        }

        public State nextStepCircleEnabled(boolean enabled) {
            nextStepCircleEnabled = enabled;
            return this;
        }

        public State steps(List<String> steps) {
            this.steps = steps;
            return this;
        }

        public State stepsNumber(int stepsNumber) {
            this.stepsNumber = stepsNumber;
            return this;
        }

        public State stepLineWidth(int width) {
            stepLineWidth = width;
            return this;
        }

        public State textSize(int size) {
            textSize = size;
            return this;
        }

        public State stepNumberTextSize(int size) {
            stepNumberTextSize = size;
            return this;
        }

        public State typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        /**
         * requestLayout is needed as well as invalidate, because the radii and textSize change the
         * height onMeasure returns.
         */
        public void commit() {
            requestLayout();
            invalidate();
        }
    }
}
