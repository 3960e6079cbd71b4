/*
 * Shows a searchable list of pet varieties fetched from the server and hands the tapped variety
 * back to the caller. initViews styles the SearchView, sets up the list, creates the adapter with
 * no data and then starts loadVarieties. A successful response fills the adapter. Each change to
 * the query text is passed to adapter.filterVarieties, and any change in scroll state hides the
 * keyboard. A click from the adapter reaches onVarietyClick, which sets the result and closes the
 * screen.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.core.shared.common.device.KeyboardHelper;
import app.device.ToastHelper;
import app.ui.adapter.PetVarietiesAdapter;

import androidx.annotation.NonNull;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.PetVariety;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter reports item taps through PetVarietyClickListener, which this activity implements.
 */
public class PetVarietiesActivity extends BaseActivity implements PetVarietiesAdapter.PetVarietyClickListener {
    public static final String TAG = "PetVarietiesActivity";

    public static final String EXTRA_PET_VARIETY = "pet_variety";

    public SearchView           searchView;
    public ViewGroup            loadingContainer;
    public RecyclerView         recyclerView;
    public PetVarietiesAdapter  adapter;
    /**
     * Starts empty and is replaced with the server's list when loading succeeds.
     */
    public List<PetVariety>     varieties = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_varieties);
        initData();

        initViews();
    }

    private void initData() {
    }

    private void initViews() {
        searchView = findViewById(R.id.mSearchView);
        // onQueryTextChange runs on every edit, including clearing to an empty string. Returning
        // true marks the change as handled. onQueryTextSubmit returns false, so SearchView's
        // default submit behaviour still applies.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filterVarieties(newText);
                Log.i(TAG, "newText : " + newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });

        // search_close_btn and search_src_text are views inside the SearchView's own layout,
        // looked up here so their look can be replaced.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageDrawable(getDrawable(R.drawable.ic_search_view_clear));
        closeButton.setBackgroundResource(android.R.color.transparent);

        // Style the search text field
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        searchEditText.setHintTextColor(getResources().getColor(R.color.colorPetDetail));
        // The query text is fixed at 14 scaled pixels, so it follows the user's font-size setting.
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        loadingContainer = findViewById(R.id.mViewGroupLoadData);
        recyclerView = findViewById(R.id.mRecycleViewPetVarieties);
        // Vertical and not reversed, so the first variety appears at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard is hidden each time the scroll state changes.
                KeyboardHelper.hideKeyboard(PetVarietiesActivity.this);
            }

        });

        // The adapter starts with a null list and gets its listener before it is attached. Real
        // data arrives later in loadVarieties.
        adapter = new PetVarietiesAdapter(this, null);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // Called only after the adapter exists, because the response callback writes into it.
        loadVarieties(this);
    }

    private void loadVarieties(Context context) {
        String url = "api/v1/variety/list/";
        RequestAPI.getPetVarieties(context, url, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response == null) {
                    Log.i(TAG, "getPetVarieties() response is null");
                } else {
                    // A RST_HTTP_NO_RESOURCE status is only logged; the body is not read and the
                    // list stays empty.
                    if (response.code() == NetConstants.RST_HTTP_NO_RESOURCE) {
                        Log.i(TAG, "getPetVarieties() response is null");
                    } else {
                        ResponseBaseModel responseModel = (ResponseBaseModel)response.body();
                        if (responseModel != null) {
                            if (responseModel.getCode() == NetConstants.RST_OK) {
                                // getData is cast to a list of PetVariety. copyVarieties runs
                                // after setVarieties, so it works on the newly set list.
                                varieties = (List<PetVariety>)responseModel.getData();
                                adapter.setVarieties((ArrayList)varieties);
                                adapter.copyVarieties();
                            } else {
                                // context is the activity passed in from initViews, so the
                                // server's message appears on this screen.
                                new ToastHelper(context).show(responseModel.getMessage());
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                // Any network failure shows the generic error, and the list stays as it was.
                new ToastHelper(context).show(R.string.net_error_500);
            }
        });
    }

    /**
     * Closes without a result, so the caller receives RESULT_CANCELED.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void onVarietyClick(PetVariety variety) {
        // A null variety is ignored and the screen stays open. Otherwise the chosen variety is
        // returned under EXTRA_PET_VARIETY.
        if (variety != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_PET_VARIETY, variety);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
