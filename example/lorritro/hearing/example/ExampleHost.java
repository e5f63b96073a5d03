/*
 * An example host app for the SDK, run on Robolectric as the Android host (see the README):
 * it starts the platform server replacement of stubs/, does what a host app does with Hearing,
 * and prints what each call returns or shows. It buys nothing.
 */
package lorritro.hearing.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.R;
import lorritro.hearing.core.callback.ExtCallback;
import lorritro.hearing.core.entity.HearingUser;
import lorritro.hearing.core.testing.chart.PureToneResult;
import lorritro.hearing.core.ui.HearingHeadsetActivity;
import lorritro.hearing.core.ui.HearingRecordActivity;
import lorritro.hearing.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        // The server is filled before any SDK call is made. The describe types follow
        // HeadsetDescribe: 1 is the result text and 0 is the headset text. The seven numbers are
        // passed as they stand.
        PlatformServer server = PlatformServer.shared();
        server.addCalibration(Hearing.getDeviceNameModel(), null, 1, 0, false,
                -106.3, -100.0, -96.8, -94.0, -88.3, -93.3, -105.7);
        server.addDescribe(1, "Your result shows how well each ear hears four tones.");
        server.addDescribe(0, "A wired headset gives the most exact result.");

        // The host app's package is signed; Robolectric's is not, so it gets a signature here.
        Application app = RuntimeEnvironment.getApplication();
        // The signed PackageInfo is installed again so that later lookups return it. Hearing.init
        // must come after this step, because, as HearingTest checks, init builds its verify token
        // from the MD5 of this signature.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        info.signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
        shadowOf(app.getPackageManager()).installPackage(info);
        // As HearingTest shows, the token that init builds starts with this key, then "#", then
        // the signature MD5.
        Hearing.init(app, "example-key");

        HearingUser user = new HearingUser();
        user.setBoundPhone("13800138000");
        user.setGender(Hearing.GENDER_MAN);
        user.setBirthday("19850615");
        user.setUsername("Example user");
        // The reference holds either the registered HearingUser or a "refused: code" string. That
        // way the single non-null check at the await ends the wait for both outcomes, and the
        // instanceof check then tells them apart.
        AtomicReference<Object> registered = new AtomicReference<>();
        Hearing.setUser(app, user, new ExtCallback<HearingUser>() {
            @Override
            public void onSuccess(HearingUser data) {
                registered.set(data);
            }

            @Override
            public void onFail(int code) {
                registered.set("refused: " + code);
            }
        });
        // The answer only arrives once await idles the main looper, because ApiClient posts every
        // Retrofit callback through a Handler on that looper.
        await(() -> registered.get() != null);
        if (!(registered.get() instanceof HearingUser)) {
            throw new AssertionError("setUser " + registered.get());
        }
        HearingUser saved = (HearingUser) registered.get();
        System.out.println("registered user: id " + saved.getSdkUseId() + ", age " + saved.getAge()
                + ", gender " + saved.getGender());

        // startTest only starts an activity. Under Robolectric the intent is recorded rather than
        // launched, so getNextStartedActivity takes that intent and setup() drives the activity
        // through create, start and resume.
        Hearing.startTest(app);
        Activity headset = Robolectric.buildActivity(HearingHeadsetActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The pay state and the headset text both come from server answers, so the wait lasts
        // until both fields have text.
        await(() -> text(headset, R.id.pay_state).length() > 0 && text(headset, R.id.headset_describe).length() > 0);
        System.out.println("headset screen: " + text(headset, R.id.pay_state));
        System.out.println("headset screen: " + text(headset, R.id.result_describe));
        System.out.println("headset screen: " + text(headset, R.id.headset_describe));

        AtomicReference<List<PureToneResult>> records = new AtomicReference<>();
        Hearing.getRecord(new ExtCallback<List<PureToneResult>>() {
            @Override
            public void onSuccess(List<PureToneResult> data) {
                records.set(data);
            }

            @Override
            public void onFail(int code) {
                // The throw runs on the main looper inside await's idle call, so it surfaces out
                // of run() and fails the example.
                throw new AssertionError("getRecord refused: " + code);
            }
        });
        await(() -> records.get() != null);
        System.out.println("records: " + records.get().size());

        Hearing.startRecord(app);
        Activity record = Robolectric.buildActivity(HearingRecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The record screen asks for its list in initViews and exposes no flag to wait on. For
        // that reason the wait is a fixed 500 ms, while await keeps idling the looper so the
        // answer can reach the adapter.
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);
        System.out.println("record screen: " + text(record, R.id.hearing_title) + ", "
                + ((ListView) record.findViewById(R.id.record_list)).getAdapter().getCount() + " rows");
    }

    /**
     * The cast fails with ClassCastException if the view is not a TextView, and a
     * NullPointerException follows if no view has this id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, where the SDK's answers arrive, until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The 10 s deadline bounds each wait. The 5 ms sleep gives Retrofit's background thread
        // time to finish between idles.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
