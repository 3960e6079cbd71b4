/*
 * Renders a pet ranking as rows of avatar, nickname, rank and mileage, drawing the user's own pet
 * on a highlighted background. The list comes from the constructor or setRankPets, and neither
 * stores null. Each bind of a non-null entry sets every view and the background, so a reused row
 * keeps nothing from its earlier position.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.device.FontUtils;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.RankPet;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankViewHolder> {

    public Context context;

    public ArrayList<RankPet> rankPets = new ArrayList<>();

    public RankingAdapter(Context context, ArrayList<RankPet> rankPets) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;
        if (rankPets != null) {
            this.rankPets = rankPets;
        }
    }

    /**
     * A null argument is ignored and the current ranking stays on screen.
     */
    public void setRankPets(ArrayList<RankPet> rankPets) {
        if (rankPets == null) {
            return;
        }
        this.rankPets = rankPets;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_of_ranking_dog, parent, false);
        return new RankViewHolder(itemView);
    }

    public ArrayList<RankPet> getRankPets() {
        return rankPets;
    }

    @Override
    public void onBindViewHolder(@NonNull RankViewHolder holder, int position) {
        RankPet rankPet = this.rankPets.get(position);
        if (rankPet != null) {
            Glide.with(this.context).load(rankPet.getAvatar()).placeholder(R.drawable.ic_avatar_default_pet).into(holder.avatarImage);
            holder.nameText.setText(rankPet.getNickName());

            // Rank and mileage are turned into text with String.valueOf, so rank 3 shows as "3".
            holder.rankText.setText(String.valueOf(rankPet.getRank()));

            holder.kmText.setText(String.valueOf(rankPet.getMileAge()));
            // The condensed font is applied to the mileage text alone, on every bind.
            FontUtils.applyFont(context, R.font.din_condensed_bold, holder.kmText);

            // 自己的名次酷炫样式
            if (rankPet.getIsme() == 1) {
                // getIsme() == 1 marks the user's own pet. Both branches set the background
                // because holders are reused. Without the transparent branch, the highlight would
                // carry over to other rows.
                holder.itemView.setBackgroundResource(R.color.colorRankingSelfPet);
            } else {
                holder.itemView.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    @Override
    public int getItemCount() {
        // No null check is needed here, because the constructor and setRankPets never store null.
        return this.rankPets.size();
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarImage;
        public TextView nameText;
        public TextView rankText;
        public TextView kmText;

        public RankViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rankText = itemView.findViewById(R.id.textViewDogRank);
            this.avatarImage = itemView.findViewById(R.id.imageViewPetAvatar);
            this.nameText = itemView.findViewById(R.id.textViewDogName);
            this.kmText = itemView.findViewById(R.id.textViewDogKilometer);
        }
    }
}
