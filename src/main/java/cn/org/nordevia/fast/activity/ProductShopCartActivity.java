/*
 * Shows the shopping cart list returned by the application object. The user can tick items, change
 * counts and remove items, and the bottom bar keeps a running total of the ticked ones.
 * initCartData takes the cart list from MyDogApplication and hands it to CartAdapter, and this
 * activity registers for the adapter's check, remove and count callbacks. mCartItems holds the
 * whole cart and mCurrSelectedItems the ticked subset. Each of the three adapter callbacks redraws
 * the bar through refreshSummary and writes mCartItems through PreferenceCache. The exchange
 * button passes the ticked items and their price total to ProductExchangeActivity.
 */
package cn.org.nordevia.fast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.cache.PreferenceCache;
import app.device.AppUtils;
import app.ui.adapter.CartAdapter;

import cn.org.nordevia.fast.MyDogApplication;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.ProductCartItemModel;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.ui.widget.OceanPlusMinusCountWidget;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductShopCartActivity extends BaseActivity implements CartAdapter.OnCheckChangeListener, CartAdapter.OnRemoveClickListener, OceanPlusMinusCountWidget.OnCountChangeListener {
    public static final String TAG = "ProductShopCart";

    public ViewGroup mHeader;
    public TextView mTextViewTitle;

    public ViewGroup mEmptyView;
    public LinearLayout mLlayoutBottomBar;
    public CheckBox mCheckBoxAllProduct;
    public TextView mTextViewSelectedItemsCount;
    public TextView mTextViewTotalPrice;
    public Button mButtonExchange;

    public RecyclerView mRecyclerView;
    public CartAdapter mCartAdapter;

    //  用户身份信息
    public UserInfo mUserInfo;
    //  本地存储
    public PreferenceCache mPreferenceCache;
    //  当前所选择的项
    public List<ProductCartItemModel> mCurrSelectedItems = new ArrayList<>();
    //  全部项
    public List<ProductCartItemModel> mCartItems = new ArrayList<>();

    //  用户已登录时返回 true
    public boolean isLoggedIn() {
        // Login is judged only by whether PreferenceCache holds a user.
        return PreferenceCache.getInstance(this).getUser() != null;
    }

    private void initViews() {
        mHeader = findViewById(R.id.header);
        mHeader.setBackgroundResource(R.color.colorWhite);

        mTextViewTitle = findViewById(R.id.textViewTitle);
        mTextViewTitle.setText(R.string.title_user_product_cart);

        mEmptyView = findViewById(R.id.mEmptyView);
        mLlayoutBottomBar = findViewById(R.id.llayoutBottomBar);
        mCheckBoxAllProduct = findViewById(R.id.mCheckBoxAllProduct);
            // The checkbox's new state is written to every item and pushed to the adapter so each
            // row redraws. It is then mirrored in the selection list, which also refreshes the
            // bottom bar.
            mCheckBoxAllProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //  更改items的状态
                    setItemsChecked(mCartItems, mCheckBoxAllProduct.isChecked());
                    //  刷新列表更新显示状态
                    mCartAdapter.setItems((ArrayList<ProductCartItemModel>) mCartItems);
                    //  同步更新已选择的列表
                    replaceSelection(mCartItems, mCheckBoxAllProduct.isChecked());
                }
            });
        mTextViewSelectedItemsCount = findViewById(R.id.mTextViewSelectedItemsCount);
        mTextViewTotalPrice = findViewById(R.id.mTextViewTotalPrice);
        mButtonExchange     = findViewById(R.id.mButtonExchange);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mRecyclerView = findViewById(R.id.mRecycleViewShopCart);
                // mCartAdapter must already exist here, which is why onCreate runs initCartData
                // before initViews.
                mRecyclerView.setAdapter(mCartAdapter);
                mRecyclerView.setLayoutManager(linearLayoutManager);

        // 根据当前的数据情况，显示不同的视图
        changeView();

        //  收集已选中的条目
        collectChecked(mCurrSelectedItems, mCartItems);

        //  底部固定栏，提供对全部选择项的金额计算
        refreshSummary(mCurrSelectedItems);
    }

    /**
     * 更改显示的View。
     *
     * 当当前的条目没有内容时， 不显示底部的用于操作的View。
     */
    private void changeView() {
        // An empty cart shows the empty view and hides the bottom bar, along with its select-all
        // box, count, total and exchange button.
        if (mCartAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mLlayoutBottomBar.setVisibility(View.GONE);
        }
        else {
            mEmptyView.setVisibility(View.GONE);
            mLlayoutBottomBar.setVisibility(View.VISIBLE);
        }
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setStatusBarColorWithLightFlag(this, R.color.colorWhite, false);

        setContentView(R.layout.activity_product_shop_cart);

        //  初始化购物车的数据处理
        initCartData();

        initViews();
    }

    /**
     * 初始化购物车的数据。
     */
    private void initCartData() {
        // getInstance is checked for null, so mUserInfo stays null if no cache is returned.
        mPreferenceCache = PreferenceCache.getInstance(this);
        if (mPreferenceCache != null) {
            mUserInfo = mPreferenceCache.getUserInfo();
        }

        // The application object must be a MyDogApplication for this cast to hold.
        mCartItems = ((MyDogApplication) getApplicationContext()).getCartItems();

        mCartAdapter = new CartAdapter(this, (ArrayList) mCartItems);
        mCartAdapter.setCheckListener(this);
        mCartAdapter.setRemoveListener(this);
        mCartAdapter.setCountChangeListener(this);
        // isMember decides whether rows show the coin count, in step with the coin part of the
        // total in refreshSummary.
        mCartAdapter.setShowPetCount(isMember(this));
    }

    public void onExchangeClick(View view) {
        //  未登录点击后 引导登录
        if (!isLoggedIn()) {
            // When the user is not logged in, logoutAndOpenLogin leads to login instead of the
            // exchange screen.
            logoutAndOpenLogin();
            return ;
        }

        //  开启兑换界面
        Intent intent = new Intent(this, ProductExchangeActivity.class);
        // The exchange screen gets the ticked items and the price total as a string such as 7.00.
        // refreshSummary enables the button only while at least one item is ticked.
        intent.putParcelableArrayListExtra("exchange_product_list", (ArrayList) mCurrSelectedItems);
        intent.putExtra("total_price", calculateTotalPrice(mCurrSelectedItems));
        startActivity(intent);
    }

    /**
     * 设置列表中的内容的选择状态。
     *
     * @param items  列表条目
     * @param checked  状态
     */
    private void setItemsChecked(List<ProductCartItemModel> items, boolean checked) {
        if (items == null || items.isEmpty()) {
            return ;
        }

        for (ProductCartItemModel item : items) {
            item.setSelected(checked);
        }
    }


    /**
     * 刷新购物车的统计项目。
     *
     * @param selectedItems
     */
    private void refreshSummary(List<ProductCartItemModel> selectedItems) {
        // With nothing ticked, the select-all box is cleared, the count reads 0, the total is
        // blank and exchange is disabled.
        if (selectedItems == null || selectedItems.isEmpty()) {
            mCheckBoxAllProduct.setChecked(false);
            mTextViewSelectedItemsCount.setText("已选 " + 0 + " 件");
            mTextViewTotalPrice.setText("");

            mButtonExchange.setEnabled(false);

            return ;
        }

        mButtonExchange.setEnabled(true);

        // 根据当前的情况，判断是否应该全选
        if (selectedItems.size() == mCartItems.size()) {
            mCheckBoxAllProduct.setChecked(true);
        }
        else {
            mCheckBoxAllProduct.setChecked(false);
        }

        //  已选7件
        mTextViewSelectedItemsCount.setText("已选 " + selectedItems.size() + " 件");

        // 共需：7元/0.70万贝壳
        int totalCoins = computeTotalAmount(selectedItems);
        // For a member, an item of price 3.5 with count 2 gives the value 7.00, followed by 元, the
        // coin total formatted by AppUtils and 万贝壳. Other users see only 7.00元.
        String value = calculateTotalPrice(selectedItems);
        if (isMember(this)) {
            value += ("元/" + AppUtils.toDisplayAmount(totalCoins) + "万贝壳");
        }
        else {
            value += ("元");
        }

        // Only the value part is coloured with colorPrimary; the label keeps the view's own text
        // colour.
        mTextViewTotalPrice.setText(buildPriceText("共需：", value, this.getResources().getColor(R.color.colorPrimary) ));
    }

    /**
     * 替换当前选择列表中的数据。
     *
     * 针对 全选状态直接替换， 反选状态全部清除
     *
     * @param itemList
     * @param checked
     */
    private void replaceSelection(List<ProductCartItemModel> itemList, boolean checked) {
        // Both branches clear the list first, so checking adds every item exactly once and
        // unchecking leaves the list empty.
        if (checked) {
            mCurrSelectedItems.clear();
            mCurrSelectedItems.addAll(itemList);
        }
        else {
            mCurrSelectedItems.clear();
        }

        //  刷新全局选择的数量和物品总价
        refreshSummary(mCurrSelectedItems);
    }

    /**
     * 筛选当前已经选中的条目。
     *
     * @param outList  外部处理的
     * @param rawList  初始的装载列表
     */
    private void collectChecked(List<ProductCartItemModel> outList, List<ProductCartItemModel> rawList) {
        // Appends the ticked items of rawList in cart order without clearing outList. It is called
        // only at startup, while the selection list is still empty.
        if (mCartItems == null) {
            return ;
        }

        if (outList == null) {
            outList = new ArrayList<>();
        }

        for (ProductCartItemModel item : rawList) {
            if (item.isSelected()) {
                outList.add(item);
            }
        }
    }

    /**
     * 计算当前选择的购物车列表中 所有条目的 总价格。
     *
     * @param itemList
     * @return
     */
    private String calculateTotalPrice(List<ProductCartItemModel> itemList) {
        // A null or empty list gives 0.00.
        if (itemList == null || itemList.size() <= 0) {
            return new BigDecimal(0).setScale(2).toString();
        }

        BigDecimal totalPrice = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);

        for (ProductCartItemModel item : itemList) {
            // Each line is price times count, rounded half-up to two places before it is added.
            // For example, 3.5 × 2 = 7.00 and 1.25 × 3 = 3.75 give a total of 10.75.
            BigDecimal currTotalPrice = new BigDecimal(item.getProductModel().getPrice()).multiply(
                    new BigDecimal(item.getProductCount())
            ).setScale(2, BigDecimal.ROUND_HALF_UP);

            totalPrice = totalPrice.add(currTotalPrice);
        }

        return totalPrice.toString();
    }

    @Override
    public void onCountChanged(ProductCartItemModel cartItem, int count, int position) {
        // The item is changed in place, so a ticked item's new count shows in the total at once.
        // An unticked item changes only the saved cart.
        cartItem.setProductCount(count);

        // 当选择的数量发生改变之后，刷新选择的总金额和总数量
        refreshSummary(mCurrSelectedItems);

        // 同时对本地库进行更新操作
        saveCart(mPreferenceCache);
    }

    @Override
    public void onCheckChanged(ProductCartItemModel cartItem, boolean selected, final int position) {
        //  选择的列表状态更新
        if (mCurrSelectedItems != null) {
            // The item's own selected flag is used, not the selected argument. The list changes
            // only when it disagrees with the flag, so repeated calls add no duplicates.
            int selectedIndex = mCurrSelectedItems.indexOf(cartItem);
            if (selectedIndex >= 0 && !cartItem.isSelected()) {
                mCurrSelectedItems.remove(cartItem);
            }
            else if (selectedIndex < 0 && cartItem.isSelected()) {
                mCurrSelectedItems.add(cartItem);
            }
        }

        //  列表正在计算布局时，延后刷新对应条目
        if (mRecyclerView.isComputingLayout()) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mCartAdapter.notifyItemChanged(position);
                }
            });
        }

        // 价格更新显示
        refreshSummary(mCurrSelectedItems);

        // 本地化写入
        saveCart(mPreferenceCache);
    }

    /**
     * Build and return the selectable high-light text for price
     *
     * @param label
     * @param value
     * @param color
     * @return
     */
    public static SpannableString buildPriceText(String label, String value, int color) {
        SpannableString spannableString = new SpannableString(label + value);
            //  创建颜色，并设置规则
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

            // For the label 共需： (3 characters) and the value 7.00元 (5 characters), the span covers
            // characters 3 to 8. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
            // uncoloured.
            spannableString.setSpan(colorSpan, label.length(), label.length() + value.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }


    @Override
    public void onRemoveClick(ProductCartItemModel cartItem, int position) {
        //  在全局选择列表中删除该项
        if (mCurrSelectedItems != null) {
            // The item leaves the selection first so the total drops, and then leaves the cart.
            // notifyDataSetChanged redraws all rows, and changeView switches to the empty view
            // once the last item is gone.
            mCurrSelectedItems.remove(cartItem);
        }

        // 刷新价格显示
        refreshSummary(mCurrSelectedItems);

        //  在购物车列表中进行删除
        if (mCartItems != null) {
            mCartItems.remove(cartItem);
        }

        // 刷新列表
        mCartAdapter.notifyDataSetChanged();

        // 根据当前的数据情况，显示不同的视图
        changeView();

        // 本地化写入
        saveCart(mPreferenceCache);
    }

    /**
     * Save the shop cart data
     *
     * @param preferenceCache
     */
    private void saveCart(PreferenceCache preferenceCache) {
        // Without a PreferenceCache nothing is written.
        if (preferenceCache == null) {
            return ;
        }

        preferenceCache.saveShopCartData(mCartItems);
    }

    /**
     * 计算当前选中的物品的 全部贝壳总数。
     *
     * @param itemList
     * @return
     */
    private int computeTotalAmount(List<ProductCartItemModel> itemList) {
        if (itemList == null || itemList.size() <= 0) {
            return  0;
        }

        int totalAmount = 0;

        for (ProductCartItemModel item : itemList) {
            // Coins are integral times count summed in int arithmetic; for example, 3500 × 2 plus
            // 1000 × 1 gives 8000.
            totalAmount += item.getProductModel().getIntegral() * item.getProductCount();
        }

        return totalAmount;
    }
}
