/*
 * Drives a headset hearing-test screen by firing three independent requests on every resume (pay
 * info, calibrations for this device's model, describe texts) and pushing each answer to the
 * activity view as it arrives. Calibration values arrive as encrypted strings that parseValue
 * decrypts and turns into doubles. Device calibrations overwrite the shared referenceThresholds
 * table in place, while loadCalibration builds a fresh six-row curve table for a named headset
 * model on each call. The payInfo field, stored by the pay callback, gates showResult: it does
 * nothing until pay info has arrived, then shows either a pay order as JSON or the current
 * thresholds. Because the callbacks complete in any order, showResult can show the default
 * thresholds if calibrations have not arrived or failed.
 */
package lorritro.hearing.core.headset;

import com.google.gson.Gson;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.api.RequestManager;
import lorritro.hearing.core.network.client.ListCallback;
import lorritro.hearing.core.network.client.MultiCallback;
import lorritro.hearing.core.entity.Calibration;
import lorritro.hearing.core.entity.HeadsetDescribe;
import lorritro.hearing.core.entity.ListResponse;
import lorritro.hearing.core.entity.WiredPayInfo;
import lorritro.hearing.core.mvp.BasePresenter;
import lorritro.hearing.core.ui.HearingHeadsetActivity;
import lorritro.hearing.core.util.AesUtil;
import lorritro.hearing.core.util.HearingPrefs;

import java.util.List;

import retrofit2.Call;

public class HearingHeadsetPresenter extends BasePresenter<HearingHeadsetActivity> {

    /**
     * 标准的听力曲线
     */
    private double[][] referenceThresholds = {
            {-106.332810147, -99.985641917, -96.778347539, -93.995919916, -88.308882297, -93.332810147, -105.722947216},
            {-107.396440320, -100.067778601, -97.058939033, -93.058939033, -87.433303805, -87.144199393, -105.482610826}
    };

    /**
     * Set only by loadPayInfo's success callback and replaced by each later response; it stays
     * null until the first one, and showResult returns early while it is null.
     */
    private WiredPayInfo payInfo;

    /**
     * Each describe entry is routed by its type, 1 to the result text and 0 to the
     * recommended-headset text, with any other type ignored; matching entries reach the view in
     * list order.
     */
    private void loadDescribes()
    {
        RequestManager.getInstance().fetchHeadsetDescribes(new MultiCallback<List<HeadsetDescribe>>() {
            @Override
            public void onSuccess(List<HeadsetDescribe> list) {
                super.onSuccess(list);

                for (HeadsetDescribe describe : list) {
                    if (describe.getType() == 1) {
                        // 结果
                        getView().showResultDescribe(describe.getDescribeText());
                    } else if (describe.getType() == 0) {
                        // 推荐的耳机
                        getView().showHeadsetDescribe(describe.getDescribeText());
                    }
                }
            }
        });
    }

    /**
     * 加载支付信息
     */
    private void loadPayInfo()
    {
        RequestManager.getInstance().fetchWiredPrice(new MultiCallback<WiredPayInfo>() {

            @Override
            public void onSuccess(WiredPayInfo info) {
                super.onSuccess(info);
                payInfo = info;
                // A promotion takes precedence over everything else, so the payment and quota
                // branches below run only when there is none.
                if (payInfo.hasPromotions()) {
                    // 有促销活动
                    getView().showPromotion(payInfo.getActivity().getName());
                } else {
                    if (payInfo.needPay()) {
                        // 需要付款
                        getView().showNeedPay();
                    } else {
                        // 免费会员
                        if (payInfo.getHeadset() != null) {
                            // Reached only when there is no promotion and no payment is needed; if
                            // getHeadset() is null, nothing is shown at all.
                            int number = payInfo.getHeadset().getSurplusFrequency();
                            // A positive remaining count is shown as is, while zero or a negative
                            // count falls back to showing the headset end time.
                            if (number > 0) {
                                getView().showSurplusFrequency(number);
                            } else {
                                getView().showEndTime(payInfo.getHeadset().getEndTime());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载校准信息
     */
    private void loadCalibrations()
    {
        // The device model goes in the first argument with a null headset model, the reverse of
        // loadCalibration, which passes null and then the chosen model.
        RequestManager.getInstance().fetchCalibrations(Hearing.getDeviceNameModel(), null, new ListCallback<Calibration>() {
            @Override
            public void onSuccess(List<Calibration> list) {
                super.onSuccess(list);

                // Thresholds are applied before the loop, so they update even when no
                // earplug-model-0 entry exists to drive the ear model view.
                applyCalibrations(list);
                for (Calibration calibration : list) {
                    if (calibration.getEarplug_model() == 0) {
                        // 播放对应的视频
                        getView().showEarModel(calibration.getEarPath(), calibration.getEarModel());
                        // Only the first earplug-model-0 entry picks the ear model shown; later
                        // ones are skipped.
                        break;
                    }
                }
            }

            // Overridden without calling super, so the base callback's error handling is skipped
            // here and referenceThresholds keeps its defaults or values from an earlier resume.
            @Override
            public void onError(int code, String msg, Call<ListResponse<Calibration>> call) {
                // 失败时不做处理，保留默认曲线
            }
        });
    }

    /**
     * 处理Calibration中的数据，转换成曲线
     */
    private void applyCalibrations(List<Calibration> list)
    {
        // Only earplug-model-0 entries are used, and getEar() must be 1 or 2 to pick row 0 or 1;
        // for example ear 2 writes row 1. Columns 0 to 6 take S125, S250, S500, S1000, S2000,
        // S4000 and S8000 in that order. A later entry for the same ear overwrites an earlier one,
        // and because the shared field is mutated, the values persist across resumes.
        for (Calibration calibration : list) {
            if (calibration.getEarplug_model() == 0) {
                referenceThresholds[calibration.getEar() - 1][0] = parseValue(calibration.getS125());
                referenceThresholds[calibration.getEar() - 1][1] = parseValue(calibration.getS250());
                referenceThresholds[calibration.getEar() - 1][2] = parseValue(calibration.getS500());
                referenceThresholds[calibration.getEar() - 1][3] = parseValue(calibration.getS1000());
                referenceThresholds[calibration.getEar() - 1][4] = parseValue(calibration.getS2000());
                referenceThresholds[calibration.getEar() - 1][5] = parseValue(calibration.getS4000());
                referenceThresholds[calibration.getEar() - 1][6] = parseValue(calibration.getS8000());
            }
        }
    }

    /**
     * 从{@link Calibration}转成曲线
     */
    private double[][] buildCurves(List<Calibration> list)
    {
        // Rows 0 and 1 hold non-base entries at ear minus 1, rows 2 and 3 hold base
        // earplug-model-2 entries at ear plus 1, and rows 4 and 5 hold base model-1 entries at ear
        // plus 3. For example, ear 1 with model 1 lands in row 4, and ear 2 with model 2 lands in
        // row 3. Rows 0 to 3 stay zero when no entry fills them, while rows 4 and 5 keep the bone
        // defaults.
        double[][] arrays = {
                {0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0},
                {-78.4, -61.5, -42.5, -49.0, -49.1, -42.5, -50.2}, // 4:bone:获取校准数据失败时的默认骨校准(左)
                {-78.4, -61.5, -42.5, -49.0, -49.1, -42.5, -50.2}  // 5:bone:获取校准数据失败时的默认骨校准(右)
        };
        for (Calibration calibration : list) {
            // Base entries are filtered by earplug model, but non-base entries in the else branch
            // are written to rows 0 and 1 whatever their earplug model is.
            if (calibration.isBase()) {
                switch (calibration.getEarplug_model()) {
                    case 1: // "bone":
                        arrays[calibration.getEar() + 3][0] = parseValue(calibration.getS125());
                        arrays[calibration.getEar() + 3][1] = parseValue(calibration.getS250());
                        arrays[calibration.getEar() + 3][2] = parseValue(calibration.getS500());
                        arrays[calibration.getEar() + 3][3] = parseValue(calibration.getS1000());
                        arrays[calibration.getEar() + 3][4] = parseValue(calibration.getS2000());
                        arrays[calibration.getEar() + 3][5] = parseValue(calibration.getS4000());
                        arrays[calibration.getEar() + 3][6] = parseValue(calibration.getS8000());
                        break;
                    case 2: // "bla":
                        arrays[calibration.getEar() + 1][0] = parseValue(calibration.getS125());
                        arrays[calibration.getEar() + 1][1] = parseValue(calibration.getS250());
                        arrays[calibration.getEar() + 1][2] = parseValue(calibration.getS500());
                        arrays[calibration.getEar() + 1][3] = parseValue(calibration.getS1000());
                        arrays[calibration.getEar() + 1][4] = parseValue(calibration.getS2000());
                        arrays[calibration.getEar() + 1][5] = parseValue(calibration.getS4000());
                        arrays[calibration.getEar() + 1][6] = parseValue(calibration.getS8000());
                        break;
                    // A base entry with any other earplug model leaves every row untouched.
                    default:
                        break;
                }
            } else {
                // "foot"
                arrays[calibration.getEar() - 1][0] = parseValue(calibration.getS125());
                arrays[calibration.getEar() - 1][1] = parseValue(calibration.getS250());
                arrays[calibration.getEar() - 1][2] = parseValue(calibration.getS500());
                arrays[calibration.getEar() - 1][3] = parseValue(calibration.getS1000());
                arrays[calibration.getEar() - 1][4] = parseValue(calibration.getS2000());
                arrays[calibration.getEar() - 1][5] = parseValue(calibration.getS4000());
                arrays[calibration.getEar() - 1][6] = parseValue(calibration.getS8000());
            }
        }
        // A new array is returned on each call, so the shared referenceThresholds table is never
        // changed by this path.
        return arrays;
    }

    /**
     * 将加密的校准解密并转成数字
     */
    private double parseValue(String encryptedValue)
    {
        // If the decrypted text is not a number, Double.parseDouble throws NumberFormatException.
        // The calling loop then stops midway, and columns already written for earlier entries stay
        // in place.
        return Double.parseDouble(AesUtil.decrypt(encryptedValue));
    }

    @Override
    protected void onResume2() {
        super.onResume2();

        // All three requests start together, and their callbacks can arrive in any order
        // regardless of the order of these calls.
        loadPayInfo();
        loadCalibrations();
        loadDescribes();
    }

    /**
     * 加载耳机校准曲线
     *
     * @param model:耳机型号
     */
    public void loadCalibration(String model)
    {
        // On success, the model and test mode are recorded before the curves are shown; on
        // failure, the base handling runs first and then the view is told the calibration failed.
        RequestManager.getInstance().fetchCalibrations(null, model, new ListCallback<Calibration>() {
            @Override
            public void onSuccess(List<Calibration> list) {
                super.onSuccess(list);

                // 记录最后一次的检测模式
                HearingPrefs.setBluetoothMac(model);
                // Mode 1 marks this calibration path, and showResult records mode 2.
                HearingPrefs.setTestHeadsetMode(1);
                // 显示曲线
                getView().showCalibrationCurves(buildCurves(list));
            }

            @Override
            public void onError(int code, String msg, Call<ListResponse<Calibration>> call) {
                super.onError(code, msg, call);
                getView().showCalibrationFailed();
            }
        });
    }


    /**
     * 查看结果
     *
     * 可能有支付信息，也可能没有
     */
    public void showResult()
    {
        // If the pay response has not arrived yet, the call does nothing and the test mode is not
        // recorded.
        if (payInfo == null) {
            return;
        }
        // Mode 2 is recorded before branching, so it is set on both the pay path and the
        // thresholds path.
        HearingPrefs.setTestHeadsetMode(2);
        if (payInfo.needPay()) {
            // 显示订单
            Gson gson = new Gson();
            // The pay dictionary is serialized to a JSON string with Gson for the view to use.
            String dictionaryJson = gson.toJson(payInfo.getDictionary());
            getView().showPayOrder(dictionaryJson);
        } else {
            // The shared array itself is passed, not a copy, so a later applyCalibrations call
            // changes the values the view received.
            getView().showThresholds(referenceThresholds);
        }
    }

}
