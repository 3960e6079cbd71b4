/*
 * Shows the user's point totals and a list of point records loaded page by page. initViews starts
 * two independent requests, one for the totals and one for the first page of records, and their
 * responses may arrive in either order. Paging state is shared between the scroll listener and the
 * loadRecords callback. currentPage is the next page to fetch, totalCount is the server's record
 * count, and loadedCount is the size of the last page received. The scroll listener asks for
 * another page only when the list is idle at its bottom, no request is pending, and the estimated
 * number of loaded records is below totalCount.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.activity.BaseActivity;
import app.activity.OemPermissionActivity;
import app.device.ToastHelper;
import app.ui.adapter.UserIntegrationAdapter;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.UserIntegral;
import cn.org.nordevia.fast.model.UserIntegrationHistoryData;
import cn.org.nordevia.fast.model.UserIntegrationHistoryModel;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/***
 * Shows the user's dog-food points and a paged list of point records.
 */
public class UsersIntegrationActivity extends BaseActivity {

    public static final String LOG_TAG = "UsersIntegration";

	public ViewGroup header;
	public TextView titleText;

	public TextView remainText;
	public TextView todayDogFoodText;
	public TextView totalDogFoodText;

	public FrameLayout exchangeHistoryLayout;
    public TextView loadingStatusText;

	public RecyclerView recordList;
	public UserIntegrationAdapter adapter;

    /**
     * Static, so shared by every instance. defaultTotal keeps Java's default of 0.
     */
    public static int defaultTotal;

    public static int defaultPage = 1;
    public static int defaultPageSize = 20;

    /**
     * totalCount starts at 0, so the scroll check "estimate < totalCount" fails until the first
     * records response sets it.
     */
    public int totalCount = defaultTotal;
    public int pageSize = defaultPageSize;
    public int pageCount = defaultPage;
    /**
     * Begins at 1 and rises by one after each successful records response, so currentPage - 1
     * pages have been loaded.
     */
    public int currentPage = defaultPage;

    public int loadedCount = 0;

    /**
     * True while a records request is pending, so the page it asks for is not asked for again.
     */
    public boolean loadingRecords = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStatusBarColorWithLightFlag(this, R.color.colorWhite, false);
		setContentView(R.layout.activity_users_dog_food);

		initData();

		initViews();
	}

	private void initData() {
		adapter = new UserIntegrationAdapter(this, null);
	}

	private void initViews() {
		header = findViewById(R.id.header);
		header.setBackgroundResource(R.color.colorWhite);
		titleText = findViewById(R.id.textViewTitle);

		remainText = findViewById(R.id.mTextViewMineRemain);
		todayDogFoodText = findViewById(R.id.mTextViewMineTodayDogFood);
		totalDogFoodText = findViewById(R.id.mTextViewMineTotalDogFood);

		exchangeHistoryLayout = findViewById(R.id.mFrameLayoutExchangeHistory);
		exchangeHistoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		loadingStatusText = findViewById(R.id.mTextViewLoadingPageStatus);

        LinearLayoutManager manager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL,
                false);
		recordList = findViewById(R.id.mRecycleViewExchangeRecord);
		recordList.setAdapter(adapter);
		recordList.setLayoutManager(manager);
        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.i(LOG_TAG, "onScrollStateChanged : " + newState);
                // canScrollVertically(1) being false means the list is at its bottom.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && !loadingRecords && !recyclerView.canScrollVertically(1)) {
                    // Estimates the loaded count. For example, with total 45: after page 1 returns
                    // 20 rows, currentPage is 2 and 1*20 = 20 < 45, so page 2 is fetched. After
                    // page 3 returns 5 rows, currentPage is 4 and 3*20 + 5 = 65 ≥ 45, so loading
                    // stops.
                    if(((loadedCount < pageSize)
                            ? ((currentPage -1)*pageSize + loadedCount)
                            : (currentPage - 1) * pageSize) < totalCount) {

                        // Asks for currentPage, which already points to the next unloaded page.
                        loadRecords(UsersIntegrationActivity.this,
                                "api/v1/user/integral/record/list?limit=" + pageSize
                                        + "&page=" + currentPage );
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i(LOG_TAG, "onScrolled : dx- " + dx +"; dy-" + dy);
            }
        });

        loadUserIntegral(this);

		// The first page is requested with limit 20, which equals defaultPageSize, the value
		// pageSize starts with.
		loadRecords(this, "api/v1/user/integral/record/list?limit=20&page="
                + currentPage);
	}

    public void back(View view) {
		finish();
	}

	/**
	 * 加载用户积分值
	 */
	private void loadUserIntegral(final Context context) {
		RequestAPI.userIntegral(context, new Callback() {
			@Override
			public void onResponse(Call requestInfo, Response apiResponse) {

                // Each failure path shows a toast and returns before any text view is touched. An
                // expired-login code also logs out through the context, which is cast to
                // OemPermissionActivity.
                if(apiResponse.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(context).show(apiResponse.message());
                    return;
                }

                ResponseBaseModel response = (ResponseBaseModel) apiResponse.body();
                if(response == null) {
                    new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }

                final int errorCode = response.getCode();
                if(errorCode != NetConstants.RST_OK) {
                    new ToastHelper(context).show(response.getMessage());
                    if(errorCode == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
						OemPermissionActivity activity = (OemPermissionActivity)context;
						activity.logoutAndOpenLogin();
                    }
                    return;
                }

                UserIntegral userIntegral = (UserIntegral) response.getData();
				if(userIntegral != null) {
					remainText.setText(userIntegral.getCurrent());
					totalDogFoodText.setText(userIntegral.getTotal());
					todayDogFoodText.setText(userIntegral.getTodayTotal());
				}
			}

			@Override
			public void onFailure(Call requestInfo, Throwable throwable) {
                throwable.printStackTrace();
			}
		});
	}

    /**
     * 加载用户历史积分值
     */
	private void loadRecords(final Context context, String query) {
		// Set before sending and cleared in both callbacks, so the scroll listener cannot queue a
		// second request for the same page.
		loadingRecords = true;
		RequestAPI.getUserIntegrationRecord(context, query, new Callback() {
			@Override
			public void onResponse(Call requestInfo, Response apiResponse) {
				// Cleared first so that every early return below still allows the next
				// scroll-triggered load.
				loadingRecords = false;
				if(apiResponse.code() != NetConstants.RST_HTTP_OK) {
					new ToastHelper(context).show(apiResponse.message());
					return;
				}

				ResponseBaseModel response = (ResponseBaseModel) apiResponse.body();
				if(response == null) {
					new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
					return;
				}

				final int errorCode = response.getCode();
				if(errorCode != NetConstants.RST_OK) {
					new ToastHelper(context).show(response.getMessage());
					if(errorCode == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
						OemPermissionActivity activity = (OemPermissionActivity)context;
						activity.logoutAndOpenLogin();
					}
					return;
				}

				UserIntegrationHistoryData userIntegralHistory =
                        (UserIntegrationHistoryData) response.getData();

				if(userIntegralHistory == null) {
					new ToastHelper(context).show(R.string.no_data);
					return;
				}

                totalCount = userIntegralHistory.getTotal();
				// With total 45 and page size 20, this gives 45/20 + 1 = 3.
				pageCount = (totalCount / pageSize + 1);
                // Only a response carrying data advances the page, so after an error the same page
                // is requested again on the next scroll to the bottom.
                currentPage += 1;

                List<UserIntegrationHistoryModel> records =
                        userIntegralHistory.getList();
                if(records != null) {
                    adapter.addIntegrations((ArrayList<UserIntegrationHistoryModel>) records);
                    // A page shorter than pageSize is treated as the last one, both by the status
                    // text and by the scroll listener's estimate.
                    loadedCount = records.size();

                    loadingStatusText.setVisibility(View.VISIBLE);
                    if(loadedCount < pageSize) {
                        loadingStatusText.setText(R.string.list_loading_complete);
                    } else {
                        loadingStatusText.setText(R.string.list_loading_data);
                    }
                }
			}

			@Override
			public void onFailure(Call requestInfo, Throwable throwable) {
				loadingRecords = false;
                throwable.printStackTrace();
			}
		});
	}
}
