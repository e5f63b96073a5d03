/*
 * Base activity that ties a presenter to the Android lifecycle through a PresenterDelegate. In
 * onCreate it sets the layout, sets up the toolbar, runs initViews, and then restores or creates
 * the presenter, whose class is the type argument of the subclass's generic superclass.
 * onPostCreate attaches this activity as the presenter's view, and the later lifecycle callbacks
 * are forwarded through the delegate. It also handles the optional custom toolbar and title view
 * and offers typed view lookup.
 */
package lorritro.hearing.core.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lorritro.hearing.core.R;

/**
 * 带有 Mvp 架构的Activity
 *
 * @param <PresenterType>   表示解析出来的表示类型，需要继承BasePresenter
 */
public abstract class MvpActivity<PresenterType extends BasePresenter> extends AppCompatActivity implements View.OnClickListener {

    protected Context context;

    /**
     * Created together with the activity and holding this activity as its host.
     */
    private PresenterDelegate<PresenterType> presenterDelegate = new PresenterDelegate<>(this);

    protected Toolbar toolbar;
    protected TextView titleView;
    protected abstract int getLayoutId();
    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * Returns null until onCreate restores the presenter, so it is null inside initViews.
     */
    public PresenterType getPresenter() {
        return presenterDelegate.getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // The layout must be set first, because initToolbar and initViews look their views up in
        // it.
        setContentView(getLayoutId());

        this.initToolbar();
        this.initViews(savedInstanceState);

        // Only a direct subclass such as X extends MvpActivity<P> gives a parameterized
        // superclass; a deeper subclass gets no presenter from PresenterManager.
        presenterDelegate.restorePresenter(savedInstanceState, getClass().getGenericSuperclass());
    }

    /**
     * 将当前页面绑定到Presenter
     */
    protected void attachPresenter()
    {
        presenterDelegate.attachView();
    }


    /**
     * 页面创建完成后绑定Presenter
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attaching here runs after all of onCreate, including any subclass code that follows
        // super.onCreate.
        attachPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy2 runs on every destroy, but the presenter is unregistered only when finishing.
        // After a configuration change it stays registered, so the recreated activity can find it
        // again by its saved id.
        presenterDelegate.onDestroy();
        if (isFinishing()) {
            presenterDelegate.onFinish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the presenter id in the bundle so restorePresenter can reuse the same instance.
        presenterDelegate.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenterDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenterDelegate.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenterDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

    }

    public void initToolbar()
    {
        // Toolbar setup happens only when the layout contains hearing_toolbar, so toolbar and
        // titleView stay null otherwise.
        toolbar = findView(R.id.hearing_toolbar);
        if (toolbar != null) {
            titleView = findView(R.id.hearing_title);
            setSupportActionBar(toolbar);

            // 获取ActionBar(and support)
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // 显示默认返回按钮
                actionBar.setDisplayHomeAsUpEnabled(true);
                // 不显示标题
                if (titleView != null) {
                    // The action bar title is hidden only when a custom title view exists to show
                    // the title instead.
                    actionBar.setDisplayShowTitleEnabled(false);
                }
            }

            // 返回按钮点击事件
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The navigation icon acts like the system back button.
                    onBackPressed();
                }
            });
        }
    }

    public void hideBackButton()
    {
        // 获取ActionBar(and support)
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // 隐藏默认返回按钮
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The custom title view is used when the layout has one; otherwise the title goes to the
        // framework's own handling.
        if (titleView != null) {
            titleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    /**
     * Activity的查找，{@link #findViewById(int)}效果一样
     *
     * @param id :资源Id
     * @param <E> :泛型
     */
    @Nullable
    protected final <E extends View> E findView(@IdRes int id) {
        // The element type is inferred from the assignment target, so a mismatch shows up as a
        // ClassCastException at the caller.
        return findViewById(id);
    }

    /**
     * View.getContentView()的查找，{@link #findViewById(int)}效果一样
     *
     * @param id :资源Id
     * @param contentView :指定View
     * @param <E> :泛型
     */
    @Nullable
    protected final <E extends View> E findView(@NonNull View contentView, @IdRes int id) {
        return contentView.findViewById(id);
    }

}
