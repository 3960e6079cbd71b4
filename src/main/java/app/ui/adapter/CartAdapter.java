/*
 * RecyclerView adapter for shopping-cart rows. Each row binds one ProductCartItemModel: a Glide
 * thumbnail, the product title, intro and price, a checkbox, a remove button and a count widget.
 * The checkbox writes the selection straight into the item and then calls checkListener. Remove
 * clicks go to removeListener, and count changes go to countChangeListener through the widget.
 * Caller-side handlers decide what a check, remove or count change means. showPetCount switches
 * the price text between a plain price and a price with a converted integral amount.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.device.AppUtils;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.ProductCartItemModel;
import cn.org.nordevia.fast.model.ProductModel;
import cn.org.nordevia.fast.ui.widget.OceanPlusMinusCountWidget;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter {

    public Context context;
    public OnCheckChangeListener checkListener;
    public OnRemoveClickListener removeListener;
    public OceanPlusMinusCountWidget.OnCountChangeListener countChangeListener;
    /**
     * Starts empty and is swapped by the constructor or setItems; setItems(null) makes it null,
     * which getItemCount treats as zero rows.
     */
    public ArrayList<ProductCartItemModel> items = new ArrayList<>();
    /**
     * setShowPetCount does not notify, so rows already on screen keep their old price text until
     * they are bound again.
     */
    public boolean showPetCount = false; // 显示为元还是宠币，默认显示为元

    /**
     * A null context throws at once. A null list keeps the empty default. A non-null list is held
     * by reference, so later changes by the caller show after a notify.
     */
    public CartAdapter(Context context, ArrayList<ProductCartItemModel> items) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }

        this.context = context;

        if (items != null) {
            this.items = items;
        }
    }

    private int itemCount() {
        return items == null ? 0 : items.size();
    }

    public OnCheckChangeListener getCheckListener() {
        return checkListener;
    }

    public OceanPlusMinusCountWidget.OnCountChangeListener getCountChangeListener() {
        return countChangeListener;
    }

    public OnRemoveClickListener getRemoveListener() {
        return removeListener;
    }

    public ArrayList<ProductCartItemModel> getItems() {
        return items;
    }

    public boolean isShowPetCount() {
        return showPetCount;
    }

    /**
     * Appends to the current list, first replacing a null list with an empty one, then refreshes
     * every row. The passed list must be non-null for addAll.
     */
    public void addItems(ArrayList<ProductCartItemModel> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items.addAll(items);

        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference without copying and redraws every row. Passing null shows no
     * rows.
     */
    public void setItems(ArrayList<ProductCartItemModel> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    public void setShowPetCount(boolean showPetCount) {
        this.showPetCount = showPetCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_of_shop_cart, parent, false);
        return new CartViewHolder(itemView);
    }

    public void setCheckListener(OnCheckChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setRemoveListener(OnRemoveClickListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ProductCartItemModel item = items.get(position);
        final ProductModel product = item.getProductModel();

        if (item == null) {
            return;
        }

        final CartViewHolder viewHolder = (CartViewHolder) holder;

        // 加载商品缩略图
        Glide.with(context)
                .load(product.getPics())
                .placeholder(R.drawable.ic_avatar_default_pet)
                .into(viewHolder.thumb);

        // 商品名称
        viewHolder.nameText.setText(product.getTitle());
        // 商品描述
        viewHolder.descText.setText(product.getIntro());
        // 商品价格 或 可兑换宠坚
        if (isShowPetCount()){
            // Shows the price with a currency suffix, then the integral value after conversion by
            // AppUtils.toDisplayAmount, followed by its unit text.
            viewHolder.priceText.setText(product.getPrice() + "元/" + AppUtils.toDisplayAmount(product.getIntegral()) + "万贝壳");
        } else {
            viewHolder.priceText.setText(product.getPrice() + "元");
        }

        // 是否选中，处理点击事件
        Log.i("ShopCart", "productCartItemModel id:"+ item.getProductId() + "productCartItemModel.isSelected() : " +  item.isSelected());
        // setChecked fires no click listener. The only checked-change listener is the empty one
        // set just below, so restoring the state here calls back nothing.
        viewHolder.checkBox.setChecked(item.isSelected());
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click arrives after the box has toggled, so isChecked is already the new
                // state. The item is updated first, and then the listener is told about it with
                // the position captured when the row was bound.
                item.setSelected(((CheckBox)view).isChecked());
                if (getCheckListener() != null) {
                    getCheckListener().onCheckChanged(item, ((CheckBox)view).isChecked(), position);
                }
            }
        });
        // Replaces any checked-change listener that a recycled holder may carry with one that does
        // nothing.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        // 移除商品处理点击事件
        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getRemoveListener() != null) {
                    // position is the index at bind time; it stays unchanged until the row is
                    // bound again.
                    getRemoveListener().onRemoveClick(item, position);
                }
            }
        });

        // 商品数量设置
        viewHolder.countWidget.setCount(item.getProductCount());
        // The widget receives position, item and listener only while a count listener is set.
        // Without one, only the displayed count is updated.
        if (getCountChangeListener() != null) {
            viewHolder.countWidget.setPosition(position);
            viewHolder.countWidget.setProductCartItemModel(item);
            viewHolder.countWidget.setOnCountChangeListener(getCountChangeListener());
        }
    }

    public void setCountChangeListener(OceanPlusMinusCountWidget.OnCountChangeListener countChangeListener) {
        this.countChangeListener = countChangeListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up each child view once per holder, so binding does no view searches.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox; // 商品是否选中的CheckBox
        public ImageView thumb; // 商品缩略图
        public TextView nameText; // 商品名称
        public TextView descText; // 商品描述
        public TextView priceText; // 商品价格
        public ImageButton removeButton; // 移除按钮
        public OceanPlusMinusCountWidget countWidget; // 购买数量

        public CartViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.mCheckBoxProduct);
            thumb = itemView.findViewById(R.id.mImageViewProductThumb);
            nameText = itemView.findViewById(R.id.mTextViewProductName);
            descText = itemView.findViewById(R.id.mTextViewProductDesc);
            priceText = itemView.findViewById(R.id.mTextViewProductPrice);
            removeButton = itemView.findViewById(R.id.mImageButtonRemove);
            countWidget = itemView.findViewById(R.id.mOceanPlusMinusCountWidget);
        }
    }

    /**
     * isChecked is the box's new state, and position is the row index from the last bind.
     */
    public interface OnCheckChangeListener {

        void onCheckChanged(ProductCartItemModel model, boolean isChecked, int position);
    }

    public interface OnRemoveClickListener {

        void onRemoveClick(ProductCartItemModel model, int position);
    }
}
