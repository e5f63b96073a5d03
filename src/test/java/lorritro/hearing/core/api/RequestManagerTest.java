package lorritro.hearing.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.TestHost;
import lorritro.hearing.core.entity.Calibration;
import lorritro.hearing.core.entity.HeadsetDescribe;
import lorritro.hearing.core.entity.HearingUser;
import lorritro.hearing.core.entity.ListResponse;
import lorritro.hearing.core.entity.MultiResponse;
import lorritro.hearing.core.entity.SimpleResponse;
import lorritro.hearing.core.entity.WiredPayInfo;
import lorritro.hearing.core.network.client.ListCallback;
import lorritro.hearing.core.network.client.MultiCallback;
import lorritro.hearing.core.network.client.SimpleCallback;
import lorritro.hearing.core.util.AesUtil;
import lorritro.hearing.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private final AtomicReference<Object> data = new AtomicReference<>();
    private final AtomicInteger error = new AtomicInteger(Integer.MIN_VALUE);

    private boolean arrived() {
        return data.get() != null || error.get() != Integer.MIN_VALUE;
    }

    private void reset() {
        data.set(null);
        error.set(Integer.MIN_VALUE);
    }

    private ListCallback<Calibration> calibrationCallback() {
        return new ListCallback<Calibration>() {
            @Override
            public void onSuccess(List<Calibration> list) {
                data.set(list);
            }

            @Override
            public void onError(int code, String message, Call<ListResponse<Calibration>> call) {
                error.set(code);
            }
        };
    }

    private SimpleCallback simpleCallback() {
        return new SimpleCallback() {
            @Override
            public void onSuccess(SimpleResponse response) {
                data.set(response);
            }

            @Override
            public void onError(int code, String message, Call<SimpleResponse> call) {
                error.set(code);
            }
        };
    }

    @Test
    public void fetchCalibrationsDecodesTheRowsOfTheModelOrMac() throws Exception {
        TestHost.initWithUser();
        TestHost.server().addCalibration("Maker_Fetch", null, 2, 0, false, -1, -2, -3, -4, -5, -6, -7.5);
        TestHost.server().addCalibration(null, "AA:00:00:00:00:01", 1, 1, true, 1, 2, 3, 4, 5, 6, 7);

        RequestManager.getInstance().fetchCalibrations("Maker_Fetch", null, calibrationCallback());
        TestHost.await(this::arrived);
        List<Calibration> rows = (List<Calibration>) data.get();
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getEar());
        assertEquals("-7.5", AesUtil.decrypt(rows.get(0).getS8000()));

        reset();
        RequestManager.getInstance().fetchCalibrations(null, "AA:00:00:00:00:01", calibrationCallback());
        TestHost.await(this::arrived);
        Calibration byMac = ((List<Calibration>) data.get()).get(0);
        assertTrue(byMac.isBase());
        assertEquals("1.0", AesUtil.decrypt(byMac.getS125()));

        reset();
        RequestManager.getInstance().fetchCalibrations("Unknown_Model", null, calibrationCallback());
        TestHost.await(this::arrived);
        assertEquals(PlatformServer.NO_CALIBRATION, error.get());
    }

    @Test
    public void fetchWiredPriceAndConsumeSdkFollowTheUsersTests() throws Exception {
        TestHost.initWithUser();
        MultiCallback<WiredPayInfo> priceCallback = new MultiCallback<WiredPayInfo>() {
            @Override
            public void onSuccess(WiredPayInfo info) {
                data.set(info);
            }
        };
        RequestManager.getInstance().fetchWiredPrice(priceCallback);
        TestHost.await(this::arrived);
        WiredPayInfo unpaid = (WiredPayInfo) data.get();
        assertTrue(unpaid.needPay());
        assertEquals("One test", unpaid.getDictionary().get(0).getName());
        assertNull(unpaid.getActivity());

        // nothing left to consume
        reset();
        RequestManager.getInstance().consumeSdk(simpleCallback());
        TestHost.await(this::arrived);
        assertEquals(PlatformServer.NO_TESTS_LEFT, error.get());

        TestHost.Answer<Integer> bought = new TestHost.Answer<>();
        Hearing.addHeadsetCount(2, bought);
        TestHost.await(bought::arrived);
        reset();
        RequestManager.getInstance().consumeSdk(simpleCallback());
        TestHost.await(this::arrived);
        assertEquals(Hearing.STATUS_OK, ((SimpleResponse) data.get()).getRspCode());

        reset();
        RequestManager.getInstance().fetchWiredPrice(priceCallback);
        TestHost.await(this::arrived);
        WiredPayInfo paid = (WiredPayInfo) data.get();
        assertEquals(1, paid.getHeadset().getSurplusFrequency());
        assertTrue(!paid.needPay());
    }

    @Test
    public void fetchHeadsetDescribesGivesTheTextsAndRefusalsReachOnError() throws Exception {
        TestHost.initWithUser();
        TestHost.server().addDescribe(1, "result text");
        RequestManager.getInstance().fetchHeadsetDescribes(new MultiCallback<List<HeadsetDescribe>>() {
            @Override
            public void onSuccess(List<HeadsetDescribe> list) {
                data.set(list);
            }
        });
        TestHost.await(this::arrived);
        List<HeadsetDescribe> describes = (List<HeadsetDescribe>) data.get();
        HeadsetDescribe describe = describes.get(describes.size() - 1);
        assertEquals(1, describe.getType());
        assertEquals("result text", describe.getDescribeText());

        reset();
        Hearing.sdkVerify = "forged";
        RequestManager.getInstance().fetchHeadsetDescribes(new MultiCallback<List<HeadsetDescribe>>() {
            @Override
            public void onError(int code, String message, Call<MultiResponse<List<HeadsetDescribe>>> call) {
                error.set(code);
            }
        });
        TestHost.await(this::arrived);
        assertEquals(PlatformServer.VERIFY_FAILED, error.get());
    }
}
