/*
 * Shows the signed-in account's profile: one account request fills the name, join date, avatar, a
 * five-level score step view and an activity history list, while cards open other screens, a
 * camera button uploads a new avatar and a logout button resets state. onViewCreated binds the
 * views, wires the listeners, configures the step view and then calls loadProfile. Pull-to-refresh
 * and the loading view's retry both call loadProfile again. The image picker launcher is
 * registered in onCreate and hands its result to onImagePicked, which uploads the image as Base64
 * and changes the avatar only after the server accepts it.
 */
package app.ui.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.model.ActivityModel;
import app.ui.base.BaseFragment;
import app.ui.adapter.BindingAdapter;
import app.trade.list.ActivityAdapter;

import ir.zendelio.android.App;
import ir.zendelio.android.R;
import ir.zendelio.android.lib.stepview.StepView;
import ir.zendelio.android.repository.ApiRepository;
import ir.zendelio.android.ui.view.LoadingView;
import ir.zendelio.android.ui.view.NetImageView;
import ir.zendelio.android.ui.view.SquareCardView;

import java.util.ArrayList;

public class ProfileFragment extends BaseFragment {

    /**
     * Resets the screen to its loading state and fetches the account. The request is enqueued, so
     * the content stays hidden behind loadingView until one of the callbacks runs. Refresh is
     * disabled meanwhile, so a second pull cannot start another request that would append the
     * history again.
     */
    private void loadProfile() {
        loadingView.setLoading();
        // The swipe spinner is stopped at once because loadingView shows the progress instead;
        // otherwise a pull would leave both indicators up.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        scrollView.setVisibility(View.GONE);
        // The list is emptied before the request because onSuccess only appends; without this each
        // refresh would duplicate the history entries.
        adapter.getItems().clear();
        adapter.reload();
        ApiRepository.create(this).requestAccount().enqueue(new ApiRepository.ApiCallback() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(JsonElement body) {
                // The body must hold a "user" object and a "history" array. Name and date are read
                // directly, while score and image fall back to defaults when missing.
                final JsonObject jsonObject = body.getAsJsonObject();
                final JsonObject user = jsonObject.get("user").getAsJsonObject();
                final JsonArray items = jsonObject.get("history").getAsJsonArray();
                // Each history entry is parsed into an ActivityModel and added, and then a single
                // reload redraws the list.
                for (int i = 0; i < items.size(); i++)
                    adapter.addItem(App.fromJson(items.get(i), ActivityModel.class));
                adapter.reload();

                // A missing score counts as 0, which is below every threshold in the chain below.
                final int score = App.getIntOrDefault(user, "score", 0);
                nameView.setText(user.get("name").getAsString());
                dateOfJoinView.setText(getString(R.string.dateOfJoin) + ": " + user.get("date").getAsString());
                profileImage.setRadius(29).setSource(App.getStringOrDefault(user, "image", ""), user.get("name").getAsString()).load();
                // Move the step view to the level the score has reached
                if (score >= 100)
                    stepView.goToStep(4, false);
                else if (score >= 50)
                    stepView.goToStep(3, false);
                else if (score >= 25)
                    stepView.goToStep(2, false);
                else if (score >= 15)
                    stepView.goToStep(1, false);
                else if (score >= 10)
                    stepView.goToStep(0, false);
                // The chain above checks the thresholds highest first, so a score of 30 fails 100
                // and 50 and lands on step 2. A score under 10 matches no branch and leaves the
                // step view where it was. The listener captures this load's score, so after each
                // refresh the dialog shows the latest value.
                stepView.setOnStepClickListener(stepIndex -> showScoreDialog(score, stepIndex));

                // Refresh is re-enabled and the content shown only on success. On error the
                // content stays hidden and the loading view shows its error state, whose retry
                // calls loadProfile.
                refreshLayout.setEnabled(true);
                scrollView.setVisibility(View.VISIBLE);
                loadingView.hide();
            }

            @Override
            public void onError(Throwable t) {
                loadingView.setError();
            }

            // Opens a message dialog with the current score and a level text chosen by the clicked
            // step index. An index outside 0 to 4 matches no case and shows nothing.
            private void showScoreDialog(int score, int stepIndex) {
                switch (stepIndex) {
                    case 0:
                        App.createMessageDialog(getMainActivity(), "امتیاز شما: " + score, "سطح حرفه ای، امتیاز لازم برای رسیدن به این سطح 100 می باشد.").show();
                        break;
                    case 1:
                        App.createMessageDialog(getMainActivity(), "امتیاز شما: " + score, "سطح ویژه، امتیاز لازم برای رسیدن به این سطح 50 می باشد.").show();
                        break;
                    case 2:
                        App.createMessageDialog(getMainActivity(), "امتیاز شما: " + score, "سطح استاندارد، امتیاز لازم برای رسیدن به این سطح 25 می باشد.").show();
                        break;
                    case 3:
                        App.createMessageDialog(getMainActivity(), "امتیاز شما: " + score, "سطح عادی، امتیاز لازم برای رسیدن به این سطح 15 می باشد.").show();
                        break;
                    case 4:
                        App.createMessageDialog(getMainActivity(), "امتیاز شما: " + score, "سطح تازه وارد، امتیاز لازم برای رسیدن به این سطح 10 می باشد.").show();
                        break;
                }
            }
        });
    }

    /**
     * Does nothing when the pick was cancelled or returned no data. The picked image is encoded to
     * Base64 synchronously, before the upload is enqueued.
     */
    private void onImagePicked(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
            final Uri uri = activityResult.getData().getData();
            final String base64Image = App.encodeImageToBase64(uri);
            // The camera button is made unclickable and shows a spinning progress drawable, so no
            // second image can be picked while this upload is running.
            changeImageView.setClickable(false);
            final CircularProgressDrawable progressDrawable = new CircularProgressDrawable(requireContext());
            progressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
            progressDrawable.setColorSchemeColors(getResources().getColor(R.color.ltGray3));
            progressDrawable.start();
            changeImageView.setImageDrawable(progressDrawable);
            ApiRepository.create(this).changeProfileImage(base64Image).enqueue(new ApiRepository.ApiCallback() {
                @Override
                public void onSuccess(JsonElement body) {
                    // Both callbacks first stop the spinner and restore the camera icon and
                    // clickability, so the button works again whatever the outcome.
                    progressDrawable.stop();
                    changeImageView.setClickable(true);
                    changeImageView.setImageResource(R.drawable.ic_camera);
                    final JsonObject jsonObject = body.getAsJsonObject();
                    // A response carrying errMessage is a rejection: its text is shown and the
                    // avatar stays unchanged. Otherwise the avatar is redrawn from the locally
                    // picked URI rather than fetched again from the server.
                    if (jsonObject.has("errMessage"))
                        Toast.makeText(getHostContext(), jsonObject.get("errMessage").getAsString(), Toast.LENGTH_SHORT).show();
                    else {
                        profileImage.setRadius(29).loadUri(uri).load();
                        Toast.makeText(getHostContext(), getString(R.string.changedImage), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable t) {
                    progressDrawable.stop();
                    changeImageView.setClickable(true);
                    changeImageView.setImageResource(R.drawable.ic_camera);
                    Toast.makeText(getHostContext(), getString(R.string.msg_sendImageError), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Retry handler for the loading view; the View argument is ignored.
     */
    private void onRefreshClick(View view) {
        loadProfile();
    }

    /**
     * One listener serves all six cards and dispatches on the clicked view's id; any other id is
     * ignored. Most branches push a new screen through the parent, and the three log screens share
     * LogFragment with a different title and type. The fifth card passes a fixed address to
     * App.openLink.
     */
    private void onCardClick(View view) {
        final int id = view.getId();
        if (id == R.id.cardView_1)
            getParentBase().addFragment(new UserSettingsFragment());
        else if (id == R.id.cardView_2)
            getParentBase().addFragment(new LogFragment(getString(R.string.recordedTrade), LogFragment.TYPE_TRADE));
        else if (id == R.id.cardView_3)
            getParentBase().addFragment(new LogFragment(getString(R.string.recordedEvents), LogFragment.TYPE_EVENT));
        else if (id == R.id.cardView_4)
            getParentBase().addFragment(new WishListFragment());
        else if (id == R.id.cardView_5)
            App.openLink(getMainActivity(), "http://site.example/adv");
        else if (id == R.id.cardView_6)
            getParentBase().addFragment(new LogFragment(getString(R.string.recordedIndividuals), LogFragment.TYPE_PERSON));
    }

    /**
     * Without storage permission only the request is made and the picker does not open, so the
     * user must tap again once permission is granted. With permission, the gallery picker opens
     * and its result returns through imageLauncher to onImagePicked.
     */
    private void onChangeImageClick(View view) {
        if (!getMainActivity().hasStoragePermission())
            getMainActivity().requestStoragePermission();
        else {
            final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            imageLauncher.launch(intent);
        }
    }

    /**
     * Logs out by writing 0 to the inil preference and clearing the cache, then recreates the host
     * activity so that it starts over with the reset state.
     */
    private void onLogoutClick(View view) {
        App.putIntPref("inil", 0);
        App.clearCache();
        getMainActivity().recreate();
    }

    private void onLoadingClick(View ignored) {
        loadingView.setLoading(true);
    }

    private FrameLayout frameLayout;
    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private NetImageView profileImage;
    private AppCompatImageView changeImageView, logoutView;
    private AppCompatTextView nameView, dateOfJoinView;
    private StepView stepView;
    private SquareCardView settingsCard, tradeLogCard, eventLogCard, wishListCard, advertiseCard, personLogCard;
    private RecyclerView recyclerView;
    /**
     * Backs the history RecyclerView; loadProfile clears it and fills it on each load.
     */
    private BindingAdapter adapter;
    private LoadingView loadingView;
    private ActivityResultLauncher<Intent> imageLauncher;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher is registered in onCreate because result launchers must be registered
        // before the fragment reaches the started state. Picked images are routed to
        // onImagePicked.
        imageLauncher = App.registerResultLauncher(this, this::onImagePicked);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        frameLayout = null;
        refreshLayout = null;
        scrollView = null;
        logoutView = null;
        recyclerView = null;
        adapter = null;
        loadingView = null;
        settingsCard = null;
        tradeLogCard = null;
        eventLogCard = null;
        wishListCard = null;
        advertiseCard = null;
        personLogCard = null;
        imageLauncher = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        frameLayout = view.findViewById(R.id.frameLayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollView = view.findViewById(R.id.scrollView);
        profileImage = view.findViewById(R.id.img_image);
        changeImageView = view.findViewById(R.id.img_changeImage);
        logoutView = view.findViewById(R.id.img_logout);
        nameView = view.findViewById(R.id.txt_name);
        dateOfJoinView = view.findViewById(R.id.txt_dateOfJoin);
        stepView = view.findViewById(R.id.step_view);
        settingsCard = view.findViewById(R.id.cardView_1);
        tradeLogCard = view.findViewById(R.id.cardView_2);
        eventLogCard = view.findViewById(R.id.cardView_3);
        wishListCard = view.findViewById(R.id.cardView_4);
        advertiseCard = view.findViewById(R.id.cardView_5);
        personLogCard = view.findViewById(R.id.cardView_6);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter is tied to the RecyclerView here and later gets the ActivityAdapter binder,
        // which renders the ActivityModel items that loadProfile adds.
        adapter = new BindingAdapter(recyclerView);
        // The loading view is built over frameLayout, and its retry action reloads the profile.
        loadingView = new LoadingView(frameLayout, null);
        loadingView.setOnRetryClick(this::onRefreshClick);
        // A single shared listener for the six cards; onCardClick tells them apart by id.
        final View.OnClickListener cardViewClickListener = this::onCardClick;
        settingsCard.setOnClickListener(cardViewClickListener);
        tradeLogCard.setOnClickListener(cardViewClickListener);
        eventLogCard.setOnClickListener(cardViewClickListener);
        wishListCard.setOnClickListener(cardViewClickListener);
        advertiseCard.setOnClickListener(cardViewClickListener);
        personLogCard.setOnClickListener(cardViewClickListener);
        changeImageView.setBackground(App.createBackgroundDrawable(getResources().getColor(R.color.white)));
        changeImageView.setOnClickListener(this::onChangeImageClick);
        logoutView.setOnClickListener(this::onLogoutClick);
        recyclerView.addItemDecoration(new BindingAdapter.SpacingDecoration());
        recyclerView.setNestedScrollingEnabled(true);
        loadingView.setError();
        loadingView.setLoading(false);
        adapter.registerBinder(new ActivityAdapter());
        adapter.setListenerAndReload((v, model, position, isLongClick) -> {
        });
        stepView.setAnimated(false);
        // These counts match the score thresholds used in loadProfile, 10, 15, 25, 50 and 100, in
        // the same order as step indices 0 to 4.
        stepView.setStepCounts(new ArrayList<Integer>() {
            {
                add(10);
                add(15);
                add(25);
                add(50);
                add(100);
            }
        });
        // The colours, sizes and labels are collected on the state builder and applied on commit.
        // The five labels line up with stepsNumber(5) and with the five counts above.
        stepView.getState()
                .animationType(3)
                .selectedStepNumberColor(ContextCompat.getColor(getHostContext(), R.color.white))
                .selectedCircleColor(ContextCompat.getColor(getHostContext(), R.color.purple_700))
                .selectedTextColor(ContextCompat.getColor(getHostContext(), R.color.purple_700))
                .selectedCircleRadius(App.dp(12.0F))
                .doneCircleColor(ContextCompat.getColor(getHostContext(), R.color.purple_500))
                .doneStepLineColor(ContextCompat.getColor(getHostContext(), R.color.purple_500))
                .doneCircleRadius(App.dp(10.0F))
                .nextTextColor(ContextCompat.getColor(getHostContext(), R.color.gray))
                .nextStepLineColor(ContextCompat.getColor(getHostContext(), R.color.gray))
                .nextStepCircleColor(ContextCompat.getColor(getHostContext(), R.color.gray))
                .doneTextColor(ContextCompat.getColor(getHostContext(), R.color.gray))
                .nextStepCircleEnabled(false)
                .steps(new ArrayList<String>() {
                    {
                        add("تازه وارد");
                        add("عادی");
                        add("استاندارد");
                        add("ویژه");
                        add("حرفه ای");
                    }
                })
                .stepsNumber(5)
                .animationDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .stepLineWidth(App.dp(1.25F))
                .textSize(App.dp(11.0F))
                .stepNumberTextSize(App.dp(12.0F))
                .typeface(App.getFont())
                .commit();
        loadProfile();
        // Refresh stays disabled until loadProfile's success callback enables it; after that, each
        // pull calls loadProfile again.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this::loadProfile);
    }

}
