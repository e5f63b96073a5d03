/*
 * Runs the MVP base classes under Robolectric with probe subclasses whose presenter counts each
 * callback its host forwards, so each test can drive an activity or fragment through its lifecycle
 * and check the counters. Presenters are looked up by presenterId in the PresenterManager
 * singleton. The tests check that a recreation keeps the same presenter, bound once, while a
 * finishing activity or a removed fragment calls onFinish and drops the presenter from the
 * manager. The activity also serves as the fragment's EventListener, so fragment titles arrive in
 * its event field.
 */
package lorritro.hearing.core.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import lorritro.hearing.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MvpTest {

    /** Counts what its host forwards. */
    public static class ProbePresenter extends BasePresenter<Object> {
        /**
         * Each counter goes up by one per forwarded call, and the tests compare them with exact
         * counts, so a call forwarded twice shows as 2.
         */
        int binds, views, resumes, pauses, destroys, finishes;
        int resultCode;

        @Override
        protected void onBind(Object view, Bundle savedInstanceState) {
            binds++;
        }

        @Override
        protected void setView(Object view) {
            // super.setView is still called so that getView returns the host the tests compare
            // with assertSame; views only counts the calls.
            super.setView(view);
            views++;
        }

        @Override
        protected void onResume2() {
            resumes++;
        }

        @Override
        protected void onPause2() {
            pauses++;
        }

        @Override
        protected void onDestroy2() {
            destroys++;
        }

        @Override
        protected void onFinish() {
            finishes++;
        }

        @Override
        protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
            // Only the result code is kept; the request code and the data are dropped.
            this.resultCode = resultCode;
        }
    }

    public static class ProbeActivity extends MvpActivity<ProbePresenter> implements MvpFragment.EventListener {
        Object[] event;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that whatever the superclass builds there
            // is built with this theme.
            setTheme(R.style.HearingTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.hearing_activity_record;
        }

        @Override
        protected void initViews(Bundle savedInstanceState) {
        }

        @Override
        public void onEvent(int type, Object... args) {
            // Keeps only the latest event, as its type and first argument, overwriting any earlier
            // one; a call with no arguments throws ArrayIndexOutOfBoundsException here.
            event = new Object[]{type, args[0]};
        }
    }

    public static class ProbeFragment extends MvpFragment<ProbePresenter> {
        @Override
        protected int getLayoutId() {
            return R.layout.hearing_device_item;
        }

        @Override
        protected void initViews(Bundle savedInstanceState) {
        }
    }

    @Test
    public void presenterOutlivesARecreationAndGoesWhenTheActivityFinishes() {
        // setup() runs create, start, post-create, resume and visible, so the presenter has been
        // bound once by the time it is read.
        ActivityController<ProbeActivity> controller = Robolectric.buildActivity(ProbeActivity.class).setup();
        ProbePresenter presenter = controller.get().getPresenter();
        assertEquals(1, presenter.binds);
        assertSame(controller.get(), presenter.getView());

        // recreate() destroys this activity and builds a new one under the same controller: the
        // presenter survives, takes the new activity as its view without a second onBind, and sees
        // one onDestroy2 but no onFinish.
        controller.recreate();
        assertSame(presenter, controller.get().getPresenter());
        assertSame(controller.get(), presenter.getView());
        assertEquals(1, presenter.binds);
        assertEquals(1, presenter.destroys);
        assertEquals(0, presenter.finishes);

        // finish() comes before destroy so that the activity is finishing when it is destroyed,
        // which is the case in which the presenter gets onFinish and leaves the manager.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertEquals(1, presenter.finishes);
        assertNull(PresenterManager.getInstance().getPresenter(presenter.presenterId));
    }

    @Test
    public void activityForwardsItsLifecycleAndShowsTheTitleInItsToolbar() {
        ActivityController<ProbeActivity> controller = Robolectric.buildActivity(ProbeActivity.class).setup();
        ProbeActivity activity = controller.get();
        ProbePresenter presenter = activity.getPresenter();
        // setup() already resumed once, so the following pause and resume bring resumes to 2.
        assertEquals(1, presenter.resumes);
        controller.pause();
        assertEquals(1, presenter.pauses);
        controller.resume();
        assertEquals(2, presenter.resumes);

        Intent request = new Intent("probe.REQUEST");
        // receiveResult delivers the result as if the started activity had returned it, and the
        // presenter sees it through onActivityResult2.
        activity.startActivityForResult(request, 5);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, presenter.resultCode);

        // The title goes to the layout's hearing_title TextView, while the action bar keeps its up
        // arrow and hides its own title.
        activity.setTitle("Probe title");
        assertEquals("Probe title", ((TextView) activity.findViewById(R.id.hearing_title)).getText().toString());
        ActionBar actionBar = activity.getSupportActionBar();
        // Display options are bit flags, so each one is checked by masking: home-as-up must be set
        // and show-title must be clear.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Test
    public void fragmentAttachesItsPresenterOnceVisibleAndPassesItsTitleUp() {
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        ProbeFragment fragment = new ProbeFragment();
        // The hint is cleared before the fragment is added, so commitNow creates the presenter
        // without handing it the fragment as its view.
        fragment.setUserVisibleHint(false);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "probe").commitNow();
        ProbePresenter presenter = fragment.getPresenter();
        assertEquals(0, presenter.views);
        // Becoming visible is what attaches the view, and it does so exactly once.
        fragment.setUserVisibleHint(true);
        assertEquals(1, presenter.views);
        assertSame(fragment, presenter.getView());

        // setTitle reaches the host activity as an onEvent call of type MESSAGE_EVENT, with the
        // title as the first argument.
        fragment.setTitle("Fragment title");
        assertEquals(MvpFragment.MESSAGE_EVENT, activity.event[0]);
        assertEquals("Fragment title", activity.event[1]);

        // Removing the fragment is its finishing case: onFinish runs and the manager no longer
        // finds the presenter by its id.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertEquals(1, presenter.finishes);
        assertNull(PresenterManager.getInstance().getPresenter(presenter.presenterId));
    }
}
