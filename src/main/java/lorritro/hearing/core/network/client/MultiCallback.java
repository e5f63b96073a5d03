/*
 * Turns a Retrofit answer into one of two hooks: onSuccess with the data when the body's code is
 * STATUS_OK, otherwise onError with a code and message. Subclasses override the hooks, and the
 * defaults drop the outcome.
 */
package lorritro.hearing.core.network.client;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.entity.MultiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 带数据的请求回调：rspCode 为 {@link Hearing#STATUS_OK} 时成功，否则失败
 */
public class MultiCallback<T> implements Callback<MultiResponse<T>> {

    @Override
    public void onResponse(Call<MultiResponse<T>> call, Response<MultiResponse<T>> response) {
        // Retrofit gives a null body for any non-2xx HTTP status.
        MultiResponse<T> body = response.body();
        if (body == null) {
            // HTTP error or empty body: the HTTP status is the code.
            onError(response.code(), response.message(), call);
        } else if (body.getRspCode() == Hearing.STATUS_OK) {
            // The data is passed exactly as decoded, so it can be null even on success.
            onSuccess(body.getData());
        } else {
            onError(body.getRspCode(), body.getRspDesc(), call);
        }
    }

    @Override
    public void onFailure(Call<MultiResponse<T>> call, Throwable t) {
        // -1 marks a call that threw, for example a lost connection or a body that failed to
        // decode. The message may be null.
        onError(-1, t.getMessage(), call);
    }

    public void onSuccess(T data) {
        // ignore
    }

    public void onError(int code, String message, Call<MultiResponse<T>> call) {
        // ignore
    }
}
