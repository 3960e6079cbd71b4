/*
 * Lists walking records under one month header row in a RecyclerView. Row 0 is the header, built
 * from month and distance, and each later row n shows records.get(n - 1). The adapter therefore
 * reports one more row than there are records, or zero rows when there are none. Records are
 * replaced, appended or cleared with a full refresh each time, and a tap on a record row goes to
 * the optional RecordClickListener.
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

import app.device.AppUtils;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.Month;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.model.PetRecordWithWalking;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class PetRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the header row; record rows get the superclass default of 0.
     */
    public static final int TYPE_MONTH = 1;

    public Context context;

    public ArrayList<PetRecordWithWalking> records = new ArrayList<>();

    /**
     * Read by the header row on every bind, so it must be set before any records are shown.
     */
    public Month month;

    /**
     * Shown in the header exactly as stored, followed by "公里". setDistance does not refresh, so a
     * new value only appears once the header is bound again.
     */
    public String distance;

    public RecordClickListener listener;

    public PetRecordAdapter(Context context, ArrayList<PetRecordWithWalking> records) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;
        if (records != null) {
            this.records = records;
        }
    }

    /**
     * A null argument is ignored and the current rows stay; any other list is kept by reference.
     */
    public void setRecords(ArrayList<PetRecordWithWalking> records) {
        if (records == null) {
            return;
        }
        this.records = records;
        this.notifyDataSetChanged();
    }

    public RecordClickListener getListener() {
        return listener;
    }

    public ArrayList<PetRecordWithWalking> getRecords() {
        return records;
    }

    public String getDistance() {
        return distance;
    }

    public void clearRecords() {
        if (this.records == null) {
            return;
        }
        // Empties the stored list object in place, which also empties the caller's list, since the
        // adapter holds it by reference.
        this.records.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Refreshes every row, even though only the header reads month.
     */
    public void setMonth(Month month) {
        this.month = month;
        this.notifyDataSetChanged();
    }

    // the first row is the month header
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return PetRecordAdapter.TYPE_MONTH;
        }
        return super.getItemViewType(position);
    }

    public void addRecords(ArrayList<PetRecordWithWalking> records) {
        if (this.records == null) {
            this.records = new ArrayList<>();
        }
        // The list is created before the null check, so a null argument still leaves records
        // non-null and changes nothing else.
        if (records == null) {
            return;
        }
        this.records.addAll(records);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_MONTH) {
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_of_month_record, parent, false);
            return new MonthViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_of_record_with_walking_pet, parent, false);
        return new RecordViewHolder(itemView);
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rawHolder, final int position) {
        if (getItemViewType(position) == PetRecordAdapter.TYPE_MONTH) {
            MonthViewHolder holder = (MonthViewHolder) rawHolder;
            // A month value of 3 renders as "3月".
            holder.monthText.setText(this.month.getMonth() + "月");
            holder.mileageText.setText(this.getDistance() + "公里");
        } else {
            // The index shifts by one to skip the header: with 3 records the adapter has 4 rows,
            // and row 2 binds records.get(1).
            final PetRecordWithWalking record = this.records.get(position - 1);
            RecordViewHolder holder = (RecordViewHolder) rawHolder;
            holder.dateText.setText(record.getStartAt());

            Glide.with(context).load(record.getImage()).placeholder(R.drawable.ic_avatar_default_pet).into(holder.pathImage);
            holder.kilometerText.setText(record.getMileAge());
            holder.durationText.setText(AppUtils.formatDuration(record.getTime()));

            Pet pet = record.getPet();
            if (pet != null) {
                Glide.with(this.context).load(pet.getAvatar()).placeholder(R.drawable.ic_avatar_default_pet).into(holder.avatarImage);
                holder.petNameText.setText(pet.getNickName());
            } else {
                // A recycled row must not keep the previous record's pet.
                Glide.with(this.context).clear(holder.avatarImage);
                holder.avatarImage.setImageResource(R.drawable.ic_avatar_default_pet);
                holder.petNameText.setText("");
            }

            // A new listener is set on every bind. It captures this record and the adapter
            // position, and that position counts the header, so the first record is reported as
            // position 1.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRecordClick(record, position);
                    }
                }
            });
        }
    }

    public void setListener(RecordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // An empty list returns 0 instead of 1, so the header never shows without records.
        if (this.records == null || this.records.isEmpty()) {
            return 0;
        }
        return this.records.size() + 1;
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;
        public RoundedImageView pathImage;
        public TextView kilometerText;

        public TextView durationText;
        public ImageView avatarImage;
        public TextView petNameText;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            this.pathImage = itemView.findViewById(R.id.imageViewRecordPath);
            this.dateText = itemView.findViewById(R.id.textViewWalkingPetDate);

            this.kilometerText = itemView.findViewById(R.id.textViewMapModeKilometer);
            this.durationText = itemView.findViewById(R.id.textVeiwWalkingPetDuration);
            this.avatarImage = itemView.findViewById(R.id.imageViewPetAvatar);
            this.petNameText = itemView.findViewById(R.id.textViewPetName);
        }
    }

    public class MonthViewHolder extends RecyclerView.ViewHolder {

        public TextView monthText;
        public TextView mileageText;

        public MonthViewHolder(@NonNull View itemView) {
            super(itemView);
            this.monthText = itemView.findViewById(R.id.textViewMonth);
            this.mileageText = itemView.findViewById(R.id.textViewMileAge);
        }
    }

    /**
     * Receives the tapped record and its adapter position, header included.
     */
    public interface RecordClickListener {
        void onRecordClick(PetRecordWithWalking record, int position);
    }
}
