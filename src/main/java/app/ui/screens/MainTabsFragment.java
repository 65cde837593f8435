/*
 * Builds the main screen from four tab fragments, which are added once to a shared container and
 * switched by hiding and showing. A bottom navigation bar drives selectPage, and an add button
 * opens a three-item dialog whose choices push a screen onto the current tab's own stack. Back
 * presses go to the current tab first and then return the user to the home tab. onViewCreated must
 * find the views before createPages, and createPages must run before the first selectPage.
 */
package app.ui.screens;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.model.BaseModel;
import app.model.ItemModel;
import app.ui.adapter.BindingAdapter;
import app.ui.base.BaseFragment;

import ir.zendelio.android.App;
import ir.zendelio.android.R;

/**
 * A {@link Fragment} containing the main tabs (home, category, event, account).
 */
public class MainTabsFragment extends BaseFragment {

    /**
     * Indexes into pages, matching the order in which createPages builds the array.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_CATEGORY = 1;
    public static final int TAB_EVENT = 2;
    public static final int TAB_ACCOUNT = 3;
    private CoordinatorLayout coordinator;
    private FragmentContainerView fragmentContainer;
    private BottomNavigationView bottomNav;
    private FloatingActionButton addButton;
    private BaseFragment[] pages;
    private int currentPage;
    private Dialog addDialog;

    private void createPages() {
        // Create fragments in desired id order.
        pages = new BaseFragment[] {
                new MainHomeFragment(),
                new MainCategoryFragment(),
                new MainEventFragment(),
                new MainAccountFragment(),
        };

        // Add each page to the container once and keep it hidden; pages are switched by show & hide.
        for (Fragment fragment : pages) {
            if (!fragment.isAdded()) {
                getChildFragmentManager().beginTransaction().setReorderingAllowed(true)
                        .add(fragmentContainer.getId(), fragment, fragment.getClass().getName()).hide(fragment)
                        .commit();
            }
        }

        currentPage = pages.length - 1; // Account page will hide first.
    }

    /**
     * Positions follow the order in which onViewCreated adds the dialog items: 0 trade, 1 event, 2
     * person. The new screen goes onto the stack of whichever tab is showing.
     */
    private void onAddOptionSelected(View itemView, BaseModel item, int position, boolean longClick) {
        if (item instanceof ItemModel) {
            addDialog.cancel();

            if (position == 0) {
                pages[currentPage].addFragment(new NewTradeFragment());
            } else if (position == 1) {
                pages[currentPage].addFragment(new AddEventFragment());
            }  else if (position == 2) {
                pages[currentPage].addFragment(new AddPersonFragment());
            }
        }
    }

    private void onNavReselected(MenuItem item) {
        pages[currentPage].popChildFragments(true);
    }

    /**
     * Returning false for an unknown id tells BottomNavigationView not to mark that item as
     * selected.
     */
    private boolean onNavItemSelected(MenuItem item) {
        int menuId = item.getItemId();

        if (menuId == R.id.nav_home) {
            selectPage(TAB_HOME);
        } else if (menuId == R.id.nav_category) {
            selectPage(TAB_CATEGORY);
        } else if (menuId == R.id.nav_event) {
            selectPage(TAB_EVENT);
        } else if (menuId == R.id.nav_account) {
            selectPage(TAB_ACCOUNT);
        } else {
            return false;
        }

        return true;
    }

    private void onAddButtonClicked(View view) {
        // A nonzero "inil" preference opens the add dialog. Otherwise a toast is shown and the
        // user is sent to the account tab, because setSelectedItemId fires the selection listener,
        // which calls selectPage(TAB_ACCOUNT).
        if (App.getIntPref("inil") != 0) {
            addDialog.show();
        } else {
            Toast.makeText(getHostContext(),
                    "برای افزودن باید وارد حساب کاربری شوید.", Toast.LENGTH_SHORT).show();
            bottomNav.setSelectedItemId(R.id.nav_account);
        }
    }

    @Override
    public boolean allowsBackPress() {
        // The current tab handles back first. If it lets the press through on any tab but home,
        // the press only switches to home and returns false; from home, true is returned. E.g. on
        // the event tab with back allowed, the first press shows home and the second returns true.
        if (pages[currentPage].allowsBackPress()) {
            if (bottomNav.getSelectedItemId() != R.id.nav_home) {
                bottomNav.setSelectedItemId(R.id.nav_home);

                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Hides the parent of bottomNav rather than the bar itself, so the bar's whole container
     * disappears with it.
     */
    public void setChromeHidden(boolean hide) {
        if (hide) {
            addButton.setVisibility(View.GONE);
            ((ViewGroup) bottomNav.getParent()).setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            ((ViewGroup) bottomNav.getParent()).setVisibility(View.VISIBLE);
        }
    }

    public void selectPage(int page) {
        // Pages stay added and only their visibility changes, so each tab keeps its child stack.
        // Selecting the page that is already visible does nothing.
        if (page != currentPage) {
            getChildFragmentManager().beginTransaction().setReorderingAllowed(true)
                    .hide(pages[currentPage]).show(pages[page])
                    .commit();

            currentPage = page;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle bundle) {
        return inflater.inflate(R.layout.fragment_main, parent, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Avoiding memory leak.
        coordinator = null;
        fragmentContainer = null;
        bottomNav = null;
        addButton = null;
        pages = null;
        currentPage = 0;
        addDialog = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        coordinator = view.findViewById(R.id.coordinatorLayout);
        fragmentContainer = view.findViewById(R.id.fragmentContainerView);
        bottomNav = view.findViewById(R.id.bottomNavigationView);
        addButton = view.findViewById(R.id.fab_add);

        // Dialog items.
        addDialog = App.createListDialog(getActivity(), null);

        BindingAdapter dialogAdapter = App.getDialogAdapter(addDialog);
        dialogAdapter.addItem(new ItemModel(getString(R.string.addTrade)));
        dialogAdapter.addItem(new ItemModel(getString(R.string.addEvent)));
        dialogAdapter.addItem(new ItemModel(getString(R.string.addPerson)));
        dialogAdapter.setListenerAndReload(this::onAddOptionSelected);

        // Reselecting the visible tab pops that tab's child stack.
        bottomNav.setOnItemReselectedListener(item -> pages[currentPage].popChildFragments(true));
        bottomNav.setOnItemSelectedListener(item -> onNavItemSelected(item));
        addButton.setOnClickListener(this::onAddButtonClicked);

        // createPages leaves currentPage at the account index, so selectPage(TAB_HOME) sees a
        // change, hides account and shows home; had currentPage been 0, home would stay hidden.
        createPages();
        selectPage(TAB_HOME);
    }

}
