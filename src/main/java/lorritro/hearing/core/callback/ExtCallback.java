package lorritro.hearing.core.callback;

/**
 * 异步任务回调接口，单独分层。
 */
public interface ExtCallback<T> {
    /**
     * on success
     *
     * @param data 业务数据
     */
    void onSuccess(T data);

    /**
     * 业务错误回调
     *
     * @param code 业务错误码
     */
    void onFail(int code);
}
