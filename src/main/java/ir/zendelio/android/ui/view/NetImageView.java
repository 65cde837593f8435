/*
 * ImageView that gathers a request in fields and hands it to Glide in load(). The setters only
 * store values or set the scale type, so they can be called in any order before load. load(url,
 * title) and loadAvatar set the source and load in one call. A uri, when set, is loaded in place
 * of the url, and circle cropping takes precedence over rounded corners. The fallback drawable
 * copies the title, shape and sizes at the moment load builds it.
 */
package ir.zendelio.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import ir.zendelio.android.App;
import ir.zendelio.android.R;

/**
 * Loads a url or uri with Glide. The setters chain; load, start and apply send the request. While
 * loading, and when the image fails, a placeholder shows: the given drawable, or else a shape with
 * the title's first letter.
 */
public class NetImageView extends AppCompatImageView {

    /**
     * setSource resets uri, so a uri from loadUri applies only until the next setSource call.
     */
    private String url, title;
    private Uri uri;
    /**
     * radius is stored already converted to pixels; textSize is not cleared by setSource, so a
     * size given once stays for later loads.
     */
    private int placeholder, textSize, radius;
    private boolean circle;

    public NetImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A drawable resource id; 0 uses the letter placeholder.
     */
    public NetImageView setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public NetImageView setSource(String url, String title) {
        this.url = url;
        this.title = title;
        uri = null;
        return this;
    }

    /**
     * textSize is the letter size of the placeholder in px; without it the letter is half the
     * view's height.
     */
    public NetImageView setSourceWithSize(String url, String title, int textSize) {
        this.textSize = textSize;
        return setSource(url, title);
    }

    public NetImageView loadUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    /**
     * 0 crops the image to fill the view, anything else fits it inside.
     */
    public NetImageView setMode(int mode) {
        // Any mode other than 0, negative values included, selects FIT_CENTER.
        setScaleType(mode == 0 ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
        return this;
    }

    /**
     * Corner radius in dp.
     */
    public NetImageView setRadius(int radius) {
        // App.dp converts the dp value to pixels once, here, and both RoundedCorners and
        // LetterDrawable use the pixel value.
        this.radius = App.dp(radius);
        return this;
    }

    public NetImageView setCircle(boolean circle) {
        this.circle = circle;
        return this;
    }

    public void load() {
        // The same drawable serves as placeholder and error image, and a fresh LetterDrawable is
        // built on every load so it reflects the current title and shape.
        final Drawable holder = placeholder != 0 ? AppCompatResources.getDrawable(getContext(), placeholder) : new LetterDrawable();
        // uri wins over url when both are set.
        RequestBuilder<Drawable> request = Glide.with(this).load(uri != null ? uri : url).placeholder(holder).error(holder);
        // circleCrop wins over radius; for rounded corners CenterCrop runs first, so the corners
        // are cut on the cropped image that fills the view, and radius 0 leaves the image
        // untransformed.
        if (circle)
            request = request.circleCrop();
        else if (radius > 0)
            request = request.transform(new CenterCrop(), new RoundedCorners(radius));
        request.into(this);
    }

    public void load(String url, String title) {
        setSource(url, title).load();
    }

    public void loadAvatar(String url, String name, int textSize) {
        setSourceWithSize(url, name, textSize).load();
    }

    /**
     * A filled circle or rounded rectangle with the title's first letter in the middle.
     */
    private class LetterDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * These values are taken from the enclosing view when the drawable is constructed, so
         * later setter calls do not change a drawable Glide already holds; a null or empty title
         * leaves the shape without a letter, otherwise the first char is used.
         */
        private final String letter = TextUtils.isEmpty(title) ? "" : title.substring(0, 1);
        private final boolean oval = circle;
        private final int cornerRadius = radius, size = textSize;
        private int alpha = 255;

        @Override
        public void draw(@NonNull Canvas canvas) {
            final Rect bounds = getBounds();
            paint.setColor(getResources().getColor(R.color.purple_500));
            // setColor also sets the paint's alpha from the colour, so the alpha passed in through
            // setAlpha is applied again after each setColor.
            paint.setAlpha(alpha);
            if (oval)
                canvas.drawOval(new RectF(bounds), paint);
            else
                canvas.drawRoundRect(new RectF(bounds), cornerRadius, cornerRadius, paint);
            paint.setColor(getResources().getColor(R.color.white));
            paint.setAlpha(alpha);
            // Without a size the letter is half the bounds height, so a 48 px placeholder gets a
            // 24 px letter.
            paint.setTextSize(size > 0 ? size : bounds.height() / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(App.getFont());
            // Ascent is negative, so subtracting half of ascent plus descent centres the glyph on
            // the middle of the bounds.
            canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because the oval and the rounded corners leave parts of the bounds
            // unpainted, and alpha may be below 255.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
