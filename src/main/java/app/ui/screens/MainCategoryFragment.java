/*
 * Hosts the category tab as a stack of child fragments in one container, rooted at a
 * CategoryFragment. attachFragment lays each new screen over the current top and hides that top.
 * Back presses go to the top child first, and the child stack is popped when that child accepts.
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
 * A {@link Fragment} containing nested fragments (category).
 */
public class MainCategoryFragment extends BaseFragment {

    private CoordinatorLayout coordinator;
    private FragmentContainerView fragmentContainer;

    @Override
    public boolean allowsBackPress() {
        // While isActive() holds, false is always returned; the child stack is popped only if the
        // top child allows it, otherwise nothing changes.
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

            // Tagged with the back-stack size at call time, e.g. "2" when two entries exist.
            transaction.add(fragmentContainer.getId(), fragment, Integer.toString(countBackStack()));
            transaction.setReorderingAllowed(true);

            if (getTopFragment() != null) {
                transaction.hide(getTopFragment());
            }

            // Recording the add lets a back-stack pop undo it, which also shows the hidden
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
        return inflater.inflate(R.layout.fragment_main_category, parent, false);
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

        // fragmentContainer must be found before this call, since attachFragment reads its id; the
        // CategoryFragment root is added with the back-stack flag false.
        addFragmentToStack(new CategoryFragment(), false);
    }

}
