/*
 * Shows one product order in detail. It reads the order and its list position from the launching
 * intent, fills in the totals, address, a status timeline and the exchanged products, then fetches
 * the order again from the server to refresh the timeline and the action buttons. The bottom bar
 * offers cancel and pay at status 1, a logistics button at statuses 2 to 4, and nothing from
 * status 5 up. Cancelling goes through a confirm dialog, the cancel endpoint and a reload that
 * marks the cancel button's tag, and back() returns a result only when that tag is set. Paying
 * fetches a payment config and hands it to the WeChat SDK.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.org.nordevia.fast.R;
import app.ui.adapter.OrderStatusAdapter;
import app.ui.adapter.ProductListAdapter;
import app.activity.BaseActivity;
import app.cache.PreferenceCache;
import app.device.ToastHelper;
import app.dialog2.OrderDeleteDialog;

import cn.org.nordevia.fast.model.AppSettingModel;
import cn.org.nordevia.fast.model.BaseOrderModel;
import cn.org.nordevia.fast.model.OrderModel;
import cn.org.nordevia.fast.model.OrderStatusModel;
import cn.org.nordevia.fast.model.WxPayModel;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the cancel dialog's confirm listener, so a confirmed dialog leads to onConfirm, which
 * starts the cancel request for the current order.
 */
public class ProductOrderDetailActivity extends BaseActivity implements OrderDeleteDialog.OrderConfirmListener {

    public static final String TAG = "ProductOrderDetailActivity";
    /**
     * Intent key for the order model. The caller uses it to pass the order in, this screen uses it
     * to pass the order back, and onExchangeClick uses it to hand the order to the logistics
     * screen.
     */
    public static final String EXTRA_ORDER_ITEM = "order_item";
    /**
     * Intent key for the order's index in the caller's list. It is read with a default of -1, and
     * back() treats any negative value as "no caller list to update".
     */
    public static final String EXTRA_ORDER_POSITION = "order_position";
    public static final String EXTRA_EXCHANGE_PRODUCT_LIST = "exchange_product_list";

    public ViewGroup header;
    public TextView title;
    public TextView costMoney;
    public TextView costShell;
    public TextView realCostMoney;
    public TextView userName;
    public TextView userAddressDetail;
    public TextView userPhone;
    public TextView orderNumber;
    public LinearLayout returnNoteLayout;
    public TextView returnNote;
    public RecyclerView orderStatusRecycler;
    public RecyclerView exchangedProductRecycler;
    public ProductListAdapter exchangedProductAdapter;
    public LinearLayout bottomBar;
    public Button cancelOrderButton;
    public Button paymentButton;
    public Button logisticsButton;

    /**
     * The order taken from the intent. reloadOrderDetail writes the new status and count into it,
     * so back() returns the updated object. loadOrderDetail does not change it.
     */
    public OrderModel order;
    public OrderStatusAdapter orderStatusAdapter;
    /**
     * Index returned to the caller with the order. It is -1 when the intent has no position or
     * there is no intent.
     */
    public int orderPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData runs before initViews because initViews attaches the two adapters that initData
        // creates. Setting the content view first makes findViewById work in initViews.
        super.onCreate(savedInstanceState);
        BaseActivity.setStatusBarColorWithLightFlag(this, R.color.colorWhite, false);
        setContentView(R.layout.activity_product_order_detail);
        initData();
        initViews();
    }

    public void back(View v) {
        // Without a caller position there is nothing to report, so the screen closes with no
        // result.
        if (orderPosition < 0) {
            finish();
        } else {
            // The tag is set to false in initViews and to true only after a successful cancel and
            // reload. Only a cancelled order is sent back with RESULT_OK, so the caller can update
            // that row. The cast works because the tag is always a Boolean.
            if ((Boolean)cancelOrderButton.getTag()) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_ORDER_ITEM, order);
                intent.putExtra(EXTRA_ORDER_POSITION, orderPosition);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            order = intent.getParcelableExtra(EXTRA_ORDER_ITEM);
            // -1 stands for "no list position". back() checks for this value.
            orderPosition = intent.getIntExtra(EXTRA_ORDER_POSITION, -1);
        }
        // Order status field
        orderStatusAdapter = new OrderStatusAdapter(
                this,
                (ArrayList<OrderStatusModel>) buildStatusList(order)
        );
        // The order's status code becomes the highlighted step of the timeline. Without an order
        // both lists stay empty, as initViews leaves the rest of the screen.
        if (order != null) {
            orderStatusAdapter.setCurrentStep(order.getStatus());
        }

        // Exchanged product list
        exchangedProductAdapter = new ProductListAdapter(
                this,
                order == null ? null : (ArrayList) order.getProductInfo()
        );
        // The product adapter gets the result of BaseActivity's membership check for this context.
        exchangedProductAdapter.setShowWanCount(isMember(this));
    }

    private void initViews() {
        // Header layout
        header = findViewById(R.id.header);
        // The header's white background matches the white status bar set in onCreate.
        header.setBackgroundResource(R.color.colorWhite);
        title = findViewById(R.id.textViewTitle);
        title.setText(R.string.title_user_product_order_detail);
        // Account summary
        costMoney = findViewById(R.id.mTextViewCostMoney);
        costShell = findViewById(R.id.mTextViewCostShell);
        realCostMoney = findViewById(R.id.mTextViewRealCostMoney);
        // User address information
        orderNumber = findViewById(R.id.mTextViewOrderNumber);
        userName = findViewById(R.id.mTextViewUserName);
        userAddressDetail = findViewById(R.id.mTextViewUserAddressDetail);
        userPhone = findViewById(R.id.mTextViewUserPhone);
        returnNoteLayout = findViewById(R.id.llayoutReturnNote);
        returnNote = findViewById(R.id.mTextViewReturnNote);
        // Order status RecycleView
        LinearLayoutManager llmStatus = new LinearLayoutManager(this,
                OrientationHelper.VERTICAL, false);
        orderStatusRecycler = findViewById(R.id.mRecycleViewOrderStatus);
        orderStatusRecycler.setAdapter(orderStatusAdapter);
        orderStatusRecycler.setLayoutManager(llmStatus);
        // Exchanged products field
        LinearLayoutManager llmProduct = new LinearLayoutManager(this,
                OrientationHelper.VERTICAL, false);
        exchangedProductRecycler = findViewById(R.id.recycleViewExchangedProducts);
        exchangedProductRecycler.setAdapter(exchangedProductAdapter);
        exchangedProductRecycler.setLayoutManager(llmProduct);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(new ColorDrawable(ContextCompat.getColor(this,
                R.color.colorOrderDivider)));
        exchangedProductRecycler.addItemDecoration(itemDecoration);
        // Bottom bar
        bottomBar = findViewById(R.id.llayoutBottomBar);
        cancelOrderButton = findViewById(R.id.mButtonCancelOrder);
        // Starts the "order was cancelled" flag as false. back() reads it and reloadOrderDetail
        // sets it to true. It must be set before back() runs, or the Boolean cast fails on a null
        // tag.
        cancelOrderButton.setTag(false);
        paymentButton = findViewById(R.id.mButtonPayment);
        logisticsButton = findViewById(R.id.mButtonLogistics);
        // Initialize the local views with order information
        if (order != null) {
            // Shows only the first 15 characters of the serial number; a shorter one is shown whole.
            orderNumber.setText(order.getSn().substring(0, Math.min(15, order.getSn().length())));
            userName.setText(order.getName());
            userAddressDetail.setText(order.getAddress());
            userPhone.setText(order.getPhone());
            costMoney.setText(String.format("%s元", order.getPrice()));
            // An integral amount of zero or less is shown as a fixed "0贝壳", so a negative value
            // never appears on screen.
            if (order.getPayIntegral() > 0) {
                costShell.setText(String.format("%s贝壳", order.getPayIntegral()));
            } else {
                costShell.setText("0贝壳");
            }
            realCostMoney.setText(String.format("%s元", order.getPayMoney()));
            // The buttons are first set from the intent's copy of the order. loadOrderDetail sets
            // them again once the server copy arrives.
            updateActionButtons(order);
        }
        if (order != null) {
            // The server copy replaces what the timeline and buttons show. It does not replace the
            // order field.
            loadOrderDetail(this, order.getSn());
        }
    }

    /**
     * Only opens the confirmation dialog. The request itself is sent from onConfirm when the user
     * confirms.
     */
    public void onCancelOrder(View v) {
        OrderDeleteDialog dialog = OrderDeleteDialog.newInstance("", "确认取消该订单吗？");
        dialog.setAutoClose(false);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "cancel_order");
    }

    public void onWeXinPayment(View v) {
        // Starts the repay request for this order's serial number. The payment button is only
        // visible while the status is 1.
        repayOrder(this, order.getSn());
    }

    public void onExchangeClick(View v) {
        // Opens the logistics records screen with the current order. This button is enabled only
        // for statuses 3 and 4.
        Intent intent = new Intent(this, ActivityLogisticsRecords.class);
        intent.putExtra(EXTRA_ORDER_ITEM, order);
        startActivity(intent);
    }

    /**
     * Builds the timeline steps from two parallel resource arrays: status codes and their
     * descriptions. A null order gives a null list, not an empty one, and the adapter gets it as
     * is.
     */
    private List<OrderStatusModel> buildStatusList(OrderModel data) {
        if (data == null) {
            return null;
        }
        List<OrderStatusModel> orderStatusList = new ArrayList<>();
        // Initialize the order status
        int[] mOrderStatusCodes = getResources().getIntArray(R.array.order_status_old);
        String[] mOrderStatusIntro = getResources().getStringArray(R.array.order_status_string_old);
        // An order whose status equals the fifth code gets a short two-step timeline: the first
        // code and the fifth code. The normal steps are not shown.
        if (data.getStatus() == mOrderStatusCodes[4]) {
            int[] status = {mOrderStatusCodes[0],mOrderStatusCodes[4]};
            for (int i=0; i<status.length; i++) {
                OrderStatusModel status_model = new OrderStatusModel();
                // Codes 1 and 5 take the creation and cancel times. Any other code in this branch
                // is left without a time.
                if (status[i] == 1) {
                    status_model.setOrderStatusTime(data.getCreatedAt());
                } else if (status[i] == 5) {
                    status_model.setOrderStatusTime(data.getCancelAt());
                }
                status_model.setOrderStatus(status[i]);
                status_model.setOrderStatusDesc(
                        mOrderStatusIntro[status[i] - 1]
                );
                orderStatusList.add(status_model);
            }
        } else {
            // The last two codes are left out of the normal timeline. With six codes, i runs from
            // 0 to 3 and builds four steps.
            for (int i=0; i<mOrderStatusCodes.length-2; i++) {
                OrderStatusModel status_model = new OrderStatusModel();
                if (mOrderStatusCodes[i] == 1) {
                    status_model.setOrderStatusTime(data.getCreatedAt());
                } else if (mOrderStatusCodes[i] == 2) {
                    status_model.setOrderStatusTime(data.getPayAt());
                } else if (mOrderStatusCodes[i] == 3) {
                    status_model.setOrderStatusTime(data.getSendAt());
                } else if (mOrderStatusCodes[i] == 4) {
                    // Code 4, like any code other than 1 to 3, gets an empty time rather than
                    // null.
                    status_model.setOrderStatusTime("");
                } else {
                    status_model.setOrderStatusTime("");
                }
                status_model.setOrderStatus(mOrderStatusCodes[i]);
                status_model.setOrderStatusDesc(
                        mOrderStatusIntro[i]
                );
                orderStatusList.add(status_model);
            }
        }
        return orderStatusList;
    }

    private void updateActionButtons(OrderModel data) {
        // Null check so the method can be called with a missing order; the screen is then left as
        // the layout defines it.
        if (data == null) {
            return;
        }
        // Statuses of 5 or more get no actions and no return note. The early return keeps the
        // branches below from showing them again.
        if (data.getStatus() >= 5) {
            bottomBar.setVisibility(View.GONE);
            returnNoteLayout.setVisibility(View.GONE);
            return;
        }
        bottomBar.setVisibility(View.VISIBLE);
        // Status 1 allows cancel and pay only. The return note is not touched here, so it keeps
        // whatever visibility it already had.
        if (data.getStatus() == 1) {
            // Show [Cancel Order] Button
            cancelOrderButton.setVisibility(View.VISIBLE);
            // Show [Payment] Button
            paymentButton.setVisibility(View.VISIBLE);
            // Hide [Exchange] Button
            logisticsButton.setVisibility(View.GONE);
        } else if (data.getStatus() == 2) {
            // Hide [Cancel Order] Button
            cancelOrderButton.setVisibility(View.GONE);
            // Hide [Payment] Button
            paymentButton.setVisibility(View.GONE);
            // Show [Exchange] Button
            logisticsButton.setVisibility(View.VISIBLE);
            // At status 2 the logistics button is shown but disabled, with a "waiting to send"
            // label and a disabled background. Nothing has shipped yet, so there are no records to
            // open.
            logisticsButton.setEnabled(false);
            logisticsButton.setBackgroundResource(R.drawable.bg_of_order_view_detail_button_disable);
            logisticsButton.setTextColor(getResources().getColor(R.color.colorTotalMileageNote));
            logisticsButton.setText(R.string.mine_info_order_waiting_send);
            // Show the return note
            showReturnNote();
        } else {
            // This branch covers every status below 5 that is not 1 or 2, including values below
            // 1. It shows the enabled logistics button, and also sets its background, colour and
            // label back, since an earlier call may have put it in the status 2 state.
            cancelOrderButton.setVisibility(View.GONE);
            paymentButton.setVisibility(View.GONE);
            logisticsButton.setVisibility(View.VISIBLE);
            logisticsButton.setEnabled(true);
            logisticsButton.setBackgroundResource(R.drawable.bg_of_order_view_detail_button);
            logisticsButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            logisticsButton.setText(R.string.mine_info_order_logistics);
            // Show the return note
            showReturnNote();
        }
    }

    /**
     * Shows the order tip from the cached app settings. If the cache, the settings or the tip text
     * is missing or empty, the note layout keeps its current visibility.
     */
    private void showReturnNote() {
        PreferenceCache preferenceCache = PreferenceCache.getInstance(this);
        if (preferenceCache == null) {
            return;
        }
        AppSettingModel appSetting = preferenceCache.getAppSetting();
        if (appSetting == null) {
            return;
        }
        String note = appSetting.getOrderInfoTips();
        if (TextUtils.isEmpty(note)) {
            return;
        }
        returnNoteLayout.setVisibility(View.VISIBLE);
        returnNote.setText(note);
    }

    private void repayOrder(final Context context, String sn) {
        if (context == null || TextUtils.isEmpty(sn)) {
            return;
        }
        // Each request builds its path from the serial number. A null or empty serial number is
        // stopped above, before any request is built.
        RequestAPI.getRepayOrderDetail(context, "api/v1/order/" + sn + "/repay", new Callback() {
            @Override
            public void onFailure(Call requestInfo, Throwable error) {
                // A network failure only prints the stack trace, so the user sees no message for
                // it.
                error.printStackTrace();
            }

            @Override
            public void onResponse(Call requestInfo, Response apiResponse) {
                // Errors are checked in order: HTTP status, then a null body, then the code in the
                // body. Each one shows its own toast and stops. The payment starts only if all
                // three pass and a payment config is present.
                if (apiResponse.code() != NetConstants.RST_HTTP_OK) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show(apiResponse.message());
                    return;
                }
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) apiResponse.body();
                if (responseBaseModel == null) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                if (responseBaseModel.getCode() != NetConstants.RST_OK) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show(responseBaseModel.getMessage());
                    return;
                }
                BaseOrderModel baseOrderModel = (BaseOrderModel) responseBaseModel.getData();
                if (baseOrderModel == null) {
                    return;
                }
                WxPayModel wxPayModel = baseOrderModel.getPayConfig();
                if (wxPayModel == null) {
                    return;
                }
                // Send message to WeXin pay
                sendWxPay(wxPayModel);
            }

        });
    }

    private void loadOrderDetail(final Context context, String sn) {
        if (context == null || TextUtils.isEmpty(sn)) {
            return;
        }
        RequestAPI.getUserOrderDetail(context, "api/v1/order/" + sn, new Callback() {
            @Override
            public void onFailure(Call requestInfo, Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onResponse(Call requestInfo, Response apiResponse) {
                if (apiResponse.code() != NetConstants.RST_HTTP_OK) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show(apiResponse.message());
                    return;
                }
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) apiResponse.body();
                if (responseBaseModel == null) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                int respCode = responseBaseModel.getCode();
                if (respCode != NetConstants.RST_OK) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show(responseBaseModel.getMessage());
                    // An expired session logs out and opens login. The cast is valid because every
                    // caller passes this activity.
                    if (respCode == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                        (((BaseActivity) context)).logoutAndOpenLogin();
                    }
                    return;
                }
                // This local order hides the order field, so the fetched data updates only the
                // timeline and the buttons. back() still returns the intent's order.
                final OrderModel order = (OrderModel) responseBaseModel.getData();
                if (order == null) {
                    return;
                }
                // Status
                order.setStatus(order.getStatus());
                // Count
                order.setCount(order.getCount());
                // The timeline is rebuilt from the server order, because its status can pick the
                // two-step cancel layout or the full layout.
                orderStatusAdapter.setSteps((ArrayList<OrderStatusModel>) buildStatusList(order));
                orderStatusAdapter.setCurrentStep(order.getStatus());
                orderStatusRecycler.postInvalidate();
                // The buttons are set again from the fresh status, for example hiding the bar if
                // the order was cancelled somewhere else.
                updateActionButtons(order);
            }
        });
    }
    /**
     * Asks the server to cancel the order. It only reloads the order after the server reports
     * success. On failure it shows a toast, and the buttons and the tag stay as they were.
     */
    private void cancelOrder(final Context context, String sn) {
        if (context == null || TextUtils.isEmpty(sn)) {
            return;
        }
        RequestAPI.cancelOrder(context, "api/v1/order/" + sn + "/cancel", new Callback() {
            @Override
            public void onFailure(Call requestInfo, Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onResponse(Call requestInfo, Response apiResponse) {
                if (apiResponse.code() != NetConstants.RST_HTTP_OK) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show(apiResponse.message());
                    return;
                }
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) apiResponse.body();
                if (responseBaseModel == null) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show("Can not get the RESTFul response, please contact developer to debug.");
                    return;
                }
                int respCode = responseBaseModel.getCode();
                if (respCode != NetConstants.RST_OK) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show(responseBaseModel.getMessage());
                    if (respCode == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                        (((BaseActivity) context)).logoutAndOpenLogin();
                    }
                    return;
                }
                // autoClose is true, so the reload hides the bottom bar and marks the order for
                // return to the caller.
                reloadOrderDetail(context, sn, true);
            }
        });
    }

    /**
     * Fetches the order again after a change. Unlike loadOrderDetail, it writes the new status and
     * count into the order field and does not call updateActionButtons. When autoClose is set, it
     * hides the bar itself.
     */
    private void reloadOrderDetail(final Context context, String sn, final boolean autoClose) {
        if (context == null || TextUtils.isEmpty(sn)) {
            return;
        }
        RequestAPI.getUserOrderDetail(context, "api/v1/order/" + sn, new Callback() {
            @Override
            public void onFailure(Call requestInfo, Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onResponse(Call requestInfo, Response apiResponse) {
                if (apiResponse.code() != NetConstants.RST_HTTP_OK) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show(apiResponse.message());
                    return;
                }
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) apiResponse.body();
                if (responseBaseModel == null) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                int respCode = responseBaseModel.getCode();
                if (respCode != NetConstants.RST_OK) {
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show(responseBaseModel.getMessage());
                    if (respCode == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                        (((BaseActivity) context)).logoutAndOpenLogin();
                    }
                    return;
                }
                OrderModel res = (OrderModel) responseBaseModel.getData();
                if (res == null) {
                    return;
                }
                // Status
                order.setStatus(res.getStatus());
                // Count
                order.setCount(res.getCount());
                // Update
                orderStatusAdapter.setSteps((ArrayList<OrderStatusModel>) buildStatusList(res));
                // The current step comes from the field, which has just taken the response's
                // status, so it matches the steps built from res.
                orderStatusAdapter.setCurrentStep(order.getStatus());
                orderStatusRecycler.postInvalidate();
                if (autoClose)  {
                    bottomBar.setVisibility(View.GONE);
                    // Sets the tag that back() checks, so the cancelled order and its position go
                    // back to the caller with RESULT_OK.
                    cancelOrderButton.setTag(true);
                }
            }
        });
    }

    /**
     * Copies every field of the server's payment config into a WeChat PayReq without changing it.
     * The signature comes from the server and is not computed here. The SDK sends the request, and
     * this screen does not handle the payment result.
     */
    private void sendWxPay(WxPayModel model) {
        if (model == null) {
            return;
        }
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        PayReq request = new PayReq();
        request.appId = model.getAppid();
        request.partnerId = model.getPartnerid();
        request.prepayId= model.getPrepayid();
        request.packageValue = model.getPackageValue();
        request.nonceStr= model.getNoncestr();
        request.timeStamp= model.getTimestamp();
        request.sign= model.getSign();
        msgApi.sendReq(request);
    }

    @Override
    public void onConfirm(Object obj, int id) {
        if (order == null) {
            return;
        }
        cancelOrder(this, order.getSn());
    }

}
