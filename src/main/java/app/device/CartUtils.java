package app.device;

import android.content.Context;

import app.cache.PreferenceCache;

import cn.org.nordevia.fast.model.ProductCartItemModel;
import cn.org.nordevia.fast.model.ProductModel;

import java.util.List;

/**
 * The shopping cart kept in the application's list and stored through PreferenceCache.
 */
public class CartUtils {

    /**
     * One more of the product: the count of its entry goes up, or a new entry with count 1 is
     * added. Entries are matched by the product's uuid.
     */
    public static void addToCart(List<ProductCartItemModel> items, ProductModel product) {
        if (items == null || product == null) {
            return;
        }
        for (ProductCartItemModel item : items) {
            if (item.getProductId() != null && item.getProductId().equals(product.getUuid())) {
                item.setProductCount(item.getProductCount() + 1);
                return;
            }
        }
        ProductCartItemModel item = new ProductCartItemModel();
        item.setProductId(product.getUuid());
        item.setProductModel(product);
        item.setProductCount(1);
        items.add(item);
    }

    /**
     * This sums item quantities, not entries; counts 2 and 3 give 5. A null or empty list gives 0.
     */
    public static int totalQuantity(List<ProductCartItemModel> items) {
        int totalCount = 0;
        if (items != null && !items.isEmpty()) {
            for (ProductCartItemModel productItem : items) {
                totalCount += productItem.getProductCount();
            }
        }
        return totalCount;
    }

    /**
     * Fills the application's cart list with the cart stored last time.
     */
    public static void updateCartContext(Context context, List<ProductCartItemModel> items) {
        if (context == null || items == null) {
            return;
        }
        List<ProductCartItemModel> saved = PreferenceCache.getInstance(context).getShopCartData();
        if (saved != null) {
            items.clear();
            items.addAll(saved);
        }
    }
}
