/*
 * Shows the shipping record of one order. The order arrives as the "order_item" parcelable extra,
 * and its serial number builds the express URL. The reply fills a carrier name, a tracking number
 * and the record list. onCreate runs initData before initViews, because initViews attaches the
 * adapter that initData creates and reads the order to build the URL. A network failure or a
 * non-OK body code puts the empty-state view in place of the list, and an expired-login code also
 * logs the user out.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.activity.OemPermissionActivity;
import app.device.ToastHelper;
import app.ui.adapter.LogisticsRecordAdapter;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.LogisticsRecordItemModel;
import cn.org.nordevia.fast.model.LogisticsRecordModel;
import cn.org.nordevia.fast.model.OrderModel;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ActivityLogisticsRecords extends BaseActivity {

    public ViewGroup headerView;
    public TextView titleView;
    public ViewGroup noDataView;
    public RecyclerView recyclerView;
    public LogisticsRecordAdapter adapter;
    public TextView logisticsNameView, logisticsIdView;
    /**
     * Read from the "order_item" extra; initViews calls getSn on it, so the launching intent has
     * to carry this extra.
     */
    public OrderModel order;

    public void back(View v) {
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorWithLightFlag(this, R.color.colorWhite,false);
        setContentView(R.layout.activity_logistics_detail);
        initData();
        initViews();
    }

    private void initData(){
        Intent i = getIntent();
        if(i != null) {
            order = i.getParcelableExtra("order_item");
        }

        // Created before any view exists so initViews can attach it; the records reach it later
        // through setRecords once loadRecords gets a reply.
        adapter = new LogisticsRecordAdapter(this, null);
    }
    private void initViews() {
        headerView = findViewById(R.id.header);
        headerView.setBackgroundResource(R.color.colorWhite);

        titleView = findViewById(R.id.textViewTitle);
        titleView.setText(R.string.title_user_logistic_records);

        logisticsNameView = findViewById(R.id.mTextViewLogisticsName);
        logisticsIdView = findViewById(R.id.mTextViewLogisticsId);

        noDataView = findViewById(R.id.noDate);
        recyclerView = findViewById(R.id.mRecycleViewLogisticsRecords);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The path is relative; for example, an order whose serial is 123 requests
        // "api/v1/order/123/express".
        loadRecords(this, "api/v1/order/"+order.getSn()+"/express");
    }

    /**
     * Checks the reply in three steps: the HTTP status, then a missing body, then the body's own
     * code. Only a reply that passes all three touches the header texts and the list.
     */
    private void loadRecords(final Context context, String url) {

        RequestAPI.getOrderLogisticsRecord(context, url, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // A non-200 HTTP status only shows the HTTP reason phrase; the list and the
                // empty-state view keep their current visibility.
                if(response.code()!= NetConstants.RST_HTTP_OK){
                    //show error
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show(response.message());
                    return;
                }
                ResponseBaseModel responseBaseModel = (ResponseBaseModel)response.body();
                if(responseBaseModel == null){
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                int code = responseBaseModel.getCode();
                if(code != NetConstants.RST_OK){
                    ToastHelper toastHelper = new ToastHelper(context);
                    toastHelper.show(responseBaseModel.getMessage());
                    // The cast relies on the context passed in, which is this activity, being an
                    // OemPermissionActivity.
                    if(code == NetConstants.RST_HTTP_IDENTIFY_EXPIRED){
                        //open login activity
                        OemPermissionActivity activity = (OemPermissionActivity)context;
                        activity.logoutAndOpenLogin();
                    }
                    noDataView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }else{
                    LogisticsRecordModel records = (LogisticsRecordModel)responseBaseModel.getData();
                    // A success with no data leaves the screen as it was: neither the header texts
                    // nor the list change.
                    if(records == null){
                        return;
                    }
                    // The appended full-width colon separates the carrier name from the tracking
                    // number shown beside it.
                    logisticsNameView.setText(records.getExpressName()+"：");
                    logisticsIdView.setText(records.getExpressSn());
                    List<LogisticsRecordItemModel> items = records.getRecord();
                    if(items != null) {
                        // The cast expects the model to hand back an ArrayList; when the list is
                        // null, the adapter keeps whatever it already held.
                        adapter.setRecords((ArrayList<LogisticsRecordItemModel>)items);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                // As for a non-200 body code, the empty-state view takes the list's place.
                noDataView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                throwable.printStackTrace();
            }
        });
    }
}
