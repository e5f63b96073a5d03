/*
 * Lazily created singleton that wraps the Retrofit HearingApi service and sends each request
 * asynchronously with enqueue. The user id and verify value are read from Hearing's static fields
 * at call time, so Hearing.init and, where needed, Hearing.setUser must have run before a request
 * is made. Some methods pass the caller's callback straight to Retrofit. Others wrap it to adapt
 * the result, for example by converting pulled records into PureToneResult objects or by reducing
 * errors to a code for ExtCallback.
 */
package lorritro.hearing.core.api;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.network.client.ApiClient;
import lorritro.hearing.core.network.client.ListCallback;
import lorritro.hearing.core.network.client.MultiCallback;
import lorritro.hearing.core.network.client.SimpleCallback;
import lorritro.hearing.core.callback.ExtCallback;
import lorritro.hearing.core.entity.Calibration;
import lorritro.hearing.core.entity.HeadsetDescribe;
import lorritro.hearing.core.entity.HearingUser;
import lorritro.hearing.core.entity.MultiResponse;
import lorritro.hearing.core.entity.ResultPullInfo;
import lorritro.hearing.core.entity.ResultPushInfo;
import lorritro.hearing.core.entity.SimpleResponse;
import lorritro.hearing.core.entity.WiredPayInfo;
import lorritro.hearing.core.testing.chart.PureToneResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 请求
 */
public class RequestManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static RequestManager instance;

    public static RequestManager getInstance() {
        // The unsynchronized check avoids locking once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    private HearingApi service;

    public RequestManager() {
        // The service is created once per instance and reused by every request method.
        service = ApiClient.createService(HearingApi.class);
    }

    /**
     * @param type     耳机名称
     * @param mac      mac地址
     * @param callback 回调
     */
    public void fetchCalibrations(String type, String mac, final ListCallback<Calibration> callback) {
        // The verify value is captured now, when the call is built, so a later change to
        // Hearing.sdkVerify does not affect a request that is already queued.
        Call<MultiResponse<List<Calibration>>> request = service.fetchCalibrations(type, mac, Hearing.sdkVerify);
        request.enqueue(new MultiCallback<List<Calibration>>() {
            @Override
            public void onSuccess(List<Calibration> response) {
                super.onSuccess(response);
                callback.onSuccess(response);
            }

            @Override
            public void onError(int code, String error, Call<MultiResponse<List<Calibration>>> call) {
                super.onError(code, error, call);
                // The error code and message are forwarded with a null Call, so the listener
                // cannot retry with the original request.
                callback.onError(code, error, null);
            }
        });
    }

    /**
     * 推送诊断
     *
     * @param info     测试结果
     * @param callback 回调
     */
    public void postDiagnosis(ResultPushInfo info, SimpleCallback callback) {
        // The user id and verify value become URL path segments rather than form fields.
        Call<SimpleResponse> request = service.postDiagnosis(info, Hearing.sdkUseId, Hearing.sdkVerify);
        request.enqueue(callback);
    }

    /**
     * 获取测听记录
     *
     * @param callback 回调
     */
    public void pullTestResults(final ExtCallback<List<PureToneResult>> callback) {
        Call<MultiResponse<List<ResultPullInfo>>> request = service.fetchListenTests(Hearing.sdkUseId, Hearing.sdkVerify);
        request.enqueue(new MultiCallback<List<ResultPullInfo>>() {
            @Override
            public void onSuccess(List<ResultPullInfo> response) {
                // Each server record is converted one by one in order; an empty response list
                // gives an empty result list.
                List<PureToneResult> resultList = new ArrayList<>();
                for (ResultPullInfo result : response) {
                    resultList.add(result.toPureToneResult());
                }
                callback.onSuccess(resultList);
            }

            @Override
            public void onError(int code, String message, Call<MultiResponse<List<ResultPullInfo>>> call) {
                super.onError(code, message, call);
                // Only the numeric code reaches ExtCallback; the message is handled only by the
                // superclass.
                callback.onFail(code);
            }
        });
    }

    /**
     * 初次进入时需要将个人信息补充接口
     *
     * @param info     用户信息
     * @param callback 回调
     */
    public void registerUser(HearingUser info, final MultiCallback<HearingUser> callback) {
        // No user id is sent because registration is what assigns it; Hearing.setUser stores it
        // from the response.
        Call<MultiResponse<HearingUser>> request = service.registerUser(info, Hearing.sdkVerify);
        request.enqueue(callback);
    }

    /**
     * 有线购买
     *
     * @param callback 回调
     */
    public void fetchWiredPrice(final MultiCallback<WiredPayInfo> callback) {
        // The caller's callback receives the Retrofit response directly, with no adaptation here.
        Call<MultiResponse<WiredPayInfo>> call = service.fetchWiredPrice(Hearing.sdkUseId, Hearing.sdkVerify);
        call.enqueue(callback);
    }

    /**
     * 有线介绍
     *
     * @param callback 回调
     */
    public void fetchHeadsetDescribes(final MultiCallback<List<HeadsetDescribe>> callback) {
        Call<MultiResponse<List<HeadsetDescribe>>> call = service.fetchHeadsetDescribes(Hearing.sdkUseId, Hearing.sdkVerify);
        call.enqueue(callback);
    }

    /**
     * SDK消费
     *
     * @param callback 回调
     */
    public void consumeSdk(final SimpleCallback callback) {
        Call<SimpleResponse> call = service.consumeSdk(Hearing.sdkUseId, Hearing.sdkVerify);
        call.enqueue(callback);
    }

    /**
     * 购买测试模式
     *
     * @param number   数量
     * @param modes    模式
     * @param callback 回调
     */
    public void purchaseMode(int number, int modes, final SimpleCallback callback) {
        // Hearing.addHeadsetCount reaches this with modes 0.
        Call<SimpleResponse> call = service.purchaseMode(Hearing.sdkUseId, Hearing.sdkVerify, number, modes);
        call.enqueue(callback);
    }

}
