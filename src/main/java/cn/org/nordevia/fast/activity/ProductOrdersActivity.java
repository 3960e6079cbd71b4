/*
 * Shows the user's product orders in a paged vertical list and fetches PAGE_SIZE orders per
 * request from the order list endpoint. onCreate builds the adapter and then the views, and
 * initViews asks for the first page. Later pages are asked for by the scroll listener when the
 * list comes to rest at its bottom. The scroll listener and the loadOrders callback share
 * mCurrentPage, mLoadedCount, mTotalCount and mLoading. Cancelling an order runs through a confirm
 * dialog and a cancel request, then reloads page one, which replaces the list. The detail screen
 * returns an edited order that is swapped into its row.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.dialog2.OrderDeleteDialog;
import app.device.ToastHelper;
import app.ui.adapter.OrderAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.OrderDataModel;
import cn.org.nordevia.fast.model.OrderModel;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ProductOrdersActivity extends BaseActivity implements OrderAdapter.OnOrderActionListener, OrderDeleteDialog.OrderConfirmListener {
    public static final String TAG = "ProductOrdersActivity";
    /**
     * Request code for the detail screen; onActivityResult acts only on results that carry this
     * code.
     */
    public static final int REQUEST_CODE_ORDER_DETAIL = 2500;
    public static final int MODE_RESET = 0;
    public static final int MODE_APPEND = 1;

    public static final int PAGE_SIZE = 20;

    public static int mSequence;

    public ViewGroup mHeader;
    public TextView mTextViewTitle;
    public RecyclerView mRecyclerView;

    public OrderAdapter mAdapter;
    public ViewGroup mNoData;
    public TextView mTextViewLoadingPageStatus;

    /**
     * Total order count from the latest page response. It starts at 0, so the scroll listener asks
     * for nothing until the first page has arrived.
     */
    public int mTotalCount = 0;
    /** 每页加载条目的数量 **/
    public int mPageSize    = PAGE_SIZE;
    /** 下一次要加载的页数，每加载成功一页加一  **/
    public int mCurrentPage = 1;
    /** 在当前页面已经加载的条目的数量 **/
    public int mLoadedCount = 0;
    /** 有一页正在加载时为 true，其间滚动到底部不再请求 **/
    public boolean mLoading;

    //  初始化订单列表的适配器
    private void initData() {
        // The adapter starts with no orders, and rows arrive through setOrders or addOrders in
        // loadOrders. It must exist before initViews attaches it to the RecyclerView.
        mAdapter = new OrderAdapter(this, null);
        mAdapter.setListener(this);
    }

    private void initViews() {
        mHeader = findViewById(R.id.header);
        mHeader.setBackgroundResource(R.color.colorWhite);

        mTextViewTitle = findViewById(R.id.textViewTitle);
        mTextViewTitle.setText(R.string.title_user_product_orders);

        mNoData = findViewById(R.id.mNoData);
        mTextViewLoadingPageStatus = findViewById(R.id.mTextViewLoadingPageStatus);
        mRecyclerView = findViewById(R.id.mRecycleViewOrderList);
            mRecyclerView.setAdapter(mAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // Paging depends only on the change to the idle state, so a fling that stops at the
            // bottom asks once, not on every scroll step.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // 列表滚动到底部并停止时，加载下一页
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.i(TAG, "onScrollStateChanged : " + newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // canScrollVertically(1) is false when the list cannot move further down,
                        // which means its end is in view.
                        if (!recyclerView.canScrollVertically(1)) {
                            // 重新计算一次已加载的条目数量
                            int currentCount = mLoadedCount < mPageSize ? (mCurrentPage - 1) * mPageSize + mLoadedCount : (mCurrentPage - 1) * mPageSize;     //  内存中已可显示的订单的总条数

                            // Example with mPageSize 20 after two full pages (mCurrentPage 3): 2*20
                            // = 40, so the next page is asked for whenever mTotalCount is above
                            // that. After a short page the count passes mTotalCount.
                            if (!mLoading && currentCount < mTotalCount) {
                                // mCurrentPage already names the next page; it advances only when
                                // a page arrives, so a failed page is asked for again.
                                loadOrders(ProductOrdersActivity.this, "api/v1/order/list?limit="+mPageSize+"&page="+mCurrentPage, false);
                            }
                        }
                    }
                }

                // Only logs the scroll deltas; paging does not depend on it.
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    Log.i(TAG, "onScrolled : " + "dx- " + dx + "; " + "dy-" + dy);
                }
            });

        // The first page is loaded with reset false, so it is appended to the empty
        // adapter.
        loadOrders(this, "api/v1/order/list?limit="+mPageSize+"&page="+mCurrentPage, false);
    }

    /**
     * Closes the screen; it takes a View so it can serve as a click handler.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ORDER_DETAIL: {
                if (resultCode == RESULT_OK) {
                    // 根据返回的参数更新列表中对应的订单
                    int pos = data.getIntExtra("order_position", -1);

                    // -1 is the default when the result carries no position, and such a result
                    // leaves the list unchanged.
                    if (pos != -1) {
                        // The extra keys are the ones onDetailClick puts, so the detail screen
                        // must return the edited order under the same names.
                        OrderModel orderModel = data.getParcelableExtra("order_item");

                        if (orderModel != null) {
                            // 执行更新操作
                            mAdapter.updateOrder(pos, orderModel);
                        }
                    }
                }
            } break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setStatusBarColorWithLightFlag(this, R.color.colorWhite, false);
        setContentView(R.layout.activity_product_orders);

        // initData must run first, because initViews attaches mAdapter and starts the first load,
        // whose callback writes into the adapter.
        initData();

        initViews();
    }

    @Override
    public void onDetailClick(OrderModel order, int position) {
        // The order and its adapter position are sent so that onActivityResult can apply the
        // result to the same row.
        Intent intent = new Intent(this, ProductOrderDetailActivity.class);
        intent.putExtra("order_item", order);
        intent.putExtra("order_position", position);
        startActivityForResult(intent, REQUEST_CODE_ORDER_DETAIL);
    }

    @Override
    public void onCancelClick(OrderModel order, int position) {
        //  弹出确认对话框
        OrderDeleteDialog dialog = OrderDeleteDialog.newInstance("", "确认取消该订单吗？");
        dialog.setAutoClose(false);
        dialog.setListener(this);
        // The order and position travel with the dialog. onConfirm casts the object it receives to
        // OrderModel, so what is attached here must be an order.
        dialog.setOrder(order);
        dialog.setPosition(position);

        dialog.show(getSupportFragmentManager(), "cancel_order");
    }

    @Override
    public void onPayClick(OrderModel order, int position) {
        // Paying is not wired to any request; the click only shows a toast.
        new ToastHelper(this).show("未支付订单 微信支付功能，待接口支持");
    }

    @Override
    public void onConfirm(Object object, int position) {
        // A null object means there is nothing to cancel. The position argument is not used,
        // because a successful cancel reloads the whole list.
        if (object == null) {
            return ;
        }

        //  取消后台订单
        cancelOrder(this, ((OrderModel)object).getSn());
    }

    /**
     * reset true: mCurrentPage goes back to 1 and the orders replace the
     * adapter content. False appends them. Context must be a BaseActivity for the 401 path.
     */
    private void loadOrders(final Context context, String url, final boolean reset) {
        // Set before the request so the scroll listener skips new requests while this one is in
        // flight. Both callbacks clear it, including on every early error return.
        mLoading = true;
        RequestAPI.getUserOrders(context, url, new Callback() {
            @Override
            public void onResponse(Call request, Response response) {
                mLoading = false;
                // On an HTTP failure the status message is toasted and the page counters stay as
                // they were, so scrolling to the bottom again asks for the same page.
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(context).show(response.message());
                    return ;
                }

                ResponseBaseModel baseModel = (ResponseBaseModel) response.body();
                if (baseModel == null) {
                    new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                    return ;
                }

                // A body code other than RST_OK is an application error. RST_HTTP_IDENTIFY_EXPIRED
                // also sends the user back to login, which relies on the BaseActivity cast of
                // context.
                int code = baseModel.getCode();
                if (code != NetConstants.RST_OK) {
                    new ToastHelper(context).show(baseModel.getMessage());

                    if (code == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                        ((BaseActivity)context).logoutAndOpenLogin();
                    }

                    return ;
                }

                // A null data object leaves mTotalCount and the page counters untouched.
                OrderDataModel modelData = (OrderDataModel) baseModel.getData();
                if (modelData == null) {
                    new ToastHelper(context).show(R.string.no_data);
                    return ;
                }

                // 将最新的数据对应的总数复给本地
                mTotalCount = modelData.getTotal();

                // On reset the page counter is rewound before the list is checked, so an empty
                // reset page leaves it at 1. A non-empty one ends at 2 after the increment below.
                if (reset) {
                    // 状态重置到 第一页
                    mCurrentPage = 1;
                }

                List<OrderModel> models = modelData.getList();
                // An empty page returns before mLoadedCount and mCurrentPage change; it switches
                // to the no-data view only when no orders are left to show.
                if (models == null || models.isEmpty()) {
                    if (reset || mAdapter.getItemCount() == 0) {
                        mNoData.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        mTextViewLoadingPageStatus.setVisibility(View.GONE);
                    }

                    return ;
                }

                if (reset) {
                    // setOrders replaces the rows and addOrders appends after them. Both casts
                    // assume getList returns an ArrayList.
                    mAdapter.setOrders((ArrayList<OrderModel>) models);
                }
                else {
                    mAdapter.addOrders((ArrayList<OrderModel>) models);
                }

                // 显示当前已加载的条目的数量
                mLoadedCount = models.size();
                // Trace: a full page of 20 gives mLoadedCount 20 and moves mCurrentPage from 1 to
                // 2, and the status shows the loading text. A page of 7 gives mLoadedCount 7 and
                // the complete text.
                mCurrentPage++;
                mTextViewLoadingPageStatus.setVisibility(View.VISIBLE);
                if (mLoadedCount < mPageSize) {
                    mTextViewLoadingPageStatus.setText(R.string.list_loading_complete);
                }
                else {
                    mTextViewLoadingPageStatus.setText(R.string.list_loading_data);
                }

                mNoData.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mTextViewLoadingPageStatus.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call request, Throwable e) {
                // A network failure is only logged. The page counters are unchanged, so the next
                // stop at the bottom asks for the same page again.
                mLoading = false;
                e.printStackTrace();
            }
        });
    }

    private void cancelOrder(final Context context, String orderNo) {
        // A missing context or an empty order number sends no request.
        if (context == null || TextUtils.isEmpty(orderNo)) {
            return ;
        }

        // The order number goes into the path exactly as given, without encoding.
        String url = "api/v1/order/" + orderNo + "/cancel";
        RequestAPI.cancelOrder(context, url, new Callback() {
            @Override
            public void onResponse(Call request, Response response) {
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(context).show(response.message());
                    return ;
                }

                ResponseBaseModel baseModel = (ResponseBaseModel) response.body();
                if (baseModel == null) {
                    new ToastHelper(context).show("Can not get the RESTFul response, please contact developer to debug.");
                    return ;
                }

                // Only a body code of 200 reaches the reload below, which asks for page 1 with
                // reset true. The list is replaced and paging restarts at page 1.
                int code = baseModel.getCode();
                if (code != NetConstants.RST_OK) {
                    new ToastHelper(context).show(baseModel.getMessage());

                    if (code == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                        ((BaseActivity)context).logoutAndOpenLogin();
                    }

                    return ;
                }

                // 重新加载第一页的数据
                loadOrders(context, "api/v1/order/list?limit="+ mPageSize + "&page=1", true);
            }

            @Override
            public void onFailure(Call request, Throwable e) {
                // A failed cancel is only logged, and the list is not reloaded.
                e.printStackTrace();
            }
        });
    }

}
