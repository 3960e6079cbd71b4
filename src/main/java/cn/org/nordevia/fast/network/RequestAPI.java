/*
 * Wraps each server endpoint the app uses in a static method that builds a Retrofit instance for
 * BASE_URL, turns the arguments into a JSON body, a multipart form or a URL string, gets a Call
 * from RequestInterface and enqueues it, so the result reaches the caller's Callback
 * asynchronously. No state is shared between calls: every method makes its own Retrofit, Gson and
 * request interface, so the methods may be called in any order. Order creation and repay-order
 * lookup plug a hand-written BaseOrderModel deserializer into their Retrofit, because the server
 * may send an order's product_info either as an array or as a string. Methods that reject their
 * arguments return without invoking the callback, so the caller gets no signal at all in that
 * case.
 */
package cn.org.nordevia.fast.network;

import android.content.Context;
import android.text.TextUtils;

import cn.org.nordevia.fast.model.AppDownLoadInfoModel;
import cn.org.nordevia.fast.model.AppSettingModel;
import cn.org.nordevia.fast.model.BaseOrderModel;
import cn.org.nordevia.fast.model.LogisticsRecordModel;
import cn.org.nordevia.fast.model.NewPet;
import cn.org.nordevia.fast.model.OrderDataModel;
import cn.org.nordevia.fast.model.OrderModel;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.model.PetRecordToCommit;
import cn.org.nordevia.fast.model.PetRecordWithWalking;
import cn.org.nordevia.fast.model.PetVariety;
import cn.org.nordevia.fast.model.ProductCartItemModel;
import cn.org.nordevia.fast.model.ProductDataModel;
import cn.org.nordevia.fast.model.ProductModel;
import cn.org.nordevia.fast.model.RankPet;
import cn.org.nordevia.fast.model.RecordListResponse;
import cn.org.nordevia.fast.model.User;
import cn.org.nordevia.fast.model.UserClockInDay;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.model.UserIntegral;
import cn.org.nordevia.fast.model.UserIntegrationHistoryData;
import cn.org.nordevia.fast.model.UserRankLevel;
import cn.org.nordevia.fast.model.WxPayModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RequestAPI {
    public static final String TAG = "RequestAPI";
    /**
     * Taken from the JVM system property fast.api.base_url when it is set, else from the built-in
     * default. Being static final, it is read once when the class loads, so the property must be
     * set before RequestAPI is first touched.
     */
    private static final String BASE_URL = System.getProperty("fast.api.base_url", "https://api.petservice.example");

    /**
     * Places an order. Unlike most methods here it checks no argument, and its Retrofit gets a
     * Gson carrying a custom BaseOrderModel deserializer. Example body: name "A", empty phone and
     * address, one cart item with id "p1" and count 3, and integrals 50 give
     * {"name":"A","product":[{"uuid":"p1","count":"3"}],"integrals":"50"}.
     */
    public static void startOrder(Context context, String name, String phone, String address, List<ProductCartItemModel> productCartItemModels, long integrals, Callback callback) {
        //创建实现类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, new GsonBuilder().registerTypeAdapter(BaseOrderModel.class, new JsonDeserializer<BaseOrderModel>() {
            // Fills BaseOrderModel by hand from the top-level keys "sn", "pay_config" and "order".
            // Every key read through get(...).getAsXxx() is required: a missing key makes get
            // return null, the chained call throws, and parsing of the whole response fails.
            @Override
            public BaseOrderModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                BaseOrderModel baseOrderMode = new BaseOrderModel();
                JsonObject jsonObject = json.getAsJsonObject();
                baseOrderMode.setOrderNo(jsonObject.get("sn").getAsString());
                // "pay_config" must be present, but any value that is not an object, such as JSON
                // null or a string, leaves the pay config null.
                JsonElement payConfigJsonElement = jsonObject.get("pay_config");
                if (payConfigJsonElement.isJsonObject()) {
                    // A plain Gson parses this object straight into WxPayModel, without the
                    // adapter registered above.
                    baseOrderMode.setPayConfig(new Gson().fromJson(payConfigJsonElement, WxPayModel.class));
                } else {
                    baseOrderMode.setPayConfig(null);
                }
                JsonObject orderJsonELement = jsonObject.getAsJsonObject("order");
                // product_info arrives in one of two shapes: a real JSON array, or a string that
                // holds JSON array text.
                JsonElement productInfoJsonElement = orderJsonELement.get("product_info");
                if (productInfoJsonElement.isJsonArray()) {
                    // In the array shape the whole order object is given to a plain Gson, relying
                    // on OrderModel's own field mapping.
                    baseOrderMode.setOrder(new Gson().fromJson(orderJsonELement, OrderModel.class));
                } else {
                    // In the string shape each field is copied by hand, so that the string can
                    // first be parsed into the product list. The keys read here, sn through
                    // pay_integral and then status, count, name, phone and address, are all
                    // required.
                    OrderModel orderModel = new OrderModel();
                    orderModel.setSn(orderJsonELement.get("sn").getAsString());
                    orderModel.setPrice(orderJsonELement.get("price").getAsString());
                    orderModel.setPayMoney(orderJsonELement.get("pay_money").getAsString());
                    orderModel.setIntegral(orderJsonELement.get("integral").getAsLong());
                    orderModel.setPayIntegral(orderJsonELement.get("pay_integral").getAsLong());
                    // Example: the string "[{...},{...}]" parses into a two-element JsonArray,
                    // which yields a list of two ProductModel objects. Text that is not a JSON
                    // array makes getAsJsonArray or the parser throw.
                    String productInfoString = productInfoJsonElement.getAsString();
                    JsonParser parser = new JsonParser();
                    JsonElement productInfoParseElement = parser.parse(productInfoString);
                    JsonArray productInfoParseArray = productInfoParseElement.getAsJsonArray();
                    List<ProductModel> productList = new ArrayList<ProductModel>();
                    for (int i = 0; i < productInfoParseArray.size(); i++) {
                        // Here context is the JsonDeserializationContext parameter, which hides
                        // startOrder's Android Context. Deserializing through it applies this
                        // Gson's registered adapters to each ProductModel.
                        ProductModel productModel = context.deserialize(productInfoParseArray.get(i), ProductModel.class);
                        productList.add(productModel);
                    }
                    orderModel.setProductInfo(productList);
                    orderModel.setStatus(orderJsonELement.get("status").getAsInt());
                    orderModel.setCount(orderJsonELement.get("count").getAsInt());
                    orderModel.setName(orderJsonELement.get("name").getAsString());
                    orderModel.setPhone(orderJsonELement.get("phone").getAsString());
                    orderModel.setAddress(orderJsonELement.get("address").getAsString());
                    // The express and time keys are optional. When a key is absent its setter is
                    // not called, and the field keeps whatever value OrderModel starts with.
                    if (orderJsonELement.has("express_sn")) {
                        orderModel.setExpressSn(orderJsonELement.get("express_sn").getAsString());
                    }
                    if (orderJsonELement.has("express_type")) {
                        orderModel.setExpressType(orderJsonELement.get("express_type").getAsInt());
                    }
                    if (orderJsonELement.has("pay_at")) {
                        orderModel.setPayAt(orderJsonELement.get("pay_at").getAsString());
                    }
                    if (orderJsonELement.has("send_at")) {
                        orderModel.setSendAt(orderJsonELement.get("send_at").getAsString());
                    }
                    if (orderJsonELement.has("finish_at")) {
                        orderModel.setFinishAt(orderJsonELement.get("finish_at").getAsString());
                    }
                    baseOrderMode.setOrder(orderModel);
                }
                return baseOrderMode;
            }
        }).create());
        //对发送请求进行封装
        Gson gson = new Gson();
        // Fields are added only when given, so a null or empty name, phone or address is left out
        // rather than sent as an empty string.
        JsonObject map = new JsonObject();
        if (!TextUtils.isEmpty(name)) {
            map.addProperty("name", name);
        }
        if (!TextUtils.isEmpty(phone)) {
            map.addProperty("phone", phone);
        }
        if (!TextUtils.isEmpty(address)) {
            map.addProperty("address", address);
        }
        // product and integrals go together. A null list drops integrals even when it is non-zero,
        // while an empty list still sends "product":[] along with integrals.
        if (null != productCartItemModels) {
            JsonArray productArray = new JsonArray();
            for (ProductCartItemModel model : productCartItemModels) {
                JsonObject productModel = new JsonObject();
                productModel.addProperty("uuid", model.getProductId());
                // count and integrals are sent as JSON strings, not as numbers.
                productModel.addProperty("count", String.valueOf(model.getProductCount()));
                productArray.add(productModel);
            }
            map.add("product", productArray);
            map.addProperty("integrals", String.valueOf(integrals));
        }
        String data = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        RequestInterface request = retrofit.create(RequestInterface.class);
        Call<ResponseBaseModel<BaseOrderModel>> call = request.startOrder(body);
        if (call != null) {
            // enqueue returns at once, and the outcome, either a parsed ResponseBaseModel or a
            // failure, goes to callback later.
            call.enqueue(callback);
        }
    }

    /**
     * Posts a finished walk to path ("api/v1/dog/<uuid>/record") as a JSON body; the answer's data
     * holds the new record's "uuid".
     */
    public static void commitWalkingPathRecord(Context context, String path, PetRecordToCommit record, Callback callback) {
        //检查参数
        if (null == context || null == record || null == callback) {
            // On rejected input the method returns without calling the callback.
            return;
        }
        //创建请求入口实现类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //对请求参数进行封装
        Gson gson = new Gson();
        // The whole record is serialized with a default Gson, so PetRecordToCommit's fields decide
        // the JSON keys.
        String data = gson.toJson(record);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<JsonObject>> call = request.commitWalkingPathRecord(path, requestBody);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * No argument checks here. A null context or url goes straight to RetrofitHelper and the
     * request interface.
     */
    public static void cancelOrder(Context context, String url, Callback callback) {
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        RequestInterface request = retrofit.create(RequestInterface.class);
        // The answer's data is typed as String, and url is used as the request path just as given.
        Call<ResponseBaseModel<String>> call = request.cancelOrder(url);
        if (call != null) {
            call.enqueue(callback);
        }
    }

    /**
     * Sends the pet as a multipart form with a single text part "data" that holds the pet's JSON,
     * rather than as a JSON body. The answer's data is read as a JsonObject.
     */
    public static void addDog(Context context, NewPet pet, Callback callback) {
        //检查参数
        if (null == context || null == pet || null == callback) {
            return;
        }
        //创建请求入口实现类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //对请求参数进行封装
        Gson gson = new Gson();
        String data = gson.toJson(pet);
        // Example: a pet that serializes to {"name":"x"} becomes one form field named data whose
        // value is that JSON text.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", data)
                .build();
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<JsonObject>> call = request.addDog(requestBody);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * Builds the same single "data" part as the other overload, but hands the request interface
     * the list of parts from the built form rather than the body, and types the answer's data as
     * String.
     */
    public static void addDog(Context context, NewPet pet, Callback callback, boolean flag) {
        //检查参数
        if (null == context || null == pet || null == callback) {
            return;
        }
        //创建请求入口实现类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //对请求参数进行封装
        Gson gson = new Gson();
        String data = gson.toJson(pet);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("data", data);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<String>> call = request.addDog(builder.build().parts());
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * pet is not checked. The answer is a raw ResponseBaseModel with no data type.
     */
    public static void editDog(Context context, String url, NewPet pet, Callback callback) {
        //检查参数
        if (null == context || null == callback) {
            return;
        }
        //创建请求入口实现类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //对请求参数进行封装
        Gson gson = new Gson();
        String data = gson.toJson(pet);
        JsonObject body = new JsonObject();
        // The pet's JSON is stored as a string value, so it is encoded twice: a pet that
        // serializes to {"name":"x"} gives the body {"data":"{\"name\":\"x\"}"}. This differs from
        // addDog, which sends the same text as a form field.
        body.addProperty("data", data);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(body));
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel> call = request.editDog(url, requestBody);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * url is not checked. A null or empty value is passed as is to the request interface.
     */
    public static void deleteDog(Context context, String url, Callback callback) {
        //检查参数
        if (null == context || null == callback) {
            return;
        }
        //创建请求入口实例类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel> call = request.deleteDog(url);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * Posts dogUUID, chipNum and immNum to url under the keys dog_uuid, chipNo and immNo. None of
     * the three values is checked.
     */
    public static void dogBindBle(Context context, String url, String dogUUID, String chipNum, String immNum, Callback callback) {
        //检查参数
        if (null == context || null == callback) {
            return;
        }
        //创建请求入口实现类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //对请求参数进行封装
        Gson gson = new Gson();
        JsonObject body = new JsonObject();
        body.addProperty("dog_uuid", dogUUID);
        body.addProperty("chipNo", chipNum);
        body.addProperty("immNo", immNum);
        String data = gson.toJson(body);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<String>> call = request.dogBindBLE(url, requestBody);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    public static void getAppDownLoadInfo(Context context, String version, String channel, Callback callback) {
        //检查参数
        if (null == context || null == callback) {
            return;
        }
        // An empty version or channel also returns silently. Example: version "2.1.0" with channel
        // "main" gives "api/v1/common/version?version=2.1.0&channel=main". The values are not
        // URL-encoded, so they must already be safe inside a query.
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(channel)) {
            return;
        }
        //创建请求入口实现类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //拼接请求参数
        String url = "api/v1/common/version?version=" + version + "&channel=" + channel;
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<AppDownLoadInfoModel>> call = request.getAppDownLoadInfo(url);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * Takes no parameters beyond context and callback, and reads the answer's data as
     * AppSettingModel.
     */
    public static void getAppSetting(Context context, Callback callback) {
        //检查参数
        if (null == context || null == callback) {
            return;
        }
        //创建请求入口实现类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<AppSettingModel>> call = request.getAppSetting();
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * url is passed through unchecked to build the request.
     */
    public static void getDogList(Context context, String url, Callback callback) {
        //检查参数
        if (null == context || null == callback) {
            return;
        }
        //创建请求入口实现类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<List<Pet>>> call = request.getDogList(url);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * This getter, and each one after it through getUserProfile, checks no argument: a null
     * context, url or callback goes on to RetrofitHelper, the request interface or enqueue
     * unchanged.
     */
    public static void getOrderLogisticsRecord(Context context, String url, Callback callback) {
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<LogisticsRecordModel>> call = request.getOrderLogisticsRecord(url);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * The answer's data is a list of PetVariety read from the path in url.
     */
    public static void getPetVarieties(Context context, String url, Callback callback) {
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<List<PetVariety>>> call = request.getPetVarieties(url);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * Uses a path fixed by the request interface. The answer's data is a list of RankPet.
     */
    public static void getRankPets(Context context, Callback callback) {
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<List<RankPet>>> call = request.getRankPets();
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * Fetches an order to pay again. It reads the order with the same hand-written BaseOrderModel
     * mapping as startOrder, so a change to the server's order format must be made in both copies.
     */
    public static void getRepayOrderDetail(Context context, String url, Callback callback) {
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, new GsonBuilder().registerTypeAdapter(BaseOrderModel.class, new JsonDeserializer<BaseOrderModel>() {
            @Override
            public BaseOrderModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                BaseOrderModel baseOrderMode = new BaseOrderModel();
                JsonObject jsonObject = json.getAsJsonObject();
                baseOrderMode.setOrderNo(jsonObject.get("sn").getAsString());
                JsonElement payConfigJsonElement = jsonObject.get("pay_config");
                if (payConfigJsonElement.isJsonObject()) {
                    baseOrderMode.setPayConfig(new Gson().fromJson(payConfigJsonElement, WxPayModel.class));
                } else {
                    baseOrderMode.setPayConfig(null);
                }
                JsonObject orderJsonELement = jsonObject.getAsJsonObject("order");
                JsonElement productInfoJsonElement = orderJsonELement.get("product_info");
                // This is the same split as in startOrder: an array goes to plain Gson, and a
                // string is parsed by hand.
                if (productInfoJsonElement.isJsonArray()) {
                    baseOrderMode.setOrder(new Gson().fromJson(orderJsonELement, OrderModel.class));
                } else {
                    OrderModel orderModel = new OrderModel();
                    orderModel.setSn(orderJsonELement.get("sn").getAsString());
                    orderModel.setPrice(orderJsonELement.get("price").getAsString());
                    orderModel.setPayMoney(orderJsonELement.get("pay_money").getAsString());
                    orderModel.setIntegral(orderJsonELement.get("integral").getAsLong());
                    orderModel.setPayIntegral(orderJsonELement.get("pay_integral").getAsLong());
                    String productInfoString = productInfoJsonElement.getAsString();
                    JsonParser parser = new JsonParser();
                    JsonElement productInfoParseElement = parser.parse(productInfoString);
                    JsonArray productInfoParseArray = productInfoParseElement.getAsJsonArray();
                    List<ProductModel> productList = new ArrayList<ProductModel>();
                    for (int i = 0; i < productInfoParseArray.size(); i++) {
                        // context here is again the JsonDeserializationContext, which hides the
                        // method's Android Context.
                        ProductModel productModel = context.deserialize(productInfoParseArray.get(i), ProductModel.class);
                        productList.add(productModel);
                    }
                    orderModel.setProductInfo(productList);
                    orderModel.setStatus(orderJsonELement.get("status").getAsInt());
                    orderModel.setCount(orderJsonELement.get("count").getAsInt());
                    orderModel.setName(orderJsonELement.get("name").getAsString());
                    orderModel.setPhone(orderJsonELement.get("phone").getAsString());
                    orderModel.setAddress(orderJsonELement.get("address").getAsString());
                    if (orderJsonELement.has("express_sn")) {
                        orderModel.setExpressSn(orderJsonELement.get("express_sn").getAsString());
                    }
                    if (orderJsonELement.has("express_type")) {
                        orderModel.setExpressType(orderJsonELement.get("express_type").getAsInt());
                    }
                    if (orderJsonELement.has("pay_at")) {
                        orderModel.setPayAt(orderJsonELement.get("pay_at").getAsString());
                    }
                    if (orderJsonELement.has("send_at")) {
                        orderModel.setSendAt(orderJsonELement.get("send_at").getAsString());
                    }
                    if (orderJsonELement.has("finish_at")) {
                        orderModel.setFinishAt(orderJsonELement.get("finish_at").getAsString());
                    }
                    baseOrderMode.setOrder(orderModel);
                }
                return baseOrderMode;
            }
        }).create());
        RequestInterface request = retrofit.create(RequestInterface.class);
        Call<ResponseBaseModel<BaseOrderModel>> call = request.getRepayOrderDetail(url);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * Uses a path fixed by the request interface. The answer's data is a list of UserClockInDay.
     */
    public static void getUserClockRecord(Context context, Callback callback) {
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<List<UserClockInDay>>> call = request.getUserClockInRecord();
        if (null != call) {
            call.enqueue(callback);
        }
    }

    public static void getUserIntegrationRecord(Context context, String url, Callback callback) {
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<UserIntegrationHistoryData>> call = request.getUserIntegrationRecord(url);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * Reads the order directly as OrderModel through the Retrofit's own Gson, without the custom
     * product_info handling that getRepayOrderDetail applies to BaseOrderModel.
     */
    public static void getUserOrderDetail(Context context, String url, Callback callback) {
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<OrderModel>> call = request.getUserOrderDetail(url);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * The answer's data is an OrderDataModel. Any paging in url is up to the caller.
     */
    public static void getUserOrders(Context context, String url, Callback callback) {
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<OrderDataModel>> call = request.getUserOrders(url);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    public static void getUserProducts(Context context, String url, Callback callback) {
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<ProductDataModel>> call = request.getUserProducts(url);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * The answer's data is read as UserInfo from the path in url.
     */
    public static void getUserProfile(Context context, String url, Callback callback) {
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实现类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<UserInfo>> call = request.getUserProfile(url);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * Unlike the getters just above, this one checks context and callback before building the
     * request.
     */
    public static void getUserRankLevelList(Context context, Callback callback) {
        //检查参数
        if (null == context || null == callback) {
            return;
        }

        //创建请求入口实现类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实例类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<List<UserRankLevel>>> call = request.getUserRankLevelList();
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * The answer's data is a PetRecordWithWalking read from the path in url.
     */
    public static void getWalkingRecord(Context context, String url, Callback callback) {
        //检查参数
        if (null == context || null == callback) {
            return;
        }
        //创建请求入口实现类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口实例类
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<PetRecordWithWalking>> call = requestInterface.getWalkingRecord(url);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * The query follows path. For example, path "api/v1/user/dog/record", limit 20, page 1,
     * startAt 0, endAt 100 gives "api/v1/user/dog/record?limit=20&page=1&start_at=0&end_at=100".
     * path is not encoded, so it must be URL-safe.
     */
    public static void getWalkingRecordList(Context context, String path, int limit, int page, long startAt, long endAt, Callback callback) {
        //检查参数
        if (null == context || null == callback) {
            // limit, page, startAt and endAt are not range-checked and are appended just as they
            // are.
            return;
        }
        //创建请求入口实现类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //对请求参数进行封装
        String url = path + "?limit=" + limit + "&page=" + page + "&start_at=" + startAt + "&end_at=" + endAt;
        //创建请求接口实现类
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<RecordListResponse>> call = requestInterface.getWalkingRecordList(url);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * params is sent exactly as given, so the caller builds the whole login body. This is the one
     * call here that uses the two-argument createRetrofit overload.
     */
    public static void login(Context context, JsonObject params, Callback callback) {
        //检查参数
        if (null == context || null == params || null == callback) {
            return;
        }
        //创建请求入口类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL);
        //链接参数
        Gson gson = new Gson();
        // The caller's JsonObject is serialized with a default Gson, so the body keeps exactly the
        // members the caller put in.
        String data = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        //创建请求接口类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<User>> call = request.login(body);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * Only callback is checked, so context may be null and is passed to RetrofitHelper as is. The
     * path is fixed here, while most methods take it from the caller.
     */
    public static void logout(Context context, Callback callback) {
        //检查参数
        if (null == callback) {
            return;
        }
        //创建请求入口类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //创建请求接口类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel> call = request.logout("api/v1/user/logout");
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * No checks are made: a null or empty phone still sends a request, with the body {}.
     */
    public static void sendSms(Context context, String phone, Callback callback) {
        //创建请求入口类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //链接参数
        Gson gson = new Gson();
        JsonObject params = new JsonObject();
        if (!TextUtils.isEmpty(phone)) {
            params.addProperty("phone", phone);
        }
        String data = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        //创建接口类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel> call = request.sendSms(body);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    public static void updateUserProfile(Context context, String avatar, String nickName, int sex, Callback callback) {
        //检查参数
        if (null == context || null == callback) {
            return;
        }
        //创建请求入口类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        //链接参数
        Gson gson = new Gson();
        JsonObject params = new JsonObject();
        // An empty avatar or nickname is left out of the body rather than sent as an empty string.
        if (!TextUtils.isEmpty(avatar)) {
            params.addProperty("avatar", avatar);
        }
        if (!TextUtils.isEmpty(nickName)) {
            params.addProperty("nickname", nickName);
        }
        // sex is sent only when it lies in 0..2. Example: an empty avatar, nickname "Bo" and sex
        // -1 give {"nickname":"Bo"}. If every field is left out, the body is {}.
        if (sex >= 0 && sex <= 2) {
            params.addProperty("sex", sex);
        }
        String data = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        //创建接口类
        RequestInterface request = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<String>> call = request.upUserProfile(body);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    public static void uploadPathImage(Context context, String filePath, Callback callback) {
        //检查参数
        if (null == context || TextUtils.isEmpty(filePath) || null == callback) {
            return;
        }
        //创建请求入口类
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);

        //图片还是二进制数据，不是文本。
        File file = new File(filePath);
        // A missing file returns without calling the callback, and the Retrofit made above is
        // simply dropped.
        if (!file.exists()) {
            return;
        }
        //创建RequestBody
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The part is named "upfile" and carries the file's own name, so "/sdcard/a/walk.png" is
        // sent with the filename "walk.png". The answer's data is typed as String.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("upfile", file.getName(), requestFile)
                .build();
        //创建请求接口类
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        //发送请求
        Call<ResponseBaseModel<String>> call = requestInterface.uploadFile(requestBody);
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * Checks no argument and uses a path fixed by the request interface. The answer is a raw
     * ResponseBaseModel with no data type.
     */
    public static void userClockIn(Context context, Callback callback) {
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        RequestInterface request = retrofit.create(RequestInterface.class);
        Call<ResponseBaseModel> call = request.userClockIn();
        if (null != call) {
            call.enqueue(callback);
        }
    }

    /**
     * Checks no argument. The answer's data is read as UserIntegral.
     */
    public static void userIntegral(Context context, Callback callback) {
        Retrofit retrofit = RetrofitHelper.createRetrofit(context, BASE_URL, true);
        RequestInterface request = retrofit.create(RequestInterface.class);
        Call<ResponseBaseModel<UserIntegral>> call = request.userIntegral();
        if (null != call) {
            call.enqueue(callback);
        }
    }
}
