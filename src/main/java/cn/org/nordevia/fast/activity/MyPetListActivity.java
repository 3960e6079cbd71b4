/*
 * Lists the user's pets, starting from a list passed in the launching intent. Add and edit actions
 * from the adapter open PetInfoEditActivity with request code 600. When that editor returns
 * RESULT_OK, the list is fetched again from the dog-list endpoint and given to the same adapter,
 * so the intent list is used only until the first reload. The empty-state layout is shown whenever
 * the list is null or empty, both here and after a reload.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.activity.OemPermissionActivity;
import app.device.ToastHelper;
import app.ui.adapter.MyPetsAdapter;
import app.ui.adapter.PetGridAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class MyPetListActivity extends BaseActivity implements PetGridAdapter.PetActionListener
{
    public static final String TAG = "MyPetListActivity";
    /**
     * Intent extra key for the ArrayList of Pet parcelables that readIntent reads.
     */
    public static final String EXTRA_PET_LIST = "pet_list";

    public TextView textViewTitle;
    public MyPetsAdapter petsAdapter;
    public RecyclerView recyclerViewPets;
    public ViewGroup noPetLayout;
    public List<Pet> pets;

    private void readIntent()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            // Stays null when the extra is absent; initViews then shows the empty-state layout.
            pets = intent.getParcelableArrayListExtra(EXTRA_PET_LIST);
        }
    }

    private void initViews()
    {
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setText(R.string.mine_my_pets_list);
        textViewTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        noPetLayout = findViewById(R.id.noPetLayout);

        // The cast holds because getParcelableArrayListExtra returns an ArrayList; a null list is
        // passed on as it is.
        petsAdapter = new MyPetsAdapter(this, (ArrayList<Pet>) pets);
        petsAdapter.setListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewPets = findViewById(R.id.recycleViewPetList);
        recyclerViewPets.setLayoutManager(linearLayoutManager);
        recyclerViewPets.setAdapter(petsAdapter);
        // The scroll callbacks only log the state and deltas, and nothing else depends on them.
        recyclerViewPets.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                Log.i(TAG, "onScrollStateChanged : " + newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                Log.i(TAG, "onScrolled : dx- " + dx + "; dy-" + dy);
            }
        });

        if(pets == null || pets.isEmpty())
        {
            noPetLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            noPetLayout.setVisibility(View.GONE);
        }
    }

    public void back(View view)
    {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        // Request code 600 matches both launches in onPetAction; any other result goes to the
        // superclass, and the list is not reloaded.
        if (requestCode == 600 && resultCode == RESULT_OK)
        {
            reloadPetList(this);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pet_list);
        readIntent();
        initViews();
    }

    /**
     * Checks the HTTP status, a null body and the app code in turn, and each failure shows a
     * toast; for the identity-expired code the context is cast to OemPermissionActivity to log
     * out, so the caller must pass such an activity.
     */
    private void reloadPetList(Context context)
    {
        RequestAPI.getDogList(this, "api/v1/dog/list/", new Callback() {
            @Override
            public void onResponse(Call requestInfo, Response apiResponse) {
                if (apiResponse.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(context).show(apiResponse.message());
                } else {
                    ResponseBaseModel resp = (ResponseBaseModel) apiResponse.body();
                    if (resp == null) {
                        new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                    } else {
                        int code = resp.getCode();
                        if (code != NetConstants.RST_OK) {
                            new ToastHelper(context).show(resp.getMessage());
                            if (code == NetConstants.RST_HTTP_IDENTIFY_EXPIRED)
                            {
                                ((OemPermissionActivity) context).logoutAndOpenLogin();
                            }
                        }
                        // No return follows the code check, so this data handling runs for every
                        // non-null body; a non-null list replaces the adapter contents, and the
                        // empty-state layout follows the same null-or-empty rule as initViews.
                        List<Pet> dogList = (List<Pet>) resp.getData();
                        if (dogList != null)
                        {
                            petsAdapter.setPets((ArrayList<Pet>) dogList);
                        }

                        if (dogList == null || dogList.isEmpty())
                        {
                            noPetLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            noPetLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call requestInfo, Throwable throwable)
            {
                // A network failure is only logged, so the current list and empty-state layout
                // stay as they were.
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void onPetAction(boolean isAdd, int position, Pet pet)
    {
        // Both branches open PetInfoEditActivity under request code 600 and differ by action
        // string; only the edit branch passes the tapped pet, under edit_pet.
        if(isAdd)
        {
            Intent intent = new Intent(this, PetInfoEditActivity.class);
            intent.setAction("action_add_new_pet");
            startActivityForResult(intent, 600);
        }
        else
        {
            Intent intent = new Intent(this, PetInfoEditActivity.class);
            intent.setAction("action_edit_pet");
            intent.putExtra("edit_pet", pet);
            startActivityForResult(intent, 600);
        }
    }
}
