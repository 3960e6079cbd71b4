/*
 * RecyclerView adapter that draws a vertical chain of user rank levels. Each row shows a level
 * icon picked by level id from reached or unreached arrays, the level subtitle, and either the
 * completion time or an "unreached" label. Connector lines above and below each icon are hidden at
 * the two ends so the chain stops at the first and last rows. The selected background state marks
 * reached levels.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.UserRankLevel;

import java.util.ArrayList;

public class RankAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Only stored and returned through its accessors; binding does not read it.
     */
    public UserRankLevel selectedLevel;
    /**
     * Loaded from the user_rank_level integer array in the constructor.
     */
    public int[] levelIds; // 等级id
    public ArrayList<UserRankLevel> levels = new ArrayList<>();
    /**
     * Sixteen icons in four tiers of one to four stars. A level with id n uses index n - 1, so ids
     * must run from 1 to 16.
     */
    public int[] unreachedIcons = new int[] {
            R.drawable.ic_user_rank_level_primary_one_star_unreach,
            R.drawable.ic_user_rank_level_primary_two_star_unreach,
            R.drawable.ic_user_rank_level_primary_three_star_unreach,
            R.drawable.ic_user_rank_level_primary_four_star_unreach,
            R.drawable.ic_user_rank_level_middle_one_star_unreach,
            R.drawable.ic_user_rank_level_middle_two_star_unreach,
            R.drawable.ic_user_rank_level_middle_three_star_unreach,
            R.drawable.ic_user_rank_level_middle_four_star_unreach,
            R.drawable.ic_user_rank_level_high_one_star_unreach,
            R.drawable.ic_user_rank_level_high_two_star_unreach,
            R.drawable.ic_user_rank_level_high_three_star_unreach,
            R.drawable.ic_user_rank_level_high_four_star_unreach,
            R.drawable.ic_user_rank_level_top_one_star_unreach,
            R.drawable.ic_user_rank_level_top_two_star_unreach,
            R.drawable.ic_user_rank_level_top_three_star_unreach,
            R.drawable.ic_user_rank_level_top_four_star_unreach
    }; // 等级未达成所对应的图片资源
    /**
     * Uses the same order and the same n - 1 indexing as unreachedIcons.
     */
    public int[] reachedIcons = new int[] {
            R.drawable.ic_user_rank_level_primary_one_star_reached,
            R.drawable.ic_user_rank_level_primary_two_star_reached,
            R.drawable.ic_user_rank_level_primary_three_star_reached,
            R.drawable.ic_user_rank_level_primary_four_star_reached,
            R.drawable.ic_user_rank_level_middle_one_star_reached,
            R.drawable.ic_user_rank_level_middle_two_star_reached,
            R.drawable.ic_user_rank_level_middle_three_star_reached,
            R.drawable.ic_user_rank_level_middle_four_star_reached,
            R.drawable.ic_user_rank_level_high_one_star_reached,
            R.drawable.ic_user_rank_level_high_two_star_reached,
            R.drawable.ic_user_rank_level_high_three_star_reached,
            R.drawable.ic_user_rank_level_high_four_star_reached,
            R.drawable.ic_user_rank_level_top_one_star_reached,
            R.drawable.ic_user_rank_level_top_two_star_reached,
            R.drawable.ic_user_rank_level_top_three_star_reached,
            R.drawable.ic_user_rank_level_top_four_star_reached
    }; // 等级已达成所对应的图片资源

    /**
     * A null context throws at once. The level-id array is read from resources here. A null list
     * keeps the empty default, and any other list is held by reference.
     */
    public RankAdapter(Context context, ArrayList<UserRankLevel> levels) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }

        this.context = context;
        this.levelIds = context.getResources().getIntArray(R.array.user_rank_level);

        if (levels != null) {
            this.levels = levels;
        }
    }

    private int itemCount() {
        return levels == null ? 0 : levels.size();
    }

    /**
     * Appends, first replacing a null list, and redraws all rows. The argument must be non-null.
     */
    public void addLevels(ArrayList<UserRankLevel> levels) {

        if (this.levels == null) {
            this.levels = new ArrayList<>();
        }

        this.levels.addAll(levels);

        notifyDataSetChanged();
    }

    /**
     * Swaps the reference without copying; null shows zero rows.
     */
    public void setLevels(ArrayList<UserRankLevel> levels) {
        this.levels = levels;

        notifyDataSetChanged();
    }

    public UserRankLevel getSelectedLevel() {
        return selectedLevel;
    }

    public ArrayList<UserRankLevel> getLevels() {
        return levels;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_of_user_rank_level, parent, false);
        return new RankViewHolder(itemView);
    }

    public void setSelectedLevel(UserRankLevel selectedLevel) {
        this.selectedLevel = selectedLevel;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserRankLevel level = levels.get(position);

        if (level == null) {
            return;
        }

        RankViewHolder viewHolder = (RankViewHolder) holder;

        // Reset on every bind, because a recycled holder keeps the selected state from its
        // previous level. That state is set again below.
        viewHolder.levelBackground.setBackgroundResource(R.drawable.bg_of_user_rank);

        // 设置分割线可显示状态
        if (position == 0) {
            viewHolder.lineHeader.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.lineHeader.setVisibility(View.VISIBLE);
        }

        if (position == getItemCount() - 1) {
            viewHolder.lineFooter.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.lineFooter.setVisibility(View.VISIBLE);
        }

        // 显示等级状态
        if (!level.getCompleteAt().isEmpty()) {
            viewHolder.levelIndicator.setImageResource(reachedIcons[level.getId() - 1]);
            viewHolder.levelBackground.setSelected(true);
            viewHolder.statusText.setText(level.getCompleteAt() + "已达成");
        } else {
            viewHolder.levelIndicator.setImageResource(unreachedIcons[level.getId() - 1]);
            viewHolder.levelBackground.setSelected(false);
            viewHolder.statusText.setText("未达成");
        }

        // 设置描述信息
        viewHolder.targetText.setText(level.getSubtitle());
    }

    @Override
    public int getItemCount() {
        // Returns zero when setLevels(null) has cleared the list.
        return levels == null ? 0 : levels.size();
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {

        public ImageView lineHeader; // 层级结构上方所显示的连接线
        public ImageView lineFooter; // 层级结构下方所显示的连接线
        public FrameLayout levelBackground; // 等级背景图
        public ImageView levelIndicator; // 等级图标
        public TextView targetText; // 等级描述
        public TextView statusText; // 等级状态

        public RankViewHolder(@NonNull View itemView) {
            super(itemView);
            lineHeader = itemView.findViewById(R.id.mImageViewLineHeader);
            lineFooter = itemView.findViewById(R.id.mImageViewLineFooter);
            levelBackground = itemView.findViewById(R.id.mFLayoutUserRankLevel);
            levelIndicator = itemView.findViewById(R.id.mImageViewUserRankLevelIndicator);
            targetText = itemView.findViewById(R.id.mTextViewLevelTarget);
            statusText = itemView.findViewById(R.id.mTextViewLevelStatus);
        }
    }
}
