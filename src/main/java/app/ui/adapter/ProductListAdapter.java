/*
 * Lists products using the exchange row layout, filling the thumbnail, title, intro, price and
 * count for each. The showWanCount flag chooses between a cash-only price and a cash plus shell
 * price formatted through AppUtils.toDisplayAmount. The flag is read during binding, and
 * setShowWanCount does not refresh rows. A change therefore applies only to rows bound afterwards,
 * for instance after setItems or another notify call.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 产品清单适配器
 */
public class ProductListAdapter extends RecyclerView.Adapter {

    /**
     * 上下文
     */
    public Context context;
    /**
     * 产品列表
     */
    public ArrayList<ProductModel> items = new ArrayList<ProductModel>();
    /**
     * 是否显示万贝壳
     */
    public boolean showWanCount = false;

    /**
     * A null context throws NullPointerException. A null items argument keeps the empty list from
     * the field.
     */
    public ProductListAdapter(Context context, ArrayList<ProductModel> items) {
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
        // NullPointerException. Appends go into the list that the constructor or setItems
        // received.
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
        // Kept by reference. Null shows no rows.
        this.items = items;

        this.notifyDataSetChanged();
    }

    public ArrayList<ProductModel> getItems() {
        return items;
    }

    public boolean getShowWanCount() {
        return showWanCount;
    }

    /**
     * Only stores the flag. Rows already on screen need a notify call to show the change.
     */
    public void setShowWanCount(boolean showWanCount) {
        this.showWanCount = showWanCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_of_exchange_procut_item, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only positions below getItemCount reach here, so items is non-null. A null entry leaves
        // the reused row as it was.
        ProductModel productModel = items.get(position);
        if (productModel == null) {
            return;
        }

        ProductViewHolder productViewHolder = (ProductViewHolder)holder;

        // Glide shows the placeholder until this product's picture loads into the thumbnail.
        Glide.with(context)
                .load(productModel.getPics())
                .placeholder(R.drawable.ic_avatar_default_pet)
                .into(productViewHolder.thumbnail);
        productViewHolder.nameText.setText(productModel.getTitle());
        // Shows the product's intro here, while ProductCartAdapter shows getDesc in the same view.
        productViewHolder.descText.setText(productModel.getIntro());

        // With the flag off, only the cash price shows, e.g. price 12 reads 12元. With it on, the
        // shell amount is formatted by AppUtils.toDisplayAmount, then followed by
        // the 万贝壳 unit.
        if (this.getShowWanCount()) {
            productViewHolder.priceText.setText(productModel.getPrice() + "元/" + AppUtils.toDisplayAmount(productModel.getIntegral()) + "万贝壳");
        } else {
            productViewHolder.priceText.setText(productModel.getPrice() + "元");
        }

        // Example: a count of 3 reads 共3件.
        productViewHolder.countText.setText("共" + productModel.getCount() + "件");
    }

    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        /**
         * 产品缩略图
         */
        public ImageView thumbnail;

        /**
         * 产品名称
         */
        public TextView nameText;

        /**
         * 产品描述
         */
        public TextView descText;

        /**
         * 产品价格
         */
        public TextView priceText;

        /**
         * 产品数量
         */
        public TextView countText;

        /**
         * Looks up the five views once. The ids match ProductCartAdapter because both inflate the
         * same layout.
         */
        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);

            this.thumbnail = itemView.findViewById(R.id.mImageViewProductThumb);
            this.nameText = itemView.findViewById(R.id.mTextViewProductName);
            this.descText = itemView.findViewById(R.id.mTextViewProductDesc);
            this.priceText = itemView.findViewById(R.id.mTextViewProductPrice);
            this.countText = itemView.findViewById(R.id.mTextViewCount);
        }
    }
}
