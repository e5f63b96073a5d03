package lorritro.hearing.core.audiometry;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import lorritro.hearing.core.Hearing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HearingDiagnosisTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void computeLossTakesTheAgeBandAndTheGendersColumns() {
        int[] thirty = {30, 30, 30, 30, 30, 30, 30};
        // under 30: nothing taken off
        assertEquals(30, HearingDiagnosis.computeLoss(29, Hearing.GENDER_MAN, thirty));
        // 45, man: 2, 2, 3, 6, 8, 9, 11 taken off
        assertEquals((210 - 41) / 7, HearingDiagnosis.computeLoss(45, 0, thirty));
        // 45, woman: 2, 2, 3, 4, 4, 6, 7
        assertEquals((210 - 28) / 7, HearingDiagnosis.computeLoss(45, 1, thirty));
        // 70 and over
        assertEquals((210 - (9 + 11 + 19 + 31 + 43 + 49 + 60)) / 7, HearingDiagnosis.computeLoss(75, 0, thirty));
        // no age or an unknown gender: no loss
        assertEquals(0, HearingDiagnosis.computeLoss(0, 0, thirty));
        assertEquals(0, HearingDiagnosis.computeLoss(40, 2, thirty));
    }

    @Test
    public void computeLossSkipsUntestedLevelsAndReadsMissedOnesCapped() {
        // untested levels keep the other columns in place: 40 - 6 (1000 Hz, 40-49, man)
        assertEquals(34, HearingDiagnosis.computeLoss(45, 0, new int[]{-1, -1, -1, 40, -1, -1, -1}));
        // missed at 90 (+1000) counts as 90; above 90 is capped
        assertEquals(90, HearingDiagnosis.computeLoss(20, 0, new int[]{1090, 120}));
        assertEquals(0, HearingDiagnosis.computeLoss(20, 0, new int[]{-1, -1}));
    }

    @Test
    public void describeLevelPicksTheWordOfEachBand() {
        String[] full = context.getResources().getStringArray(lorritro.hearing.core.R.array.hearing_diagnose_word);
        String[] simple = context.getResources().getStringArray(lorritro.hearing.core.R.array.hearing_diagnose_word_simple);
        int[][] edges = {{-100, 0}, {19, 1}, {20, 2}, {34, 2}, {35, 3}, {50, 4}, {65, 5}, {80, 6}, {94, 6}, {95, 7}};
        for (int[] edge : edges) {
            assertEquals(full[edge[1]], HearingDiagnosis.describeLevel(context, edge[0], false));
            assertEquals(simple[edge[1]], HearingDiagnosis.describeLevel(context, edge[0], true));
        }
        assertEquals("Not tested", full[0]);
        assertEquals("Mild", simple[2]);
        assertEquals("Moderate hearing loss",
                HearingDiagnosis.describeLoss(context, 25, 0, new int[]{40, 40, 40}, false));
    }
}
