/*
 * Lets the user pick a pet from a horizontal list built on PetChooseAdapter. The adapter receives
 * this window through setDialog. The constructor builds the adapter before any pets exist, so the
 * list shows only what a later setPets hands to the adapter. Tapping the back area just closes the
 * window.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PetChooseAdapter;

import androidx.annotation.ColorInt;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.Pet;

import java.util.ArrayList;

public class ChoosePetWindow extends PopupWindow {

    /**
     * Kept only for callers through the getter and setter; nothing in this class passes it on.
     */
    private PetChooseAdapter.PetPickListener selectListener;

    private ArrayList<Pet> pets;

    private static final @ColorInt int DEFAULT_VALUE = 0xEE323B67;

    private FrameLayout backLayout;
    private ImageView backImage;

    private RecyclerView petList;
    private PetChooseAdapter petAdapter;

    public PetChooseAdapter.PetPickListener getSelectListener() {
        return selectListener;
    }

    public ArrayList<Pet> getPets() {
        return pets;
    }

    public void setPets(ArrayList<Pet> pets) {
        this.pets = pets;
        // Stores the list and gives the adapter the same reference.
        petAdapter.setPets(this.pets);
    }

    public ChoosePetWindow(Context context) {
        super(context);
        setOutsideTouchable(true);
        setFocusable(true);
        setClippingEnabled(false);
        // Context.getDrawable needs API 21 or higher.
        setBackgroundDrawable(context.getDrawable(R.drawable.bg_of_choose_pet_window));
        setContentView(LayoutInflater.from(context).inflate(R.layout.window_choose_pet, null, false));
        initViews(context);
    }

    public void setSelectListener(PetChooseAdapter.PetPickListener selectListener) {
        this.selectListener = selectListener;
    }

    private void initViews(Context context) {
        backLayout = getContentView().findViewById(R.id.frameLayoutBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        backImage = getContentView().findViewById(R.id.imageBack);
        backImage.setImageResource(R.drawable.ic_back_gray);
        // pets is still null here, because setPets cannot run until the constructor returns.
        petAdapter = new PetChooseAdapter(context, pets);
        petAdapter.setDialog(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Lays the pets out left to right instead of the default vertical direction.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        petList = getContentView().findViewById(R.id.recyclerViewChoosePet);
        petList.setAdapter(petAdapter);
        petList.setLayoutManager(layoutManager);
    }

    /**
     * The context must be an Activity. Changes the opacity of the host window.
     */
    public void setWindowAlpha(Context context, float alpha) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = alpha;
        activity.getWindow().setAttributes(attributes);
    }

}
