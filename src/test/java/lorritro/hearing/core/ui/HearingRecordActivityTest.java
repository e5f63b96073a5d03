/*
 * Robolectric tests of HearingRecordActivity as Hearing.startRecord opens it. Results posted
 * through TestHost for a fresh user come back from the server newest first. Each row shows its
 * date and loss words, plus a HearingChart that ChartProbe checks point by point, and an empty or
 * refused answer leaves the list empty. NATIVE graphics mode makes the chart really draw, which
 * the colour checks need.
 */
package lorritro.hearing.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.R;
import lorritro.hearing.core.TestHost;
import lorritro.hearing.core.testing.chart.ChartProbe;
import lorritro.hearing.core.testing.chart.HearingChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HearingRecordActivityTest {

    /** The screen as Hearing.startRecord opens it, once the server's answer arrived. */
    private static ListView open() {
        Application app = RuntimeEnvironment.getApplication();
        Hearing.startRecord(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        HearingRecordActivity activity = Robolectric.buildActivity(HearingRecordActivity.class, intent).setup().get();
        assertEquals("Hearing records", ((TextView) activity.findViewById(R.id.hearing_title)).getText().toString());
        // time for the server's answer, which may leave the list as it is
        long settled = System.currentTimeMillis() + 500;
        TestHost.await(() -> System.currentTimeMillis() > settled);
        return activity.findViewById(R.id.record_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersResultsNewestFirstWithChartAndLossWords() throws Exception {
        TestHost.initWithUser();
        // result(30, 40) is posted after result(20, 70), so it is the newest and comes as row 0.
        // The chart checks show the first number as the right ear in red and the second as the
        // left ear in blue.
        TestHost.post(TestHost.result(20, 70));
        TestHost.post(TestHost.result(30, 40));
        ListView list = open();
        TestHost.await(() -> list.getAdapter().getCount() == 2);

        View newest = list.getAdapter().getView(0, null, list);
        // The date shows as year-month-day hours:minutes and is checked by shape only, since it is
        // the upload time.
        assertTrue(text(newest, R.id.record_date).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertEquals("Right: Mild hearing loss, left: Moderate hearing loss", text(newest, R.id.record_loss));
        HearingChart chart = newest.findViewById(R.id.record_chart);
        assertTrue(ChartProbe.shows(chart, 1000, 30, Color.RED));
        assertTrue(ChartProbe.shows(chart, 2000, 40, Color.BLUE));
        // Row 0 must not carry the older result's left point at 70, so each chart shows only its
        // own result.
        assertFalse(ChartProbe.shows(chart, 2000, 70, Color.BLUE));

        View older = list.getAdapter().getView(1, null, list);
        assertEquals("Right: Normal hearing, left: Severe hearing loss", text(older, R.id.record_loss));
        assertTrue(ChartProbe.shows(older.findViewById(R.id.record_chart), 2000, 70, Color.BLUE));
    }

    @Test
    public void noResultsOrARefusalLeaveTheListEmpty() throws Exception {
        TestHost.initWithUser();
        ListView empty = open();
        assertEquals(0, empty.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getEmptyView().getVisibility());

        // With a verify token the server does not accept, the call is refused and the list still
        // shows no row.
        Hearing.sdkVerify = "forged";
        ListView refused = open();
        assertEquals(0, refused.getAdapter().getCount());
    }
}
