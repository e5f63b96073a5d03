/*
 * Runs the pure-tone test screen. The start button calls HearingTestPresenter.startTest and the
 * heard button calls its pause. The presenter reports back through showLevel, addResult,
 * onTestFinished, showResult and onUploadFailed. Marks during the test go into two ResultDataSets,
 * right then left, drawn on one HearingChart. showResult swaps the chart over to the finished
 * result's own sets.
 */
package lorritro.hearing.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import lorritro.hearing.core.R;
import lorritro.hearing.core.audiometry.HearingConstants;
import lorritro.hearing.core.audiometry.HearingDiagnosis;
import lorritro.hearing.core.headset.HearingTestPresenter;
import lorritro.hearing.core.mvp.MvpActivity;
import lorritro.hearing.core.testing.chart.HearingChart;
import lorritro.hearing.core.testing.chart.PointRenderer;
import lorritro.hearing.core.testing.chart.PureToneResult;
import lorritro.hearing.core.testing.chart.ResultDataSet;
import lorritro.hearing.core.testing.chart.ResultEntry;

import java.util.Arrays;

/**
 * 纯音测听
 */
public class HearingTestActivity extends MvpActivity<HearingTestPresenter> {

    private HearingChart chart;
    private TextView earView;
    private TextView levelView;
    private TextView lossView;
    private View startButton;
    private View heardButton;
    private final ResultDataSet rightDataSet = new ResultDataSet(true);
    private final ResultDataSet leftDataSet = new ResultDataSet(false);

    @Override
    protected int getLayoutId() {
        return R.layout.hearing_activity_test;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.hearing_test_title);
        chart = findView(R.id.test_chart);
        // The chart keeps these two sets, so saveEntry followed by invalidate redraws it with the
        // new mark without resetting it.
        chart.setDataSets(Arrays.asList(rightDataSet, leftDataSet));
        earView = findView(R.id.test_ear);
        levelView = findView(R.id.test_level);
        lossView = findView(R.id.test_loss);
        startButton = findView(R.id.button_start);
        heardButton = findView(R.id.button_heard);
        startButton.setOnClickListener(this);
        heardButton.setOnClickListener(this);
        // Heard stays disabled until start is pressed, so pause cannot reach the presenter before
        // startTest.
        heardButton.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        if (view == startButton) {
            // Start is disabled right away, so one screen starts the test only once.
            startButton.setEnabled(false);
            heardButton.setEnabled(true);
            getPresenter().startTest();
        } else if (view == heardButton) {
            // 听到了
            getPresenter().pause();
        }
    }

    public void showLevel(float frequency, float level, int ear) {
        // Both values are cut to whole numbers for display, so 1000.0 Hz at 35.5 reads as 1000 and
        // 35.
        levelView.setText(getString(R.string.hearing_level, (int) frequency, (int) level));
        onEarChanged(ear);
    }

    /**
     * Marks as the presenter's data sets do: a circle for the right ear, a cross for the left, heard
     * 192, missed 320.
     */
    public void addResult(float frequency, float level, int ear, boolean heard) {
        // 192 and 320 both fall inside the 0x1C0 mask that HearingTest applies, while the low
        // values 3 and 5 fall below it. For example, 320 | 5 = 325, and 325 & 0x1C0 = 320, so the
        // mask reads heard or missed on its own.
        int state = heard ? 192 : 320;
        // Any ear value other than RIGHT goes to the left set.
        if (ear == HearingConstants.RIGHT) {
            rightDataSet.saveEntry(new ResultEntry(frequency, level, PointRenderer.SYMBOL_CIRCLE, state | 3));
        } else {
            leftDataSet.saveEntry(new ResultEntry(frequency, level, PointRenderer.SYMBOL_CROSS, state | 5));
        }
        chart.invalidate();
    }

    public void onEarChanged(int ear) {
        earView.setText(ear == HearingConstants.RIGHT ? R.string.hearing_right_ear : R.string.hearing_left_ear);
    }

    public void onTestFinished() {
        // Start stays disabled too, since nothing re-enables it, so a finished screen cannot run a
        // second test.
        heardButton.setEnabled(false);
        levelView.setText(R.string.hearing_test_finished);
    }

    public void showResult(PureToneResult result) {
        showResult(chart, lossView, result);
    }

    /**
     * Both ears on the chart and each ear's loss in words; the record list shows results the
     * same way.
     */
    static void showResult(HearingChart chart, TextView lossView, PureToneResult result) {
        // The sets go in the same order as in initViews, right then left.
        chart.setDataSets(Arrays.asList(result.getRightDataSet(), result.getLeftDataSet()));
        chart.invalidate();
        Context context = lossView.getContext();
        // The hearing_loss string takes the right ear's words first, then the left's.
        lossView.setText(context.getString(R.string.hearing_loss,
                HearingDiagnosis.describeLevel(context, result.getRightLoss(), false),
                HearingDiagnosis.describeLevel(context, result.getLeftLoss(), false)));
    }

    public void onUploadFailed() {
        Toast.makeText(this, R.string.hearing_upload_failed, Toast.LENGTH_SHORT).show();
    }
}
