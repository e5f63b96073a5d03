/*
 * Robolectric tests of the Hearing facade against the in-process PlatformServer. Each test starts
 * from TestHost.init or initWithUser and calls a Hearing method with a TestHost.Answer.
 * TestHost.await then pumps the main looper until that answer arrives. The test then checks the
 * answer, HearingPrefs, Hearing's static fields or the server's own state.
 */
package lorritro.hearing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import lorritro.hearing.core.entity.HearingUser;
import lorritro.hearing.core.entity.ResultPushInfo;
import lorritro.hearing.core.testing.chart.PureToneResult;
import lorritro.hearing.core.testing.chart.ResultEntry;
import lorritro.hearing.core.util.HearingPrefs;
import lorritro.hearing.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HearingTest {

    @Test
    public void initBuildsTheVerifyTokenAndReadsTheStoredUser() throws Exception {
        HearingPrefs.init(RuntimeEnvironment.getApplication());
        // The prefs are written before init so that init finds them and copies them into Hearing's
        // static fields.
        HearingPrefs.setUserId("u-stored");
        HearingPrefs.setUserAge(61);
        HearingPrefs.setUserGender(Hearing.GENDER_WOMAN);

        TestHost.init();

        // %032x keeps the leading zeros that BigInteger drops, so a digest starting with byte 0x0a
        // gives "0a…" rather than "a…".
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(TestHost.SIGNATURE.toByteArray())));
        // readToken decodes sdkVerify, which must read key, then "#", then the MD5 of the
        // signature.
        assertEquals(TestHost.SDK_KEY + "#" + md5, PlatformServer.readToken(Hearing.sdkVerify));
        assertEquals("u-stored", Hearing.sdkUseId);
        assertEquals(61, Hearing.sdkUseAge);
        assertEquals(Hearing.GENDER_WOMAN, Hearing.sdkUseGender);
    }

    @Test
    public void setUserRegistersAndStoresWhatTheServerAnswers() throws Exception {
        Application app = TestHost.init();
        HearingUser user = TestHost.newUser();
        // a prefix given out lately
        user.setBoundPhone("191" + user.getBoundPhone().substring(3));
        TestHost.Answer<HearingUser> answer = new TestHost.Answer<>();
        Hearing.setUser(app, user, answer);
        TestHost.await(answer::arrived);

        HearingUser registered = answer.data.get();
        assertNotNull(registered.getSdkUseId());
        // Period.getYears counts whole years, so the expected age goes up only on the birthday
        // itself.
        int age = Period.between(LocalDate.of(1980, 1, 1), LocalDate.now()).getYears();
        assertEquals(age, registered.getAge());
        assertEquals(registered.getSdkUseId(), HearingPrefs.getUserId());
        assertEquals(age, HearingPrefs.getUserAge());
        assertEquals(Hearing.GENDER_WOMAN, HearingPrefs.getUserGender());
        assertEquals(registered.getSdkUseId(), Hearing.sdkUseId);
        assertEquals(age, Hearing.sdkUseAge);
        assertEquals(Hearing.GENDER_WOMAN, Hearing.sdkUseGender);

        // the same phone keeps its id
        TestHost.Answer<HearingUser> again = new TestHost.Answer<>();
        Hearing.setUser(app, user, again);
        TestHost.await(again::arrived);
        // Registering the same phone a second time returns the id already given to it.
        assertEquals(registered.getSdkUseId(), again.data.get().getSdkUseId());
    }

    @Test
    public void setUserRefusesBadInputWithoutARequestAndPassesServerRefusals() throws Exception {
        Application app = TestHost.init();
        // Each code belongs to the case at the same index: 105 for the phone, 106 for the gender
        // and 107 for the birthday.
        int[] codes = {105, 106, 107};
        for (int i = 0; i < codes.length; i++) {
            HearingUser user = TestHost.newUser();
            if (i == 0) {
                user.setBoundPhone("12345678901");
            } else if (i == 1) {
                user.setGender(2);
            } else {
                // This birthday is 29 February of a century year that is not divisible by 400, a
                // day that does not exist, so it gets 107.
                user.setBirthday("19000229");
            }
            TestHost.Answer<HearingUser> answer = new TestHost.Answer<>();
            Hearing.setUser(app, user, answer);
            // at once: no request went out
            assertEquals(codes[i], answer.failed.get());
        }
        HearingUser comma = TestHost.newUser();
        // This phone is eleven characters long and still gets 105, so the phone check looks at
        // more than the length.
        comma.setBoundPhone("15,12345678");
        TestHost.Answer<HearingUser> answer = new TestHost.Answer<>();
        Hearing.setUser(app, comma, answer);
        assertEquals(105, answer.failed.get());

        // A broken token makes the server refuse, and the server's VERIFY_FAILED code passes
        // through as the fail code.
        Hearing.sdkVerify = "not-a-token";
        TestHost.Answer<HearingUser> refused = new TestHost.Answer<>();
        Hearing.setUser(app, TestHost.newUser(), refused);
        TestHost.await(refused::arrived);
        assertEquals(PlatformServer.VERIFY_FAILED, refused.failed.get());
    }

    @Test
    public void addHeadsetCountBuysTestsAndReportsRefusalsAsCodes() throws Exception {
        HearingUser user = TestHost.initWithUser();
        TestHost.Answer<Integer> bought = new TestHost.Answer<>();
        Hearing.addHeadsetCount(3, bought);
        TestHost.await(bought::arrived);
        // Both success and refusal arrive as data, holding STATUS_OK or the server's code, rather
        // than through onFail.
        assertEquals(Integer.valueOf(Hearing.STATUS_OK), bought.data.get());
        // The server now counts three tests for this user.
        assertEquals(3, TestHost.server().surplus(user.getSdkUseId()));

        Hearing.sdkUseId = "nobody";
        TestHost.Answer<Integer> refused = new TestHost.Answer<>();
        Hearing.addHeadsetCount(1, refused);
        TestHost.await(refused::arrived);
        assertEquals(Integer.valueOf(PlatformServer.UNKNOWN_USER), refused.data.get());
    }

    @Test
    public void getRecordReturnsThePostedResultWithMissedLevelsMarked() throws Exception {
        TestHost.initWithUser();
        ResultPushInfo info = TestHost.result(30, 50);
        // The entry comes back at 90 with state 320, so the posted 1090 is read as a missed 90.
        info.setDataValue(4000, 1090, 0); // missed at 90
        TestHost.post(info);

        TestHost.Answer<List<PureToneResult>> records = new TestHost.Answer<>();
        Hearing.getRecord(records);
        TestHost.await(records::arrived);
        assertEquals(1, records.data.get().size());
        PureToneResult result = records.data.get().get(0);
        assertEquals(Hearing.sdkUseId, result.getMemberId());
        // Each ear comes back with four entries.
        assertEquals(4, result.getRightDataSet().getEntryList().size());
        assertEquals(4, result.getLeftDataSet().getEntryList().size());
        ResultEntry missed = result.getLeftDataSet().getEntryMap().get(4000f);
        assertEquals(90f, missed.getValueY(), 0);
        // The 0x1C0 mask keeps only the heard or missed state: 320 for missed and 192 for heard,
        // the same values HearingTestActivity.addResult uses.
        assertEquals(320, missed.getPointState() & 0x1C0);
        ResultEntry heard = result.getRightDataSet().getEntryMap().get(500f);
        assertEquals(192, heard.getPointState() & 0x1C0);
        // The missed 90 on the left ear is what raises its loss above the right ear's.
        assertTrue(result.getLeftLoss() > result.getRightLoss());
        assertFalse(result.getRightLoss() == 0);
    }
}
