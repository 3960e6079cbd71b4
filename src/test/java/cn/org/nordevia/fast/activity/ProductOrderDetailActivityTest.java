/*
 * Opens orders from the order list and checks the detail screen: its status timeline, its amounts
 * and the actions each status allows. Cancelling from the detail hands a result back, which
 * refreshes the list row. Orders are moved through payment, shipping and completion directly on
 * the test backend before the screens open.
 */
package cn.org.nordevia.fast.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;
import cn.org.nordevia.fast.network.RequestAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order's detail; the actions each status allows. */
public class ProductOrderDetailActivityTest extends AppTestBase {

    @Test
    public void detailShowsTimelineAndAmountsAndACancelUpdatesTheListRow() {
        logIn("13800000801");
        String sn = Shop.placedOrders(context, "p-0002", 1)[0];
        ProductOrdersActivity orders = Shop.orders(launch());
        View row = orders.mRecyclerView.getChildAt(0);
        row.findViewById(R.id.mTextViewViewDetail).performClick();
        // The pending request is peeked, not consumed, so next() can still open the detail and its
        // intent can carry the result back later.
        ShadowActivity.IntentForResult opened = shadowOf(orders).peekNextStartedActivityForResult();
        ProductOrderDetailActivity detail = Shop.next(orders, ProductOrderDetailActivity.class);
        assertEquals(List.of("待付款", "待发货", "已发货", "已完成"), steps(detail));
        // The screen shows only the first 15 characters of the order sn.
        assertEquals(sn.substring(0, 15), detail.orderNumber.getText().toString());
        assertEquals("8.70元", detail.costMoney.getText().toString());
        // No shells were applied, so the shell cost is 0 and the paid amount equals the 8.70
        // price.
        assertEquals("0贝壳", detail.costShell.getText().toString());
        assertEquals("8.70元", detail.realCostMoney.getText().toString());

        Shop.tap(detail, "取消订单");
        Shop.confirmCancel(detail);
        // A cancelled order has no actions left, so the bottom bar hides and the timeline shrinks
        // to 待付款 and 已取消.
        assertEquals(View.GONE, detail.bottomBar.getVisibility());
        assertEquals(List.of("待付款", "已取消"), steps(detail));
        detail.findViewById(R.id.frameLayoutBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The detail's result is handed to the list by hand and then settled, so the row can
        // refresh its status.
        shadowOf(orders).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        AppTestBase.settle();
        assertEquals("已取消", Shop.text(orders.mRecyclerView.getChildAt(0), R.id.mTextViewOrderStatus));
    }

    @Test
    public void eachStatusOffersItsActions() {
        logIn("13800000802");
        String[] sn = Shop.placedOrders(context, "p-0002", 5); // listed newest first
        // Row i of the list shows sn[4 − i]: sn[4] is cancelled, sn[3] finished, sn[2] shipped,
        // sn[1] paid and sn[0] left unpaid.
        backend.payOrder(sn[1]);
        backend.payOrder(sn[2]);
        backend.shipOrder(sn[2]);
        backend.payOrder(sn[3]);
        backend.shipOrder(sn[3]);
        backend.finishOrder(sn[3]);
        Walkers.data(cb -> RequestAPI.cancelOrder(context, "api/v1/order/" + sn[4] + "/cancel", cb));
        ProductOrdersActivity orders = Shop.orders(launch());
        String[] statuses = {"已取消", "已完成", "已发货", "待发货", "待付款"};
        String[] actions = {"", "查看物流", "查看物流", "等待发货", "取消订单 付款"};
        for (int i = 0; i < 5; i++) {
            View row = Shop.row(orders.mRecyclerView, i);
            assertEquals(statuses[i], Shop.text(row, R.id.mTextViewOrderStatus));
            // Only the last, unpaid row offers cancel in the list, and no row offers pay there.
            assertEquals(i == 4, row.findViewById(R.id.mTextViewCancelOrder).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, row.findViewById(R.id.mTextViewPaymentOrder).getVisibility());
            row.findViewById(R.id.mTextViewViewDetail).performClick();
            ProductOrderDetailActivity detail = Shop.next(orders, ProductOrderDetailActivity.class);
            // The status is the assert's message, so a failure names the row whose bar is wrong.
            assertEquals(statuses[i], actions[i], shown(detail.bottomBar));
            // Row 0, the cancelled order, is skipped; the logistics button is disabled only while
            // the order waits to ship, row 3.
            if (i > 0) assertEquals(i != 3, detail.logisticsButton.isEnabled());
            // The return note shows only for paid, shipped and finished orders, rows 1 to 3.
            assertEquals(i > 0 && i < 4, detail.returnNoteLayout.getVisibility() == View.VISIBLE);
        }
    }

    private static List<String> steps(ProductOrderDetailActivity detail) {
        List<String> steps = new ArrayList<>();
        // Reads each timeline entry's status text in display order.
        for (int i = 0; i < detail.orderStatusRecycler.getChildCount(); i++) {
            steps.add(Shop.text(detail.orderStatusRecycler.getChildAt(i), R.id.mTextViewOrderStatus));
        }
        return steps;
    }

    /** The texts of the bar's buttons on show, space-separated. */
    private static String shown(ViewGroup bar) {
        List<String> texts = new ArrayList<>();
        AppTestBase.texts(bar, texts);
        return String.join(" ", texts);
    }
}
