/*
 * Base for fragments that manage a stack of child fragments and keep a reference to their host
 * MainActivity between onAttach and onDestroy. Children are looked up by tags equal to their back
 * stack index, and every add helper funnels into attachFragment, which subclasses override to run
 * the transaction.
 */
package app.ui.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ir.zendelio.android.ui.activity.MainActivity;

public class BaseFragment extends Fragment {
    private Context   context;
    private MainActivity mainActivity;

    public @NonNull MainActivity getMainActivity() {
        return mainActivity;
    }

    public boolean isActive() {
        return !isDetached() && !isRemoving() && countBackStack() > 0;
    }

    public @NonNull
    Context getHostContext() {
        return context;
    }

    public int countBackStack() {
        return getChildFragmentManager().getBackStackEntryCount();
    }

    public BaseFragment getTopFragment() {
        // With an empty stack the index is -1, but getChildFragment then returns null before any
        // lookup.
        return getChildFragment(countBackStack() - 1);
    }

    public BaseFragment getChildFragment(int backStackEntryIndex) {
        // Relies on children being tagged with their decimal index, e.g. "0" for the first; a
        // tagged fragment that is not a BaseFragment throws ClassCastException.
        return countBackStack() > 0
                ? (BaseFragment) getChildFragmentManager().findFragmentByTag(Integer.toString(backStackEntryIndex))
                : null;
    }

    public BaseFragment getParentBase() {
        return (BaseFragment) getParentFragment();
    }

    public void popBackStackTo(String fragmentTag) {
        if(isActive() && !isDetached() && !isRemoving()) {
            // POP_BACK_STACK_INCLUSIVE also pops the entry named fragmentTag, not just those above
            // it.
            getChildFragmentManager().popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void popChildFragments(boolean all) {
        if(isActive() && !isDetached() && !isRemoving()) {
            if(all) {
                // A null name with INCLUSIVE pops every child entry.
                getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            else {
                getChildFragmentManager().popBackStack();
            }
        }
    }

    public final void addFragment(Fragment fragmentToAdd) {
        attachFragment(fragmentToAdd, null, true);
    }

    public final void addFragmentWithTag(Fragment fragmentToAdd, @Nullable String tag) {
        attachFragment(fragmentToAdd, tag, true);
    }

    public final void addFragmentToStack(Fragment fragmentToAdd, boolean backStack) {
        attachFragment(fragmentToAdd, null, backStack);
    }

    /**
     * Empty here, so the add helpers do nothing unless a subclass overrides this.
     */
    public void attachFragment(Fragment fragmentToAdd, @Nullable String tag, boolean backStack) {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;
        // Throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = (MainActivity) requireActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this, getMainActivity and getHostContext return null; call them only while
        // attached.
        context      = null;
        mainActivity = null;
    }

    public boolean consumesBack() {
        return false;
    }

    public boolean allowsBackPress() {
        return true;
    }
}
