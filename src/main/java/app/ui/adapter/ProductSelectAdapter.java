/*
 * Shows products for picking, each row with a picture, title and price. Two kinds of taps go to
 * optional listeners: a tap on the row and a tap on its add-to-cart area. Listeners are fetched
 * through their getters when the tap happens, so a listener set after rows are bound still works,
 * and a null listener makes the tap do nothing. The price text uses showWanCount, read at bind
 * time, to choose a cash-only or a cash plus shell format. The item list is kept by reference, and
 * addItems appends into it.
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

import com.bumptech.glide.Glide;

import app.device.AppUtils;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.ProductModel;

import java.util.ArrayList;

/**
 * 用于选择产品的适配器
 */
public class ProductSelectAdapter extends RecyclerView.Adapter {

    /**
     * 上下文
     */
    public Context context;

    /**
     * 产品列表
     */
    public ArrayList<ProductModel> items = new ArrayList<ProductModel>();

    /**
     * Receives the whole row view, not the add-to-cart button, together with the product and its
     * bound position.
     */
    public interface OnAddToCartListener {
        void onAddToCartClick(ProductModel product, View view, int position);
    }

    /**
     * Receives the product and the position it had when the row was bound.
     */
    public interface OnProductClickListener {
        void onItemClick(ProductModel product, int position);
    }

    /**
     * 加入购物车的监听
     */
    public OnAddToCartListener addToCartListener;

    /**
     * 轻触产品的监听
     */
    public OnProductClickListener itemClickListener;

    /**
     * 是否使用万做单位
     */
    public boolean showWanCount = false;

    public OnProductClickListener getItemClickListener() {
        return itemClickListener;
    }

    public OnAddToCartListener getAddToCartListener() {
        return addToCartListener;
    }

    public ArrayList<ProductModel> getItems() {
        return items;
    }

    public boolean getShowWanCount() {
        return showWanCount;
    }

    /**
     * A null context throws NullPointerException. A null items argument keeps the empty list from
     * the field.
     */
    public ProductSelectAdapter(Context context, ArrayList<ProductModel> items) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;

        if (items != null) {
            this.items = items;
        }
    }

    private int countItems() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    /**
     * 追加数据源
     * @param items
     */
    public void addItems(ArrayList<ProductModel> items) {
        // Recreates a list after setItems(null). A null argument makes addAll throw
        // NullPointerException.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * 设置数据源
     * @param items
     */
    public void setItems(ArrayList<ProductModel> items) {
        // Null is allowed and shows no rows. Every row is rebound, which also picks up a changed
        // showWanCount.
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Only stores the flag. Rows already shown keep their old price text until they are rebound.
     */
    public void setShowWanCount(boolean showWanCount) {
        this.showWanCount = showWanCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_of_product, parent, false);
        return new ProductItemViewHolder(view);
    }

    /**
     * 设置加入购物车的监听
     * @param addToCartListener
     */
    public void setAddToCartListener(OnAddToCartListener addToCartListener) {
        this.addToCartListener = addToCartListener;
    }

    /**
     * 设置轻触产品的监听
     * @param listener
     */
    public void setItemClickListener(OnProductClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only positions below getItemCount reach here. A null entry returns before the click
        // handlers are reset, so a reused row keeps its previous handlers and content.
        ProductModel product = this.items.get(position);
        if (product == null) {
            return;
        }

        ProductItemViewHolder itemViewHolder = (ProductItemViewHolder)holder;

        Glide.with(this.context)
                .load(product.getPics())
                .placeholder(R.drawable.ic_avatar_default_pet)
                .into(itemViewHolder.thumbnail);

        itemViewHolder.nameText.setText(product.getTitle());

        // With the flag off, price 12 reads 12元. With it on, the shell amount is
        // formatted by AppUtils.toDisplayAmount and followed by 万贝壳.
        if (this.getShowWanCount()) {
            itemViewHolder.shellCountText.setText(product.getPrice() + "元/" + AppUtils.toDisplayAmount(product.getIntegral()) + "万贝壳");
        } else {
            itemViewHolder.shellCountText.setText(product.getPrice() + "元");
        }

        // Each bind replaces the handlers of the reused holder, so they capture this row's product
        // and position. The position stays as bound until the row is bound again.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(product, position);
                }
            }
        });

        itemViewHolder.addToCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAddToCartListener() != null) {
                    getAddToCartListener().onAddToCartClick(product, itemViewHolder.itemView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public class ProductItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * 产品标题
         */
        public TextView nameText;
        /**
         * 产品预览图
         */
        public ImageView thumbnail;
        /**
         * 产品交换价格
         */
        public TextView shellCountText;
        /**
         * 添加到购物车的按钮
         */
        public FrameLayout addToCartLayout;
        /**
         * 加入购物车的指示图标
         */
        public ImageView addToCartIcon;

        /**
         * Looks up the views once per inflated row. addToCartLayout is the tap target for the
         * add-to-cart listener.
         */
        public ProductItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.nameText = itemView.findViewById(R.id.mTextViewProductName);
            this.thumbnail = itemView.findViewById(R.id.mImageViewProduct);
            this.shellCountText = itemView.findViewById(R.id.mTextViewShellCount);
            this.addToCartLayout = itemView.findViewById(R.id.mFlayoutAddToCart);
            this.addToCartIcon = itemView.findViewById(R.id.mImageViewAddToCart);
        }
    }
}
