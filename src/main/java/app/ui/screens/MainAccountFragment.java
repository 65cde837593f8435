/*
 * Hosts the account screens in a child fragment container. It starts with ProfileFragment when the
 * "inil" preference is non-zero and with LoginFragment otherwise. attachFragment adds each new
 * child on top and hides the previous top. allowsBackPress routes back presses to that child stack
 * while this fragment is active.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import androidx.fragment.app.FragmentTransaction;

import app.ui.base.BaseFragment;

import ir.zendelio.android.App;
import ir.zendelio.android.R;

public class MainAccountFragment extends BaseFragment {
    private CoordinatorLayout coordinatorLayout;
    private FragmentContainerView fragmentContainer;

    @Override
    public boolean allowsBackPress() {
        // Back presses go to the child stack first
        if (isActive()) {
            // The top child decides whether the child stack is popped. This fragment itself
            // returns false whenever it is active.
            if (getTopFragment().allowsBackPress()) {
                popChildFragments(false);
            }

            return false;
        }

        return true;
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_account, container, false);
    }

    @Override
    public void attachFragment(Fragment fragment, @Nullable String tag, boolean addToBackStack) {
        if (!isDetached() && !isRemoving()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Tags the child with the string of countBackStack(); for example, the tag is "2" when
            // that call returns 2.
            transaction.add(fragmentContainer.getId(), fragment, Integer.toString(countBackStack()));
            transaction.setReorderingAllowed(true);
            // getTopFragment is read before commit, so it still names the previous top, which is
            // hidden under the new child.
            if (getTopFragment() != null) {
                transaction.hide(getTopFragment());
            }
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        coordinatorLayout = null;
        fragmentContainer = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        fragmentContainer = view.findViewById(R.id.fragmentContainerView);

        if (App.getIntPref("inil") != 0) {
            addFragmentToStack(new ProfileFragment(), false);
        } else {
            addFragmentToStack(new LoginFragment(), false);
        }
    }
}
