/*
 * Shows a two-column grid of products loaded one page at a time, lets the user add items to a cart
 * list held by the application object, and opens the cart, orders, product detail and order detail
 * screens. onViewCreated runs initData, which builds the adapter and may open an order preview,
 * and then initViews, which binds the views, installs the bottom-of-list scroll listener and asks
 * for the first page. Paging state (totalCount, pageIndex, loadedCount, loading) is written by the
 * callback in fetchProducts and read by the scroll listener to decide whether another page goes
 * out. Adding to the cart changes the shared list in place, saves it to PreferenceCache and plays
 * a flight animation whose end refreshes the count badge; onResume refreshes the badge as well.
 */
package app.clockin;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.OemPermissionActivity;
import app.activity.BaseActivity;
import app.cache.PreferenceCache;
import app.device.CartUtils;
import app.device.PointFEvaluator;
import app.device.ToastHelper;
import app.ui.adapter.ProductSelectAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.org.nordevia.fast.MyDogApplication;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.activity.ProductDetailActivity;
import cn.org.nordevia.fast.activity.ProductOrderDetailActivity;
import cn.org.nordevia.fast.activity.ProductOrdersActivity;
import cn.org.nordevia.fast.activity.ProductShopCartActivity;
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

/**
 * 选购商品
 */
public class ProductListFragment extends Fragment implements
        ProductSelectAdapter.OnAddToCartListener, ProductSelectAdapter.OnProductClickListener {
    public static final String TAG = "ProductListActivity";

    /**
     * Shared starting values copied into each instance's paging fields; initialTotal has no
     * initializer, so it starts at 0.
     */
    public static int initialTotal;
    public static int initialPage = 1;
    public static int defaultPageSize = 20;

    public ViewGroup header;
    public ImageView backImage;
    public TextView titleText;
    public ViewGroup headerAlpha;
    public TextView alphaTitleText;
    public TextView totalShellText;
    public RecyclerView productList;
    public NestedScrollView scrollView;
    public TextView loadingStatusText;
    public FrameLayout cartLayout;
    public TextView productCountText;
    public ViewGroup contentLayout;
    public ImageView cartImage;

    /**
     * totalCount holds the server's total, pageIndex is the 1-based page to request next, and
     * loadedCount is the size of the last page received, not a running sum.
     */
    public int totalCount = initialTotal;
    public int pageSize = defaultPageSize;
    public int pageIndex = initialPage;
    public int loadedCount = 0;
    // True while a page request is out, so resting at the bottom again asks for no second copy.
    public boolean loading;

    public ProductSelectAdapter adapter;

    public ProductListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is coloured to match the product header, with the light-status-bar flag
        // on.
        OemPermissionActivity.setStatusBarColorWithLightFlag(getActivity(), R.color.colorProductHeaderBg, true);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_product_list, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart can change on other screens, so the badge is rebuilt from the application's
        // list on every resume; the cast requires the application to be a MyDogApplication.
        MyDogApplication applicationContext = (MyDogApplication)getActivity().getApplicationContext();
        updateCartCount(applicationContext.getCartItems());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.M)
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run first, because initViews attaches the adapter it creates to the
        // RecyclerView.
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = getActivity().getIntent();

        // For Order Preview
        if (null != intent && intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
            // Reached only when the intent's flags are exactly FLAG_ACTIVITY_CLEAR_TOP, since the
            // test is == rather than a bit check; without an "order_item" extra no detail screen
            // opens.
            OrderModel item = intent.getParcelableExtra("order_item");
            if (null != item) {
                Intent newIntent = new Intent(getActivity(), ProductOrderDetailActivity.class);
                newIntent.putExtra("order_item", item);
                startActivity(newIntent);
            }
        }

        // The adapter starts with no list; rows arrive later through addItems in fetchProducts,
        // and this fragment handles both row taps and add-to-cart taps.
        adapter = new ProductSelectAdapter(getActivity(), null);
        adapter.setItemClickListener(this);
        adapter.setAddToCartListener(this);
        adapter.setShowWanCount(BaseActivity.isMember(getActivity()));
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private void initViews() {
        // Every lookup goes through getView(), which is set here because initViews runs from
        // onViewCreated.
        contentLayout = getView().findViewById(R.id.frameLayoutMainView);

        // --------- header -------------
        header = getView().findViewById(R.id.header);
        // The plain header's back arrow and title are hidden, so only its background colour shows.
        header.setBackgroundResource(R.color.colorProductHeaderBg);
        backImage = getView().findViewById(R.id.imageBack);
        backImage.setImageResource(R.drawable.ic_back_white);
        backImage.setVisibility(View.GONE);
        titleText = getView().findViewById(R.id.textViewTitle);
        titleText.setText(R.string.title_user_integration_exchange);
        titleText.setTextColor(getResources().getColor(R.color.colorWhite));
        titleText.setTypeface(null, Typeface.NORMAL);
        titleText.setVisibility(View.GONE);
        // --------- header -------------


        // --------- headerAlpha -------------
        headerAlpha = getView().findViewById(R.id.headerAlpha);
        // headerAlpha starts fully transparent; its alpha is only changed by bindHeaderAlpha.
        headerAlpha.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        headerAlpha.setAlpha(0.0f);
        alphaTitleText = headerAlpha.findViewById(R.id.textViewTitle);
        alphaTitleText.setText(R.string.title_user_integration_exchange);
        alphaTitleText.setVisibility(View.GONE);
        // --------- headerAlpha -------------

        totalShellText = getView().findViewById(R.id.mTextViewTotalShell);
        // The layout's onClick="viewOrders" would resolve on the hosting MainActivity, which has
        // none; the fragment takes the tap itself, as it does for the cart below.
        getView().findViewById(R.id.mTextViewMyOrders).setOnClickListener(this::onOrdersClick);

        // cartImage is both the landing point of the add-to-cart flight and the view that is
        // scaled when the flight ends.
        cartImage = getView().findViewById(R.id.mImageViewShopCat);

        cartLayout = getView().findViewById(R.id.mFrameLayoutCart);
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProductShopCartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        productCountText = getView().findViewById(R.id.mTextViewProductCount);

        loadingStatusText = getView().findViewById(R.id.mTextViewLoadingPageStatus);

        Drawable bg = getResources().getDrawable(R.drawable.ic_product_list_header, null);
        int headHeight = bg.getIntrinsicHeight();

        scrollView = getView().findViewById(R.id.mNestedScrollView);

        productList = getView().findViewById(R.id.mRecycleViewProductList);
        productList.setAdapter(adapter);

        // Two columns, vertical, not reversed.
        productList.setLayoutManager(new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false));
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.i(TAG, "onScrollStateChanged : " +  newState);

                // RecyclerView 滑动到底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        !recyclerView.canScrollVertically(1)) {
                    // currentCount estimates how many items are already shown, using pageIndex as
                    // one past the last page loaded. With pageSize 20 and a total of 45: after
                    // page 1, pageIndex is 2 and loadedCount 20, so (2-1)*20 = 20 < 45 and page 2
                    // is requested; after page 2, pageIndex 3 gives 40 < 45, so page 3 is
                    // requested.
                    int currentCount = (loadedCount < pageSize) ?
                            (pageIndex - 1) * pageSize + loadedCount :
                            (pageIndex - 1) * pageSize;
                    // totalCount starts at initialTotal (0), so no bottom-scroll request goes out
                    // before the first response has set it. Once currentCount reaches totalCount,
                    // no further page is requested, nor while a page is still on its way.
                    if (!loading && currentCount < totalCount) {
                        // pageIndex already points at the next page after a successful load
                        fetchProducts(getActivity(), "api/v1/product/list?limit=" + pageSize + "&page=" + pageIndex);
                    }
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i(TAG, "onScrolled : dx- " + dx + "; dy-" + dy);
            }
        });

        // Points from the cached user record show at once, before any network reply; nothing is
        // shown if the cache or the user is missing.
        PreferenceCache cache = PreferenceCache.getInstance(getActivity());
        if (null != cache) {
            UserInfo userInfo = cache.getUserInfo();
            if (null != userInfo) {
                totalShellText.setText(String.valueOf(userInfo.getIntegral()));
            }
        }

        Intent intent = getActivity().getIntent();
        if (null != intent && intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
            // Uses the same exact-flag test as initData; the profile reply updates both the cached
            // user and the points text.
            fetchUserProfile(getActivity(), true);
        }

        // First page request; with the defaults the query is limit=20&page=1.
        fetchProducts(getActivity(), "api/v1/product/list?limit=" + pageSize + "&page=" + pageIndex);
    }

    private void fetchProducts(Context context, String url) {
        // loading is set here and cleared at the top of both callbacks, so a reply of any kind, or
        // a failure, lets a later rest at the bottom try again.
        loadingStatusText.setVisibility(View.GONE);
        loading = true;

        RequestAPI.getUserProducts(context, url,
                new Callback() {
                    @Override
                    public void onResponse(Call requestInfo, Response apiResponse) {
                        loading = false;
                        // A non-200 reply only shows a toast; pageIndex is not advanced, so the
                        // next request asks for the same page.
                        if (apiResponse.code() != NetConstants.RST_HTTP_OK) {
                            new ToastHelper(context).show(apiResponse.message());
                        } else {
                            ResponseBaseModel body = (ResponseBaseModel)apiResponse.body();
                            if (null == body) {
                                new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                                return;
                            }

                            if (body.getCode() != NetConstants.RST_OK) {
                                new ToastHelper(context).show(body.getMessage());
                                // On an expired token the context is cast to
                                // OemPermissionActivity, so callers must pass an activity of that
                                // type for this branch.
                                if (body.getCode() == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) { // token authorization
                                    ((OemPermissionActivity)context).logoutAndOpenLogin();
                                }
                            } else {
                                ProductDataModel data = (ProductDataModel)body.getData();
                                if (null == data) {
                                    new ToastHelper(context).show(R.string.no_data);
                                    return;
                                }

                                // 订单列表的加载情况
                                totalCount = data.getTotal();
                                // pageIndex moves on before the list is checked, so a reply with
                                // data but no list still skips to the following page.
                                pageIndex++;

                                // 商品列表
                                List<ProductModel> productList = data.getList();
                                if (null == productList) {
                                    return;
                                }
                                // addItems appends to the rows already shown; the cast requires
                                // the parsed list to be an ArrayList.
                                adapter.addItems((ArrayList<ProductModel>)productList);

                                // 已加载数目
                                loadedCount = productList.size();

                                loadingStatusText.setVisibility(View.VISIBLE);
                                // A short page, e.g. 7 items with pageSize 20, shows the completed
                                // text; a full page shows the still-loading text because more may
                                // follow.
                                if (loadedCount < pageSize) {
                                    loadingStatusText.setText(R.string.list_loading_complete);
                                } else {
                                    loadingStatusText.setText(R.string.list_loading_data);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call requestInfo, Throwable throwable) {
                        // Failure only clears the flag and prints the trace; the user sees no
                        // message and pageIndex stays the same.
                        loading = false;
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Fetches the user profile; on success it saves the user and shows their points, and on an
     * HTTP or API error it shows the message as a toast.
     */
    private void fetchUserProfile(Context context, boolean omitToastIfSuccess) {
        RequestAPI.getUserProfile(context, "api/v1/user/",
                new Callback() {
                    @Override
                    public void onResponse(Call requestInfo, Response apiResponse) {
                        if (apiResponse.code() != NetConstants.RST_HTTP_OK) {
                            new ToastHelper(context).show(apiResponse.message());
                        } else {
                            ResponseBaseModel body = (ResponseBaseModel)apiResponse.body();
                            if (null == body) {
                                new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                                return;
                            }

                            if (body.getCode() != NetConstants.RST_OK) {
                                new ToastHelper(context).show(body.getMessage());
                            } else {
                                UserInfo data = (UserInfo)body.getData();
                                if (null == data) {
                                    return;
                                }

                                // The cache is written before the text, so a later read from
                                // PreferenceCache shows the same points.
                                saveUserInfo(context, data);
                                totalShellText.setText(String.valueOf(data.getIntegral()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call requestInfo, Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public void onOrdersClick(View view) {
        startActivity(new Intent(getActivity(), ProductOrdersActivity.class));
    }

    /**
     * 滚动变化
     * @param canvasView : The view that need to change alpha.
     * @param headView : The header view that compared to calculate the visible height.
     * @param headerHeight : The top margin top the canvasView.
     * @param scrollView : The scroll view
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private void bindHeaderAlpha(ViewGroup canvasView, ViewGroup headView, int headerHeight, NestedScrollView scrollView, View... invisibleViews) {
        // Any null view or a non-positive header height returns before a listener is installed,
        // leaving the alpha as it was.
        if (null == canvasView) {
            return;
        }

        if (null == headView) {
            return;
        }

        if (headerHeight <= 0) {
            return;
        }

        if (null == scrollView) {
            return;
        }

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Alpha rises linearly over the header height plus headerHeight: with a 100 px
                // header and headerHeight 200 the range is 300, so scrollY 150 gives 0.5, and 300
                // or more gives 1. The extra views are visible only at scrollY exactly 0.
                if (scrollY < (headView.getHeight() + headerHeight)) {
                    canvasView.setAlpha(1.0f * scrollY / (headView.getHeight() + headerHeight));
                    if (0 == scrollY) {
                        for (View invisibleView : invisibleViews) {
                            invisibleView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        for (View invisibleView : invisibleViews) {
                            invisibleView.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    canvasView.setAlpha(1.0f);
                    for (View invisibleView : invisibleViews) {
                        invisibleView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(ProductModel item, int position) {
        if (null == item) {
            return;
        }

        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        // The product is passed to the detail screen under the key "product_in_cart_item".
        intent.putExtra("product_in_cart_item", item);
        startActivity(intent);
    }

    @Override
    public void onAddToCartClick(ProductModel item, View view, int position) {
        if (null == item) {
            return;
        }

        //添加到购物车
        MyDogApplication applicationContext = (MyDogApplication)getActivity().getApplicationContext();
        if (null == applicationContext) {
            return;
        }

        List<ProductCartItemModel> items = applicationContext.getCartItems();
        if (null == items) {
            return;
        }

        CartUtils.addToCart(items, item);
        PreferenceCache.getInstance(getActivity()).saveCart(items);

        // The add button inside the tapped row's view is where the flight starts; the list is
        // passed so the badge can be refreshed when the flight ends.
        playAddToCartAnimation(view.findViewById(R.id.mImageViewAddToCart), items);
    }

    private void updateCartCount(List<ProductCartItemModel> items) {
        int total = CartUtils.totalQuantity(items);
        // A total of zero or less hides the badge rather than showing "0".
        if (total <= 0) {
            productCountText.setVisibility(View.GONE);
        } else {
            productCountText.setVisibility(View.VISIBLE);
            productCountText.setText(String.valueOf(total));
        }
    }

    public void playAddToCartAnimation(View addToCartImage, List<ProductCartItemModel> items) {
        // Positions are taken in window coordinates for the add button, the cart icon and the
        // list.
        int[] addLoc = new int[2];
        int[] cartLoc = new int[2];
        int[] listLoc = new int[2];
        addToCartImage.getLocationInWindow(addLoc);
        cartImage.getLocationInWindow(cartLoc);
        productList.getLocationInWindow(listLoc);

        //表示位移的点
        final PointF addPoint = new PointF();
        final PointF cartPoint = new PointF();
        final PointF middlePoint = new PointF();
        addPoint.x = addLoc[0];
        addPoint.y = addLoc[1];
        cartPoint.x = cartLoc[0];
        cartPoint.y = cartLoc[1];
        // The middle point takes the cart's x and the button's y, the corner between start and
        // end; it is handed to PointFEvaluator along with the start and end points.
        middlePoint.x = cartLoc[0];
        middlePoint.y = addLoc[1];


        //设置指示上述两个表示位移的点以及通过动画产生一个过程点
        PointF startPoint = addPoint;
        PointF endPoint = cartPoint;
        final PointF scrollCenterPoint = middlePoint;

        //显示数据的TextView
        final TextView indicatorText = new TextView(getActivity());

        // The view is added before getLayoutParams is used, since a view's layout params are null
        // until a parent assigns them in addView.
        contentLayout.addView(indicatorText);

        indicatorText.setBackgroundResource(R.drawable.bg_of_product_cart_count_tips);

        //LayoutParams是ViewGroup的静态类，指示子View应遵循的参数类型
        indicatorText.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.size_indicator_count);
        indicatorText.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.size_indicator_count);

        indicatorText.setVisibility(View.VISIBLE);
        indicatorText.setTextSize(12.0f);
        indicatorText.setGravity(Gravity.CENTER);
        indicatorText.setTextColor(getResources().getColor(R.color.colorWhite));

        //设置该指示TextView的起始位置
        indicatorText.setX(startPoint.x);
        indicatorText.setY(startPoint.y);

        indicatorText.setVisibility(View.VISIBLE);

        //属性动画数值来跟踪或者改变view对象的相应属性值（如Color、Scale、X、Y、Alpha等）
        ValueAnimator valueAnimator = ValueAnimator
                .ofObject(new PointFEvaluator(scrollCenterPoint), startPoint, endPoint);
        // On every frame the indicator is moved to the point the evaluator returns.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF)animation.getAnimatedValue();

                indicatorText.setX(pointF.x);
                indicatorText.setY(pointF.y);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The indicator is hidden and taken off contentLayout, so taps leave none behind.
                indicatorText.setVisibility(View.GONE);
                contentLayout.removeView(indicatorText);

                // The badge is refreshed only when the flight lands, so the new count appears as
                // the indicator reaches the cart.
                updateCartCount(items);
            }
        });

        //在大小变化的过程中，实现与滚动动画相反的逐渐加速入
        ObjectAnimator childScaleXAnimator = new ObjectAnimator();
        // The indicator shrinks from full size to nothing while it flies, speeding up toward the
        // end.
        childScaleXAnimator = ObjectAnimator.ofFloat(indicatorText, "scaleX", 1f, 0f);
        ObjectAnimator childScaleYAnimator = new ObjectAnimator();
        childScaleYAnimator = ObjectAnimator.ofFloat(indicatorText, "scaleY", 1f, 0f);
        childScaleXAnimator.setInterpolator(new AccelerateInterpolator());
        childScaleYAnimator.setInterpolator(new AccelerateInterpolator());


        AnimatorSet scrollAnimatorSet = new AnimatorSet();
        // Movement and both shrink animations run at the same time as one group.
        scrollAnimatorSet.playTogether(valueAnimator, childScaleXAnimator, childScaleYAnimator);


        //为购物车设置放大动画
        //在大小变化的过程中，实现与滚动动画相反的逐渐加速入
        ObjectAnimator parentScaleXAnimator = new ObjectAnimator();
        // The cart icon grows back from 0.6 to full size, which reads as a bump when the item
        // lands.
        parentScaleXAnimator = ObjectAnimator.ofFloat(cartImage, "scaleX", 0.6f, 1f);
        ObjectAnimator parentScaleYAnimator = new ObjectAnimator();
        parentScaleYAnimator = ObjectAnimator.ofFloat(cartImage, "scaleY", 0.6f, 1f);
        parentScaleXAnimator.setInterpolator(new AccelerateInterpolator());
        parentScaleYAnimator.setInterpolator(new AccelerateInterpolator());


        //再对购物车产生动画效果
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        // The cart bump starts only after the whole flight group ends; the 800 ms set on the outer
        // set is applied to its child animations, so the flight lasts 800 ms and then the bump
        // lasts 800 ms.
        scaleAnimatorSet.play(parentScaleXAnimator).with(parentScaleYAnimator)
                .after(scrollAnimatorSet);
        scaleAnimatorSet.setDuration(800);

        scaleAnimatorSet.start();

    }

    public void saveUserInfo(Context context, UserInfo userInfo) {
        // A null context or user saves nothing.
        if ( null == context || null == userInfo) {
            return;
        }

        PreferenceCache cache = PreferenceCache.getInstance(context);
        cache.saveUserInfo(userInfo);
    }
}
