/*
 * Base class for presenters: it holds the bound view and the registry id assigned by
 * PresenterManager, and offers empty lifecycle hooks that PresenterDelegate calls from the host
 * activity or fragment. bind stores the view and runs onBind once when the presenter is first
 * created, while setView swaps in the current host on later attaches.
 */
package lorritro.hearing.core.mvp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class BasePresenter<ViewType> {

    ViewType view;
    /**
     * Package-private so PresenterManager can assign it and PresenterDelegate can save it to the
     * state bundle and later remove it from the registry.
     */
    String presenterId;

    /**
     * 参考
     * {@link android.app.Activity#getIntent()}
     * */
    protected Intent getIntent2()
    {
        // A fragment view resolves to its activity, which is null while the fragment is detached,
        // and in that case null is returned.
        Activity context = null;
        if (getView() instanceof Activity) {
            context = (Activity) getView();
        } else if (getView() instanceof Fragment) {
            context = ((Fragment) getView()).getActivity();
        } else {
            // Any view that is neither an Activity nor a Fragment is rejected with a
            // RuntimeException.
            throw new RuntimeException("No View Found" + getView().getClass().getName());
        }
        return (context != null) ? context.getIntent() : null;
    }

    @NonNull
    public final ViewType getView() {
        // Returns whatever bind or setView last stored.
        return view;
    }

    /**
     * Called only when PresenterDelegate creates a presenter; a presenter reused after recreation
     * gets its new host through setView instead.
     */
    void bind(ViewType view, Bundle savedInstanceState) {
        this.view = view;
        onBind(view, savedInstanceState);
    }

    /**
     * 参加：{@link MvpActivity#onCreate(Bundle)
     * */
    protected void onBind(@NonNull ViewType view, Bundle savedInstanceState) {
        // ignore
    }


    protected void setView(@NonNull ViewType view) {
        this.view = view;
    }

    /**
     * 参考：
     * {@link android.app.Activity#onResume()}
     */
    protected void onResume2()
    {
        // ignore
    }

    /**
     * 参考：
     * {@link android.app.Activity#onPause()}
     */
    protected void onPause2()
    {
        // ignore
    }

    /**
     * 参加：{@link MvpActivity#onSaveInstanceState(Bundle)
     */
    protected void onSaveInstanceState2(Bundle outState) {
        // ignore
    }

    /**
     * 在页面销毁的时候调用
     * */
    protected void onDestroy2()
    {
        // ignore
    }

    /**
     * 仅在Activity.isFinishing()或Fragment销毁时才会调用
     * */
    protected void onFinish()
    {
        // ignore
    }

    /**
     * 参考：
     * {@link android.app.Activity#onActivityResult(int, int, Intent)}
     * */
    protected void onActivityResult2(int requestCode, int resultCode, Intent data)
    {
        // ignore
    }

}
