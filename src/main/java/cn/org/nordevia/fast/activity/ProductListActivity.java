/*
 * Shows a two-column product grid that loads pages from the product list service, displays the
 * user's points total and a cart badge, and plays a flight animation from the tapped item to the
 * cart when something is added. onCreate sets the layout, then initData builds the adapter, then
 * initViews binds the views, installs the header fade and the paging scroll listener, and requests
 * page one. The scroll listener and the loadProducts callback share the paging fields, and only
 * the callback advances them. Adding to the cart changes the application's shared cart list and
 * saves it. The badge is redrawn when the animation ends and again on every onResume.
 */
package cn.org.nordevia.fast.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.activity.OemPermissionActivity;
import app.device.CartUtils;
import app.device.PointFEvaluator;
import app.device.ToastHelper;
import app.cache.PreferenceCache;
import app.ui.adapter.ProductSelectAdapter;

import cn.org.nordevia.fast.MyDogApplication;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.OrderModel;
import cn.org.nordevia.fast.model.ProductCartItemModel;
import cn.org.nordevia.fast.model.ProductDataModel;
import cn.org.nordevia.fast.model.ProductModel;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ProductListActivity extends BaseActivity  implements ProductSelectAdapter.OnAddToCartListener, ProductSelectAdapter.OnProductClickListener {
    public static final String TAG = "ProductListActivity";
    public static int initialPage = 1;
    public static int defaultPageSize = 20;
    /**
     * Never assigned in this class, so it keeps Java's default of 0, and totalCount stays 0 until
     * the first response arrives.
     */
    public static int initialTotal;
    /**
     * Size of the most recently received page, not a running total; the scroll check combines it
     * with currentPage to estimate how many items are loaded.
     */
    public int loadedCount = 0;
    /**
     * Total the server reports for the whole list, overwritten by every successful page response.
     */
    public int totalCount = initialTotal;
    public int pageSize = defaultPageSize;
    /**
     * Page number the next request will ask for: it starts at 1 and is incremented in loadProducts
     * each time a response carries a data object.
     */
    public int currentPage = initialPage;
    /**
     * True while a page request is out, so resting at the bottom again asks for no second copy.
     */
    public boolean loading;
    public RecyclerView productList;
    public ProductSelectAdapter adapter;
    public TextView totalShellText;
    public ViewGroup rootLayout;
    public ViewGroup headerView;
    /**
     * Overlay copy of the header whose alpha rises from 0 to 1 as scrollView scrolls, so the
     * header fades in.
     */
    public ViewGroup alphaHeader;
    public ImageView backImage;
    public TextView titleText;
    public TextView alphaTitleText;
    public ImageView cartImage;
    public TextView cartCountText;
    /**
     * Footer hint that loadProducts hides while a request is out and shows again once a page
     * arrives.
     */
    public TextView loadingStatusText;
    public NestedScrollView scrollView;

    private void initData() {
        Intent intent = getIntent();
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so any other flag bit makes this
        // false and no order detail screen opens.
        if (null != intent && Intent.FLAG_ACTIVITY_CLEAR_TOP == intent.getFlags()) {
            OrderModel orderModel = intent.getParcelableExtra("order_item");
            if (null != orderModel) {
                Intent i = new Intent(this, ProductOrderDetailActivity.class);
                i.putExtra("order_item", orderModel);
                startActivity(i);
            }
        }

        // The adapter starts with no data and grows only through addItems in loadProducts; it must
        // exist before initViews calls setAdapter.
        adapter = new ProductSelectAdapter(this, null);
        adapter.setItemClickListener(this);
        adapter.setAddToCartListener(this);

        // Evaluated once when the screen is created, so it is not recomputed on resume.
        adapter.setShowWanCount(isMember(this));
    }

    /**
     * View.setOnScrollChangeListener, used in setupHeaderScroll, needs API 23, hence the
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initViews() {
        rootLayout = findViewById(R.id.frameLayoutMainView);
        headerView = findViewById(R.id.header);
        headerView.setBackgroundResource(R.color.colorProductHeaderBg);

        backImage = findViewById(R.id.imageBack);
        backImage.setImageResource(R.drawable.ic_back_white);

        titleText = findViewById(R.id.textViewTitle);
        titleText.setText(R.string.title_user_integration_exchange);
        titleText.setTextColor(getResources().getColor(R.color.colorWhite));
        titleText.setTypeface(null, Typeface.NORMAL);
        titleText.setVisibility(View.GONE);

        alphaHeader = findViewById(R.id.headerAlpha);
        alphaHeader.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        // Fully transparent at first, so the screen opens showing only the coloured header.
        alphaHeader.setAlpha(0.0f);

        alphaTitleText = alphaHeader.findViewById(R.id.textViewTitle);
        alphaTitleText.setText(R.string.title_user_integration_exchange);
        alphaTitleText.setVisibility(View.GONE);

        totalShellText = findViewById(R.id.mTextViewTotalShell);
        cartImage = findViewById(R.id.mImageViewShopCat);
        cartCountText = findViewById(R.id.mTextViewProductCount);
        loadingStatusText = findViewById(R.id.mTextViewLoadingPageStatus);

        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.ic_product_list_header, null);
        // The drawable's intrinsic height in pixels is added to the header height in
        // setupHeaderScroll to get the fade distance; if it is 0 or less, no fade is installed.
        int headerBottomY = backgroundDrawable.getIntrinsicHeight();

        scrollView = findViewById(R.id.mNestedScrollView);

        // backImage is passed as the view to hide while the page is scrolled away from the top.
        setupHeaderScroll(alphaHeader, headerView, headerBottomY, scrollView, backImage);

        // RecyclerView settings
        productList = findViewById(R.id.mRecycleViewProductList);
        productList.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);

        productList.setLayoutManager(layoutManager);
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // In the condition below, the loaded estimate is
                // (currentPage-1)*pageSize+loadedCount after a short page, else
                // (currentPage-1)*pageSize. Example: with pageSize 20 and totalCount 45, two full
                // pages make currentPage 3 and the estimate 40, so page 3 is requested; if it
                // brings 5 items, currentPage becomes 4 and the estimate 65, so requests stop.
                Log.i(TAG, "onScrollStateChanged : " + newState);

                // Load the next page once scrolling stops at the bottom and not all items are loaded
                if (RecyclerView.SCROLL_STATE_IDLE == newState
                        && !recyclerView.canScrollVertically(1) && !loading
                        && ((loadedCount < pageSize ? (currentPage  - 1) * pageSize + loadedCount : (currentPage  - 1) * pageSize )
                            < totalCount)) {
                    // currentPage already names the next page: it advances only when a page arrives.
                    loadProducts(ProductListActivity.this, "api/v1/product/list?limit=" + pageSize + "&page=" + currentPage);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i(TAG, "onScrolled : dx- " + dx + "; dy-" + dy);
            }
        });

        // Shows the cached points total at once; loadUserProfile may replace it once the server
        // answers.
        PreferenceCache preferenceCache = PreferenceCache.getInstance(this);
        if (null != preferenceCache) {
            UserInfo userInfo = preferenceCache.getUserInfo();
            if (null != userInfo) {
                totalShellText.setText(String.valueOf(userInfo.getIntegral()));
            }
        }

        Intent intent = getIntent();
        if (null != intent && Intent.FLAG_ACTIVITY_CLEAR_TOP == intent.getFlags()) {
            loadUserProfile(this, true);
        }

        // With the defaults this asks for limit=20&page=1; the response advances currentPage to 2.
        loadProducts( this, "api/v1/product/list?limit=" + pageSize + "&page=" + currentPage);
    }

    public void back(View v) {
        finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setStatusBarColorWithLightFlag(this, R.color.colorProductHeaderBg, true);
        setContentView(R.layout.activity_product_list);
        initData();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the badge from the application's cart list, so changes made on other screens
        // appear when the user returns here.
        showCartCount(((MyDogApplication) this.getApplicationContext()).getCartItems());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    public void shopCart(View v) {
        Intent intent = new Intent(this, ProductShopCartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void viewOrders(View v) {
        Intent intent = new Intent(this, ProductOrdersActivity.class);
        startActivity(intent);
    }

    /**
     * Fetches the user profile; on success it stores the user info with saveUserInfo and shows the
     * new points total, and on any error it shows a toast. Network failures are only printed.
     */
    private void loadUserProfile(Context context, boolean updateGlobal) {
        RequestAPI.getUserProfile(context, "api/v1/user/", new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The HTTP status is checked first, then the application code inside the body.
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show(response.message());
                    return;
                }
                //应用层所需的数据
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) response.body();
                if (null == responseBaseModel) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show("Can not get the RESTful response, please contact developer to debug.");
                } else if (NetConstants.RST_OK != responseBaseModel.getCode()) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show(responseBaseModel.getMessage());
                } else {
                    // No data returned.
                    UserInfo userInfo = (UserInfo)responseBaseModel.getData();
                    // A success without data returns silently and leaves the cached total on
                    // screen.
                    if (null == userInfo) {
                        return;
                    }
                    saveUserInfo(context, userInfo);
                    totalShellText.setText(String.valueOf(userInfo.getIntegral()));
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Fades alphaHeader in as scrollView scrolls. Example: with a header 150 px high and a
     * drawable 300 px high, the fade distance is 450; scrollY 90 gives alpha 0.2 and hides the
     * views, scrollY 0 gives alpha 0 and shows them, and scrollY 450 or more gives alpha 1.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setupHeaderScroll(ViewGroup alphaHeader, ViewGroup header, int headerBottomY,
                                   NestedScrollView scrollView,
                                   View... views) {
        // With a missing view or a fade distance that is not positive, no listener is installed
        // and the header stays transparent.
        if (null == alphaHeader || null == header || headerBottomY <= 0 || null == scrollView) {
            return;
        }
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Recomputed on every scroll event, so it follows any later change in the header's
                // height.
                int alphaScrollableY = header.getHeight() + headerBottomY;
                // Header height + header image height = distance over which the header fades in
                if (scrollY < alphaScrollableY) {
                    // numbers between "0" to "1.0"
                    // 根据我们控制的这部分的高度来获取滑动的距离比例
                    float percentage = scrollY * 1.0f / alphaScrollableY;
                    alphaHeader.setAlpha(percentage);
                    if (scrollY == 0) {
                        for (View view : views) {
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        for (View view : views) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    alphaHeader.setAlpha(1);
                    for (View view : views) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onAddToCartClick(ProductModel product, View view, int position) {
        if (null == product) {
            return;
        }
        MyDogApplication app = (MyDogApplication) getApplicationContext();
        if (null == app) {
            return;
        }
        List<ProductCartItemModel> cartItems = app.getCartItems();
        if (null == cartItems) {
            return;
        }
        CartUtils.addToCart(cartItems, product);
        PreferenceCache.getInstance(this).saveShopCartData(cartItems);
        // view is the tapped list item, and the ball starts from that item's add-to-cart image.
        animateAddToCart(view.findViewById(R.id.mImageViewAddToCart), cartItems);
    }

    /**
     * Update the cart count text on the cart.
     */
    private void showCartCount(List<ProductCartItemModel> cartItems) {
        // Update the count
        int count = CartUtils.totalQuantity(cartItems);

        // Hide the view when no items in cart
        if (count <= 0) {
            cartCountText.setVisibility(View.GONE);
        } else {
            cartCountText.setVisibility(View.VISIBLE);
            cartCountText.setText(String.valueOf(count));
        }
    }

    @Override
    public void onItemClick(ProductModel product, int position) {
        if (null != product) {
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("product_in_cart_item", product);
            startActivity(intent);
        }
    }

    private void loadProducts(Context context, String webService) {
        // Hide the hint of the bottom.
        loadingStatusText.setVisibility(View.GONE);
        // Set before the request and cleared in both callbacks, so a failed page can be asked for
        // again by resting at the bottom once more.
        loading = true;

        RequestAPI.getUserProducts(context, webService, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Cleared first, so each return path below leaves the flag false.
                loading = false;
                // On an HTTP error nothing is advanced, so the next request asks for the same
                // page.
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show(response.message());
                    return;
                }
                //应用层所需的数据
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) response.body();
                if (null == responseBaseModel) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show("Can not get the RESTful response, please contact developer to debug.");
                } else {
                    // If the user needs to log in, open the login view
                    if (NetConstants.RST_OK != responseBaseModel.getCode()) {
                        ToastHelper toastHelper = new ToastHelper(context);
                        // For the identity-expired code the toast is followed by
                        // logoutAndOpenLogin, which requires context to be an
                        // OemPermissionActivity; any other context fails the cast.
                        toastHelper.show(responseBaseModel.getMessage());

                        // URL access prohibited, need logon
                        if (NetConstants.RST_HTTP_IDENTIFY_EXPIRED == responseBaseModel.getCode()) {
                            ((OemPermissionActivity)context).logoutAndOpenLogin();
                        }
                    } else {
                        // No data returned.
                        ProductDataModel dataObject = (ProductDataModel) responseBaseModel.getData();
                        if (null == dataObject) {
                            ToastHelper toastHelper = new ToastHelper(context);
                            toastHelper.show(R.string.no_data);
                            return;
                        }
                        // currentPage advances whenever a data object arrives, even if its list is
                        // null.
                        totalCount = dataObject.getTotal();
                        currentPage++;
                        List<ProductModel> products = dataObject.getList();
                        if (products != null) {
                            // The cast requires getList to return an ArrayList.
                            adapter.addItems((ArrayList<ProductModel>) products);
                            // 记录本次装载的页面大小.
                            loadedCount = products.size();
                            // Showing loading status.
                            loadingStatusText.setVisibility(View.VISIBLE);
                            // A short page counts as the last one. Example: 7 items shows the
                            // complete text, while 20 shows the loading hint, even when those 20
                            // were the final items.
                            if (loadedCount < pageSize) {
                                loadingStatusText.setText(R.string.list_loading_complete);
                            } else {
                                loadingStatusText.setText(R.string.list_loading_data);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                // A failure leaves the paging fields untouched, so the same page is requested
                // again next time.
                loading = false;
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 加入购物车动画
     */
    public void animateAddToCart(View itemImageView, List<ProductCartItemModel> cartItems) {
        // 小球执行动画时的开始，结束，移动的弧度
        int[] startLoc = new int[2];
        // Adds a temporary round TextView to rootLayout, moves it from the tapped image towards
        // the cart while it shrinks to nothing, then grows the cart icon from 0.6 to full size.
        int[] endLoc = new int[2];
        int[] listLoc = new int[2];

        // All positions are window coordinates from getLocationInWindow.
        itemImageView.getLocationInWindow(startLoc);
        cartImage.getLocationInWindow(endLoc);
        // 商品列表的坐标
        productList.getLocationInWindow(listLoc);

        final PointF startP = new PointF();
        final PointF endP = new PointF();
        final PointF controlP = new PointF();

        startP.x = startLoc[0];
        startP.y = startLoc[1];
        endP.x = endLoc[0];
        endP.y = endLoc[1];
        // The control point pairs the cart's x with the item's y; PointFEvaluator uses it to
        // compute the in-between positions from startP to endP.
        controlP.x = endLoc[0];
        controlP.y = startLoc[1];

        // 小球
        // 开始执行动画的view
        final TextView countView = new TextView(this);
        // The view is added before its layout params are read, because addView is what gives it a
        // LayoutParams object to resize.
        rootLayout.addView(countView);
        countView.setBackgroundResource(R.drawable.bg_of_product_cart_count_tips);
        countView.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.size_indicator_count);
        countView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.size_indicator_count);
        countView.setVisibility(View.VISIBLE);

        countView.setTextSize(12);
        countView.setGravity(Gravity.CENTER);
        countView.setTextColor(getResources().getColor(R.color.colorWhite));
        countView.setX(startP.x);
        countView.setY(startP.y);
        countView.setVisibility(View.VISIBLE);

        // 计算小球移动的插值器:一个从开始点到结束点的路径
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointFEvaluator(controlP),startP, endP);
       valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame moves the ball to the point the evaluator produced for the current
                // fraction.
                PointF pointF = (PointF) animation.getAnimatedValue();
                countView.setX(pointF.x);
                countView.setY(pointF.y);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The ball is hidden and taken off rootLayout, so taps leave none behind.
                countView.setVisibility(View.GONE);
                // The ball is removed once its flight ends, so each tap adds exactly one temporary
                // view and takes it away again.
                rootLayout.removeView(countView);
                updateCartCount(ProductListActivity.this, cartItems);
            }
        });

        ObjectAnimator scaleLittleX = new ObjectAnimator();
        scaleLittleX = ObjectAnimator.ofFloat(countView, "scaleX", 1f, 0f);
        ObjectAnimator scaleLittleY = new ObjectAnimator();
        scaleLittleY = ObjectAnimator.ofFloat(countView, "scaleY", 1f, 0f);
        scaleLittleX.setInterpolator(new AccelerateInterpolator());
        scaleLittleY.setInterpolator(new AccelerateInterpolator());

        AnimatorSet set1 = new AnimatorSet();
        // The flight and the shrink from scale 1 to 0 run in parallel.
        set1.playTogether(valueAnimator, scaleLittleX, scaleLittleY);

        // 购物车动画
        ObjectAnimator scaleBigX = new ObjectAnimator();
        scaleBigX = ObjectAnimator.ofFloat(cartImage, "scaleX", 0.6f, 1.0f);
        ObjectAnimator scaleBigY = new ObjectAnimator();
        scaleBigY = ObjectAnimator.ofFloat(cartImage, "scaleY", 0.6f, 1.0f);
        scaleBigX.setInterpolator(new AccelerateInterpolator());
        scaleBigY.setInterpolator(new AccelerateInterpolator());

        AnimatorSet set2 = new AnimatorSet();
        // The cart icon grows only after set1 finishes. setDuration on set2 gives 800 ms to each
        // child animation, including those in set1, so the sequence lasts about 1.6 s.
        set2.play(scaleBigX).with(scaleBigY).after(set1);
        set2.setDuration(800);
        set2.start();
    }

    /**
     * Called from the animation's end listener with the same cart list that onAddToCartClick
     * changed.
     */
    private static void updateCartCount(ProductListActivity activity, List<ProductCartItemModel> cartItems) {
        activity.showCartCount(cartItems);
    }
}
