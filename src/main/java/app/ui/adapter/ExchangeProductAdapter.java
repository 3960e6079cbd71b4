/*
 * Shows cart items on an exchange screen in a RecyclerView, one row per ProductCartItemModel with
 * thumbnail, title, description, price and item count. The rows come from products: addProducts
 * appends to it, setProducts replaces it, and both then refresh every row. showPoints only changes
 * how the price line is built the next time a row is bound. ProductViewHolder looks up each row's
 * views once, and onBindViewHolder fills them from the item at that position.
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
import cn.org.nordevia.fast.model.ProductCartItemModel;
import cn.org.nordevia.fast.model.ProductModel;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ExchangeProductAdapter extends RecyclerView.Adapter<ExchangeProductAdapter.ProductViewHolder> {

    public Context context;

    /**
     * Can become null through setProducts(null); addProducts and getItemCount both handle that
     * case.
     */
    public ArrayList<ProductCartItemModel> products = new ArrayList<>();

    public boolean showPoints = false;

    public ExchangeProductAdapter(Context context, ArrayList<ProductCartItemModel> products) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;
        // A null list keeps the empty default, so a new adapter shows zero rows instead of
        // failing.
        if (products != null) {
            this.products = products;
        }
    }

    private int productCount() {
        if (this.products == null) {
            return 0;
        }
        return this.products.size();
    }

    public void addProducts(ArrayList<ProductCartItemModel> products) {
        if (this.products == null) {
            this.products = new ArrayList<>();
        }
        // The argument's items go after the existing rows, and addAll throws on a null argument.
        // notifyDataSetChanged then redraws every row, not only the appended range.
        this.products.addAll(products);
        this.notifyDataSetChanged();
    }

    public void setProducts(ArrayList<ProductCartItemModel> products) {
        // The caller's list is kept by reference, so later changes to it appear on the next
        // refresh; null gives zero rows.
        this.products = products;
        this.notifyDataSetChanged();
    }

    public ArrayList<ProductCartItemModel> getProducts() {
        return products;
    }

    public boolean isShowPoints() {
        return showPoints;
    }

    /**
     * No refresh happens here, so rows already bound keep their old price text until they are
     * bound again.
     */
    public void setShowPoints(boolean showPoints) {
        this.showPoints = showPoints;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_of_exchange_procut_item, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        ProductCartItemModel item = this.products.get(position);

        ProductModel product = item.getProductModel();
        if (item != null) {
            Glide.with(this.context).load(product.getPics()).placeholder(R.drawable.ic_avatar_default_pet).into(holder.thumbView);
            holder.nameText.setText(product.getTitle());
            holder.descText.setText(product.getDesc());

            // The price line depends on showPoints: a price of 12 shows "12元" when it is off, and
            // when it is on, "12元/" is followed by AppUtils.toDisplayAmount of the integral and
            // "万贝壳".
            if (isShowPoints()) {
                holder.priceText.setText(product.getPrice() + "元/" + AppUtils.toDisplayAmount(product.getIntegral()) + "万贝壳");
            } else {
                holder.priceText.setText(product.getPrice() + "元");
            }

            // The cart quantity is wrapped in the count text, so a quantity of 3 shows "共3件".
            holder.countText.setText("共" + item.getProductCount() + "件");
        }
    }

    @Override
    public int getItemCount() {
        return this.products == null ? 0 : this.products.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbView;
        public TextView nameText;
        public TextView descText;

        public TextView priceText;
        public TextView countText;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            this.thumbView = itemView.findViewById(R.id.mImageViewProductThumb);
            this.nameText = itemView.findViewById(R.id.mTextViewProductName);
            this.descText = itemView.findViewById(R.id.mTextViewProductDesc);
            this.priceText = itemView.findViewById(R.id.mTextViewProductPrice);
            this.countText = itemView.findViewById(R.id.mTextViewCount);
        }
    }
}
