/*
 * Lists a user's integral history, one row per UserIntegrationHistoryModel, each with a signed
 * amount, a source icon and label, and a timestamp. addIntegrations appends to the list and
 * setIntegrations replaces it, and both refresh every row. When a row is bound, the entry's type
 * sets the sign and color of the amount, and its action code picks the icon and label.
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

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.UserIntegrationHistoryModel;

import java.util.ArrayList;

public class UserIntegrationAdapter extends RecyclerView.Adapter<UserIntegrationAdapter.IntegrationViewHolder> {

    public Context context;

    /**
     * Can become null through setIntegrations(null); addIntegrations and getItemCount both handle
     * that case.
     */
    public ArrayList<UserIntegrationHistoryModel> integrations = new ArrayList<>();

    public UserIntegrationAdapter(Context context, ArrayList<UserIntegrationHistoryModel> integrations) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;
        if (integrations != null) {
            this.integrations = integrations;
        }
    }

    private int integrationCount() {
        if (this.integrations == null) {
            return 0;
        }
        return this.integrations.size();
    }

    public void addIntegrations(ArrayList<UserIntegrationHistoryModel> integrations) {
        if (this.integrations == null) {
            this.integrations = new ArrayList<>();
        }
        // New entries go after the existing ones, and a null argument makes addAll throw.
        this.integrations.addAll(integrations);
        this.notifyDataSetChanged();
    }

    public void setIntegrations(ArrayList<UserIntegrationHistoryModel> integrations) {
        // Kept by reference; null leaves zero rows.
        this.integrations = integrations;
        this.notifyDataSetChanged();
    }

    public ArrayList<UserIntegrationHistoryModel> getIntegrations() {
        return integrations;
    }

    @NonNull
    @Override
    public IntegrationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_of_user_integration, parent, false);
        return new IntegrationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull IntegrationViewHolder holder, int position) {
        UserIntegrationHistoryModel item = this.integrations.get(position);

        if (item != null) {

            // Type 1 is shown as a deduction and every other type as a gain. A charge of 50 reads
            // "-50" in colorPrimaryDark for type 1 and "+50" in colorPrimary for anything else.
            // Both branches set text and color because rows are reused.
            if (item.getType() == 1){
                holder.valueText.setText("-"+item.getCharge());
                holder.valueText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }else{
                holder.valueText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.valueText.setText("+"+item.getCharge());
            }

            // Actions 1, 2 and 6 each get their own label, and 6 shares the exchange icon with the
            // default branch. Any other code, 0 or unknown values included, gets the default
            // exchange icon and label.
            switch (item.getAction()){
                case 1:{
                    holder.typeImage.setImageResource(R.drawable.ic_integration_by_walk_dog);
                    holder.typeText.setText(R.string.mine_info_integration_from_walk_pet);
                    break;
                }
                case 2:{
                    holder.typeImage.setImageResource(R.drawable.ic_integration_by_clock_in);
                    holder.typeText.setText(R.string.mine_info_integration_from_clock_in);
                    break;
                }
                case 6:{
                    holder.typeImage.setImageResource(R.drawable.ic_integration_to_exchange);
                    holder.typeText.setText(R.string.mine_info_integration_to_cancel);
                    break;
                }
                default:{
                    holder.typeImage.setImageResource(R.drawable.ic_integration_to_exchange);
                    holder.typeText.setText(R.string.mine_info_integration_to_exchange);
                    break;
                }
            }

            // getCreatedAt is shown exactly as returned, with no formatting.
            holder.timeText.setText(item.getCreatedAt());
        }
    }

    @Override
    public int getItemCount() {
        return this.integrations == null ? 0 : this.integrations.size();
    }

    public class IntegrationViewHolder extends RecyclerView.ViewHolder {

        public ImageView typeImage;
        public TextView typeText;
        public TextView valueText;
        public TextView timeText;

        public IntegrationViewHolder(@NonNull View itemView) {
            super(itemView);
            this.typeImage = itemView.findViewById(R.id.mImageViewType);
            this.typeText = itemView.findViewById(R.id.mTextViewUserIntegrationType);
            this.valueText = itemView.findViewById(R.id.mTextViewUserIntegration);
            this.timeText = itemView.findViewById(R.id.mTextViewOpTime);
        }
    }
}
