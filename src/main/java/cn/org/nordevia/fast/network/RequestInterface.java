package cn.org.nordevia.fast.network;

import cn.org.nordevia.fast.model.AppDownLoadInfoModel;
import cn.org.nordevia.fast.model.AppSettingModel;
import cn.org.nordevia.fast.model.BaseOrderModel;
import cn.org.nordevia.fast.model.LogisticsRecordModel;
import cn.org.nordevia.fast.model.OrderDataModel;
import cn.org.nordevia.fast.model.OrderModel;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.model.PetRecordWithWalking;
import cn.org.nordevia.fast.model.PetVariety;
import cn.org.nordevia.fast.model.ProductDataModel;
import cn.org.nordevia.fast.model.RankPet;
import cn.org.nordevia.fast.model.RecordListResponse;
import cn.org.nordevia.fast.model.User;
import cn.org.nordevia.fast.model.UserClockInDay;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.model.UserIntegral;
import cn.org.nordevia.fast.model.UserIntegrationHistoryData;
import cn.org.nordevia.fast.model.UserRankLevel;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Url;

import java.util.List;

public interface RequestInterface {

    /**
     * 登录
     * @param body 请求参数
     * @return 登录结果
     */
    @POST("api/v1/login")
    Call<ResponseBaseModel<User>> login(@Body RequestBody body);

    /**
     * 注销登录
     * @param url 请求地址
     * @return 注销结果
     */
    @GET
    Call<ResponseBaseModel> logout(@Url String url);

    /**
     * 注册
     * @param body 请求参数
     */
    @POST("api/v1/")
    Call<ResponseBaseModel<User>> register(@Body RequestBody body);

    /**
     * 发送验证码
     * @param body 请求参数
     */
    @POST("api/v1/common/send/sms")
    Call<ResponseBaseModel> sendSms(@Body RequestBody body);

    /**
     * 获取参数配置
     * @return 参数配置
     */
    @GET("api/v1/common/setting")
    Call<ResponseBaseModel<AppSettingModel>> getAppSetting();

    /**
     * 上传文件
     * @param file  文件
     */
    @POST("api/v1/common/upload")
    Call<ResponseBaseModel<String>> uploadFile(@Body RequestBody file);

    /**
     * 获取用户资料
     * @param url 请求地址
     * @return 用户信息
     */
    @GET
    Call<ResponseBaseModel<UserInfo>> getUserProfile(@Url String url);

    /**
     * 更新用户资料
     * @param body 请求参数
     */
    @PUT("api/v1/user/")
    Call<ResponseBaseModel<String >> upUserProfile(@Body RequestBody body);

    /**
     * 用户打卡
     */
    @GET("api/v1/user/clock")
    Call<ResponseBaseModel> userClockIn();

    /**
     * 获取用户打卡记录
     * @return 打卡天数
     */
    @GET("api/v1/user/clock/record/list")
    Call<ResponseBaseModel<List<UserClockInDay>>> getUserClockInRecord();

    /**
     * 获取用户积分
     */
    @GET("api/v1/user/integral")
    Call<ResponseBaseModel<UserIntegral>> userIntegral();

    /**
     * 获取用户积分记录
     * @param url 请求地址
     */
    @GET
    Call<ResponseBaseModel<UserIntegrationHistoryData>> getUserIntegrationRecord(@Url String url);

    /**
     * 获取用户星级列表
     */
    @GET("api/v1/user/rank/list")
    Call<ResponseBaseModel<List<UserRankLevel>>> getUserRankLevelList();

    /**
     * 获取用户的爱物产品列表
     * @param url 请求地址
     * @return 爱物产品列表
     */
    @GET
    Call<ResponseBaseModel<ProductDataModel>> getUserProducts(@Url String url);
    /**
     * 获取用户的爱物订单
     * @param url 请求地址
     */
    @GET
    Call<ResponseBaseModel<OrderDataModel>> getUserOrders(@Url String url);

    /**
     * 宠物拉取
     * @param url 请求地址
     * @return 宠物列表
     */
    @GET
    Call<ResponseBaseModel<List<Pet>>> getDogList(@Url String url);

    /**
     * 获取宠物数据
     * @param url 请求地址
     * @return 宠物数据
     */
    @GET
    Call<ResponseBaseModel<RecordListResponse>> getWalkingRecordList(@Url String url);

    /**
     * 获取宠物历史走遛数据
     * @param url 请求地址
     * @return 宠物历史数据
     */
    @GET
    Call<ResponseBaseModel<PetRecordWithWalking>> getWalkingRecord(@Url String url);

    /**
     * 提交宠物行走轨迹
     * @param url 请求地址
     * @param body 请求参数
     */
    @POST
    Call<ResponseBaseModel<JsonObject>> commitWalkingPathRecord(@Url String url, @Body RequestBody body);


    /*********订单相关接口*********/
    /**
     * 发起订单
     */
    @POST("api/v1/order")
    Call<ResponseBaseModel<BaseOrderModel>> startOrder(@Body RequestBody body);

    /**
     * 查询爱物订单详情
     * @param url 请求地址
     */
    @GET
    Call<ResponseBaseModel<OrderModel>> getUserOrderDetail(@Url String url);

    /**
     * 重新拉起订单
     * @param url 请求地址
     */
    @GET
    Call<ResponseBaseModel<BaseOrderModel>> getRepayOrderDetail(@Url String url);


    /**
     * 取消订单
     * @param url 请求地址
     */
    @GET
    Call<ResponseBaseModel<String>> cancelOrder(@Url String url);
    /**
     * 获取订单物流信息
     * @param url 请求地址
     */
    @GET
    Call<ResponseBaseModel<LogisticsRecordModel>> getOrderLogisticsRecord(@Url String url);



    /********终端相关接口****************/
    /**
     * 添加狗狗
     * @param body 请求参数
     * @return 新增的狗狗信息
     */
    @POST("api/v1/dog/")
    Call<ResponseBaseModel<JsonObject>> addDog(@Body RequestBody body);

    /**
     * 添加狗狗
     * @param body 表单参数
     */
    @Multipart
    @POST("api/v1/dog/")
    Call<ResponseBaseModel<String>> addDog(@Part List<MultipartBody.Part> body);


    /**
     * 删除狗狗
     * @param url 请求地址
     * @return 删除结果
     */
    @DELETE
    Call<ResponseBaseModel> deleteDog(@Url String url);

    /**
     * 修改狗狗信息
     * @param url 请求地址
     * @param body 请求参数
     */
    @PUT
    Call<ResponseBaseModel> editDog(@Url String url, @Body RequestBody body);

    /**
     * 狗狗绑定 设备
     * @param url 请求地址
     * @param body 请求参数
     */
    @PUT
    Call<ResponseBaseModel<String>> dogBindBLE(@Url String url, @Body RequestBody body);




    /********宠物相关接口****************/
    /**
     * 获取宠物类型列表
     * @param url 请求地址
     */
    @GET
    Call<ResponseBaseModel<List<PetVariety>>> getPetVarieties(@Url String url);


    /**
     * 获取宠物排行
     */
    @GET("api/v1/dog/rank/oneday")
    Call<ResponseBaseModel<List<RankPet>>> getRankPets();

    /**
     * 应用下载地址获取
     * @param url 请求地址
     */
    @GET
    Call<ResponseBaseModel<AppDownLoadInfoModel>> getAppDownLoadInfo(@Url String url);
}
