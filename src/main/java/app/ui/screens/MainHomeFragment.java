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
 * A {@link Fragment} containing nested fragments (home).
 */
public class MainHomeFragment extends BaseFragment {

    /**
     * When a child exists, back is consumed here (false). Children are popped only when the top
     * child allows it. An inactive tab returns true.
     */
    private CoordinatorLayout coordinator;
    private FragmentContainerView fragmentContainer;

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
        // Ignored after detach or during removal, so nothing is added to a fragment that is
        // leaving.
        if (!isDetached() && !isRemoving()) {
            y transaction = getChildFragmentManager().r();

            // Tag is countBackStack() as text, e.g. "0" on an empty stack. fragmentContainer is
            // only set from onViewCreated onwards.
            transaction.g(fragmentContainer.getId(), fragment, Integer.toString(countBackStack()));
            transaction.Q(true);

            if (getTopFragment() != null) {
                transaction.y(getTopFragment());
            }

            // Without backStack, no named entry is recorded for this add.
            if (backStack) {
                transaction.o(name);
            }

            transaction.r();
        }
    }

    @k0
    @Override
    public View onCreateView(@j0 LayoutInflater inflater, @k0 ViewGroup parent, @k0 Bundle bundle) {
        return inflater.inflate(R.layout.fragment_main_home, parent, false);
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

        // HomeFragment is the base child and is added with backStack false.
        addFragmentToStack(new HomeFragment(), false);
    }

}
