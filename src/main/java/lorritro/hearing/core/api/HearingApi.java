package lorritro.hearing.core.api;

import lorritro.hearing.core.entity.Calibration;
import lorritro.hearing.core.entity.HeadsetDescribe;
import lorritro.hearing.core.entity.HearingUser;
import lorritro.hearing.core.entity.MultiResponse;
import lorritro.hearing.core.entity.ResultPullInfo;
import lorritro.hearing.core.entity.ResultPushInfo;
import lorritro.hearing.core.entity.SimpleResponse;
import lorritro.hearing.core.entity.WiredPayInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 接口
 */
public interface HearingApi {
    /**
     * @param type      耳机名称
     * @param macaddres Mac地址
     * @param verify    验证码
     * @return 请求
     */
    @FormUrlEncoded
    @POST("user/findSdkDeviceValue")
    Call<MultiResponse<List<Calibration>>> fetchCalibrations(@Field("correct_name") String type,
                                                             @Field("mac") String macaddres,
                                                             @Field("verify") String verify);

    /**
     * 推送诊断
     *
     * @param info    测试结果
     * @param userId  用户ID
     * @param verify  验证码
     * @return 请求
     */
    @POST("user/sdkJonDiagnose2/{sdkUseId}/{verify}")
    Call<SimpleResponse> postDiagnosis(@Body ResultPushInfo info,
                                       @Path("sdkUseId") String userId,
                                       @Path("verify") String verify);

    /**
     * 获取用户的测听记录
     *
     * @param userId 用户ID
     * @param verify 验证码
     * @return 请求
     */
    @FormUrlEncoded
    @POST("user/acquireListenTest")
    Call<MultiResponse<List<ResultPullInfo>>> fetchListenTests(@Field("sdkUseId") String userId,
                                                               @Field("verify") String verify);

    /**
     * 初次进入时需要将个人信息补充接口
     *
     * @param info   用户信息
     * @param verify 验证码
     * @return 请求
     */
    @POST("user/sdkRegister/{verify}")
    Call<MultiResponse<HearingUser>> registerUser(@Body HearingUser info,
                                                  @Path("verify") String verify);

    /**
     * 有线购买
     *
     * @param userId 用户ID
     * @param verify 验证码
     * @return 请求
     */
    @FormUrlEncoded
    @POST("SdkService/GetPriceTo")
    Call<MultiResponse<WiredPayInfo>> fetchWiredPrice(@Field("sdkUserId") String userId,
                                                      @Field("verify") String verify);

    /**
     * 有线购买描述
     *
     * @param userId 用户ID
     * @param verify 验证码
     * @return 请求
     */
    @FormUrlEncoded
    @POST("SdkService/GetDescribeText")
    Call<MultiResponse<List<HeadsetDescribe>>> fetchHeadsetDescribes(@Field("sdkUserId") String userId,
                                                                     @Field("verify") String verify);

    /**
     * SDK消费
     *
     * @param userId 用户ID
     * @param verify 验证码
     * @return 请求
     */
    @FormUrlEncoded
    @POST("SdkService/SdkConsumption")
    Call<SimpleResponse> consumeSdk(@Field("sdkUserId") String userId,
                                    @Field("verify") String verify);

    /**
     * 购买监测
     *
     * @param userId 用户ID
     * @param number 数量
     * @param modes  模式
     * @param verify 验证码
     * @return 请求
     */
    @FormUrlEncoded
    @POST("SdkService/SdkPurchaseMode")
    Call<SimpleResponse> purchaseMode(@Field("sdkUserId") String userId,
                                      @Field("verify") String verify,
                                      @Field("number") int number,
                                      @Field("modes") int modes);
}
