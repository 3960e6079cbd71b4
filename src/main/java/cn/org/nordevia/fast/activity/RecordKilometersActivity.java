/*
 * Shows the cached user's walking totals and rank, plus a paged list of walking records with one
 * tab per month. onCreate reads the cached user info, then initViews wires the fading headers,
 * month tabs, adapter and scroll listener, and fills the summary widgets. fetchRecords requests
 * one page for a month's date range. Its callback re-enables the tabs, stores the total and the
 * page, and then replaces or appends the filtered records. The scroll listener and the callback
 * share the paging fields page, pageSize, loadedCount and totalCount, and a tab selection disables
 * all tabs until a response or failure arrives.
 */
package cn.org.nordevia.fast.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PetRecordAdapter;
import app.activity.BaseActivity;
import app.cache.PreferenceCache;
import app.device.AppConstants;
import app.device.ScrollFadeHelper;
import app.device.ToastHelper;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.Month;
import cn.org.nordevia.fast.model.PetRecordWithWalking;
import cn.org.nordevia.fast.model.RecordListResponse;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.model.UserRankLevel;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class RecordKilometersActivity extends BaseActivity implements PetRecordAdapter.RecordClickListener {

    public static final String TAG = "RecordKilometers";
    /**
     * Upper bound on the star count shown by userScoreBar; larger scores are clamped to it.
     */
    public static final int MAX_STARS = 3;

    /**
     * Never assigned here, so it keeps Java's default of zero and a fresh screen's totalCount is 0
     * until the first response.
     */
    public static int defaultTotalCount;
    /**
     * Paging defaults, with pages counted from 1; the tab handler passes these statics directly
     * instead of the instance fields.
     */
    public static int defaultPage = 1;
    public static int defaultPageSize = 20;

    public TextView mapModeKilometerText;
    public TextView totalCountText;
    public TextView totalHoursText;
    public RatingBar userScoreBar;
    public TextView walkingLevelText;
    public ImageView rankLevelIcon;
    public TextView nextLevelDistanceText;
    public ProgressBar levelProgressBar;
    public UserInfo userInfo;

    public ViewGroup headerLayout;
    public ImageView headerBackIcon;
    public TextView headerTitle;

    public ViewGroup headerAlphaLayout;
    public ImageView headerAlphaBackIcon;
    public TextView headerAlphaTitle;

    public NestedScrollView nestedScrollView;
    public ViewGroup totalInfoLayout;
    public TabLayout tabLayout;
    public RecyclerView recyclerView;
    public TextView loadingStatusText;
    public ViewGroup noDataLayout;

    public PetRecordAdapter walkingAdapter;

    /**
     * Paging state: totalCount is the server total from the last response, page is the last
     * requested page, and loadedCount is the unfiltered size of the last page received.
     */
    public int totalCount = defaultTotalCount;
    public int pageSize = defaultPageSize;
    public int page = defaultPage;
    public int loadedCount = 0;

    public List<Month> months;

    public long lastRequestTime = 0L;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is set before the layout is inflated.
        BaseActivity.setStatusBarColorWithLightFlag(this, R.color.colorTextPrimaryPetDetail, true);
        setContentView(R.layout.activity_record_kilometers);

        // Must run before initViews, which reads userInfo; a null result skips the tabs, list and
        // summary entirely.
        loadUserInfo();
        initViews();
    }

    private void loadUserInfo() {
        userInfo = PreferenceCache.getInstance(this).getUserInfo();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initViews() {
        // Two copies of the header are set up. The second has a white background and a dark title,
        // and starts fully transparent; both are handed to ScrollFadeHelper together with the info
        // block and the scroll view.
        headerLayout = findViewById(R.id.header);

        headerBackIcon = headerLayout.findViewById(R.id.imageBack);
        headerBackIcon.setImageResource(R.drawable.ic_back_gray);

        headerTitle = headerLayout.findViewById(R.id.textViewTitle);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText(R.string.title_total_mileeage);
        headerTitle.setTextColor(getResources().getColor(R.color.colorWhite));
        headerTitle.setTypeface(null, Typeface.NORMAL);

        headerAlphaLayout = findViewById(R.id.headerAlpha);
        headerAlphaLayout.setBackgroundResource(R.color.colorWhite);
        headerAlphaLayout.setAlpha(0);

        headerAlphaBackIcon = headerAlphaLayout.findViewById(R.id.imageBack);
        headerAlphaBackIcon.setImageResource(R.drawable.ic_back);

        headerAlphaTitle = headerAlphaLayout.findViewById(R.id.textViewTitle);
        headerAlphaTitle.setVisibility(View.VISIBLE);
        headerAlphaTitle.setText(R.string.title_total_mileeage);
        headerAlphaTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        totalInfoLayout = findViewById(R.id.mLLayoutTotalKilometerInfo);
        loadingStatusText = findViewById(R.id.mTextViewLoadingPageStatus);
        nestedScrollView = findViewById(R.id.mNestedScrollView);
        ScrollFadeHelper.applyScrollFade(headerAlphaLayout, headerLayout, totalInfoLayout, nestedScrollView);

        noDataLayout = findViewById(R.id.mNoData);

        tabLayout = findViewById(R.id.tabLayoutWalkingRecords);
        recyclerView = findViewById(R.id.recyclerViewWalkingRecords);

        // Without cached user info no tabs, adapter or listeners are created, and the list area
        // keeps its layout defaults.
        if (userInfo != null) {
            months = userInfo.getMonths();
            int l = months.size();
            for (int i = 0; i < l; i++) {
                Month month = months.get(i);

                // Each tab carries its Month as the tag, which onTabSelected reads back to know
                // which date range to load.
                tabLayout.addTab(tabLayout.newTab().setText(month.getMonth() + "月").setTag(month));
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            // The adapter starts with no records; clicks come back to this activity through
            // onRecordClick.
            walkingAdapter = new PetRecordAdapter(RecordKilometersActivity.this, null);
            walkingAdapter.setListener(this);
            recyclerView.setAdapter(walkingAdapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Loading more is triggered only once scrolling stops and the list cannot
                    // scroll further down.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!recyclerView.canScrollVertically(1)) {

                            // Index of the next unseen item. A full page points at the start of
                            // the current page, and a short page points past the loaded rows. With
                            // totalCount 45 and pageSize 20: page 1 full gives 0, then page 2 full
                            // gives 20, then page 3 with 5 rows gives 40+5=45, which is not below
                            // 45, so loading stops.
                            int requestIndex = (loadedCount < pageSize) ? ((page - 1) * pageSize + loadedCount) : ((page - 1) * pageSize);
                            if (requestIndex < totalCount) {
                                // The page is advanced before the request, and the callback writes
                                // the requested page back into the field.
                                ++page;

                                // Uses the adapter's current month, so load-more follows whichever
                                // tab was last selected.
                                fetchRecords(RecordKilometersActivity.this, pageSize, page, walkingAdapter.month, true);
                            }
                        }
                    }
                }
            });

            // Keeps the adapter's month in step with the first tab. That tab is selected while
            // tabs are added, before the listener exists, so no onTabSelected fires for it.
            if (months != null && !months.isEmpty()) {
                walkingAdapter.setMonth(months.get(0));
            }

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Log.i(TAG, "tab index : " + tab.getPosition() + "; indicator : ");

                    // All tabs stay disabled until fetchRecords' callback re-enables them in
                    // onResponse or onFailure, so no second month can be picked while one is
                    // loading.
                    setTabsEnabled(tabLayout, false);

                    Month month = (Month) tab.getTag();
                    if (month != null) {
                        walkingAdapter.setMonth(month);
                        // The list is scrolled to the top and emptied before the new month loads,
                        // and the fetch passes isLoadMore false so the results replace the list.
                        recyclerView.smoothScrollToPosition(0);

                        walkingAdapter.clearRecords();

                        // Load the selected month with the default paging values
                        fetchRecords(RecordKilometersActivity.this, defaultPageSize, defaultPage, month, false);
                    }
                }
            });

            // The initial load uses the instance paging values (page 1, size 20 by default) for
            // the first month; an empty month list shows the no-data view instead.
            if (months != null && !months.isEmpty()) {
                fetchRecords(RecordKilometersActivity.this, pageSize, page, months.get(0), false);
                noDataLayout.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }

        mapModeKilometerText = findViewById(R.id.textViewMapModeKilometer);
        totalCountText = findViewById(R.id.textViewTotalCount);
        totalHoursText = findViewById(R.id.textViewTotalHours);
        userScoreBar = findViewById(R.id.ratingBarUserScore);
        walkingLevelText = findViewById(R.id.textViewWalkingLevel);
        rankLevelIcon = findViewById(R.id.imageViewUserRankLevel);
        nextLevelDistanceText = findViewById(R.id.textViewNextLevelDistance);
        levelProgressBar = findViewById(R.id.progressBarLevel);

        if (userInfo != null) {
            // These summary values come from the cached user info and do not change with the
            // loaded records.
            mapModeKilometerText.setText(String.valueOf(userInfo.getMileAge()));
            totalCountText.setText(String.valueOf(userInfo.getCount()));
            // Time is cast to whole seconds and shown as hours to two decimals, for example 5400
            // gives 1.50.
            totalHoursText.setText(String.format("%.2f", toHours((int) userInfo.getTime())));
            // The score string is parsed as an integer, which throws NumberFormatException if it
            // is not numeric. A score of 5 is clamped to 3, and that value becomes the number of
            // stars drawn.
            int score = Integer.valueOf(userInfo.getScore());
            if (score >= MAX_STARS) {
                score = MAX_STARS;
            }
            userScoreBar.setNumStars(score);

            UserRankLevel currentRank = userInfo.getCurrentRank();
            UserRankLevel nextRank = userInfo.getNextRank();
            if (currentRank != null) {
                updateRankIcon(currentRank);
                // An empty rank title means no rank has been earned yet, and fixed prompt texts
                // are shown instead of a distance.
                if (TextUtils.isEmpty(currentRank.getTitle())) {
                    walkingLevelText.setText("还未获得等级");
                    nextLevelDistanceText.setText("开始第一次遛狗吧");
                } else {
                    walkingLevelText.setText("遛狗" + currentRank.getTitle() + "达人");
                    // Remaining distance equals the next rank's target minus mileage, for example
                    // a target of 50 with 32.5 km walked shows 17.50.
                    float diff = Float.valueOf(nextRank.getTarget()) - (float) userInfo.getMileAge();
                    nextLevelDistanceText.setText("离升级还差" + String.format("%.2f", diff) + "公里");
                }

                // Progress is mileage as a percentage of the next target, truncated by the int
                // cast: 32.5 of 50 gives 65.
                int percent = (int) (userInfo.getMileAge() * 100.0 / Float.valueOf(nextRank.getTarget()).floatValue());
                levelProgressBar.setProgress(percent);
            }
        }
    }

    /**
     * Picks the rank icon from the title's text. One of four tier characters selects a block of
     * four indices (0–3, 4–7, 8–11, 12–15), and a digit 1–4 picks within that block. A title with
     * the third tier character and "2" gives index 9. A level outside 1..USER_RANK_ICONS.length,
     * or a tier title without a digit 1–4, leaves the icon as it was.
     */
    private void updateRankIcon(UserRankLevel rankInfo) {
        if (rankInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(rankInfo.getTitle())) {
            rankLevelIcon.setImageResource(R.drawable.ic_user_rank_level_primary_one_star_unreach);
            return;
        }

        int level = rankInfo.getLevel();
        if (level <= 0 || level > AppConstants.USER_RANK_ICONS.length) {
            return;
        }

        String title = rankInfo.getTitle();
        if (TextUtils.isEmpty(title)) {
            return;
        }

        if (title.contains("初")) {
            if (title.contains("1")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[0]);
            } else if (title.contains("2")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[1]);
            } else if (title.contains("3")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[2]);
            } else if (title.contains("4")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[3]);
            }
        } else if (title.contains("中")) {
            if (title.contains("1")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[4]);
            } else if (title.contains("2")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[5]);
            } else if (title.contains("3")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[6]);
            } else if (title.contains("4")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[7]);
            }
        } else if (title.contains("高")) {
            if (title.contains("1")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[8]);
            } else if (title.contains("2")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[9]);
            } else if (title.contains("3")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[10]);
            } else if (title.contains("4")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[11]);
            }
        } else if (title.contains("顶")) {
            if (title.contains("1")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[12]);
            } else if (title.contains("2")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[13]);
            } else if (title.contains("3")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[14]);
            } else if (title.contains("4")) {
                rankLevelIcon.setImageResource(AppConstants.USER_RANK_ICONS[15]);
            }
        } else {
            rankLevelIcon.setImageResource(R.drawable.ic_user_rank_level_primary_one_star_unreach);
        }
    }

    /**
     * Enables or disables each tab's view individually; a null layout is ignored.
     */
    private void setTabsEnabled(TabLayout tabLayout, boolean enable) {
        if (tabLayout == null) {
            return;
        }

        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            tab.view.setEnabled(enable);
        }
    }

    @Override
    public void onRecordClick(PetRecordWithWalking record, int position) {
        if (record.getPet() == null) {
            return;
        }

        Intent intent = new Intent(RecordKilometersActivity.this, WalkedDogDetailActivity.class);
        intent.putExtra("pet_record_with_walking", record);
        startActivity(intent);
    }

    /**
     * The pageSize and page parameters shadow the fields of the same name; the status text is
     * hidden until a response arrives.
     */
    private void fetchRecords(Context context, int pageSize, int page, Month month, boolean isLoadMore) {
        loadingStatusText.setVisibility(View.GONE);

        RequestAPI.getWalkingRecordList(context, "api/v1/user/dog/record", pageSize, page, month.getStart(), month.getEnd(), new Callback() {
            @Override
            public void onResponse(Call call, Response apiResponse) {
                // Tabs are re-enabled first, so every response path, including early returns,
                // unlocks them.
                setTabsEnabled(tabLayout, true);

                // The HTTP status is checked first, then the body's own result code.
                if (apiResponse.code() == NetConstants.RST_HTTP_OK) {
                    ResponseBaseModel br = (ResponseBaseModel) apiResponse.body();

                    if (br == null) {
                        new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                        return;
                    }

                    int code = br.getCode();
                    if (code != NetConstants.RST_OK) {
                        new ToastHelper(context).show(br.getMessage());

                        // An expired identity code logs out through BaseActivity; the context
                        // passed here is always this activity.
                        if (code == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                            ((BaseActivity) context).logoutAndOpenLogin();
                        }
                    }

                    RecordListResponse resp = (RecordListResponse) br.getData();
                    if (resp == null) {
                        new ToastHelper(context).show(R.string.no_data);
                        return;
                    }

                    // Storing the requested page matters for tab switches, which fetch defaultPage
                    // and so reset paging for the new month.
                    totalCount = resp.getTotal();
                    RecordKilometersActivity.this.page = page;
                    List<PetRecordWithWalking> records = resp.getList();
                    if (resp != null) {
                        walkingAdapter.setDistance(resp.getTotalMileage());

                        // Load-more appends to the list, while the initial load and tab switches
                        // replace it.
                        if (isLoadMore) {
                            walkingAdapter.addRecords((ArrayList<PetRecordWithWalking>) filterWalkingRecords(records));
                        } else {
                            walkingAdapter.setRecords((ArrayList<PetRecordWithWalking>) filterWalkingRecords(records));
                        }

                        // loadedCount takes the unfiltered size, so the paging arithmetic counts
                        // server rows even when filtering drops some. It is compared with the
                        // field pageSize to pick the "complete" or "loading" text.
                        loadedCount = records.size();
                        loadingStatusText.setVisibility(View.VISIBLE);
                        if (loadedCount < RecordKilometersActivity.this.pageSize) {
                            loadingStatusText.setText(R.string.list_loading_complete);
                        } else {
                            loadingStatusText.setText(R.string.list_loading_data);
                        }
                    }
                } else {
                    new ToastHelper(context).show(apiResponse.message());
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                setTabsEnabled(tabLayout, true);

                t.printStackTrace();
            }
        });
    }

    /**
     * Keeps only records whose status is 1. A null or empty input returns null rather than an
     * empty list.
     */
    private List<PetRecordWithWalking> filterWalkingRecords(List<PetRecordWithWalking> records) {
        if (records == null || records.isEmpty()) {
            return null;
        }

        List<PetRecordWithWalking> filteredRecords = new ArrayList<>();
        for (PetRecordWithWalking r : records) {
            if (r.getStatus() == 1) {
                filteredRecords.add(r);
            }
        }

        return filteredRecords;
    }

    /**
     * Converts seconds to fractional hours in float division, for example 90 seconds gives 0.025.
     */
    private float toHours(int seconds) {
        return seconds / 3600.0f;
    }

    public void back(View view) {
        finish();
    }

    /**
     * Opens the rank level screen without extras.
     */
    public void onUserRankLevelClick(View view) {
        Intent intent = new Intent(RecordKilometersActivity.this, UserRankLevelActivity.class);
        startActivity(intent);
    }
}
