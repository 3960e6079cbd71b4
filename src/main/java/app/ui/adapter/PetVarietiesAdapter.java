/*
 * Shows pet varieties as single-line text rows and narrows them by a name search. petVarieties
 * holds the rows on screen, and varietiesCopy holds a snapshot of the full list taken by
 * copyVarieties. filterVarieties builds its result from that snapshot, so copyVarieties must run
 * after the full list is loaded and before the first search. API 24 and above filter with streams
 * and lower levels use ListFilter, both with the same name-contains test. The result is then
 * swapped in as the displayed list. A tap on a row passes its variety to the optional
 * PetVarietyClickListener.
 */
package app.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.device.ListFilter;
import app.device.Predicate;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.PetVariety;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class PetVarietiesAdapter extends RecyclerView.Adapter<PetVarietiesAdapter.VarietyViewHolder> {

    public static final String TAG = "MyPetsVarietiesAdapter";

    public Context context;

    public ArrayList<PetVariety> petVarieties = new ArrayList<>();

    /**
     * Holds the full list between searches. It stays empty until copyVarieties runs, and a search
     * before that shows no rows.
     */
    public ArrayList<PetVariety> varietiesCopy = new ArrayList<>();

    public PetVarietyClickListener listener;

    public PetVarietiesAdapter(Context context, ArrayList<PetVariety> varieties) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;
        if (varieties != null) {
            this.petVarieties = varieties;
        }
    }

    private int varietyCount() {
        if (this.petVarieties == null) {
            return 0;
        }
        return this.petVarieties.size();
    }

    @NonNull
    @Override
    public VarietyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_text_string, parent, false);
        return new VarietyViewHolder(itemView);
    }

    public void copyVarieties() {
        // An empty displayed list also empties the snapshot, so a later search shows nothing.
        if (this.petVarieties.isEmpty()) {
            this.varietiesCopy.clear();
            return;
        }
        this.varietiesCopy.clear();
        // The snapshot is a separate list that holds the same PetVariety objects, so replacing
        // petVarieties with a search result leaves it unchanged.
        this.varietiesCopy.addAll(this.petVarieties);
        Collections.copy(this.varietiesCopy, this.petVarieties);

        Log.i(PetVarietiesAdapter.TAG, "this.petVarietiesClone size : " + this.varietiesCopy.size());
    }

    public PetVarietyClickListener getListener() {
        return listener;
    }

    public ArrayList<PetVariety> getVarieties() {
        return petVarieties;
    }

    /**
     * The result replaces petVarieties, so each search reads the snapshot and not the displayed
     * rows; that lets a shorter query bring rows back. With Poodle and Pug, the query "Poo" shows
     * Poodle only, and then "P" shows both again.
     */
    public void filterVarieties(final String filterString) {
        if (Build.VERSION.SDK_INT >= 24) {
            this.setVarieties((ArrayList<PetVariety>) this.filterVarietiesStream(this.petVarieties, filterString));
        } else {
            this.setVarieties((ArrayList<PetVariety>) this.filterVarietiesCompat(this.petVarieties, filterString));
        }
    }

    @TargetApi(24)
    private List<PetVariety> filterVarietiesStream(List<PetVariety> varieties, final String filterString) {
        // A null or empty filter shows a copy of the whole snapshot, so the displayed list never
        // is varietiesCopy itself.
        if (TextUtils.isEmpty(filterString)) {
            return new ArrayList<>(this.varietiesCopy);
        }
        // A variety passes when its name contains the query exactly as typed, case included, and
        // the snapshot's order is kept.
        List<PetVariety> cloneVarieties = new ArrayList<>();
        cloneVarieties.addAll(this.varietiesCopy);
        Collections.copy(cloneVarieties, this.varietiesCopy);
        return cloneVarieties.stream().filter(p -> p.getName().contains(filterString)).collect(Collectors.toList());
    }

    /**
     * Gives the same result as the stream version on devices below API 24, using ListFilter with
     * an equivalent Predicate.
     */
    private List<PetVariety> filterVarietiesCompat(List<PetVariety> varieties, final String filterString) {
        if (TextUtils.isEmpty(filterString)) {
            return new ArrayList<>(this.varietiesCopy);
        }
        List<PetVariety> cloneVarieties = new ArrayList<>();
        cloneVarieties.addAll(this.varietiesCopy);
        Collections.copy(cloneVarieties, this.varietiesCopy);
        return ListFilter.filter(cloneVarieties, new Predicate<PetVariety>() {
            @Override
            public boolean test(PetVariety item) {
                return item.getName().contains(filterString);
            }
        });
    }

    public void setVarieties(ArrayList<PetVariety> petVarieties) {
        // Both loading and search results come through here; after loading a full list, call
        // copyVarieties so the snapshot matches it.
        this.petVarieties = petVarieties;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VarietyViewHolder holder, int position) {
        // A null entry leaves the name text as it was, and a tap on that row passes null to the
        // listener.
        final PetVariety variety = this.petVarieties.get(position);
        if (variety != null) {
            holder.nameView.setText(variety.getName());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVarietyClick(variety);
                }
            }
        });
    }

    public void setListener(PetVarietyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.petVarieties == null ? 0 : this.petVarieties.size();
    }

    public class VarietyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public VarietyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.textViewItem);
        }
    }

    public interface PetVarietyClickListener {
        void onVarietyClick(PetVariety variety);
    }

}
