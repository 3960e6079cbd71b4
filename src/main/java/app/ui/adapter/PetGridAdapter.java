/*
 * Lays out pets as fixed-width cells, with one add-pet cell in front (headerCount 1, footerCount
 * 0). Each cell is half of the screen width after subtracting the back-button size.
 * getItemViewType puts the add cell at position 0 and pets after it, so binding reads each pet at
 * position minus 1. Taps go through PetActionListener: the add cell reports isAdd true with no
 * pet, and a pet cell reports isAdd false with its pet and its adapter position.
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

import app.device.DeviceUtils;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.Pet;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PetGridAdapter extends RecyclerView.Adapter {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_PET = 1;
    public static final int TYPE_FOOTER = 2;

    public PetActionListener listener;

    public ArrayList<Pet> pets = new ArrayList<>();

    /**
     * One add-pet cell comes before the pets, which is why binding subtracts 1 from the position.
     */
    public int headerCount = 1;

    /**
     * 0 means no footer cell; getItemViewType never returns TYPE_FOOTER while this stays 0.
     */
    public int footerCount = 0;

    public Context context;

    /**
     * Shared with MyPetsAdapter: isAdd true means an add tap with a null pet, and false means a
     * tap on the given pet.
     */
    public interface PetActionListener {
        void onPetAction(boolean isAdd, int position, Pet pet);
    }

    /**
     * Throws for a null context because inflation and dimension lookups use it.
     */
    public PetGridAdapter(Context context, ArrayList<Pet> pets) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;
        if (this.pets != null) {
            this.pets = pets;
        }
    }

    /**
     * Treats a null list as zero pets, so the type mapping and item count still work.
     */
    private int getPetCount() {
        if (pets == null) {
            return 0;
        }
        return pets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 pets, header 1 and footer 0: position 0 is TYPE_HEADER and positions 1 to 4 are
        // TYPE_PET.
        int contentItemCount = getPetCount();
        if (headerCount != 0 && position < headerCount) {
            //头布局
            return TYPE_HEADER;
        }
        if (footerCount != 0 && position >= (contentItemCount + headerCount)) {
            //底部布局
            return TYPE_FOOTER;
        } else {
            return TYPE_PET;
        }
    }

    public PetActionListener getListener() {
        return listener;
    }

    public ArrayList<Pet> getPets() {
        return pets;
    }

    /**
     * Refreshes every cell, since each pet's position shifts with the list.
     */
    public void setPets(ArrayList<Pet> pets) {
        this.pets = pets;
        notifyDataSetChanged();
    }

    public boolean isFooter(int position) {
        return footerCount != 0 && position >= getPetCount() + headerCount;
    }

    /**
     * Uses the same rule as getItemViewType, so position 0 is the header while headerCount is 1.
     */
    public boolean isHeader(int position) {
        return headerCount != 0 && position < headerCount;
    }

    public void setListener(PetActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.add_pet_at_mine, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int size = context.getResources().getDimensionPixelSize(R.dimen.size_of_back_button);
            // Width is (screenWidth minus size) divided by 2, truncated to int; for example, 1080
            // minus 120 gives 480 px. The value is read when the holder is created, so holders
            // keep the width computed then.
            layoutParams.width = (int) ((DeviceUtils.screenWidth - size) / 2.0f);
            view.setLayoutParams(layoutParams);
            return new AddPetViewHolder(view);
        } else if (viewType == TYPE_PET) {
            // Pet cells get the same width as the add cell, so the cells line up.
            View view = LayoutInflater.from(context).inflate(R.layout.item_of_my_pets_at_mine, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int size = context.getResources().getDimensionPixelSize(R.dimen.size_of_back_button);
            layoutParams.width = (int) ((DeviceUtils.screenWidth - size) / 2.0f);
            view.setLayoutParams(layoutParams);

            return new PetViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            //暂时还没使用
            View view = LayoutInflater.from(context).inflate(R.layout.add_pet_at_mine, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int size = context.getResources().getDimensionPixelSize(R.dimen.size_of_back_button);
            layoutParams.width = (int) ((DeviceUtils.screenWidth - size) / 2.0f);
            view.setLayoutParams(layoutParams);
            return new FooterViewHolder(view);
        }
        // getItemViewType only returns the three constants, so this line runs only for some other
        // type value.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AddPetViewHolder) {
            //添加宠物的holder也是可以怕处理部分事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // Reports the add tap with a null pet, so the listener must check isAdd before
                // using the pet.
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onPetAction(true, position, null);
                    }
                }
            });
        } else if (holder instanceof PetViewHolder) {
            // Subtracts the single header cell: adapter position 1 reads pets index 0.
            final Pet pet = pets.get(position - 1);
            // A null pet skips filling the views, but a click listener is still attached below and
            // reports the null pet with isAdd false.
            if (null != pet) {
                final PetViewHolder mHolder = (PetViewHolder) holder;
                Glide.with(context).load(pet.getAvatar()).placeholder(R.drawable.ic_avatar_default_pet).into(mHolder.petAvatar);
                mHolder.petName.setText(pet.getNickName());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        // The adapter position is passed on, not the list index, so the first pet
                        // reports position 1.
                        getListener().onPetAction(false, position, pet);
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {

        }
    }

    @Override
    public int getItemCount() {
        if (pets == null) {
            //头尾布局数量
            return headerCount + footerCount;
        }
        // For example, 4 pets with header 1 and footer 0 gives 5 cells.
        return pets.size() + headerCount + footerCount;
    }

    public class PetViewHolder extends RecyclerView.ViewHolder {
        //头像
        public ImageView petAvatar;
        //名称
        public TextView petName;

        /**
         * The avatar and name views are looked up once per holder.
         */
        public PetViewHolder(@NonNull View itemView) {
            super(itemView);
            petAvatar = itemView.findViewById(R.id.imageViewMyPetAvatar);
            petName = itemView.findViewById(R.id.textViewPetName);
        }
    }

    /**
     * Only the root view is kept; the click listener is attached to itemView during binding.
     */
    public class AddPetViewHolder extends RecyclerView.ViewHolder {
        public View root;

        public AddPetViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public View root;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
        }
    }
}
