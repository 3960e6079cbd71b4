/*
 * Shows a list of orders. Each row has a shortened order number, a status label, one thumbnail per
 * product, and cancel, pay and detail actions. Status codes and labels come from two resource
 * arrays read once in the constructor. onBindViewHolder matches the order's status against the
 * first four codes and uses label index 4 for anything else. Clicks go to an OnOrderActionListener
 * that is read when the click happens, so it can be set after rows are bound. The order list is
 * kept by reference, so addOrders and updateOrder change the caller's own list and order objects.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.device.FontUtils;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.OrderModel;
import cn.org.nordevia.fast.model.ProductModel;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表适配器
 */
public class OrderAdapter extends RecyclerView.Adapter {

    /**
     * 上下文
     */
    public Context context;
    /**
     * 订单列表
     */
    public ArrayList<OrderModel> orders = new ArrayList<OrderModel>();
    /**
     * 订单状态码列表
     */
    public int[] statusCodes;
    /**
     * 订单状态标签列表
     */
    public String[] statusLabels;

    /**
     * May be null. Each click handler checks it at click time and does nothing if it is null.
     */
    public OnOrderActionListener listener;

    /**
     * 订单动作事件监听
     */
    public interface OnOrderActionListener {

        void onCancelClick(OrderModel order, int position);

        void onPayClick(OrderModel order, int position);

        void onDetailClick(OrderModel order, int position);
    }

    public OrderAdapter(Context context, ArrayList<OrderModel> orders) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;
        // The two arrays are paired by index. Binding reads statusCodes 0 to 3 and statusLabels 0
        // to 4, so the resources must hold at least four codes and five labels.
        this.statusCodes = this.context.getResources().getIntArray(R.array.order_status_old);
        this.statusLabels = this.context.getResources().getStringArray(R.array.order_status_string_old);

        if (orders != null) {
            this.orders = orders;
        }
    }

    private int countItems() {
        if (this.orders == null) {
            return 0;
        }
        return this.orders.size();
    }

    /**
     * Accepts null, which getItemCount reports as zero rows. The list passed in becomes the one
     * that addOrders later appends to.
     */
    public void setOrders(ArrayList<OrderModel> orders) {
        this.orders = orders;
        this.notifyDataSetChanged();
    }

    public OnOrderActionListener getListener() {
        return listener;
    }

    public ArrayList<OrderModel> getOrders() {
        return orders;
    }

    /**
     * 追加数据源
     * @param orders
     */
    public void addOrders(ArrayList<OrderModel> orders) {
        // Starts a fresh list after setOrders(null). A null argument makes addAll throw
        // NullPointerException. Appends go into the list stored by the constructor or setOrders,
        // which is the caller's own list object.
        if (this.orders == null) {
            this.orders = new ArrayList<OrderModel>();
        }

        this.orders.addAll(orders);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_of_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OrderModel order = this.orders.get(position);

        if (null == order) {
            return;
        }

        OrderViewHolder orderViewHolder = (OrderViewHolder)holder;

        // Only the first 15 characters of the order number are shown; a shorter one is shown whole.
        orderViewHolder.orderNumberText.setText(order.getSn().substring(0, Math.min(15, order.getSn().length())));
        // Only an order whose status equals statusCodes[0] shows the cancel action, and every
        // branch hides pay. Each branch sets both visibilities because holders are reused. For
        // example, a status matching statusCodes[2] gets statusLabels[2], and a status matching
        // none of the four codes gets statusLabels[4].
        if (order.getStatus() == statusCodes[0]) {
            orderViewHolder.cancelText.setVisibility(View.VISIBLE);
            orderViewHolder.payText.setVisibility(View.GONE);
            orderViewHolder.statusText.setText(this.statusLabels[0]);
        } else if (order.getStatus() == statusCodes[1]) {
            orderViewHolder.payText.setVisibility(View.GONE);
            orderViewHolder.cancelText.setVisibility(View.GONE);
            orderViewHolder.statusText.setText(this.statusLabels[1]);
        } else if (order.getStatus() == statusCodes[2]) {
            orderViewHolder.payText.setVisibility(View.GONE);
            orderViewHolder.cancelText.setVisibility(View.GONE);
            orderViewHolder.statusText.setText(this.statusLabels[2]);
        } else if (order.getStatus() == statusCodes[3]) {
            orderViewHolder.payText.setVisibility(View.GONE);
            orderViewHolder.cancelText.setVisibility(View.GONE);
            orderViewHolder.statusText.setText(this.statusLabels[3]);
        } else {
            orderViewHolder.payText.setVisibility(View.GONE);
            orderViewHolder.cancelText.setVisibility(View.GONE);
            orderViewHolder.statusText.setText(this.statusLabels[4]);
        }

        List<ProductModel> productModelList = order.getProductInfo();

        // Cleared before adding so rebinding a reused holder does not stack or keep another order's
        // thumbnails. There is one thumbnail per product.
        orderViewHolder.productsLayout.removeAllViews();
        if (productModelList != null && !productModelList.isEmpty()) {
            for (ProductModel productModel : productModelList) {
                // Each thumbnail is an 80 by 80 dp rounded image with a 10 dp gap on its right,
                // with the sizes converted to pixels for this device. Glide shows the placeholder
                // until the picture loads.
                RoundedImageView thumbnailView = new RoundedImageView(context);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
                params.width = FontUtils.dpToPx(context, 80f);
                params.height = FontUtils.dpToPx(context, 80f);

                params.rightMargin = FontUtils.dpToPx(context, 10f);

                thumbnailView.setCornerRadius(4f);
                thumbnailView.setCornerRadius(4f, 4f, 4f, 4f);

                Glide.with(context).load(productModel.getPics())
                        .placeholder(R.drawable.ic_avatar_default_pet)
                        .into(thumbnailView);

                orderViewHolder.productsLayout.addView(thumbnailView, params);
            }
        }

        // These listeners replace those from the holder's earlier binding. Each captures the order
        // and position from this bind, which stay unchanged until the row is bound again.
        orderViewHolder.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(order, position);
                }
            }
        });

        orderViewHolder.payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPayClick(order, position);
                }
            }
        });

        orderViewHolder.detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetailClick(order, position);
                }
            }
        });
    }

    /**
     * 更新指定位置的订单
     * @param position
     * @param order
     */
    public void updateOrder(int position, OrderModel order) {
        // A negative position or a null or empty list leaves everything unchanged. A position at
        // or past the list size makes ArrayList.get throw IndexOutOfBoundsException, and a null
        // order throws NullPointerException.
        if (position < 0 || this.orders == null || this.orders.isEmpty()) {
            return;
        }

        // Only status and count are copied into the stored order, which is changed in place.
        // notifyItemChanged then rebinds just that row, so the new status picks its label and
        // actions again.
        OrderModel storedOrder = this.orders.get(position);
        storedOrder.setStatus(order.getStatus());
        storedOrder.setCount(order.getCount());

        this.notifyItemChanged(position);
    }

    public void setListener(OnOrderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (this.orders == null) {
            return 0;
        }
        return this.orders.size();
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout productsLayout;
        public TextView orderNumberText;
        public TextView statusText;

        public TextView cancelText;
        public TextView payText;
        public TextView detailText;

        /**
         * Looks up the row's views once. The product container is filled on each bind in
         * onBindViewHolder.
         */
        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);

            this.productsLayout = itemView.findViewById(R.id.mLLayoutProducts);
            this.orderNumberText = itemView.findViewById(R.id.mTextViewOrderNumber);
            this.statusText = itemView.findViewById(R.id.mTextViewOrderStatus);
            this.cancelText = itemView.findViewById(R.id.mTextViewCancelOrder);
            this.payText = itemView.findViewById(R.id.mTextViewPaymentOrder);
            this.detailText = itemView.findViewById(R.id.mTextViewViewDetail);
        }
    }
}
