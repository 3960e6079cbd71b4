package app.clockin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.OemPermissionActivity;
import app.cache.PreferenceCache;
import app.ui.adapter.PetGridAdapter;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.activity.MyPetListActivity;
import cn.org.nordevia.fast.activity.PetInfoEditActivity;
import cn.org.nordevia.fast.activity.SettingActivity;
import cn.org.nordevia.fast.activity.UserPublicWelfareActivity;
import cn.org.nordevia.fast.activity.UsersIntegrationActivity;
import cn.org.nordevia.fast.model.Pet;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的 tab: the user's pets (an add tile first) and the entries to the pet list, shells, public
 * welfare and the settings. The screens are started for a result through the activity, so
 * MainActivity reloads the pets afterwards.
 */
public class MineFragment extends Fragment implements PetGridAdapter.PetActionListener {

    public static final int REQUEST_CODE_MINE = 700;

    public ArrayList<Pet> pets = new ArrayList<>();
    public PetGridAdapter petsAdapter;

    public MineFragment() {}

    /**
     * The user's pets, as MainActivity last loaded them; handed to the pet list.
     */
    public void setPets(List<Pet> pets) {
        this.pets = pets != null ? new ArrayList<>(pets) : new ArrayList<Pet>();
        if (petsAdapter != null) {
            petsAdapter.setPets(this.pets);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        petsAdapter = new PetGridAdapter(getActivity(), pets);
        petsAdapter.setListener(this);
        RecyclerView petList = view.findViewById(R.id.mRecyclerViewMinePets);
        petList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        petList.setAdapter(petsAdapter);
        view.findViewById(R.id.mFrameLayoutMinePets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyPetListActivity.class);
                intent.putParcelableArrayListExtra(MyPetListActivity.EXTRA_PET_LIST, pets);
                startForUser(intent);
            }
        });
        view.findViewById(R.id.mFrameLayoutMineShells).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startForUser(new Intent(getActivity(), UsersIntegrationActivity.class));
            }
        });
        view.findViewById(R.id.mFrameLayoutMineWelfare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startForUser(new Intent(getActivity(), UserPublicWelfareActivity.class));
            }
        });
        view.findViewById(R.id.mFrameLayoutMineSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(getActivity(), SettingActivity.class), REQUEST_CODE_MINE);
            }
        });
    }

    /**
     * The add tile opens the pet editor empty, a pet's tile opens it with that pet, as the pet
     * list does.
     */
    @Override
    public void onPetAction(boolean isAdd, int position, Pet pet) {
        Intent intent = new Intent(getActivity(), PetInfoEditActivity.class);
        intent.setAction(isAdd ? "action_add_new_pet" : "action_edit_pet");
        if (!isAdd) {
            intent.putExtra("edit_pet", pet);
        }
        startForUser(intent);
    }

    /**
     * The pet, shell and welfare screens belong to a user; a guest is sent to the login.
     */
    private void startForUser(Intent intent) {
        if (getActivity() == null) {
            return;
        }
        if (PreferenceCache.getInstance(getActivity()).getUser() == null) {
            ((OemPermissionActivity) getActivity()).logoutAndOpenLogin();
            return;
        }
        getActivity().startActivityForResult(intent, REQUEST_CODE_MINE);
    }
}
