/*
 * Shows the terms page from the server in a WebView, with zoom turned off and an indeterminate
 * progress bar that spins until the page finishes loading. The toolbar's navigation button and
 * onBackClick both go back through the main activity.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;

import app.ui.base.BaseFragment;

import ir.zendelio.android.App;
import ir.zendelio.android.R;

public class TermsFragment extends BaseFragment {

    private CoordinatorLayout coordinatorLayout;
    private MaterialToolbar toolbar;
    private WebView webView;
    private ProgressBar progressBar;

    private void onNavigationBack(View view) {
        getMainActivity().onBackPressed();
    }

    //////////////////////////Android

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.progressBar);

        toolbar.setNavigationOnClickListener(v -> onNavigationBack(v));
        // Both the on-screen zoom buttons and zoom support are turned off.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        // No slash is added between the parts, so the base URL must end with one for the path to
        // resolve under it.
        webView.loadUrl(App.getBaseUrl() + "api/terms.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once; each call just leaves the bar hidden. A
                // call after onDestroy, when the bar is gone, does nothing.
                if (progressBar == null)
                    return;
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        // Starts the spinner; onPageFinished later stops and hides it.
        progressBar.setIndeterminate(true);
    }

    /**
     * Goes back the same way as the toolbar's navigation button.
     */
    public void onBackClick(View view) {
        getMainActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references; the page client's null check on progressBar relies on this.
        coordinatorLayout = null;
        toolbar = null;
        webView = null;
        progressBar = null;
    }
}
