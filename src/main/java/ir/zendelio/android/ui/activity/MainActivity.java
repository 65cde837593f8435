/*
 * Single activity that keeps every screen as a fragment in the window's content frame. onCreate
 * adds the tab screen as the base, and replaceFragment stacks further screens above it by hiding
 * whatever is on top. onBackPressed asks the top screen before letting the fragment back stack
 * pop. The activity also checks and requests read access to external storage.
 */
package ir.zendelio.android.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ui.base.BaseFragment;
import app.ui.screens.MainTabsFragment;

/**
 * Hosts MainTabsFragment in the content frame; screens opened with replaceFragment go on top of it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // No fragment state is restored: the screens build themselves from the server and the
        // stored login, so recreate() (logout) starts over with a fresh MainTabsFragment.
        super.onCreate(null);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MainTabsFragment())
                .commit();
    }

    /**
     * The top screen decides first; only when it allows the press does the activity pop its own
     * stack or finish.
     */
    @Override
    public void onBackPressed() {
        // Looks up the fragment most recently added to the content frame, which must be a
        // BaseFragment; a false answer swallows the press.
        if (((BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content)).allowsBackPress())
            super.onBackPressed();
    }

    /**
     * Hides the current screen (keeping its state) and shows fragment over it.
     */
    public void replaceFragment(Fragment fragment, @Nullable String tag, boolean addToBackStack) {
        // Hiding instead of removing keeps the covered fragment's views alive; popping the back
        // stack entry reverses both the hide and the add, so that fragment shows again.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .hide(getSupportFragmentManager().findFragmentById(android.R.id.content))
                .add(android.R.id.content, fragment, tag);
        // The tag doubles as the back stack entry name; without the entry, the covered screen
        // stays hidden and back does not return to it.
        if (addToBackStack)
            transaction.addToBackStack(tag);
        transaction.commit();
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        // Request code 1 identifies this request when the permission result comes back.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }
}
