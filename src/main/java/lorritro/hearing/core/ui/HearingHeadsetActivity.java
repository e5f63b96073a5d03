/*
 * The screen where the user picks a headset before a test. HearingHeadsetPresenter fills the pay
 * state, describe texts and ear video through the show methods. The wired button calls the
 * presenter's showResult. The Bluetooth button opens HearingConnectActivity, and on RESULT_OK the
 * chosen address goes to loadCalibration. Rows the presenter hands to showThresholds or
 * showCalibrationCurves then go to HearingTestActivity as intent extras.
 */
package lorritro.hearing.core.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.R;
import lorritro.hearing.core.headset.HearingHeadsetPresenter;
import lorritro.hearing.core.mvp.MvpActivity;

/**
 * 耳机选择：付费状态、说明文字、耳塞视频，有线或蓝牙测听入口
 */
public class HearingHeadsetActivity extends MvpActivity<HearingHeadsetPresenter> {

    /**
     * onActivityResult checks this request code to pick out the connect screen's answer from any
     * other result.
     */
    private static final int REQUEST_CONNECT = 1;

    private TextView payStateView;
    private TextView resultDescribeView;
    private TextView headsetDescribeView;
    private TextView earModelView;
    private VideoView earVideoView;

    @Override
    protected int getLayoutId() {
        return R.layout.hearing_activity_headset;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.hearing_headset_title);
        payStateView = findView(R.id.pay_state);
        resultDescribeView = findView(R.id.result_describe);
        headsetDescribeView = findView(R.id.headset_describe);
        earModelView = findView(R.id.ear_model);
        earVideoView = findView(R.id.ear_video);
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        findView(R.id.button_wired_test).setOnClickListener(this);
        findView(R.id.button_bluetooth_test).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_wired_test) {
            getPresenter().showResult();
        } else if (view.getId() == R.id.button_bluetooth_test) {
            // The screen is started for a result so that the chosen device address can come back.
            startActivityForResult(new Intent(this, HearingConnectActivity.class), REQUEST_CONNECT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK result without an intent is ignored. If the extra is missing, getStringExtra
        // still passes null to loadCalibration.
        if (requestCode == REQUEST_CONNECT && resultCode == Activity.RESULT_OK && data != null) {
            getPresenter().loadCalibration(data.getStringExtra(HearingConnectActivity.EXTRA_DEVICE_ADDRESS));
        }
    }

    public void showPromotion(String name) {
        payStateView.setText(getString(R.string.hearing_promotion, name));
    }

    public void showNeedPay() {
        payStateView.setText(R.string.hearing_need_pay);
    }

    public void showSurplusFrequency(int number) {
        payStateView.setText(getString(R.string.hearing_surplus_frequency, number));
    }

    public void showEndTime(long endTime) {
        // endTime is read as milliseconds since the epoch and formatted in the device's time zone.
        payStateView.setText(getString(R.string.hearing_end_time, DateFormat.format("yyyy-MM-dd", endTime)));
    }

    public void showResultDescribe(String text) {
        resultDescribeView.setText(text);
    }

    public void showHeadsetDescribe(String text) {
        headsetDescribeView.setText(text);
    }

    /**
     * 播放耳塞佩戴视频
     */
    public void showEarModel(String earPath, String earModel) {
        // The video starts as soon as its path is set, and the model text is updated alongside it.
        earVideoView.setVideoPath(earPath);
        earVideoView.start();
        earModelView.setText(earModel);
    }

    /**
     * 有线耳机的两行听阈
     */
    public void showThresholds(double[][] thresholds) {
        startTest(thresholds);
    }

    /**
     * 蓝牙耳机的六行校准曲线
     */
    public void showCalibrationCurves(double[][] curves) {
        // Wired and Bluetooth rows leave the same way. The intent differs only in the row count
        // and the row values.
        startTest(curves);
    }

    public void showCalibrationFailed() {
        Toast.makeText(this, R.string.hearing_calibration_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * 交给宿主应用下单
     */
    public void showPayOrder(String dictionaryJson) {
        // When no installed app handles Hearing.BUY_HEADSET, the exception is printed and the user
        // stays on this screen.
        try {
            Intent intent = new Intent(Hearing.BUY_HEADSET);
            intent.putExtra("order", dictionaryJson);
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The rows go as extras count and calibration0.., which HearingTestPresenter reads.
     */
    private void startTest(double[][] rows) {
        Intent intent = new Intent(this, HearingTestActivity.class);
        // For two rows, the intent carries count 2, calibration0 and calibration1, and each row is
        // a double[] extra.
        intent.putExtra("count", rows.length);
        for (int i = 0; i < rows.length; i++) {
            intent.putExtra("calibration" + i, rows[i]);
        }
        startActivity(intent);
    }
}
