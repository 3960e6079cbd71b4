/*
 * Checks the order list's paging and row actions. Orders load in pages of twenty, and a footer
 * reports whether more are loading or all are loaded. A failed page request is tried again once on
 * the next visit to the bottom. An unpaid order can be cancelled in place, and each ordered
 * product gets its own fixed-size thumbnail.
 */
package cn.org.nordevia.fast.activity;

import android.view.View;
import android.view.ViewGroup;

import app.device.FontUtils;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The order list, cancelling an unpaid order. */
public class ProductOrdersActivityTest extends AppTestBase {

    @Test
    public void ordersPageByTwentyAndAnUnpaidOneIsCancelled() {
        logIn("13800000701");
        Shop.placedOrders(context, "p-0002", 21);
        ProductOrdersActivity orders = Shop.orders(launch());
        // 21 orders give a full first page of 20, and the footer still says it is loading.
        assertEquals(20, orders.mAdapter.getItemCount());
        assertEquals("正在加载…", orders.mTextViewLoadingPageStatus.getText().toString());
        Shop.swipeToEnd(orders.mRecyclerView);
        // The second page brings the 21st order, and the footer says all are loaded.
        assertEquals(21, orders.mAdapter.getItemCount());
        assertEquals("已全部加载", orders.mTextViewLoadingPageStatus.getText().toString());

        View row = Shop.row(orders.mRecyclerView, 0);
        assertEquals("待付款", Shop.text(row, R.id.mTextViewOrderStatus));
        row.findViewById(R.id.mTextViewCancelOrder).performClick();
        // Settling first lets the cancel confirmation appear before it is answered.
        AppTestBase.settle();
        Shop.confirmCancel(orders);
        row = orders.mRecyclerView.getChildAt(0);
        assertEquals("已取消", Shop.text(row, R.id.mTextViewOrderStatus));
        assertEquals(View.GONE, row.findViewById(R.id.mTextViewCancelOrder).getVisibility());
        // Only the cancelled row changes; the row below stays unpaid.
        assertEquals("待付款", Shop.text(orders.mRecyclerView.getChildAt(1), R.id.mTextViewOrderStatus));
    }

    @Test
    public void exactlyTwentyOrdersStayListedAtTheEnd() {
        logIn("13800000702");
        Shop.placedOrders(context, "p-0002", 20);
        ProductOrdersActivity orders = Shop.orders(launch());
        Shop.swipeToEnd(orders.mRecyclerView);
        // With exactly 20 orders the next page is empty. The list must keep its 20 rows rather
        // than switch to the empty view.
        assertEquals(20, orders.mAdapter.getItemCount());
        assertEquals(View.VISIBLE, orders.mRecyclerView.getVisibility());
        assertEquals(View.GONE, orders.mNoData.getVisibility());
    }

    @Test
    public void aPageThatFailedIsAskedForAgainAndOnlyOnce() {
        logIn("13800000703");
        Shop.placedOrders(context, "p-0002", 21);
        ProductOrdersActivity orders = Shop.orders(launch());
        synchronized (backend) { // no answer: the page's request times out
            Shop.swipeToEnd(orders.mRecyclerView);
            // Settles repeatedly while the backend is held, so the page request has time to fail.
            for (int i = 0; i < 25; i++) settle();
        }
        // The failed page adds nothing.
        assertEquals(20, orders.mAdapter.getItemCount());
        synchronized (backend) { // a slow answer: the list rests at the bottom twice meanwhile
            Shop.swipeUp(orders.mRecyclerView);
            // Both swipes reach the bottom while the backend is still held. Only one new request
            // may go out.
            Shop.swipeUp(orders.mRecyclerView);
        }
        settleUntil(() -> orders.mAdapter.getItemCount() > 20);
        settle();
        // The extra settle would catch a duplicate page, which would make the count 22 instead of
        // 21.
        assertEquals(21, orders.mAdapter.getItemCount());
    }

    @Test
    public void eachProductOfAnOrderGetsAThumbnailOfItsOwn() {
        logIn("13800000704");
        MainActivity main = launch();
        ProductExchangeActivity form = Shop.orderForm(main, 1, 2);
        Shop.fillOrderForm(form);
        Shop.tap(form, "确认兑换");
        ViewGroup products = Shop.orders(main).mRecyclerView.getChildAt(0).findViewById(R.id.mLLayoutProducts);
        // Each thumbnail is 80 dp square with a 10 dp gap, so the second one starts at 80 dp + 10
        // dp, in pixels.
        int side = FontUtils.dpToPx(context, 80f);
        assertEquals(2, products.getChildCount());
        assertEquals(side, products.getChildAt(0).getWidth());
        assertEquals(side, products.getChildAt(1).getHeight());
        assertEquals(side + FontUtils.dpToPx(context, 10f), products.getChildAt(1).getLeft());
    }
}
