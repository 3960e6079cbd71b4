/*
 * Lists cart entries, each pairing a product with a chosen count, using the same row layout as
 * ProductListAdapter. Each bind loads the product picture through Glide into the thumbnail and
 * fills the name, description, shell price and count. The list is kept by reference, so addItems
 * appends into whatever list the constructor or setItems received.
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

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.ProductCartItemModel;
import cn.org.nordevia.fast.model.ProductModel;

import java.util.ArrayList;

public class ProductCartAdapter extends RecyclerView.Adapter {

    public ArrayList<ProductCartItemModel> items = new ArrayList<ProductCartItemModel>();
    public Context context;

    /**
     * A null context throws NullPointerException. A null items argument keeps the empty list from
     * the field.
     */
    public ProductCartAdapter(Context context, ArrayList<ProductCartItemModel> items) {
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
    public void addItems(ArrayList<ProductCartItemModel> items) {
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
    public void setItems(ArrayList<ProductCartItemModel> items) {
        // Null is allowed and shows no rows. Every row is redrawn.
        this.items = items;

        this.notifyDataSetChanged();
    }

    public ArrayList<ProductCartItemModel> getItems() {
        return items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_of_exchange_procut_item, parent, false);
        return new ProductCartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // A null entry returns early and leaves the reused row showing its previous content.
        ProductCartItemModel item  = this.items.get(position);

        if (item == null) {
            return;
        }

        // The entry must carry a product; otherwise the getters below throw NullPointerException.
        ProductModel product = item.getProductModel();

        ProductCartViewHolder productCartViewHolder = (ProductCartViewHolder)viewHolder;

        // Glide shows the placeholder until this product's picture loads into the reused
        // thumbnail.
        Glide.with(this.context)
                .load(product.getPics())
                .placeholder(R.drawable.ic_avatar_default_pet)
                .into(productCartViewHolder.thumbnail);

        productCartViewHolder.nameText.setText(product.getTitle());
        productCartViewHolder.descText.setText(product.getDesc());
        // Example: integral 300 and a count of 2 give 300贝壳 and 共2件. The price text shows only the
        // shell amount, with no cash price.
        productCartViewHolder.priceText.setText(product.getIntegral() + "贝壳");
        productCartViewHolder.countText.setText("共" + item.getProductCount() + "件");
    }

    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public class ProductCartViewHolder extends RecyclerView.ViewHolder {

        /**
         * 商品的缩略图框
         */
        public ImageView thumbnail;

        /**
         * 商品的标题
         */
        public TextView nameText;

        /**
         * 商品的简要说明文字
         */
        public TextView descText;

        /**
         * 商品的交换价格
         */
        public TextView priceText;

        /**
         * 商品的数量
         */
        public TextView countText;

        /**
         * Looks up the five views once per inflated row.
         */
        public ProductCartViewHolder(@NonNull View itemView) {
            super(itemView);

            this.thumbnail = itemView.findViewById(R.id.mImageViewProductThumb);
            this.nameText = itemView.findViewById(R.id.mTextViewProductName);
            this.descText = itemView.findViewById(R.id.mTextViewProductDesc);
            this.priceText = itemView.findViewById(R.id.mTextViewProductPrice);
            this.countText = itemView.findViewById(R.id.mTextViewCount);
        }
    }
}
