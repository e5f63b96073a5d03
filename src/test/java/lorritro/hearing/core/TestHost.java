package lorritro.hearing.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import lorritro.hearing.core.api.RequestManager;
import lorritro.hearing.core.callback.ExtCallback;
import lorritro.hearing.core.entity.HearingUser;
import lorritro.hearing.core.entity.ResultPushInfo;
import lorritro.hearing.core.entity.SimpleResponse;
import lorritro.hearing.core.network.client.SimpleCallback;
import lorritro.hearing.platform.PlatformServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Does the host app's part for the tests: the platform server replacement, a signed package,
 * Hearing.init and a registered user.
 */
public final class TestHost {

    public static final String SDK_KEY = "test-key";
    public static final Signature SIGNATURE = new Signature("30820122300d06092a864886f70d0101");
    private static int phones = 10000000;

    private TestHost() {
    }

    public static PlatformServer server() {
        try {
            return PlatformServer.shared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric gives the package no signature: the host's package gets one, then init. */
    public static Application init() throws PackageManager.NameNotFoundException {
        server();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        info.signatures = new Signature[]{SIGNATURE};
        shadowOf(app.getPackageManager()).installPackage(info);
        Hearing.init(app, SDK_KEY);
        return app;
    }

    /** init, then a new user registered through Hearing.setUser. */
    public static HearingUser initWithUser() throws PackageManager.NameNotFoundException {
        Application app = init();
        HearingUser user = newUser();
        AtomicReference<HearingUser> registered = new AtomicReference<>();
        Hearing.setUser(app, user, new ExtCallback<HearingUser>() {
            @Override
            public void onSuccess(HearingUser data) {
                registered.set(data);
            }

            @Override
            public void onFail(int code) {
                throw new AssertionError("register refused: " + code);
            }
        });
        await(() -> registered.get() != null);
        return registered.get();
    }

    /** A result with one level for each ear at every test frequency. */
    public static ResultPushInfo result(int right, int left) {
        ResultPushInfo info = new ResultPushInfo();
        for (int frequency : Hearing.TEST_FREQUENCY) {
            info.setDataValue(frequency, right, 1);
            info.setDataValue(frequency, left, 0);
        }
        return info;
    }

    /** Posts through RequestManager, as the test screen does, and waits for the answer. */
    public static void post(ResultPushInfo info) {
        AtomicBoolean posted = new AtomicBoolean();
        RequestManager.getInstance().postDiagnosis(info, new SimpleCallback() {
            @Override
            public void onSuccess(SimpleResponse response) {
                posted.set(true);
            }
        });
        await(posted::get);
    }

    public static synchronized HearingUser newUser() {
        HearingUser user = new HearingUser();
        user.setBoundPhone("138" + phones++);
        user.setGender(Hearing.GENDER_WOMAN);
        user.setBirthday("19800101");
        user.setUsername("host user");
        return user;
    }

    /** Records what an ExtCallback is given. */
    public static class Answer<T> implements ExtCallback<T> {
        public final AtomicReference<T> data = new AtomicReference<>();
        public final AtomicInteger failed = new AtomicInteger(Integer.MIN_VALUE);

        @Override
        public void onSuccess(T value) {
            data.set(value);
        }

        @Override
        public void onFail(int code) {
            failed.set(code);
        }

        public boolean arrived() {
            return data.get() != null || failed.get() != Integer.MIN_VALUE;
        }
    }

    /** Runs the main looper, where the answers arrive, until done. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
