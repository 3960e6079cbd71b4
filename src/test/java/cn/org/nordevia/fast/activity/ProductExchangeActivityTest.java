/*
 * Walks the order form from the cart to payment against the test backend. Shells earned from walks
 * can be set against the price. An order the shells fully cover lands straight on its detail,
 * while one with money left goes to the WeChat SDK, which finds no app and leaves the order
 * unpaid. Also covers missing cached settings, the form's required fields in order, and product
 * info returned as a string. Orders are read back from the server through Walkers.data and the
 * RequestAPI calls.
 */
package cn.org.nordevia.fast.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.PreferenceCache;
import app.device.AppConstants;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.MyDogApplication;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;
import cn.org.nordevia.fast.model.OrderDataModel;
import cn.org.nordevia.fast.model.OrderModel;
import cn.org.nordevia.fast.network.RequestAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Placing an order, paying with WeChat; the form's rules. */
public class ProductExchangeActivityTest extends AppTestBase {

    @Test
    public void orderPaidInShellsOpensItsDetailAndLeavesTheRestInTheCart() {
        // A 0.10 product lets a small shell balance cover a whole order.
        backend.addProduct("试吃装", "0.10", 5);
        Walkers.petWithWalks(this, "13800000501", "豆豆", "1.55"); // 155 shells, worth 0.15
        ProductShopCartActivity cart = Shop.cartWith(launch(), 0, 10); // 59.00 and 0.10
        RecyclerView rows = cart.findViewById(R.id.mRecycleViewShopCart);
        // Unticking row 0 leaves only the 0.10 item in the order, so the other item stays in the
        // cart.
        rows.getChildAt(0).findViewById(R.id.mCheckBoxProduct).performClick();
        cart.mButtonExchange.performClick();
        ProductExchangeActivity form = Shop.next(cart, ProductExchangeActivity.class);
        // Only 100 of the 155 shells are offered. At 1000 shells a yuan, the 0.10 total caps the
        // deduction at 100.
        assertEquals("可用100贝壳抵扣0.10元", form.shellDeductionView.getText().toString());
        form.deductionCheckBox.performClick();
        // With the deduction ticked, 0.10 − 0.10 leaves ¥0.00.
        assertEquals("¥0.00", form.totalPriceView.getText().toString());

        Shop.fillOrderForm(form);
        Shop.tap(form, "确认兑换");
        // Nothing is left to pay, so confirming goes to main and on to the order's detail instead
        // of to WeChat.
        MainActivity main = Shop.next(form, MainActivity.class);
        ProductOrderDetailActivity detail = Shop.next(main, ProductOrderDetailActivity.class);
        assertEquals("北京市北京市朝阳区XX路1号", detail.userAddressDetail.getText().toString());
        assertEquals("0.10元", detail.costMoney.getText().toString());
        assertEquals("100贝壳", detail.costShell.getText().toString());
        assertEquals("0.00元", detail.realCostMoney.getText().toString());
        assertEquals("试吃装", Shop.text(detail.exchangedProductRecycler.getChildAt(0), R.id.mTextViewProductName));
        assertEquals("等待发货", detail.logisticsButton.getText().toString());
        assertFalse(detail.logisticsButton.isEnabled());
        // Only the ordered item leaves the cart; the unticked p-0001 row stays.
        assertEquals(1, ((MyDogApplication) context).getCartItems().size());
        assertEquals("p-0001", ((MyDogApplication) context).getCartItems().get(0).getProductId());
    }

    @Test
    public void orderLeftToPayGoesToWeChatWhichIsNotThereAndStaysUnpaid() {
        logIn("13800000601");
        MainActivity main = launch();
        // This user has no walks, so there are no shells and the form says they are short.
        ProductShopCartActivity cart = Shop.cartWith(main, 1); // 8.70
        cart.mButtonExchange.performClick();
        ProductExchangeActivity form = Shop.next(cart, ProductExchangeActivity.class);
        assertEquals("您的贝壳不足，无法抵扣", form.shellDeductionView.getText().toString());
        Shop.fillOrderForm(form);
        // The log is cleared so weChatFoundNoApp sees only the lines from this payment attempt.
        ShadowLog.clear();
        Shop.tap(form, "确认兑换");
        assertTrue(weChatFoundNoApp());
        // No activity is started, so the form stays where it is after the failed hand-off.
        assertNull(shadowOf(form).getNextStartedActivity());
        // The cart is emptied once the order is placed, even though payment did not go through.
        assertTrue(((MyDogApplication) context).getCartItems().isEmpty());
        // The sn of the order just placed is kept to look the order up on the server below.
        String sn = AppConstants.currentOrder.getSn();

        ProductOrdersActivity orders = Shop.orders(main);
        View row = orders.mRecyclerView.getChildAt(0);
        assertEquals("待付款", Shop.text(row, R.id.mTextViewOrderStatus));
        row.findViewById(R.id.mTextViewViewDetail).performClick();
        ProductOrderDetailActivity detail = Shop.next(orders, ProductOrderDetailActivity.class);
        ShadowLog.clear();
        // Paying again from the order's detail takes the same WeChat path and fails the same way.
        Shop.tap(detail, "付款");
        assertTrue(weChatFoundNoApp());
        OrderModel order = (OrderModel) Walkers.data(cb -> RequestAPI.getUserOrderDetail(context, "api/v1/order/" + sn, cb));
        // The server still holds the order at status 1, the value the test takes as unpaid.
        assertEquals(1, order.getStatus());
    }

    @Test
    public void deductionCapIsThePointsAtTheExchangeRateRoundedDown() {
        Walkers.petWithWalks(this, "13800000502", "豆豆", "1.55"); // 155 shells
        ProductExchangeActivity form = Shop.orderForm(launch(), 1); // 8.70
        // 155 shells at 1000 a yuan are worth 0.155. This is rounded down to 0.15 yuan, and the
        // shells to the 150 that buy it, leaving 5 unused.
        assertEquals("可用150贝壳抵扣0.15元", form.shellDeductionView.getText().toString());
        form.deductionCheckBox.performClick();
        // 8.70 − 0.15 = 8.55.
        assertEquals("¥8.55", form.totalPriceView.getText().toString());
        Shop.fillOrderForm(form);
        Shop.tap(form, "确认兑换");
        // The placed order records exactly the 150 shells and the 8.55 left to pay.
        assertEquals(150, AppConstants.currentOrder.getPayIntegral());
        assertEquals("8.55", AppConstants.currentOrder.getPayMoney());
    }

    @Test
    public void withNoSettingsCachedTheOrderGoesAheadWithoutShells() {
        logIn("13800000505");
        MainActivity main = launch();
        PreferenceCache.getInstance(context).saveAppSetting(null); // the start's settings request came to nothing
        ProductExchangeActivity form = Shop.orderForm(main, 1); // 8.70
        // With the settings gone, the form offers no deduction and keeps the full 8.70, yet the
        // order below is still placed.
        assertEquals("您的贝壳不足，无法抵扣", form.shellDeductionView.getText().toString());
        assertEquals("¥8.70", form.totalPriceView.getText().toString());
        Shop.fillOrderForm(form);
        Shop.tap(form, "确认兑换");
        // Exactly one order exists on the server afterwards, and the cart is emptied.
        assertEquals(1, ((OrderDataModel) Walkers.data(cb -> RequestAPI.getUserOrders(context, "api/v1/order/list?limit=20&page=1", cb))).getTotal());
        assertTrue(((MyDogApplication) context).getCartItems().isEmpty());
    }

    @Test
    public void eachEmptyFieldIsAskedForInFormOrder() {
        logIn("13800000504");
        // The cart holds one item, which must still be there after every refused submit, as the
        // last assert checks.
        ProductExchangeActivity form = Shop.orderForm(launch(), 1);
        Shop.tap(form, "确认兑换");
        // Each tap names only the first empty field, in the order name, phone, region, address
        // detail.
        assertEquals("请先填写姓名", ShadowToast.getTextOfLatestToast());
        form.userNameEdit.setText("张三");
        Shop.tap(form, "确认兑换");
        assertEquals("请先填写手机号", ShadowToast.getTextOfLatestToast());
        form.userContactEdit.setText("13800000000");
        Shop.tap(form, "确认兑换");
        assertEquals("请先填写省市区", ShadowToast.getTextOfLatestToast());
        // fillOrderForm fills every field; only the address detail is then cleared to reach the
        // last check.
        Shop.fillOrderForm(form);
        form.userAddressDetailEdit.setText("");
        Shop.tap(form, "确认兑换");
        assertEquals("请先填写地址详细信息", ShadowToast.getTextOfLatestToast());
        // No order reached the server and the cart is untouched.
        assertEquals(0, ((OrderDataModel) Walkers.data(cb -> RequestAPI.getUserOrders(context, "api/v1/order/list?limit=20&page=1", cb))).getTotal());
        assertEquals(1, ((MyDogApplication) context).getCartItems().size());
    }

    @Test
    public void ordersAnsweredWithProductInfoAsAStringGoThroughTheSameWay() {
        // The backend now answers orders with their product info as a string. The checks below
        // expect the same detail and payment flow as the other tests.
        backend.setProductInfoAsString(true);
        backend.addProduct("试吃装", "0.10", 5);
        Walkers.petWithWalks(this, "13800000503", "豆豆", "1.00"); // 100 shells
        MainActivity main = launch();
        // Index 10 is the 0.10 product, which the 100 shells cover fully.
        ProductExchangeActivity form = Shop.orderForm(main, 10);
        form.deductionCheckBox.performClick();
        Shop.fillOrderForm(form);
        Shop.tap(form, "确认兑换");
        ProductOrderDetailActivity detail = Shop.next(Shop.next(form, MainActivity.class), ProductOrderDetailActivity.class);
        assertEquals("试吃装", Shop.text(detail.exchangedProductRecycler.getChildAt(0), R.id.mTextViewProductName));
        // The count line reads one item, taken from the string-form product info.
        assertEquals("共1件", Shop.text(detail.exchangedProductRecycler.getChildAt(0), R.id.mTextViewCount));

        Shop.placedOrders(context, "p-0002", 1); // unpaid, repaid from its detail
        ProductOrdersActivity orders = Shop.orders(main);
        orders.mRecyclerView.getChildAt(0).findViewById(R.id.mTextViewViewDetail).performClick();
        detail = Shop.next(orders, ProductOrderDetailActivity.class);
        ShadowLog.clear();
        Shop.tap(detail, "付款");
        assertTrue(weChatFoundNoApp());
    }

    /** The real WeChat SDK got the pay request and sent nothing: no WeChat app on this phone. */
    private static boolean weChatFoundNoApp() {
        // Scans every log line since the last ShadowLog.clear. Callers clear the log first so an
        // earlier failure does not count.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("sendReq failed for wechat app signature check failed")) return true;
        }
        return false;
    }
}
