package cn.org.nordevia.fast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.clockin.ProductListFragment;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;
import cn.org.nordevia.fast.model.BaseOrderModel;
import cn.org.nordevia.fast.model.ProductCartItemModel;
import cn.org.nordevia.fast.network.RequestAPI;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the shop's jobs as a user takes them: the products tab, swipes, the screens opened next. */
public final class Shop {

    private Shop() {
    }

    /** The launcher start as AppTestBase.launch() makes it, kept to take MainActivity back to the front. */
    public static ActivityController<MainActivity> start(Context context) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        AppTestBase.settle();
        return main;
    }

    /** Back from a screen over MainActivity: that one finishes, MainActivity comes to the front again. */
    public static void backTo(ActivityController<MainActivity> main, Activity top) {
        top.finish();
        main.pause().resume();
        AppTestBase.settle();
    }

    /** Taps the products tab of the bottom bar; the tab's fragment. */
    public static ProductListFragment productsTab(MainActivity main) {
        main.findViewById(R.id.action_products).performClick();
        AppTestBase.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProductListFragment) return (ProductListFragment) f;
        }
        throw new AssertionError("no products tab");
    }

    /** On the products tab, taps the add buttons of these rows (0 = first), then the cart button. */
    public static ProductShopCartActivity cartWith(MainActivity main, int... rows) {
        View page = productsTab(main).getView();
        RecyclerView list = page.findViewById(R.id.mRecycleViewProductList);
        for (int row : rows) row(list, row).findViewById(R.id.mFlayoutAddToCart).performClick();
        page.findViewById(R.id.mFrameLayoutCart).performClick();
        return next(main, ProductShopCartActivity.class);
    }

    /** The cart with these rows, all selected, and its exchange button: the order form. */
    public static ProductExchangeActivity orderForm(MainActivity main, int... rows) {
        ProductShopCartActivity cart = cartWith(main, rows);
        cart.mButtonExchange.performClick();
        return next(cart, ProductExchangeActivity.class);
    }

    /** Fills the order form as the user does, the address through the city picker's default (北京市 朝阳区). */
    public static void fillOrderForm(ProductExchangeActivity form) {
        form.userNameEdit.setText("张三");
        form.userContactEdit.setText("13800000000");
        form.userAddressView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestBase.settle();
        form.userAddressDetailEdit.setText("XX路1号");
    }

    /** The tab's orders button. */
    public static ProductOrdersActivity orders(MainActivity main) {
        productsTab(main).getView().findViewById(R.id.mTextViewMyOrders).performClick();
        return next(main, ProductOrdersActivity.class);
    }

    /** Orders the user placed earlier through the app's request, each one of the product; their sn. */
    public static String[] placedOrders(Context context, String uuid, int count) {
        ProductCartItemModel item = new ProductCartItemModel();
        item.setProductId(uuid);
        item.setProductCount(1);
        String[] sn = new String[count];
        for (int i = 0; i < count; i++) {
            sn[i] = ((BaseOrderModel) Walkers.data(cb -> RequestAPI.startOrder(context, "张三", "13800000000",
                    "北京市北京市朝阳区XX路1号", List.of(item), 0, cb))).getOrderNo();
        }
        return sn;
    }

    /** The confirm button of the cancel-order dialog showing over this screen. */
    public static void confirmCancel(AppCompatActivity screen) {
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("cancel_order");
        dialog.getDialog().findViewById(R.id.mButtonDelete).performClick();
        AppTestBase.settle();
    }

    /** The list's row at this position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppTestBase.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger dragged up the list and let go, then the fling runs out. */
    public static void swipeUp(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            y -= (list.getHeight() - 20f) / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppTestBase.settle();
    }

    /** Swipes up until the end of the list comes into view, or what the list holds changes. */
    public static void swipeToEnd(RecyclerView list) {
        int items = list.getAdapter().getItemCount();
        do swipeUp(list); while (list.getAdapter().getItemCount() == items && list.canScrollVertically(1));
    }

    /** The screen the app started last from this one, created from the app's own Intent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppTestBase.settle();
        return activity;
    }

    /** Taps the button showing this text. */
    public static void tap(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isClickable());
        if (found.isEmpty()) throw new AssertionError("no " + text);
        found.get(0).performClick();
        AppTestBase.settle();
    }

    /** The text of the view with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
