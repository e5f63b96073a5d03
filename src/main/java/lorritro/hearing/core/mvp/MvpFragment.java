/*
 * Base fragment with the same presenter wiring as the activity base, except that attaching is
 * lazy. The presenter is created in onCreate, but the fragment is attached as its view only in
 * loadData, which runs once per created view when the fragment is both user-visible and has its
 * view. When the fragment has no title view of its own, titles go to the host activity through
 * EventListener. Lifecycle callbacks are forwarded through the delegate, and onDestroy always
 * unregisters the presenter.
 */
package lorritro.hearing.core.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import lorritro.hearing.core.R;

public abstract class MvpFragment<PresenterType extends BasePresenter> extends Fragment implements View.OnClickListener {

    /**
     * 消息事件
     */
    public static final int MESSAGE_EVENT = 0x00004650;

    /**
     * 事件监听器
     */
    public interface EventListener {
        /**
         * For MESSAGE_EVENT, args holds the title as its single element.
         */
        void onEvent(int type, Object... args);
    }

    protected View rootView;
    protected boolean viewCreated = false;
    /**
     * Reset to false in each onCreateView, so a newly created view triggers loadData and attaches
     * again.
     */
    protected boolean dataLoaded = false;

    private PresenterDelegate<PresenterType> presenterDelegate = new PresenterDelegate<>(this);

    /**
     * Fragment 本身的Context
     */
    protected Context context;
    /**
     * 关联的Activity
     */
    protected EventListener eventListener;
    /**
     * 标题，不一定显示
     */
    protected CharSequence title;
    /**
     * 标题文字控件
     */
    protected TextView titleView;
    /**
     * 上方导航栏
     */
    protected Toolbar toolbar;

    protected abstract int getLayoutId();
    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * 数据加载需要在Fragment可见时进行，
     * viewCreated和dataLoaded两个变量起到了一个标志位的作用，确保loadData
     * 中的方法只会被执行一次。
     */
    private void loadDataIfVisible() {
        // All three conditions must hold, so whichever of onCreateView and setUserVisibleHint runs
        // last triggers the load.
        if (getUserVisibleHint() && viewCreated && !dataLoaded) {
            loadData();
        }
    }

    /**
     * A subclass that overrides this must call super, or the flag stays false and the presenter
     * never gets this fragment as its view.
     */
    protected void loadData()
    {
        dataLoaded = true;
        // presenter event
        presenterDelegate.attachView();
    }

    private void bindToolbar()
    {
        // Either field stays null when the layout lacks that id.
        toolbar = findView(R.id.hearing_toolbar);
        titleView = findView(R.id.hearing_title);
    }

    public PresenterType getPresenter() {
        return presenterDelegate.getPresenter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // The listener is set only when the activity implements EventListener; otherwise sendEvent
        // does nothing.
        if (getActivity() instanceof EventListener) {
            eventListener = (EventListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView so that loadData finds a presenter to attach.
        presenterDelegate.restorePresenter(savedInstanceState, getClass().getGenericSuperclass());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is not attached here, because the fragment manager adds the returned view
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);

        dataLoaded = false;
        viewCreated = true;

        bindToolbar();
        initViews(savedInstanceState);

        // If the fragment is already visible, data loads now; otherwise a later
        // setUserVisibleHint(true) triggers it.
        loadDataIfVisible();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this is called before onCreateView, viewCreated is still false and nothing happens
        // until the view exists.
        if (isVisibleToUser) {
            loadDataIfVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Resends the stored title each time the fragment is shown, so the activity can show it
        // again.
        if(!hidden) {
            // 显示，显示标题
            sendEvent(MESSAGE_EVENT, title);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying the view runs only the presenter's onDestroy2 hook, and the presenter stays
        // registered.
        presenterDelegate.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike the activity base, this unregisters the presenter on every onDestroy. After a
        // recreation the saved id then finds nothing, and a new presenter is created.
        presenterDelegate.onFinish();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        presenterDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenterDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenterDelegate.onPause();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenterDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

    }

    public void setTitle(CharSequence title) {
        // Kept so onHiddenChanged can resend it later.
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        } else {
            sendEvent(MESSAGE_EVENT, title);
        }
    }

    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    public void inflateToolbarMenu(@MenuRes int menuRes, Toolbar.OnMenuItemClickListener listener) {
        if (toolbar != null) {
            toolbar.inflateMenu(menuRes);
            toolbar.setOnMenuItemClickListener(listener);
        }
    }

    public void sendEvent(int type, Object...args) {
        // Read into a local once, so the null check and the call use the same reference.
        EventListener listener = eventListener;
        if (listener != null) {
            listener.onEvent(type, args);
        }
    }

    /**
     * Fragment的查找，View.findViewById()效果一样
     *
     * @param id : 资源Id
     * @param <E> : 泛型
     */
    protected final <E extends View> E findView( @IdRes int id) {
        // Valid only after onCreateView has set rootView.
        return rootView.findViewById(id);
    }

    /**
     * View.getContentView()的查找，View.findViewById()效果一样
     *
     * @param id : 资源Id
     * @param contentView :指定View
     * @param <E> : 泛型
     */
    protected final <E extends View> E findView(@NonNull View contentView, @IdRes int id) {
        return contentView.findViewById(id);
    }

}
