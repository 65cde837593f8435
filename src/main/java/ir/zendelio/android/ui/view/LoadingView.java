/*
 * Overlay built entirely in code from a centred ProgressBar and a centred column holding the
 * connection error text and a retry button. All visibility goes through setLoading(loading,
 * error), and the other setters are shorthands for its states. The view starts in the loading
 * state. The retry button only calls the listener set by setOnRetryClick, so switching back to
 * loading is the caller's job.
 */
package ir.zendelio.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import ir.zendelio.android.App;
import ir.zendelio.android.R;

/**
 * Full-size overlay showing a progress bar while loading, or an error text with a retry button.
 */
public class LoadingView extends FrameLayout {

    private final ProgressBar progressBar;
    private final LinearLayout errorLayout;
    private final AppCompatButton retryButton;

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Clickable so touches do not reach the views underneath while it is shown.
        setClickable(true);
        progressBar = new ProgressBar(context);
        // Both children use Gravity.CENTER in the FrameLayout and sit on top of each other, and
        // setLoading hides whichever is not needed.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        AppCompatTextView errorText = new AppCompatTextView(context);
        errorText.setText(R.string.connectionError);
        errorText.setTextColor(getResources().getColor(R.color.gray));
        errorText.setTypeface(App.getFont());
        errorLayout.addView(errorText);
        retryButton = new AppCompatButton(context);
        retryButton.setText("تلاش مجدد");
        retryButton.setTypeface(App.getFont());
        errorLayout.addView(retryButton);
        addView(errorLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Starts visible with the spinner, so a screen that creates it shows loading at once.
        setLoading();
    }

    /**
     * Adds itself to the parent, filling it.
     */
    public LoadingView(@NonNull ViewGroup parent, @Nullable AttributeSet attrs) {
        this(parent.getContext(), attrs);
        // MATCH_PARENT on both axes makes it fill the parent, and it is appended after the
        // parent's current children.
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shown while loading or on error, gone when neither.
     */
    public void setLoading(boolean loading, boolean error) {
        // Loading and error may both be true, which shows the spinner and the error text together;
        // both false gives GONE, so the overlay takes no space and no touches.
        setVisibility(loading || error ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(error ? View.VISIBLE : View.GONE);
    }

    public void setLoading(boolean loading) {
        // Always clears the error state.
        setLoading(loading, false);
    }

    public void setLoading() {
        setLoading(true, false);
    }

    public void setError() {
        setLoading(false, true);
    }

    public void hide() {
        setLoading(false, false);
    }

    public void setOnRetryClick(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }
}
