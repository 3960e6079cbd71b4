package cn.org.nordevia.fast.activity;

import android.view.View;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** SHOP-7: the order list, cancelling an unpaid order. */
public class ProductOrdersActivityTest extends AppTestBase {

    @Test
    public void ordersPageByTwentyAndAnUnpaidOneIsCancelled() {
        logIn("13800000701");
        Shop.placedOrders(context, "p-0002", 21);
        ProductOrdersActivity orders = Shop.orders(launch());
        assertEquals(20, orders.mAdapter.getItemCount());
        assertEquals("正在加载…", orders.mTextViewLoadingPageStatus.getText().toString());
        Shop.swipeToEnd(orders.mRecyclerView);
        assertEquals(21, orders.mAdapter.getItemCount());
        assertEquals("已全部加载", orders.mTextViewLoadingPageStatus.getText().toString());

        View row = Shop.row(orders.mRecyclerView, 0);
        assertEquals("待付款", Shop.text(row, R.id.mTextViewOrderStatus));
        row.findViewById(R.id.mTextViewCancelOrder).performClick();
        AppTestBase.settle();
        Shop.confirmCancel(orders);
        row = orders.mRecyclerView.getChildAt(0);
        assertEquals("已取消", Shop.text(row, R.id.mTextViewOrderStatus));
        assertEquals(View.GONE, row.findViewById(R.id.mTextViewCancelOrder).getVisibility());
        assertEquals("待付款", Shop.text(orders.mRecyclerView.getChildAt(1), R.id.mTextViewOrderStatus));
    }
}
