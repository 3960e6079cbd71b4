/*
 * Shows a vertical list of pet rows with optional header and footer rows around them. With
 * headerCount 0 and footerCount 1, the list is the pets followed by a single add-pet row.
 * getItemViewType maps a position to a type from those counts, and onCreateViewHolder inflates the
 * matching layout. Binding fills a pet row with its avatar (loaded by Glide), name, variety, sex
 * label and background, age, bind state, mileage, walk count and average walk time. Taps go to a
 * PetGridAdapter.PetActionListener: the footer reports isAdd true with no pet, and a pet row
 * reports isAdd false with its pet.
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

import app.device.AppConstants;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.Pet;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MyPetsAdapter extends RecyclerView.Adapter {
    //view类型
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_PET = 1;
    public static final int TYPE_FOOTER = 2;

    /**
     * 0 means no header row is inserted before the pets.
     */
    public int headerCount = 0;

    /**
     * One footer row always follows the pets; it is the add-pet entry.
     */
    public int footerCount = 1;

    public ArrayList<Pet> pets = new ArrayList<>();
    /**
     * Shared listener type with PetGridAdapter; it may be null, and every click handler checks it
     * first.
     */
    public PetGridAdapter.PetActionListener listener;
    public Context context;

    /**
     * Throws for a null context because every inflation and resource lookup below uses it.
     */
    public MyPetsAdapter(Context context, ArrayList<Pet> pets) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;
        // The pets list may end up null here or through setPets; getItemCount and getPetCount
        // treat null as zero pets.
        if (this.pets != null) {
            this.pets = pets;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.add_pet_at_mine_vertial, parent, false);
            // The margins are changed on the params object the inflated view already holds, before
            // the view is attached, so no setLayoutParams call is needed.
            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int xlargeMargin = context.getResources().getDimensionPixelSize(R.dimen.xlarge_margin);
            int smallMargin = context.getResources().getDimensionPixelSize(R.dimen.small_margin);
            //重置参数
            layoutParams.setMargins(xlargeMargin, smallMargin, xlargeMargin, smallMargin);
            // The header and footer share one layout and the same margins; only the holder class
            // differs.
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_PET) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_of_my_pets, parent, false);
            return new PetViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.add_pet_at_mine_vertial, parent, false);
            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int xlargeMargin = context.getResources().getDimensionPixelSize(R.dimen.xlarge_margin);
            int smallMargin = context.getResources().getDimensionPixelSize(R.dimen.small_margin);
            //重置参数
            layoutParams.setMargins(xlargeMargin, smallMargin, xlargeMargin, smallMargin);
            return new FooterViewHolder(view);
        }
        // getItemViewType only returns the three constants, so this line runs only for some other
        // type value.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 pets, headerCount 0 and footerCount 1: positions 0 to 2 are TYPE_PET and position
        // 3 is TYPE_FOOTER.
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

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Header rows need no binding.
        if (holder instanceof HeaderViewHolder) {

        } else if (holder instanceof PetViewHolder) {
            // Pets are indexed by the raw adapter position, which matches the list only while
            // headerCount is 0.
            final Pet pet = pets.get(position);
            if (null == pet) return;
            PetViewHolder mHolder = (PetViewHolder) holder;
            Glide.with(context).load(pet.getAvatar()).placeholder(R.drawable.ic_avatar_default_pet).into(mHolder.avatar);
            mHolder.name.setText(pet.getNickName());
            mHolder.variety.setText(pet.getVarietyName());
            // Sex 1 uses the first label and one background, 2 uses the second, and any other
            // value uses the third label with the plain background.
            int sex = pet.getSex();
            if (sex == 1) {
                mHolder.itemView.setBackgroundResource(R.drawable.bg_pet_gg_detail);
                mHolder.sex.setText(context.getResources().getStringArray(R.array.pet_sex)[0]);
            } else if (sex == 2) {
                mHolder.itemView.setBackgroundResource(R.drawable.bg_pet_mm_detail);
                mHolder.sex.setText(context.getResources().getStringArray(R.array.pet_sex)[1]);
            } else {
                //背景图片
                mHolder.itemView.setBackgroundResource(R.drawable.bg_pet_detail);
                mHolder.sex.setText(context.getResources().getStringArray(R.array.pet_sex)[2]);
            }
            mHolder.age.setText(pet.getAge());
            // Only the value 1 counts as bound; any other value shows the unbound text.
            if (pet.getIsBind() == 1) {
                mHolder.bleStatus.setText("已绑定");
            } else {
                mHolder.bleStatus.setText("未绑定");

            }
            mHolder.totalMiles.setText(String.valueOf(pet.getMileAge()));
            mHolder.walkCount.setText(String.valueOf(pet.getCount()));
            int count = pet.getCount();
            // The count check keeps a pet with no walks from getting a NaN or infinite average,
            // since this float division would not throw.
            if (count > 0) {
                // Total time is divided by count times 60; for example, a time of 3600 with 2
                // walks gives 30.0.
                float averageMinutes = pet.getTime() / (count * 60.0f);
                mHolder.averageDuration.setText(String.format(AppConstants.TWO_DECIMAL_FORMAT, averageMinutes));
            } else {
                // With no walks, the average is shown as "0".
                mHolder.averageDuration.setText(String.valueOf(0));
            }
            // The bound position and pet are captured for the click, so the listener gets the
            // values from the latest bind.
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onPetAction(false, position, pet);
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            // The footer reports isAdd true with a null pet, so the listener must not dereference
            // the pet in that case.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onPetAction(true, position, null);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With a null list, only the header and footer rows count.
        if (pets == null) {
            //头尾布局数量
            return headerCount + footerCount;
        }
        // For example, 3 pets with header 0 and footer 1 gives 4 rows.
        return pets.size() + headerCount + footerCount;
    }

    public PetGridAdapter.PetActionListener getListener() {
        return listener;
    }

    /**
     * Uses the same rule as getItemViewType, so it agrees with the type assigned to a position.
     */
    public boolean isHeader(int position) {
        return headerCount != 0 && position < headerCount;
    }

    /**
     * A position counts as the footer once it passes every header and pet row; with 3 pets and no
     * header, positions 3 and up.
     */
    public boolean isFooter(int position) {
        return footerCount != 0 && position >= getPetCount() + headerCount;
    }

    private int getPetCount() {
        if (pets == null) {
            return 0;
        }
        return pets.size();
    }

    public void setPets(ArrayList<Pet> pets) {
        this.pets = pets;
        // The whole list is refreshed, which also moves the footer to its new position.
        notifyDataSetChanged();
    }

    public void setListener(PetGridAdapter.PetActionListener listener) {
        this.listener = listener;
    }

    public class PetViewHolder extends RecyclerView.ViewHolder {
        //头像
        public ImageView avatar;
        //名字
        public TextView name;
        //品种
        public TextView variety;
        //年龄
        public TextView age;
        //性别
        public TextView sex;
        //绑定状态
        public TextView bleStatus;

        //总公里数
        public TextView totalMiles;
        //总的散步次数
        public TextView walkCount;
        //平均散步时长
        public TextView averageDuration;

        /**
         * Each row view is looked up once per holder and reused on every bind.
         */
        public PetViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageViewMyPetAvatar);
            name = itemView.findViewById(R.id.textViewPetName);
            variety = itemView.findViewById(R.id.textViewPetVariety);
            age = itemView.findViewById(R.id.textViewPetAge);
            sex = itemView.findViewById(R.id.textViewPetSex);
            bleStatus = itemView.findViewById(R.id.textViewPetBleStatus);
            totalMiles = itemView.findViewById(R.id.textViewWalkingTotalMiles);
            walkCount = itemView.findViewById(R.id.textViewWalkingCount);
            averageDuration = itemView.findViewById(R.id.textViewDAverageDuration);
        }
    }

    /**
     * The header and footer holders only keep the root view; taps are attached to itemView during
     * binding.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View root;

        public HeaderViewHolder(@NonNull View itemView) {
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
