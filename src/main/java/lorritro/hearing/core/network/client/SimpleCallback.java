/*
 * Applies MultiCallback's dispatch to answers that carry no data. A STATUS_OK body goes whole to
 * onSuccess, so rspDesc stays readable. Any other code, an empty body or a thrown failure goes to
 * onError instead.
 */
package lorritro.hearing.core.network.client;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.entity.SimpleResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 无数据的请求回调：rspCode 为 {@link Hearing#STATUS_OK} 时成功，否则失败
 */
public class SimpleCallback implements Callback<SimpleResponse> {

    @Override
    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
        SimpleResponse body = response.body();
        // Retrofit gives a null body for any non-2xx HTTP status.
        if (body == null) {
            // HTTP error or empty body: the HTTP status is the code.
            onError(response.code(), response.message(), call);
        } else if (body.getRspCode() == Hearing.STATUS_OK) {
            onSuccess(body);
        } else {
            onError(body.getRspCode(), body.getRspDesc(), call);
        }
    }

    @Override
    public void onFailure(Call<SimpleResponse> call, Throwable t) {
        // -1 stands for a transport or decoding failure rather than an answer from the server.
        // t.getMessage() may be null.
        onError(-1, t.getMessage(), call);
    }

    public void onSuccess(SimpleResponse response) {
        // ignore
    }

    public void onError(int code, String message, Call<SimpleResponse> call) {
        // ignore
    }
}
