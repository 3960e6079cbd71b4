/*
 * Moves one order through placement, payment, shipping and completion on the fake backend. It then
 * follows the first order's detail link in the order list to the logistics screen, and checks the
 * courier label, the shape of the tracking number and the event rows.
 */
package cn.org.nordevia.fast.activity;

import androidx.recyclerview.widget.RecyclerView;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A shipped order's logistics. */
public class ActivityLogisticsRecordsTest extends AppTestBase {

    @Test
    public void shippedOrderShowsCourierTrackingNumberAndEvents() {
        logIn("13800000901");
        String sn = Shop.placedOrders(context, "p-0003", 1)[0];
        backend.payOrder(sn);
        backend.shipOrder(sn);
        backend.finishOrder(sn);
        ProductOrdersActivity orders = Shop.orders(launch());
        orders.mRecyclerView.getChildAt(0).findViewById(R.id.mTextViewViewDetail).performClick();
        ProductOrderDetailActivity detail = Shop.next(orders, ProductOrderDetailActivity.class);
        Shop.tap(detail, "查看物流");
        ActivityLogisticsRecords records = Shop.next(detail, ActivityLogisticsRecords.class);

        assertEquals("顺丰速运：", records.logisticsNameView.getText().toString());
        // Only the shape is checked: SF followed by exactly ten digits.
        assertTrue(records.logisticsIdView.getText().toString().matches("SF\\d{10}"));
        RecyclerView events = records.recyclerView;
        List<String> texts = new ArrayList<>();
        // Reads the status text of each visible event row, in display order.
        for (int i = 0; i < events.getChildCount(); i++) texts.add(Shop.text(events.getChildAt(i), R.id.mTextViewOrderStatus));
        // The signing event is listed before the pickup event.
        assertEquals(List.of("快件已签收，签收人：张三", "【顺丰速运】快件已揽收"), texts);
    }
}
