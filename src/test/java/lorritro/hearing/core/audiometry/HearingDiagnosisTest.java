package lorritro.hearing.core.audiometry;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HearingDiagnosisTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void describeLevelPicksTheWordOfEachBand() {
        assertEquals("Not tested", HearingDiagnosis.describeLevel(context, -100, false));
        assertEquals("Normal hearing", HearingDiagnosis.describeLevel(context, 19, false));
        assertEquals("Mild", HearingDiagnosis.describeLevel(context, 20, true));
        assertEquals("Complete", HearingDiagnosis.describeLevel(context, 95, true));
    }
}
