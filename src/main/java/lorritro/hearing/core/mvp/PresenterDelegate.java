/*
 * Keeps one host's presenter across recreation. On first creation it asks PresenterManager for a
 * new instance and binds it. After a state restore it looks the presenter up by the id stored in
 * the bundle and reuses it, creating a new one when the id is missing or no longer registered.
 * Every forwarding method first calls ensurePresenter and skips the presenter hook when that
 * returns false.
 */
package lorritro.hearing.core.mvp;

import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Type;

class PresenterDelegate<PresenterType extends BasePresenter> {

    public static final String PRESENTER_ID_KEY = "presenter_id";

    Object host;
    PresenterType presenter;
    /**
     * Set by createPresenter and true when that call produced a presenter.
     */
    boolean created;

    public PresenterDelegate(Object host) {
        this.host = host;
    }

    private void createPresenter(Bundle savedInstanceState, Type type)
    {
        presenter = PresenterManager.getInstance().createPresenter(type);
        // A null result means the host's type argument could not be resolved.
        created = presenter != null;
        // bind runs only for a newly created presenter; a reused one receives the new host later
        // through attachView.
        if (created) {
            // 首次绑定
            presenter.bind(host, savedInstanceState);
        }
    }

    public PresenterType getPresenter() {
        return presenter;
    }

    /**
     * 恢复presenter
     */
    void restorePresenter(Bundle savedInstanceState, Type type) {
        if (savedInstanceState == null) {
            // 首次
            createPresenter(savedInstanceState, type);
        } else {
            // 根据PresenterId保存的内容恢复当前的对象
            String presenterId = savedInstanceState.getString(PRESENTER_ID_KEY);
            if (presenterId != null) {
                // Reuses the same presenter instance, which may still hold the host from before
                // the recreation until attachView replaces it.
                presenter = PresenterManager.getInstance().getPresenter(presenterId);
                // 如果内容恢复的对象无效则重新创建一个对象，并将SavedInstanceState传入
                if (presenter == null) {
                    createPresenter(savedInstanceState, type);
                }
            } else {
                createPresenter(savedInstanceState, type);
            }
        }
    }

    /**
     * Returns whether a presenter exists. When none exists and created is set, it also recreates
     * the activity, or the fragment's activity.
     */
    boolean ensurePresenter() {
        if (presenter == null) {
            if (created) {
                // 重新创建Activity
                if (host instanceof MvpActivity) {
                    ((MvpActivity) host).recreate();
                } else if (host instanceof MvpFragment) {
                    ((MvpFragment) host).getActivity().recreate();
                }
            }
            return false;
        } else {
            return true;
        }
    }

    void attachView() {
        if (ensurePresenter()) {
            // Runs on every attach, so after a recreation the presenter points at the new host.
            presenter.setView(host);
        }
    }

    void onDestroy() {
        if (ensurePresenter()) {
            presenter.onDestroy2();
        }
    }

    void onFinish() {
        if (ensurePresenter()) {
            presenter.onFinish();
            // Unregistering after the hook means a later restore with this id finds nothing and
            // creates a new presenter.
            PresenterManager.getInstance().removePresenter(presenter.presenterId);
        }
    }

    void onSaveInstanceState(Bundle outState) {
        if (ensurePresenter()) {
            // The id is written before the presenter's own hook runs.
            outState.putString(PRESENTER_ID_KEY, presenter.presenterId);
            presenter.onSaveInstanceState2(outState);
        }
    }

    void onResume() {
        if (ensurePresenter()) {
            presenter.onResume2();
        }
    }

    void onPause() {
        if (ensurePresenter()) {
            presenter.onPause2();
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ensurePresenter()) {
            presenter.onActivityResult2(requestCode, resultCode, data);
        }
    }

}
