package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import c.b.j0;
import c.b.k0;
import c.s.b.y;

import app.ui.base.BaseFragment;

import ir.zendelio.android.R;

/**
 * A {@link Fragment} containing nested fragments (events).
 */
public class MainEventFragment extends BaseFragment {

    private CoordinatorLayout coordinator;
    private FragmentContainerView fragmentContainer;

    /**
     * While isActive() holds, this tab consumes the press and pops children only when the top
     * child allows it. When inactive, the press goes up to the caller.
     */
    @Override
    public boolean allowsBackPress() {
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
    public void addFragmentInternal(Fragment fragment, @k0 String name, boolean backStack) {
        // Skipped entirely when detached or being removed, so no child transaction starts on a
        // leaving fragment.
        if (!isDetached() && !isRemoving()) {
            y transaction = getChildFragmentManager().r();

            // The tag is countBackStack() as a string, e.g. "1" with one entry. It needs
            // fragmentContainer, which exists only after onViewCreated.
            transaction.g(fragmentContainer.getId(), fragment, Integer.toString(countBackStack()));
            transaction.Q(true);

            if (getTopFragment() != null) {
                transaction.y(getTopFragment());
            }

            // A back-stack entry named by name is recorded only when backStack is true.
            if (backStack) {
                transaction.o(name);
            }

            transaction.r();
        }
    }

    @k0
    @Override
    public View onCreateView(@j0 LayoutInflater inflater, @k0 ViewGroup parent, @k0 Bundle bundle) {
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
    public void onViewCreated(@j0 View view, @k0 Bundle bundle) {
        super.onViewCreated(view, bundle);

        coordinator = view.findViewById(R.id.coordinatorLayout);
        fragmentContainer = view.findViewById(R.id.fragmentContainerView);

        // EventFragment is the root child and is added with backStack false.
        addFragmentToStack(new EventFragment(), false);
    }

}
