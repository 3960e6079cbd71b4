/*
 * Robolectric tests of the products tab against the test backend, reached through the Shop
 * helpers. They check paging in steps of 20 and the status line. They check that a page already
 * requested is not requested again while the list rests at its end. They check that the cart badge
 * and items survive a simulated process restart.
 */
package app.clockin;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.PreferenceCache;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MyDogApplication;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.activity.ProductOrdersActivity;
import cn.org.nordevia.fast.activity.Shop;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The products tab. */
public class ProductListFragmentTest extends AppTestBase {

    @Test
    public void productsTabPagesTwentyAtATimeWithPointsForAMember() {
        // Adds 35 products, numbered 11 to 45. The totals below end at 45, so the backend already
        // held 10.
        for (int i = 11; i <= 45; i++) backend.addProduct("商品" + i, "1.00", 10);
        logIn("13800000201");
        launch(); // the first start caches the user's profile; the tab reads it when created
        ProductListFragment tab = Shop.productsTab(launch());
        View page = tab.getView();
        RecyclerView list = page.findViewById(R.id.mRecycleViewProductList);
        assertEquals(20, list.getAdapter().getItemCount());
        // 5.9万 is 59,000 shells, shown next to the price for a logged-in member.
        assertEquals("59.00元/5.9万贝壳", Shop.text(list.getChildAt(0), R.id.mTextViewShellCount));
        assertEquals("正在加载…", Shop.text(page, R.id.mTextViewLoadingPageStatus));

        Shop.swipeToEnd(list);
        // Each swipe to the end loads one more page: 20, then 40, then the last 5 for 45.
        assertEquals(40, list.getAdapter().getItemCount());
        Shop.swipeToEnd(list);
        assertEquals(45, list.getAdapter().getItemCount());
        assertEquals("已全部加载", Shop.text(page, R.id.mTextViewLoadingPageStatus));
    }

    @Test
    public void aPageOnItsWayIsAskedForOnceThoughTheListRestsAtTheBottomTwice() {
        for (int i = 11; i <= 45; i++) backend.addProduct("商品" + i, "1.00", 10);
        RecyclerView list = Shop.productsTab(launch()).getView().findViewById(R.id.mRecycleViewProductList);
        // While the test holds the backend's monitor, page 2 has not arrived, so the second rest
        // at the bottom happens with the request still open.
        synchronized (backend) { // a slow network: page 2 is still on its way
            Shop.swipeToEnd(list);
            Shop.swipeUp(list);
        }
        settleUntil(() -> list.getAdapter().getItemCount() >= 40);
        // The extra settle lets any duplicate request land; one would push the count past 40.
        settle();
        assertEquals(40, list.getAdapter().getItemCount());
    }

    @Test
    public void addButtonCountsUpTheBadgeAndTheCartOutlivesARestart() {
        ProductListFragment tab = Shop.productsTab(launch());
        RecyclerView list = tab.getView().findViewById(R.id.mRecycleViewProductList);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.mTextViewProductCount).getVisibility());
        list.getChildAt(1).findViewById(R.id.mFlayoutAddToCart).performClick();
        list.getChildAt(1).findViewById(R.id.mFlayoutAddToCart).performClick();
        list.getChildAt(3).findViewById(R.id.mFlayoutAddToCart).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the fly-to-cart animation
        assertEquals("3", Shop.text(tab.getView(), R.id.mTextViewProductCount));

        MyDogApplication app = (MyDogApplication) context; // a new process: nothing kept in memory
        // Emptying the in-memory cart, reloading PreferenceCache and rerunning onCreate leaves
        // storage as the only source of the cart.
        app.setCartItems(new ArrayList<>());
        PreferenceCache.getInstance(context).load();
        app.onCreate();
        tab = Shop.productsTab(launch());
        assertEquals("3", Shop.text(tab.getView(), R.id.mTextViewProductCount));
        // Row 1 was tapped twice and row 3 once: 2 distinct items adding up to the badge's 3.
        assertEquals(2, app.getCartItems().size());
        assertEquals(2, app.getCartItems().get(0).getProductCount());
    }
}
