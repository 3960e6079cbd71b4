/*
 * Shows a ranking of pets fetched with RequestAPI.getRankPets: once the view exists it builds two
 * list adapters, looks up the header, podium and list views, then sends the request. The callback
 * checks the HTTP status and the body status, then splits one returned list three ways. Pets whose
 * rank matches a configured value fill the three podium slots, pets ranked above MIN_COUNT go to
 * the main list, and pets whose getIsme() is 1 go to a second list and decide whether the "more"
 * view shows. The view fields are set once in initViews and written again on every successful
 * response, so initViews has to run before any response is handled.
 */
package app.clockin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.device.FontUtils;
import app.device.ToastHelper;
import app.ui.adapter.RankingAdapter;
import app.ui.adapter.SelfRankingAdapter;

import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.RankPet;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import com.bumptech.glide.Glide;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking screen: three podium slots filled from pets whose getRank() matches the pet_rank_top_three
 * values, plus a list of the rest and a "more" view. Data comes only from loadRankPets(), on view
 * creation and on refresh().
 */
public class RankingFragment extends Fragment {
    public static final String TAG = "RankingFragment";

    public RecyclerView myPetsList;
    public RecyclerView rankingList;
    public RankingAdapter rankingAdapter;
    public SelfRankingAdapter myPetsAdapter;
    public TextView moreView;

    public TextView titleView;
    public FrameLayout backLayout;

    public ImageView championAvatar;
    public TextView championName;
    public TextView championMile;

    public ImageView secondAvatar;
    public TextView secondName;
    public TextView secondMile;

    public ImageView thirdAvatar;
    public TextView thirdName;
    public TextView thirdMile;

    /**
     * Used twice: as the list size the main list needs before it is updated, and as the rank
     * cutoff in filterOtherPets, so changing it moves both the update threshold and the podium
     * boundary.
     */
    public static final int MIN_COUNT = 3;

    /**
     * Never assigned after its null initializer in this class; both adapters receive it at
     * construction and get their rows later through setRankPets.
     */
    public ArrayList<RankPet> pets = null;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_ranking,null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adapters are created first because initViews attaches them to the lists, and loading
        // comes last because its callback writes into the views that initViews looks up.
        initAdapters();
        initViews();
        loadRankPets();
    }

    private void initAdapters() {
        rankingAdapter = new RankingAdapter(getContext(), pets);
        myPetsAdapter = new SelfRankingAdapter(getContext(), pets);
    }

    private void initViews() {
        // getView() returns the view inflated in onCreateView, since this runs from onViewCreated.
        backLayout = getView().findViewById(R.id.frameLayoutBack);
        backLayout.setVisibility(View.GONE);

        titleView = getView().findViewById(R.id.textViewTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.title_rinking);
        titleView.setTextColor(getResources().getColor(R.color.colorWhite));

        championAvatar = getView().findViewById(R.id.imageViewChampionAvatar);
        championName = getView().findViewById(R.id.textViewPetName);
        championMile = getView().findViewById(R.id.textViewPetMile);
        FontUtils.applyFont(getContext(), R.font.din_condensed_bold, championMile);

        secondAvatar = getView().findViewById(R.id.imageViewSecondAvatar);
        secondName = getView().findViewById(R.id.textViewSecondPetName);
        secondMile = getView().findViewById(R.id.textViewSecondPetMile);
        FontUtils.applyFont(getContext(), R.font.din_condensed_bold, secondMile);

        thirdAvatar = getView().findViewById(R.id.imageViewThirdAvatar);
        thirdName = getView().findViewById(R.id.textViewThirdPetName);
        thirdMile = getView().findViewById(R.id.textViewThirdPetMile);
        FontUtils.applyFont(getContext(), R.font.din_condensed_bold, thirdMile);

        moreView = getView().findViewById(R.id.mTextViewMore);

        // This list is looked up in the activity's view hierarchy, while the other views come from
        // the fragment's own view.
        rankingList = getActivity().findViewById(R.id.mRankingRecyclerView);
        rankingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankingList.setAdapter(rankingAdapter);
        // The same decoration instance is added to both lists further down.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_ranking));
        rankingList.addItemDecoration(dividerItemDecoration);

        myPetsList = getView().findViewById(R.id.mRankingRecyclerViewMyPets);
        myPetsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        myPetsList.setAdapter(myPetsAdapter);
        myPetsList.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Repeats the request only; views and adapters are not rebuilt, so each response overwrites
     * what the last one set.
     */
    public void refresh() {
        loadRankPets();
    }

    private void loadRankPets() {
        // The response is handled asynchronously in the callback, so nothing here changes the
        // screen directly.
        RequestAPI.getRankPets(getActivity(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Two status checks run in turn: response.code() must be 200, then the body's own
                // code must be 200. A body code of 401 also calls
                // MainActivity.logoutAndOpenLogin() after the message is shown, while the fragment
                // still has its activity.
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    // A non-200 HTTP status shows the HTTP reason text and leaves every view as it
                    // was.
                    new ToastHelper(getActivity()).show(response.message());
                    return;
                }
                // A missing body has its own message, so the body's status code is only read when
                // a body exists.
                ResponseBaseModel model = (ResponseBaseModel) response.body();
                if (model == null) {
                    new ToastHelper(getActivity()).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                int code = model.getCode();
                if (code != NetConstants.RST_OK) {
                    new ToastHelper(getActivity()).show(model.getMessage());
                    if (code == NetConstants.RST_HTTP_IDENTIFY_EXPIRED && getActivity() != null) {
                        ((MainActivity)getActivity()).logoutAndOpenLogin();
                    }
                    return;
                }
                // Unchecked cast: the data is taken to be a list of RankPet, and a null list
                // leaves all views unchanged.
                List<RankPet> rankpets = (List<RankPet>) model.getData();
                if (rankpets != null) {
                    // The podium is bound on every successful response, even when the list has no
                    // more than three pets.
                    bindTopThreeViews(rankpets);
                    // The main list is only replaced when more than MIN_COUNT pets arrive. With
                    // exactly 3 pets it keeps its previous rows. With 5 pets ranked 1 to 5,
                    // filterOtherPets returns the ArrayList holding ranks 4 and 5, never null at
                    // this size.
                    if (rankpets.size() > MIN_COUNT && rankingAdapter != null) {
                        rankingAdapter.setRankPets((ArrayList<RankPet>) filterOtherPets(rankpets));
                    }
                    // Replaced on every successful response, so an empty result clears this list.
                    if (myPetsAdapter != null) {
                        myPetsAdapter.setRankPets(filterFlaggedPets(rankpets));
                    }
                    // The adapters are updated before this check, so a missing "more" view only
                    // skips the visibility step.
                    if (moreView == null) {
                        return;
                    }
                    // On each successful load, the "more" view is shown if any pet has getIsme() equal
                    // to 1 and hidden otherwise.
                    if (hasFlaggedPet(rankpets)) {
                        moreView.setVisibility(View.VISIBLE);
                    } else {
                        moreView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Failures are only printed; no message is shown and the views keep their last
                // content.
                t.printStackTrace();
            }
        });
    }

    private void bindTopThreeViews(List<RankPet> pets) {
        // A null or empty list leaves the podium as it was.
        if (pets == null || pets.isEmpty()) {
            return;
        }
        // getResources() and Glide are only reached while the fragment is attached to a context.
        if (getContext() == null) {
            return;
        }
        // Reads indexes 0, 1 and 2 below, so the array resource needs at least three entries. A
        // slot whose rank matches no pet keeps its previous content.
        int[] topThree = getResources().getIntArray(R.array.pet_rank_top_three);
        // Every pet is checked, so when two pets share a podium rank, the later one in the list
        // overwrites the slot.
        for (RankPet pet : pets) {
            if (pet.getRank() == topThree[0]) {
                Glide.with(getActivity()).load(pet.getAvatar())
                        .placeholder(R.drawable.ic_avatar_default_pet).into(championAvatar);
                championName.setText(pet.getNickName());
                championMile.setText(pet.getMileAge());
            } else if (pet.getRank() == topThree[1]) {
                Glide.with(getActivity()).load(pet.getAvatar())
                        .placeholder(R.drawable.ic_avatar_default_pet).into(secondAvatar);
                secondName.setText(pet.getNickName());
                secondMile.setText(pet.getMileAge());
            } else if (pet.getRank() == topThree[2]) {
                Glide.with(getActivity()).load(pet.getAvatar())
                        .placeholder(R.drawable.ic_avatar_default_pet).into(thirdAvatar);
                thirdName.setText(pet.getNickName());
                thirdMile.setText(pet.getMileAge());
            }
        }
    }

    /**
     * Keeps pets whose getRank() is above MIN_COUNT: for getRank() values 1 to 6 it returns the pets with 4, 5
     * and 6. It returns null for fewer than MIN_COUNT pets.
     */
    private List<RankPet> filterOtherPets(List<RankPet> pets) {
        // The null and empty checks are covered by size < MIN_COUNT too. For example, a list of 2
        // pets gives null.
        if (pets == null || pets.isEmpty() || pets.size() < MIN_COUNT) {
            return null;
        }
        final List<RankPet> others = new ArrayList<>();
        for (RankPet pet : pets) {
            // The cutoff uses each pet's rank, not its position, so the list's order and gaps in
            // the ranks do not matter.
            if (pet.getRank() > MIN_COUNT) {
                others.add(pet);
            }
        }
        return others;
    }

    /**
     * Keeps the pets whose getIsme() is 1, the owner's own, in the order given (rank order).
     */
    private ArrayList<RankPet> filterFlaggedPets(final List<RankPet> pets) {
        // Expects a non-null list. The only caller passes rankpets after checking it for null.
        final ArrayList<RankPet> flagged = new ArrayList<>();
        for (RankPet pet : pets) {
            if (pet.getIsme() == 1) {
                flagged.add(pet);
            }
        }
        return flagged;
    }

    /**
     * Returns true at the first pet whose getIsme() is 1. A null or empty list gives false.
     */
    private boolean hasFlaggedPet(final List<RankPet> pets) {
        if (pets == null || pets.isEmpty()) {
            return false;
        }
        for (RankPet pet : pets) {
            if (pet.getIsme() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports false while the fragment has no activity. The cast requires the hosting activity to
     * be a MainActivity.
     */
    private boolean checkLoginState() {
        MainActivity activity = (MainActivity)getActivity();
        return activity != null ? activity.hasLoggedInUser() : false;
    }
}
