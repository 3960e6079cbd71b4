/*
 * Shows the signed-in user's rank, taking the user from the preference cache and the full rank
 * list from the server. onCreate calls initData, which reads the rank resource arrays and cached
 * user info and builds the list adapter. It then calls initViews, which binds the views, fills the
 * rank text, the mileage text and the progress bar, and picks a badge image. Last, it starts the
 * rank-list request, whose response fills the adapter that is already attached to the
 * RecyclerView. updateRankLevelImage maps the current level to a badge by its level value and by
 * the words in its title.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.RequiresApi;

import app.activity.BaseActivity;
import app.activity.OemPermissionActivity;
import app.cache.PreferenceCache;
import app.device.ScrollFadeHelper;
import app.device.ToastHelper;
import app.ui.adapter.RankAdapter;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.model.UserRankLevel;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/***
 * Shows the current user's rank level.
 * The rank level values are from R.array.user_rank_level,
 * the child level names are from R.array.user_rank_child_level.
 */
public class UserRankLevelActivity extends BaseActivity {

	public NestedScrollView scrollView;

    public ViewGroup header;
    public ViewGroup headerAlpha;
    public LinearLayout rankLevelHeader;
    public float scrollAlpha = .0f;

	public ImageView currentRankLevelImage;
	public TextView currentRankLevelText;
	public TextView currentMileAgeText;
	public ProgressBar rankProgressBar;
	public RecyclerView rankLevelList;

	public RankAdapter adapter;

	/**
	 * Filled from R.array.user_rank_level; updateRankLevelImage compares the current level against
	 * indices 0 to 3, one per group of badges.
	 */
	public int[] rankLevelValues;
	/**
	 * Filled from R.array.user_rank_child_level; indices 0 to 3 are matched as substrings of the
	 * rank title to pick a badge within a group.
	 */
	public String[] rankChildLevelNames;

	public UserInfo currentUserInfo;
	public UserRankLevel currentRankLevel;
	public UserRankLevel targetRankLevel;

	/**
	 * Sixteen badges in four groups of four, indexed as group * 4 + child. For example, a level
	 * equal to rankLevelValues[2] whose title contains rankChildLevelNames[1] gives index 9.
	 */
	public static final int[] RANK_LEVEL_IMAGES = {
			// 初级
			R.drawable.ic_user_rank_level_primary_one_star,
			R.drawable.ic_user_rank_level_primary_two_star,
			R.drawable.ic_user_rank_level_primary_three_star,
			R.drawable.ic_user_rank_level_primary_four_star,

			// 中级
			R.drawable.ic_user_rank_level_middle_one_star,
			R.drawable.ic_user_rank_level_middle_two_star,
			R.drawable.ic_user_rank_level_middle_three_star,
			R.drawable.ic_user_rank_level_middle_four_star,

			// 高级
			R.drawable.ic_user_rank_level_high_one_star,
			R.drawable.ic_user_rank_level_high_two_star,
			R.drawable.ic_user_rank_level_high_three_star,
			R.drawable.ic_user_rank_level_high_four_star,
			// 顶级
			R.drawable.ic_user_rank_level_top_one_star,
			R.drawable.ic_user_rank_level_top_two_star,
			R.drawable.ic_user_rank_level_top_three_star,
			R.drawable.ic_user_rank_level_top_four_star
	};

	@Override
	@RequiresApi(23)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStatusBarColorWithLightFlag(this, R.color.colorWhite, false);

		setContentView(R.layout.activity_user_rank_level);

		// Must run before initViews, which reads currentRankLevel, targetRankLevel and adapter as
		// set here.
		initData();

		initViews();
	}

    /**
     * Loads the rank resources and the cached user info, and creates the adapter.
     */
	private void initData() {
		rankLevelValues = getResources().getIntArray(R.array.user_rank_level);
		rankChildLevelNames = getResources().getStringArray(R.array.user_rank_child_level);
		// With no cached user, both rank fields stay null, so initViews skips the text, progress
		// and badge steps.
		currentUserInfo = PreferenceCache.getInstance(this).getUserInfo();
		// Starts with no levels; loadUserRankLevels supplies them later, but the selected level
		// can be set now.
		adapter = new RankAdapter(this, null);
		if(currentUserInfo != null) {
			currentRankLevel = currentUserInfo.getCurrentRank();
			targetRankLevel = currentUserInfo.getNextRank();
			if(currentRankLevel != null) {
				adapter.setSelectedLevel(currentUserInfo.getCurrentRank());
			}
		}
	}

	@RequiresApi(23)
	private void initViews() {

	    header = findViewById(R.id.header);
        headerAlpha = findViewById(R.id.headerAlpha);
        // The white background is set before the fade helper links this view to the header and the
        // scroll view.
        headerAlpha.setBackgroundResource(R.color.colorWhite);

        rankLevelHeader = findViewById(R.id.mLLayoutUserRankLevelHeader);
		scrollView = findViewById(R.id.mNestedScrollView);

        ScrollFadeHelper.applyScrollFade(headerAlpha,header,rankLevelHeader,scrollView);

		currentRankLevelImage = findViewById(R.id.mImageViewCurrentRankLevel);

		currentRankLevelText = findViewById(R.id.mTextViewCurrentRankLevel);

		currentMileAgeText = findViewById(R.id.mTextViewCurrentMileAge);
		rankProgressBar = findViewById(R.id.mProgressBarRankLevel);

		rankLevelList = findViewById(R.id.mRecycleViewUserRankLevels);
		rankLevelList.setAdapter(adapter);
		LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		rankLevelList.setLayoutManager(manager);

		// An empty title means no rank has been earned yet, which is why it gets a fixed message
		// instead of the prefixed title.
		if(currentRankLevel != null) {
			if(TextUtils.isEmpty(currentRankLevel.getTitle())) {
				currentRankLevelText.setText("还未获得等级");
			} else {
				currentRankLevelText.setText("遛狗" + currentRankLevel.getTitle());
			}
		}
		if(targetRankLevel != null) {
			// Shows "mileage/target" followed by the unit, for example "30/120 公里".
			currentMileAgeText.setText(String.valueOf(currentUserInfo.getMileAge() + "/" + targetRankLevel.getTarget()) + " 公里");
		}
		if(targetRankLevel != null) {
			// get percent
			int percent = (int)(currentUserInfo.getMileAge()*100.0/Float.valueOf(targetRankLevel.getTarget()).floatValue());
			rankProgressBar.setProgress(percent);
		}

		// Called after the views are bound because it writes into currentRankLevelImage.
		updateRankLevelImage(currentRankLevel, rankLevelValues, rankChildLevelNames);

		// Runs last so the response can write into an adapter that is already attached to the
		// list.
		loadUserRankLevels(this);
	}

	public void back(View view) {
		finish();
	}

	private void loadUserRankLevels(final Context context) {
		RequestAPI.getUserRankLevelList(context, new Callback() {

			@Override
			public void onResponse(Call requestInfo, Response apiResponse) {
				// A non-200 value from code() shows the text from message() and leaves the list unchanged.
				if(apiResponse.code() != NetConstants.RST_HTTP_OK) {
					new ToastHelper(context).show(apiResponse.message());
					return;
				}

				ResponseBaseModel response = (ResponseBaseModel) apiResponse.body();
				if(response == null) {
					new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
					return;
				}

				// A non-OK code shows the server message. An expired-login code also logs out
				// through the context, which must be an OemPermissionActivity or the cast throws
				// ClassCastException.
				final int errorCode = response.getCode();
				if(errorCode != NetConstants.RST_OK) {
					new ToastHelper(context).show(response.getMessage());
					if(errorCode == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
						OemPermissionActivity activity = (OemPermissionActivity)context;
						activity.logoutAndOpenLogin();
					}
				}

				// Only a non-empty list replaces the adapter's levels, so a null or empty list
				// leaves the current rows unchanged.
				List<UserRankLevel> list = (List<UserRankLevel>) response.getData();
				if(list != null && !list.isEmpty()) {
					adapter.setLevels((ArrayList<UserRankLevel>) list);
				}
			}

			@Override
			public void onFailure(Call requestInfo, Throwable throwable) {

			}
		});
	}

	/**
	 * Finds the group as the index of the level value among rankLevelValues[0..3] and the child as
	 * the first of rankChildLevelNames[0..3] contained in the title. It then shows
	 * RANK_LEVEL_IMAGES[group * 4 + child]. When neither the value nor any name matches, the image
	 * is left unchanged.
	 */
	private void updateRankLevelImage(
			UserRankLevel currentRankLevel,
			int[] rankLevelValues,
			String[] rankChildLevelNames
	) {
		if(currentRankLevel == null) {
			return;
		}

		if(rankLevelValues == null && rankLevelValues.length <= 0) {
			return;
		}

		if(rankChildLevelNames == null && rankChildLevelNames.length <= 0) {
			return;
		}

		int levelValue = currentRankLevel.getLevel();
		String levelName = currentRankLevel.getTitle();
		// A rank with no title gets the empty badge, matching the no-rank text shown in initViews.
		if(TextUtils.isEmpty(levelName)) {
			currentRankLevelImage.setImageResource(R.drawable.ic_user_rank_level_empty);
			return;
		}

		// The child names are tried in order 0 to 3, so if a title contains more than one of them,
		// the lowest index wins.
		if(levelValue == rankLevelValues[0]) {
			if(levelName.contains(rankChildLevelNames[0])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[0]);
			} else if(levelName.contains(rankChildLevelNames[1])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[1]);
			} else if(levelName.contains(rankChildLevelNames[2])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[2]);
			} else if(levelName.contains(rankChildLevelNames[3])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[3]);
			}
		} else if(levelValue == rankLevelValues[1]) {
			if(levelName.contains(rankChildLevelNames[0])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[4]);
			} else if(levelName.contains(rankChildLevelNames[1])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[5]);
			} else if(levelName.contains(rankChildLevelNames[2])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[6]);
			} else if(levelName.contains(rankChildLevelNames[3])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[7]);
			}
		} else if(levelValue == rankLevelValues[2]) {
			if(levelName.contains(rankChildLevelNames[0])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[8]);
			} else if(levelName.contains(rankChildLevelNames[1])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[9]);
			} else if(levelName.contains(rankChildLevelNames[2])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[10]);
			} else if(levelName.contains(rankChildLevelNames[3])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[11]);
			}
		} else if(levelValue == rankLevelValues[3]) {
			if(levelName.contains(rankChildLevelNames[0])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[12]);
			} else if(levelName.contains(rankChildLevelNames[1])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[13]);
			} else if(levelName.contains(rankChildLevelNames[2])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[14]);
			} else if(levelName.contains(rankChildLevelNames[3])) {
				currentRankLevelImage.setImageResource(RANK_LEVEL_IMAGES[15]);
			}
		}
	}
}
