/*
 * Holds one Retrofit instance for the process. getInstance creates it lazily with double-checked
 * locking on a volatile field, and createService hands out service proxies from it. The base URL
 * is the hearing.host.url system property, or Hearing.HOST_URL when that is not set, and bodies
 * are decoded with Gson. Every callback is posted to a main-looper Handler, so SimpleCallback and
 * MultiCallback always run on the main thread, and tests must idle that looper to see them.
 */
package lorritro.hearing.core.network.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import lorritro.hearing.core.Hearing;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 客户端，由 {@link Hearing#init} 创建一次
 */
public class ApiClient {
    /**
     * Names another base URL than {@link Hearing#HOST_URL}.
     */
    public static final String HOST_URL_PROPERTY = "hearing.host.url";

    /**
     * volatile makes a thread that passes the unsynchronized first check see a fully built client,
     * not one that is only partly constructed.
     */
    private volatile static ApiClient instance;

    private final Retrofit retrofit;

    /**
     * The base URL is read once, so every service keeps the one this client was built with.
     */
    private ApiClient() {
        // This one Handler is shared by every call made through this client.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(HOST_URL_PROPERTY, Hearing.HOST_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // 回调在主线程
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * {@link #getInstance(Context)} must have run first.
     */
    public static <T> T createService(Class<T> service) {
        // If getInstance has not run yet, instance is null and this line throws
        // NullPointerException.
        return instance.retrofit.create(service);
    }
}
