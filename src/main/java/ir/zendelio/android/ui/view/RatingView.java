/*
 * Draws five stars from one Path, built in onSizeChanged and reused for each star. onDraw paints
 * all five in grey, then paints them again in yellow clipped to rating times the star width, so
 * the rating decides how much is filled. Touches write a whole number back through setRating,
 * which also redraws.
 */
package ir.zendelio.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.zendelio.android.App;
import ir.zendelio.android.R;

/**
 * Five stars, each as wide as the view is high. A touch sets a whole-star rating from 1 to 5;
 * a disabled view only shows its rating.
 */
public class RatingView extends View {

    private static final int STARS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    public RatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 24 dp, limited by the parent's spec, and the width asks for five
        // squares of that height, so 48 px high wants 240 px wide.
        final int size = resolveSize(App.dp(24), heightMeasureSpec);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // One star centred in an h x h square: ten points alternating outer and inner radius.
        star.reset();
        // The outer radius is just under half the height, so the points stay inside the square,
        // and inner points sit at 40% of it.
        final float outer = h * 0.48f, inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Angles step by π/5 (36°) starting at -π/2, the top, so the first outer point is the
            // star's top tip and the points alternate outer and inner around the centre.
            final double angle = Math.PI * (i / 5.0 - 0.5);
            final float r = i % 2 == 0 ? outer : inner;
            final float x = h / 2f + (float) (r * Math.cos(angle)), y = h / 2f + (float) (r * Math.sin(angle));
            if (i == 0)
                star.moveTo(x, y);
            else
                star.lineTo(x, y);
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int size = getHeight();
        paint.setColor(getResources().getColor(R.color.ltGray));
        drawStars(canvas, size);
        // The filled stars are clipped to the rating, so a fraction fills part of a star.
        canvas.save();
        // The clip width is rating * size, so rating 3.5 with 48 px stars fills up to 168 px:
        // three stars and half of the fourth; rating 0 fills none.
        canvas.clipRect(0, 0, rating * size, size);
        paint.setColor(getResources().getColor(R.color.yellow));
        drawStars(canvas, size);
        canvas.restore();
    }

    private void drawStars(Canvas canvas, int size) {
        for (int i = 0; i < STARS; i++) {
            // Each star is drawn by shifting the canvas one height to the right, reusing the same
            // path.
            canvas.save();
            canvas.translate(i * size, 0);
            canvas.drawPath(star, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled view pass the touch on.
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Truncating x / height picks the star under the finger, plus one for a 1-based
                // rating, then clamps to 1..5: x = 100 in a 48 px high view gives 2 + 1 = 3, and a
                // point left of the view still counts as 1.
                setRating(Math.max(1, Math.min(STARS, (int) (event.getX() / getHeight()) + 1)));
                return true;
        }
        // Other actions, ACTION_CANCEL among them, leave the rating as it is.
        return false;
    }
}
