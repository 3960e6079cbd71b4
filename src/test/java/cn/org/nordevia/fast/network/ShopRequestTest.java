/*
 * Checks the shop's request calls against the test server: product finds a catalogue entry, order
 * places a one-line cart for it with some shells, and each test reads the result back through the
 * list, detail, repay and logistics calls. Any shells a test spends are earned first with walk.
 */
package cn.org.nordevia.fast.network;

import cn.org.nordevia.fast.model.BaseOrderModel;
import cn.org.nordevia.fast.model.LogisticsRecordModel;
import cn.org.nordevia.fast.model.OrderDataModel;
import cn.org.nordevia.fast.model.OrderModel;
import cn.org.nordevia.fast.model.ProductCartItemModel;
import cn.org.nordevia.fast.model.ProductDataModel;
import cn.org.nordevia.fast.model.ProductModel;
import cn.org.nordevia.fast.model.UserIntegral;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Products, orders paid in shells or left to pay, cancel, repay and logistics. */
public class ShopRequestTest extends RequestApiTestBase {

    /**
     * Only the first page of 20 products is searched, so a uuid that is not on it fails with an
     * AssertionError naming that uuid.
     */
    private ProductModel product(String uuid) {
        ProductDataModel page = data(cb -> RequestAPI.getUserProducts(context, "api/v1/product/list?limit=20&page=1", cb));
        for (ProductModel p : page.getList()) {
            if (p.getUuid().equals(uuid)) {
                return p;
            }
        }
        throw new AssertionError(uuid);
    }

    /** Orders as ProductExchangeActivity does, from cart lines. */
    private BaseOrderModel order(ProductModel product, int count, long shells) {
        // One cart line holds count of the product, and shells is how many the user spends towards
        // the order.
        ProductCartItemModel line = new ProductCartItemModel();
        line.setProductId(product.getUuid());
        line.setProductCount(count);
        line.setProductModel(product);
        List<ProductCartItemModel> lines = new ArrayList<>();
        lines.add(line);
        return data(cb -> RequestAPI.startOrder(context, "张三", "13800000000", "北京市朝阳区幸福路1号", lines, shells, cb));
    }

    @Test
    public void orderPaidInShellsHasNoPayConfigAndShips() {
        login("13800000041");
        walk(addPet("旺财"), "87.00", 3600);
        ProductModel brush = product("p-0002");
        assertEquals(8700, brush.getIntegral());
        // Walking 87.00 km earned 8700 shells at 100 per km, which is the brush's whole price, so
        // nothing is left to pay.
        BaseOrderModel order = order(brush, 1, 8700);
        assertNull(order.getPayConfig());
        assertEquals(2, order.getOrder().getStatus());
        assertEquals("0.00", order.getOrder().getPayMoney());

        // Entry 0 of the list is the newest order, and its express record exists only after the
        // server ships it.
        OrderDataModel orders = data(cb -> RequestAPI.getUserOrders(context, "api/v1/order/list?limit=20&page=1", cb));
        assertEquals(order.getOrderNo(), orders.getList().get(0).getSn());
        server.shipOrder(order.getOrderNo());
        LogisticsRecordModel express = data(cb -> RequestAPI.getOrderLogisticsRecord(context, "api/v1/order/" + order.getOrderNo() + "/express", cb));
        assertEquals("顺丰速运", express.getExpressName());
        assertEquals(1, express.getRecord().size());
    }

    @Test
    public void orderLeftToPayHasPayConfigAndCancelRefunds() {
        login("13800000042");
        walk(addPet("旺财"), "1.00", 900);
        // 1.00 km earns only 100 shells, too few for two brushes, so part of the order is left to
        // pay.
        BaseOrderModel order = order(product("p-0002"), 2, 100);
        assertNotNull(order.getPayConfig().getPrepayid());
        assertEquals(1, order.getOrder().getStatus());
        assertEquals("17.30", order.getOrder().getPayMoney());
        // The cancel gives back the 100 shells spent, so the balance reads 100 again.
        assertEquals(200, call(cb -> RequestAPI.cancelOrder(context, "api/v1/order/" + order.getOrderNo() + "/cancel", cb)).getCode());
        OrderModel detail = data(cb -> RequestAPI.getUserOrderDetail(context, "api/v1/order/" + order.getOrderNo(), cb));
        assertEquals(5, detail.getStatus());
        UserIntegral shells = data(cb -> RequestAPI.userIntegral(context, cb));
        assertEquals("100", shells.getCurrent());
        assertEquals(200, product("p-0002").getStock());
    }

    @Test
    public void startAndRepayReadProductInfoAsArrayOrString() {
        login("13800000043");
        // The server sends the product info first as an array, then as a string. Both the new
        // order and its repay detail must parse to the same values either way.
        for (boolean asString : new boolean[]{false, true}) {
            server.setProductInfoAsString(asString);
            BaseOrderModel created = order(product("p-0003"), 1, 0);
            BaseOrderModel repaid = data(cb -> RequestAPI.getRepayOrderDetail(context, "api/v1/order/" + created.getOrderNo() + "/repay", cb));
            for (BaseOrderModel m : new BaseOrderModel[]{created, repaid}) {
                assertEquals(created.getOrderNo(), m.getOrder().getSn());
                assertEquals("p-0003", m.getOrder().getProductInfo().get(0).getUuid());
                assertEquals("29.90", m.getOrder().getPayMoney());
                assertNotNull(m.getPayConfig());
            }
        }
    }
}
