/*
 * Runs an automatic pure-tone test and turns its callbacks into screen updates and an upload.
 * setView prepares the upload record, the chart result with one data set per ear and the
 * calibration rows, so it has to run before startTest builds the SoundController. Each saved step
 * result goes both to the view and to the record. onComplete works out each ear's loss and posts
 * the record, showing the result only after the post succeeds. The lifecycle hooks stop, restart
 * and cancel the controller while it exists.
 */
package lorritro.hearing.core.headset;

import androidx.annotation.NonNull;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.audiometry.HearingConstants;
import lorritro.hearing.core.audiometry.HearingDiagnosis;
import lorritro.hearing.core.tone.MatrixTonePlayer;
import lorritro.hearing.core.tone.SilentPlayer;
import lorritro.hearing.core.tone.SoundController;
import lorritro.hearing.core.tone.SoundPlayer;
import lorritro.hearing.core.tone.StepListener;
import lorritro.hearing.core.tone.ThresholdSearch;
import lorritro.hearing.core.entity.ResultPushInfo;
import lorritro.hearing.core.entity.SimpleResponse;
import lorritro.hearing.core.mvp.BasePresenter;
import lorritro.hearing.core.api.RequestManager;
import lorritro.hearing.core.network.client.SimpleCallback;
import lorritro.hearing.core.testing.chart.PointRenderer;
import lorritro.hearing.core.testing.chart.PureToneResult;
import lorritro.hearing.core.testing.chart.ResultDataSet;
import lorritro.hearing.core.testing.chart.ResultEntry;
import lorritro.hearing.core.ui.HearingTestActivity;
import lorritro.hearing.core.util.HearingPrefs;

import java.util.Date;

import retrofit2.Call;

public class HearingTestPresenter extends BasePresenter<HearingTestActivity> implements StepListener {
    /**
     * Null until startTest and again after onComplete; pause() and the lifecycle hooks check for
     * that.
     */
    private SoundController controller;
    /**
     * SoundPlayer reads this as levels[ear][frequency index], so row 0 is the left ear and row 1
     * the right.
     */
    private double[][] calibrations;
    private PureToneResult result;
    private ResultDataSet rightDataSet;
    private ResultDataSet leftDataSet;

    private ResultPushInfo pushInfo;

    private void loadCalibrations() {
        // 加载校准数据
        int count = getIntent2().getIntExtra("count", 0);
        calibrations = new double[count][7];
        for (int i = 0; i < count; i++) {
            // Rows come from the extras calibration0, calibration1 and so on, up to the value
            // under "count"; a count of 0 leaves an empty table.
            calibrations[i] = getIntent2().getDoubleArrayExtra("calibration" + i);
        }
    }

    private void initPushInfo() {
        pushInfo = new ResultPushInfo();
        pushInfo.setCorrectName(Hearing.getDeviceNameModel());
        pushInfo.setBase(0);
    }

    private void initResult() {
        result = new PureToneResult(Hearing.sdkUseId);

        rightDataSet = new ResultDataSet(true);
        leftDataSet = new ResultDataSet(false);

        result.setLeftDataSet(leftDataSet);
        result.setRightDataSet(rightDataSet);

        result.setTestType(0);
        result.setCreateTime(new Date());
    }

    private void reportTest() {
        RequestManager.getInstance().consumeSdk(new SimpleCallback());
    }

    @Override
    protected void setView(@NonNull HearingTestActivity view) {
        // Initialisation happens once the view is attached, since startTest and every callback use
        // pushInfo, result and calibrations.
        super.setView(view);
        initPushInfo();
        initResult();
        loadCalibrations();
    }

    /**
     * 测听参数配置{@link SoundController.Builder}
     */
    public void startTest() {
        SoundController.Builder builder = new SoundController.Builder();
        builder.setFrequencies(Hearing.TEST_FREQUENCY);
        // Auto-run makes the controller advance on a timer: a tone that gets no response within
        // the 5000 ms delay counts as missed.
        builder.setAutoRun(true);
        builder.setStrategy(new ThresholdSearch());

        // Any unlisted mode sets no player, so build() below throws IllegalStateException.
        switch (HearingPrefs.getTestHeadsetMode()) {
            case 1: {
                String mac = HearingPrefs.getBluetoothMac();
                pushInfo.setHeadset(mac);
                pushInfo.setMac(mac);
                builder.setPlayer(new MatrixTonePlayer(calibrations));
            }
            break;
            case 2:
            case 3:
                pushInfo.setHeadset("Standard");
                // 在这里，设置校准信息。
                builder.setPlayer(new SoundPlayer(calibrations));
                break;
            case 4:
                // SilentPlayer makes no sound, so in mode 4 the run moves only through timing and
                // responses.
                pushInfo.setHeadset(HearingPrefs.getBluetoothMac());
                builder.setPlayer(new SilentPlayer());
                break;
            default:
                break;
        }

        // The test begins on the right ear at 40 dB; the strategy moves to the left ear once every
        // right frequency has a result.
        builder.setEar(HearingConstants.RIGHT);
        builder.setDelay(5000);
        builder.setStartLevel(40.0F);
        builder.setListener(this);
        controller = builder.build();
        // Plays the first tone at once and queues the first missed-tone check.
        controller.start();
    }

    @Override
    public void onLevelChanged(float frequency, float level, int ear) {
        getView().showLevel(frequency, level, ear);
    }

    @Override
    public void onResultSaved(float frequency, float level, int ear, boolean heard) {
        getView().addResult(frequency, level, ear, heard);

        // 保存配置
        if (heard) {
            pushInfo.setDataValue((int) frequency, level, ear);
        } else {
            // Tones not heard are stored with OFFSET_DB added, e.g. 90 dB not heard becomes 1090,
            // which computeLoss strips back and caps at 90 before averaging.
            pushInfo.setDataValue((int) frequency, level + HearingConstants.OFFSET_DB, ear);
        }

        // 添加到数据集
        int state = heard ? 192 : 320;
        // Each entry's state combines the heard or missed value with a per-ear value; right
        // entries are drawn as circles and left entries as crosses.
        if (ear == HearingConstants.RIGHT) {
            ResultEntry entry = new ResultEntry(frequency, level, PointRenderer.SYMBOL_CIRCLE, state | 3);
            rightDataSet.saveEntry(entry);
        } else {
            ResultEntry entry = new ResultEntry(frequency, level, PointRenderer.SYMBOL_CROSS, state | 5);
            leftDataSet.saveEntry(entry);
        }
    }

    @Override
    public void onEarChanged(int ear) {
        getView().onEarChanged(ear);
    }

    @Override
    public void onFinished(boolean finished) {
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onComplete(boolean complete) {
        // The controller has cancelled itself; without it a resume plays nothing again.
        controller = null;
        getView().onTestFinished();

        // Each ear's loss is computed by computeLoss from that ear's seven pushInfo values and the
        // user's age and gender.
        result.setLeftLoss(HearingDiagnosis.computeLoss(Hearing.sdkUseAge, Hearing.sdkUseGender,
                new int[]{
                        pushInfo.getLeft125hz(),
                        pushInfo.getLeft250hz(),
                        pushInfo.getLeft500hz(),
                        pushInfo.getLeft1000hz(),
                        pushInfo.getLeft2000hz(),
                        pushInfo.getLeft4000hz(),
                        pushInfo.getLeft8000hz(),}));
        result.setRightLoss(HearingDiagnosis.computeLoss(Hearing.sdkUseAge, Hearing.sdkUseGender,
                new int[]{
                        pushInfo.getRight125hz(),
                        pushInfo.getRight250hz(),
                        pushInfo.getRight500hz(),
                        pushInfo.getRight1000hz(),
                        pushInfo.getRight2000hz(),
                        pushInfo.getRight4000hz(),
                        pushInfo.getRight8000hz(),}));
        // The result is shown only if the post succeeds; on error the view gets onUploadFailed
        // instead.
        RequestManager.getInstance().postDiagnosis(pushInfo, new SimpleCallback() {
            @Override
            public void onSuccess(SimpleResponse data) {
                super.onSuccess(data);
                getView().showResult(result);
                // In mode 2 the test is also reported through consumeSdk, and only after a
                // successful post.
                if (HearingPrefs.getTestHeadsetMode() == 2) {
                    reportTest();
                }
            }

            @Override
            public void onError(int code, String msg, Call<SimpleResponse> call) {
                super.onError(code, msg, call);
                getView().onUploadFailed();
            }
        });
    }

    /**
     * Goes to playAtCurrentEar, which returns without playing while autoRun is on, as startTest
     * sets it; the controller has to exist already.
     */
    public void setLevel(int frequency, float level) {
        controller.playAtCurrentEar(frequency, level);
    }

    /**
     * Reports a response: controller.resume() drops the queued missed-tone step and passes onHeard
     * to the strategy, which then plays the next tone.
     */
    public void pause() {
        if (controller != null) {
            controller.resume();
        }
    }

    @Override
    public void onResume2() {
        // Replays the tone at the strategy's current frequency and level, which the stop in
        // onPause2 left in place.
        if (controller != null) {
            controller.start();
        }
    }

    @Override
    public void onPause2() {
        // Stopping clears the queued step and pauses the player without changing the strategy's
        // state.
        if (controller != null) {
            controller.stop();
        }
    }

    @Override
    protected void onDestroy2() {
        super.onDestroy2();

        // cancel stops the player and drops any queued step.
        if (controller != null) {
            controller.cancel();
        }
    }
}
