/*
 * Shows pets as choice cards, each with an avatar, name, total mileage, walk count, average
 * mileage and average walk time. The first card gets left padding and the last card gets right
 * padding. Pressing a card's select button reads the select listener from the ChoosePetWindow set
 * through setDialog, reports the pet and its position, then dismisses the window. If no window is
 * set, the button does nothing. The pet list can be replaced, cleared or appended to, and each
 * change refreshes every card.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.device.AppConstants;
import app.ui.popup.ChoosePetWindow;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.Pet;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PetChooseAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<Pet> pets = new ArrayList<>();
    /**
     * Read from xxlarge_padding in the constructor and applied only to the outer edge of the first
     * and last cards.
     */
    public int padding;
    public interface  PetPickListener{
        void onPetPicked(Pet pet,int pos);
    }
    /**
     * 宠物选择的对话框，该选项可有可无
     */
    public ChoosePetWindow dialog;

    /**
     * 宠物选择的回调
     */
    public PetPickListener pickListener;

    /**
     * Throws for a null context because the padding lookup and every inflation use it.
     */
    public PetChooseAdapter(Context context, ArrayList<Pet> pets) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;
        padding = context.getResources().getDimensionPixelSize(R.dimen.xxlarge_padding);
        // A null argument keeps the default empty list.
        if(pets!=null){
            this.pets = pets;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_of_choose_pet, parent, false);
        return new PetChooseViewHolder(view);
    }

    /**
     * Clears the list object the adapter holds, which is the same object the caller passed in
     * through the constructor or setPets.
     */
    public void clear() {
        pets.clear();
        notifyDataSetChanged();
    }

    public ArrayList<Pet> getPets(){
        return  pets;
    }

    /**
     * Appends to the end and rebinds everything, so the card that used to be last loses its right
     * padding.
     */
    public void addPet(@NonNull Pet pet){
            pets.add(pet);
            notifyDataSetChanged();
    }

    /**
     * Uses ArrayList.get, so a position outside the list throws IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return this.pets.get(position);
    }

    public void setDialog(ChoosePetWindow dialog) {
        this.dialog = dialog;
    }

    public void setPets(ArrayList<Pet> pets) {
        this.pets = pets;
        notifyDataSetChanged();
    }

    public void setPickListener(PetPickListener pickListener) {
        this.pickListener = pickListener;
    }

    @Override
    public int getItemCount() {
        // No header or footer rows here; each position maps directly to a pet.
        return pets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final Pet pet = pets.get(position);
        // A null entry leaves the card unbound.
        if(null==pet)return;
        PetChooseViewHolder mHolder = (PetChooseViewHolder) holder;
        // The position 0 check runs first, so a single card gets only the left padding.
        if (position == 0) {
            mHolder.itemLayout.setPadding(padding, 0, 0, 0);
        } else if (position == getItemCount() - 1) {
            // Middle cards have their padding reset, because a recycled holder may still carry
            // edge padding from an earlier bind.
            mHolder.itemLayout.setPadding(0, 0, padding, 0);
        } else {
            mHolder.itemLayout.setPadding(0, 0, 0, 0);
        }
        Glide.with(context).load(pet.getAvatar()).placeholder(R.drawable.ic_avatar_default_pet).into(mHolder.avatar);
        mHolder.petName.setText(pet.getNickName());
        mHolder.totalMiles.setText(pet.getMileAge() + "公里");
        //总共的遛狗次数
        int count = pet.getCount();
        // The walk count is shown followed by the times suffix.
        mHolder.walkCount.setText( count+ "次");
        // The count check avoids dividing by zero when a pet has no walks.
        if (count > 0) {
            //平均公里
            float averageMiles = pet.getMileAge()/count;
            mHolder.averageMiles.setText(String.format(AppConstants.TWO_DECIMAL_FORMAT,averageMiles) + "公里");
            //平均时长
            float averageMinutes =  pet.getTime()/(count*60.0f);
            mHolder.averageDuration.setText(String.format(AppConstants.TWO_DECIMAL_FORMAT,averageMinutes)+ "分钟");
        } else {
            // With no walks, both averages show fixed zero texts.
            mHolder.averageMiles.setText("0.00公里");
            mHolder.averageDuration.setText("0.00分钟");
        }
        mHolder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only acts when a dialog is set; otherwise it is ignored.
                if (dialog != null) {
                    // The pick listener is replaced by the dialog's listener on every tap, so a
                    // listener set through setPickListener is overwritten whenever a dialog is
                    // present.
                    setPickListener(dialog.getSelectListener());
                    if (pickListener != null) {
                        pickListener.onPetPicked(pet,position);
                    }
                    // The dialog is dismissed after the callback runs, even when no listener was
                    // supplied.
                    dialog.dismiss();
                }
            }
        });
    }

    public class PetChooseViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        //总公里数
        public TextView totalMiles;
        //头像
        public ImageView avatar;
        //宠物名称
        public TextView petName;
        //散步总次数
        public TextView walkCount;
        //平均公里数
        public TextView averageMiles;
        //平均散步时长
        public TextView averageDuration;
        //确定按钮
        public Button selectButton;

        /**
         * Each card view is looked up once per holder.
         */
        public PetChooseViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.llayoutChooseItem);
            avatar = itemView.findViewById(R.id.imageViewPetAvatar);
            averageMiles = itemView.findViewById(R.id.textViewAverageMiles);
            petName = itemView.findViewById(R.id.textViewPetName);
            totalMiles = itemView.findViewById(R.id.textViewWalkingTotalMiles);
            walkCount = itemView.findViewById(R.id.textViewWalkingCount);
            averageDuration = itemView.findViewById(R.id.textViewDAverageDuration);
            selectButton = itemView.findViewById(R.id.buttonSelected);
        }
    }
}
