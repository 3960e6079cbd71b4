/*
 * Runs the checkout screen for exchanging cart products. It reads the payable total and the chosen
 * products from the launching intent, and the shell balance and exchange rate from the preference
 * cache, then works out how much of the price shells may cover. A checkbox switches that deduction
 * on and off in the displayed total. onExchangeClick checks the contact and address fields and
 * passes them to submitOrder. On success, submitOrder removes the ordered items from the shared
 * cart and saves it, then either returns to the main screen with the order or hands a payment
 * request to WeChat.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.ui.adapter.ExchangeProductAdapter;
import app.cache.PreferenceCache;
import app.device.AppConstants;
import app.core.common.base.device.PermissionHelper;
import app.device.ToastHelper;

import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.MyDogApplication;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.AppSettingModel;
import cn.org.nordevia.fast.model.BaseOrderModel;
import cn.org.nordevia.fast.model.ProductCartItemModel;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.model.WxPayModel;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductExchangeActivity extends BaseActivity {
  public static final String TAG = "ProductExchangeActivity";

  public static final String KEY_TOTAL_PRICE = "total_price";

  public static final String KEY_EXCHANGE_PRODUCT_LIST = "exchange_product_list";

  public ViewGroup headerView;
  public TextView titleView;
  public EditText userNameEdit;
  public EditText userContactEdit;
  public TextView userAddressView;
  public CityPickerView cityPicker = new CityPickerView();
  public EditText userAddressDetailEdit;
  public TextView shellDeductionView;
  public TextView pinkageView;
  public TextView postWayView;
  public TextView wxPaymentView;
  public RecyclerView productRecyclerView;
  public ExchangeProductAdapter adapter;
  public List<ProductCartItemModel> productList;
  public CheckBox deductionCheckBox;
  public List<ProductCartItemModel> cartList = new ArrayList<>();
  public TextView prodCountView;
  public TextView totalPriceView;
  public PreferenceCache dataManager;

  /**
   * Payable amount in yuan as shown on screen; it starts from the intent extra and the deduction
   * checkbox rewrites it.
   */
  public BigDecimal totalPrice;
  /**
   * User's shell balance, left at 0 when no user info is cached.
   */
  public int userScore;
  /**
   * Shells per yuan, parsed from the app setting's exchange rate.
   */
  public int shellRate;
  /**
   * Number of shells that deductionAmount costs; this count, not the yuan amount, is what gets
   * sent with the order.
   */
  public BigDecimal deductionTotal;
  /**
   * Yuan taken off the total when the checkbox is ticked, never above maxDeduction.
   */
  public BigDecimal deductionAmount;
  /**
   * Most yuan the user's balance can cover, e.g. 850 shells at a rate of 100 gives 8.50.
   */
  public BigDecimal maxDeduction;
  public UserInfo user;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Calls initData before initViews because the views use the adapter, maxDeduction and
    // totalPrice that initData fills in.
    super.onCreate(savedInstanceState);
    BaseActivity.setStatusBarColorWithLightFlag(this, R.color.colorWhite, false);
    this.setContentView(R.layout.activity_product_exchange);
    this.initData();
    this.initViews();
  }

  private void initData() {
    this.dataManager = PreferenceCache.getInstance(this);
    if (this.dataManager != null) {
      AppSettingModel appSetting = this.dataManager.getAppSetting();
      if (appSetting != null) {
        // Integer.valueOf throws if the setting's rate string is not a whole number.
        this.shellRate = Integer.valueOf(appSetting.getExchangeRate());
        this.user = this.dataManager.getUserInfo();
        if (this.user != null) {
          this.userScore = this.user.getIntegral();
        }
        // Scores below 100 allow no deduction. Otherwise the score is divided by the exchange
        // rate (shells per yuan) and rounded down to cents, so the cap never asks for more
        // shells than the user has.
        if (this.userScore >= 100) {
          maxDeduction = new BigDecimal(String.valueOf(this.userScore)).divide(new BigDecimal(String.valueOf(this.shellRate))).setScale(2, BigDecimal.ROUND_DOWN);
        } else {
          maxDeduction = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        // The cart list comes from the application object, so removals made after an order also
        // show up anywhere else that reads it.
        this.cartList = ((MyDogApplication) this.getApplicationContext()).getCartItems();
      } else {
        // Without an app setting there is no exchange rate, so no shells can be deducted; the
        // order itself still goes ahead.
        maxDeduction = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
        this.cartList = ((MyDogApplication) this.getApplicationContext()).getCartItems();
      }
    }
    Intent intent = this.getIntent();
    if (intent != null) {
      this.productList = intent.getParcelableArrayListExtra(KEY_EXCHANGE_PRODUCT_LIST);
      // The total arrives as a string and is parsed into a BigDecimal to keep the cents exact.
      this.totalPrice = new BigDecimal(intent.getStringExtra(KEY_TOTAL_PRICE));
    }
    this.adapter = new ExchangeProductAdapter(this, (ArrayList<ProductCartItemModel>) productList);
    this.adapter.setShowPoints(isMember(this));

    // Bind the address picker to this activity
    this.cityPicker.init(this);
  }

  private void initViews() {
    this.headerView = findViewById(R.id.header);
    this.headerView.setBackgroundResource(R.color.colorWhite);

    this.titleView = findViewById(R.id.textViewTitle);
    this.titleView.setText(R.string.product_exchange);

    this.userNameEdit = findViewById(R.id.mEditTextUserName);
    this.userContactEdit = findViewById(R.id.mEditTextUserContact);
    this.userAddressView = findViewById(R.id.mTextViewUserAddress);
    this.userAddressView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Storage permission is requested each time the address field is tapped, before the picker
        // opens.
        PermissionHelper.requestStoragePermission(ProductExchangeActivity.this);
        CityConfig config = new CityConfig.Builder()
            .title("选择城市")
            .titleTextSize(14)
            .titleTextColor("#FF2B3047")
            .titleBackgroundColor("#FFFFFFFF")
            .confirTextColor("#FF2B3047")
            .confirmText("确定")
            .confirmTextSize(14)
            .cancelTextColor("#FF2B3047")
            .cancelText("取消")
            .cancelTextSize(14)
            .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)
            .showBackground(true)
            .visibleItemsCount(7)
            .province("北京市")
            .city("北京市")
            .district("朝阳区")
            .provinceCyclic(false)
            .cityCyclic(false)
            .districtCyclic(false)
            .drawShadows(true)
            .setLineColor("#FFE8E7E7")
            .setLineHeigh(1)
            .setShowGAT(false)
            .build();
        // The config is rebuilt and set again on every tap, and it starts the wheels on a fixed
        // default province, city and district.
        cityPicker.setConfig(config);
        cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
          @Override
          public void onCancel() {

          }

          @Override
          public void onSelected(ProvinceBean provinceBean, CityBean cityBean, DistrictBean districtBean) {
            // The three parts are joined with single spaces, which onExchangeClick strips out
            // again before building the address.
            userAddressView.setText(provinceBean + " " + cityBean + " " + districtBean);
          }
        });
        cityPicker.showCityPicker();
      }
    });
    this.userAddressDetailEdit = findViewById(R.id.mEditTextUserAddressDetail);
    this.shellDeductionView = findViewById(R.id.mTextViewShellDeduction);
    this.pinkageView = findViewById(R.id.mTextViewPinkage);
    this.postWayView = findViewById(R.id.mTextViewPostWay);
    this.wxPaymentView = findViewById(R.id.mTextViewWxPayment);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    this.productRecyclerView = findViewById(R.id.recycleViewExchangedProducts);
    this.productRecyclerView.setAdapter(this.adapter);
    this.productRecyclerView.setLayoutManager(linearLayoutManager);
    DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    divider.setDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorOrderDivider)));
    this.productRecyclerView.addItemDecoration(divider);

    this.deductionCheckBox = findViewById(R.id.mCheckBoxIsDeduction);
    this.deductionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // When ticked, the deduction comes off the current total and the result is floored at
        // zero: 50.00 minus 8.00 gives 42.00, while a deduction of 60.00 on 50.00 gives 0.00.
        if (isChecked) {
          if (totalPrice.compareTo(deductionAmount) >= 0) {
            totalPrice = totalPrice.subtract(deductionAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
          } else {
            totalPrice = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
          }
        } else {
          // Unticking rereads the original total from the intent instead of adding the deduction
          // back, so toggling back and forth never subtracts twice.
          totalPrice = new BigDecimal(ProductExchangeActivity.this.getIntent().getStringExtra(KEY_TOTAL_PRICE));
        }
        totalPriceView.setText("¥" + totalPrice.toString());
      }
    });
    this.prodCountView = findViewById(R.id.mTextViewProdTotalCount);
    this.totalPriceView = findViewById(R.id.mTextViewTotalPrice);

    // If user can't use the shell to deduction or money, then deductionCheckBox will be gone.
    if (maxDeduction.floatValue() <= 0) {
      this.shellDeductionView.setText("您的贝壳不足，无法抵扣");
      this.deductionCheckBox.setEnabled(false);
      this.deductionCheckBox.setVisibility(View.GONE);
    } else {
      this.deductionCheckBox.setEnabled(true);
      this.deductionCheckBox.setVisibility(View.VISIBLE);
      // 计算扣除指定积分的扣除金额，
      this.deductionAmount = this.calcDeduction(this.user, totalPrice);
      BigDecimal deductionRate = new BigDecimal(this.shellRate).setScale(0, BigDecimal.ROUND_HALF_UP);
      // 计算可用来抵扣的贝壳数量
      this.deductionTotal = this.deductionAmount.multiply(deductionRate).setScale(0, BigDecimal.ROUND_HALF_UP);

      this.shellDeductionView.setText("可用" + deductionTotal + "贝壳抵扣" + deductionAmount + "元");
    }

    // The item count and total are only shown when the intent carried a product list.
    List<ProductCartItemModel> productList = this.productList;
    if (productList != null) {
      int totalCount = this.getTotalCount(productList);
      this.prodCountView.setText("共" + totalCount + "件，");
      this.totalPriceView.setText("¥" + this.totalPrice);
    }
  }

  public void back(View view) {
    this.finish();
  }

  /**
   * Fields are checked in order, and the first empty one shows its own toast and stops the submit.
   */
  public void onExchangeClick(View view) {
    String userName = this.userNameEdit.getText().toString();
    String userContact = this.userContactEdit.getText().toString();
    // Removes the spaces the city picker puts between province, city and district.
    String userAddress = this.userAddressView.getText().toString().replace(" ", "");
    String userAddressDetail = this.userAddressDetailEdit.getText().toString();
    if (TextUtils.isEmpty(userName)) {
      new ToastHelper(this).show("请先填写姓名");
    } else if (TextUtils.isEmpty(userContact)) {
      new ToastHelper(this).show("请先填写手机号");
    } else if (TextUtils.isEmpty(userAddress)) {
      new ToastHelper(this).show("请先填写省市区");
    } else if (TextUtils.isEmpty(userAddressDetail)) {
      new ToastHelper(this).show("请先填写地址详细信息");
    } else {
      // 获取省市区 + 地址详细信息
      String address = userAddress + userAddressDetail;
      if (this.deductionCheckBox.isChecked()) {
        // Sends the shell count, not the yuan amount, and only when the box is ticked; otherwise
        // zero shells are used.
        this.submitOrder(this, userName, userContact, this.productList, address, this.deductionTotal.longValue());
      } else {
        this.submitOrder(this, userName, userContact, this.productList, address, 0L);
      }
    }
  }

  /**
   * Submit the exchange order through the REST API.
   *
   * @param context The context used for requests and messages.
   * @param productList The instance of <code>List<ProductCartItemModel></code>.
   * @param deductionAmount The number to deduction.
   */
  private void submitOrder(Context context, final String userName, final String userContact, final List<ProductCartItemModel> productList, String userAddress, long deductionAmount) {
    // The response is checked in three layers: HTTP status, a body being present, then the API's
    // own result code. A failure at any layer shows a toast.
    RequestAPI.startOrder(context, userName, userContact, userAddress, productList, deductionAmount, new Callback() {
      @Override
      public void onResponse(Call requestInfo, Response apiResponse) {
        if (apiResponse.code() != NetConstants.RST_HTTP_OK) {
          new ToastHelper(context).show(apiResponse.message());
        } else {
          ResponseBaseModel result = (ResponseBaseModel) apiResponse.body();
          if (result == null) {
            new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
          } else {
            if (result.getCode() != NetConstants.RST_OK) {
              new ToastHelper(context).show(result.getMessage());
            } else {
              BaseOrderModel order = (BaseOrderModel) result.getData();
              if (order == null) {
                // A successful result with no order data ends here silently, and the cart is left
                // untouched.
                return;
              }
              // Ordered items are taken out of the cart as soon as the order exists, before any
              // payment is made.
              removeCartItems(cartList, productList);

              WxPayModel wxPayInfo = order.getPayConfig();
              if (wxPayInfo == null) {
                // With no payment config, the main screen is opened with the order attached, and
                // CLEAR_TOP drops the screens stacked above it.
                Intent intent = new Intent(ProductExchangeActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("order_item", order.getOrder());
                ProductExchangeActivity.this.startActivity(intent);
              } else {
                // The order is kept in a shared static field so it can still be reached after the
                // payment screen returns.
                AppConstants.currentOrder = order.getOrder();
                startWxPay(wxPayInfo);
              }
            }
          }
        }
      }

      @Override
      public void onFailure(Call requestInfo, Throwable throwable) {
        // Network failures are only logged, so the user gets no message and can tap submit again.
        throwable.printStackTrace();
      }
    });
  }

  /**
   * Without a user or a total, or when the user has no point proportion, the deduction falls back
   * to the full cap. Otherwise it is total times proportion, rounded to cents and capped. For
   * example, 50.00 at proportion 0.2 gives 10.00, and with a cap of 8.00 the method returns 8.00.
   */
  private BigDecimal calcDeduction(UserInfo user, BigDecimal totalPrice) {
    if (user != null && totalPrice != null) {
      String pointPropor = user.getPointPropor();
      if (TextUtils.isEmpty(pointPropor)) {
        return this.maxDeduction;
      } else {
        // The proportion is parsed as a float, so the product is rounded to two decimals to drop
        // the float's tail digits.
        float rate = Float.parseFloat(pointPropor);
        BigDecimal deduction = totalPrice.multiply(new BigDecimal(rate)).setScale(2, BigDecimal.ROUND_HALF_UP);
        // If the deduction is greater than user's max deduction, then reset the deduction to max deduction.
        if (deduction.compareTo(this.maxDeduction) >= 0) {
          return this.maxDeduction;
        } else {
          return deduction;
        }
      }
    } else {
      return this.maxDeduction;
    }
  }

  /**
   * Copies the server-signed payment fields into a WeChat PayReq unchanged and sends it. The
   * payment result is not handled in this class.
   */
  private void startWxPay(WxPayModel wxPayInfo) {
    if (wxPayInfo == null) return;
    IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    PayReq payReq = new PayReq();
    payReq.appId = wxPayInfo.getAppid();
    payReq.partnerId = wxPayInfo.getPartnerid();
    payReq.prepayId = wxPayInfo.getPrepayid();
    payReq.packageValue = wxPayInfo.getPackageValue();
    payReq.nonceStr = wxPayInfo.getNoncestr();
    payReq.timeStamp = wxPayInfo.getTimestamp();
    payReq.sign = wxPayInfo.getSign();
    api.sendReq(payReq);
  }

  /**
   * Adds up the quantity of each line, e.g. lines with counts 2 and 3 give 5. A null or empty list
   * gives 0.
   */
  private int getTotalCount(List<ProductCartItemModel> productList) {
    int totalCount = 0;
    if (productList != null && !productList.isEmpty()) {
      for (ProductCartItemModel productItem : productList) {
        totalCount += productItem.getProductCount();
      }
    }
    return totalCount;
  }

  /**
   * Remove the cart items with specified list.
   *
   * @param srcList The instance of <code>List<ProductCartItemModel></code> which type is source.
   * @param targList The instance of <code>List<ProductCartItemModel></code> which type is target.
   */
  private void removeCartItems(List<ProductCartItemModel> srcList, List<ProductCartItemModel> targList) {
    if (srcList == null || srcList.isEmpty()) {
      return;
    }
    if (targList == null || targList.isEmpty()) {
      return;
    }
    ProductCartItemModel srcProd;
    for (ProductCartItemModel prod : targList) {
      // The break after a removal is needed because removing shifts the later entries and leaves
      // this size out of date, so continuing the loop could read past the end.
      int size = srcList.size();
      for (int i = 0; i < size; i++) {
        srcProd = srcList.get(i);
        if (srcProd.getProductId().equals(prod.getProductId())) {
          srcList.remove(srcProd);
          break;
        }
      }
    }
    // After remove the cart items, save the data to preference.
    this.dataManager.saveShopCartData(this.cartList);
  }

}
