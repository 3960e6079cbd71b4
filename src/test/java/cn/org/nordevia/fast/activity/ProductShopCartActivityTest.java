/*
 * Checks the cart screen's selection, counts and removal, and that its summary line, select-all
 * box and exchange button follow each change. Totals show the price in yuan and the matching
 * shells. Each row's count stays between 1 and 999, and every change is written to the cart stored
 * in PreferenceCache.
 */
package cn.org.nordevia.fast.activity;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.PreferenceCache;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cart; the count bounds. */
public class ProductShopCartActivityTest extends AppTestBase {

    @Test
    public void selectCountAndRemoveKeepTheSummaryRight() {
        logIn("13800000401");
        ProductShopCartActivity cart = Shop.cartWith(launch(), 1, 3); // 8.70 and 12.50
        RecyclerView rows = cart.findViewById(R.id.mRecycleViewShopCart);
        assertEquals("已选 2 件", cart.mTextViewSelectedItemsCount.getText().toString());
        // 8.70 + 12.50 = 21.20 yuan. The shells are 21.20 × 1000 = 21200, shown as 2.12 万 (tens of
        // thousands).
        assertEquals("共需：21.20元/2.12万贝壳", cart.mTextViewTotalPrice.getText().toString());
        assertTrue(cart.mCheckBoxAllProduct.isChecked());

        cart.mCheckBoxAllProduct.performClick();
        // The summary catches up only after the looper runs, so each click here is followed by a
        // settle.
        AppTestBase.settle();
        assertEquals("已选 0 件", cart.mTextViewSelectedItemsCount.getText().toString());
        // With nothing selected, the exchange button is disabled.
        assertFalse(cart.mButtonExchange.isEnabled());
        cart.mCheckBoxAllProduct.performClick();
        AppTestBase.settle();

        rows.getChildAt(0).findViewById(R.id.mTextViewPlus).performClick();
        AppTestBase.settle();
        // Plus raises row 0 to 2 × 8.70 = 17.40, and with 12.50 the total becomes 29.90.
        assertEquals("共需：29.90元/2.99万贝壳", cart.mTextViewTotalPrice.getText().toString());

        rows.getChildAt(1).findViewById(R.id.mCheckBoxProduct).performClick();
        AppTestBase.settle();
        assertEquals("已选 1 件", cart.mTextViewSelectedItemsCount.getText().toString());
        // Unticking row 1 leaves only 17.40, and select-all unticks itself.
        assertEquals("共需：17.40元/1.74万贝壳", cart.mTextViewTotalPrice.getText().toString());
        assertFalse(cart.mCheckBoxAllProduct.isChecked());

        rows.getChildAt(0).findViewById(R.id.mImageButtonRemove).performClick();
        AppTestBase.settle();
        // Removing the only ticked row leaves 0 selected and one row.
        assertEquals("已选 0 件", cart.mTextViewSelectedItemsCount.getText().toString());
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.mImageButtonRemove).performClick();
        AppTestBase.settle();
        assertEquals(View.VISIBLE, cart.mEmptyView.getVisibility());
        assertEquals(View.GONE, cart.mLlayoutBottomBar.getVisibility());
        // The last removal shows the empty view, hides the bar and clears the stored cart.
        assertTrue(PreferenceCache.getInstance(context).getShopCartData().isEmpty());
    }

    @Test
    public void countStaysBetweenOneAndTheMaximum() {
        ProductShopCartActivity cart = Shop.cartWith(launch(), 1); // 8.70
        View row = ((RecyclerView) cart.findViewById(R.id.mRecycleViewShopCart)).getChildAt(0);
        View minus = row.findViewById(R.id.mTextViewMinus);
        View plus = row.findViewById(R.id.mTextViewPlus);
        // At the minimum count of 1, minus starts disabled.
        assertFalse(minus.isEnabled());

        plus.performClick();
        assertTrue(minus.isEnabled());
        assertEquals("共需：17.40元", cart.mTextViewTotalPrice.getText().toString());
        minus.performClick();
        // Going down to 1 already shows the not-below-1 warning and disables minus again.
        assertEquals("数量不能少于1", ShadowToast.getTextOfLatestToast());
        assertFalse(minus.isEnabled());
        assertEquals("共需：8.70元", cart.mTextViewTotalPrice.getText().toString());

        while (plus.isEnabled()) plus.performClick();
        // Plus disables itself at 999, which ends the loop; 999 × 8.70 = 8691.30.
        assertEquals("999", ((EditText) row.findViewById(R.id.mEditTextCount)).getText().toString());
        assertEquals("共需：8691.30元", cart.mTextViewTotalPrice.getText().toString());
        // The capped count is also the one stored.
        assertEquals(999, PreferenceCache.getInstance(context).getShopCartData().get(0).getProductCount());
    }
}
