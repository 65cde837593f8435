/*
 * Hosts the event tab as a stack of child fragments in one container, rooted at an EventFragment.
 * attachFragment places each new screen over the current top and hides that top. Back presses are
 * offered to the top child first, and the child stack is popped when that child accepts.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import app.ui.base.BaseFragment;

import ir.zendelio.android.R;

/**
 * A {@link Fragment} containing nested fragments (events).
 */
public class MainEventFragment extends BaseFragment {

    private CoordinatorLayout coordinator;
    private FragmentContainerView fragmentContainer;

    @Override
    public boolean allowsBackPress() {
        // While isActive() holds, false is always returned; popChildFragments runs only if the top
        // child allows the press, otherwise nothing changes.
        if (isActive()) {
            if (getTopFragment().allowsBackPress()) {
                popChildFragments(false);
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void attachFragment(Fragment fragment, @Nullable String name, boolean backStack) {
        if (!isDetached() && !isRemoving()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            // The tag is the back-stack size at call time, e.g. "3" when three entries exist.
            transaction.add(fragmentContainer.getId(), fragment, Integer.toString(countBackStack()));
            transaction.setReorderingAllowed(true);

            if (getTopFragment() != null) {
                transaction.hide(getTopFragment());
            }

            // A recorded add can be undone by a back-stack pop, which also shows the hidden
            // fragment again.
            if (backStack) {
                transaction.addToBackStack(name);
            }

            transaction.commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle bundle) {
        return inflater.inflate(R.layout.fragment_main_event, parent, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Avoiding memory leak.
        coordinator = null;
        fragmentContainer = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        coordinator = view.findViewById(R.id.coordinatorLayout);
        fragmentContainer = view.findViewById(R.id.fragmentContainerView);

        // fragmentContainer must be set before this call, since attachFragment reads its id; the
        // EventFragment root is added with the back-stack flag false.
        addFragmentToStack(new EventFragment(), false);
    }

}
