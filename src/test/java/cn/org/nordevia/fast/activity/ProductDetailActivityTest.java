/*
 * Checks the product detail page opened from the shop tab. As a guest, tapping a product opens the
 * detail page, which passes straight on to login. Once logged in, the same tap loads the H5 page
 * with the access token in its query. Its add-to-cart button adds one item, and the tab shows that
 * count after going back.
 */
package cn.org.nordevia.fast.activity;

import androidx.recyclerview.widget.RecyclerView;

import app.clockin.ProductListFragment;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.User;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A product's H5 page and its add-to-cart button. */
public class ProductDetailActivityTest extends AppTestBase {

    @Test
    public void productPageLoadsWithTheTokenAndAddsToTheCart() {
        ActivityController<MainActivity> start = Shop.start(context);
        MainActivity main = start.get();
        ProductListFragment tab = Shop.productsTab(main);
        RecyclerView list = tab.getView().findViewById(R.id.mRecycleViewProductList);
        // Row 2 opens product p-0003, as the URL assert below shows.
        list.getChildAt(2).performClick();
        ProductDetailActivity guestPage = Shop.next(main, ProductDetailActivity.class);
        Shop.next(guestPage, LoginActivity.class);

        User user = logIn("13800000301");
        // The same list view is tapped again after login without relaunching main.
        list.getChildAt(2).performClick();
        ProductDetailActivity page = Shop.next(main, ProductDetailActivity.class);
        assertEquals("https://web.example/#/goods/view/p-0003?token=" + user.getAccessToken(),
                shadowOf(page.webView).getLastLoadedUrl());
        // The button is found by its text, 加入购物车, and the toast confirms the item was added.
        Shop.tap(page, "加入购物车");
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        // Going back to main is what lets the tab show the new cart count of 1.
        Shop.backTo(start, page);
        assertEquals("1", Shop.text(tab.getView(), R.id.mTextViewProductCount));
    }
}
