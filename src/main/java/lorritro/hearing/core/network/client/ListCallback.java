/*
 * A base class for list answers with empty onSuccess and onError hooks. A subclass overrides only
 * the hooks it needs, and any hook left alone drops its outcome.
 */
package lorritro.hearing.core.network.client;

import lorritro.hearing.core.entity.ListResponse;

import java.util.List;

import retrofit2.Call;

/**
 * 列表回调，由 {@link lorritro.hearing.core.api.RequestManager} 转发
 */
public class ListCallback<T> {

    public void onSuccess(List<T> list) {
        // ignore
    }

    public void onError(int code, String message, Call<ListResponse<T>> call) {
        // ignore
    }
}
