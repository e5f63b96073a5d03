/*
 * Holds one hearing test result as fetched from a server: per-ear scores, evaluation texts and
 * seven integer levels per ear. It converts these into a PureToneResult for charting.
 * toPureToneResult calls checkEntry once per frequency and ear to build the plotted points, copies
 * the evaluation texts, and asks HearingDiagnosis.computeLoss for each ear's loss from the raw
 * levels together with the static Hearing.sdkUseAge and Hearing.sdkUseGender. Those two statics
 * are read at call time, so they must already describe the tested person. Everything else is plain
 * getters and setters.
 */
package lorritro.hearing.core.entity;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.audiometry.HearingConstants;
import lorritro.hearing.core.audiometry.HearingDiagnosis;
import lorritro.hearing.core.testing.chart.PointRenderer;
import lorritro.hearing.core.testing.chart.PureToneResult;
import lorritro.hearing.core.testing.chart.ResultDataSet;
import lorritro.hearing.core.testing.chart.ResultEntry;

import java.util.Date;

/**
 * 获取服务器上检测信息
 */
public class ResultPullInfo {

    private String id;
    /**
     * toPureToneResult passes createDate to new Date(long), so it is treated as milliseconds since
     * the epoch.
     */
    private long createDate;
    private String ordinaryUserID;
    private String ordinaryUserName;
    private String ordinaryPhone;
    private String ordinaryEmail;
    private int base;
    private String personID;
    private String personName;
    /**
     * The scores, grade, noise and headset fields are only stored; toPureToneResult reads none of
     * them.
     */
    private float score;
    private float leftScore;
    private float rightScore;
    private String leftResult;
    private String rightResult;
    private float leftResult_d;
    private float rightResul_d;
    private String grade;
    private String correctName;
    private String correctModel;
    private String versions;
    private float noise;
    private String headset;
    /**
     * Each of left125hz to right8000hz holds a level as sent by the server.
     * HearingConstants.NO_LEVEL means the frequency was not measured, and a value above
     * HearingConstants.OFFSET_DB carries a marker that checkEntry strips off.
     */
    private int left125hz;
    private int left250hz;
    private int left500hz;
    private int left1000hz;
    private int left2000hz;
    private int left4000hz;
    private int left8000hz;
    private int right125hz;
    private int right250hz;
    private int right500hz;
    private int right1000hz;
    private int right2000hz;
    private int right4000hz;
    private int right8000hz;
    private boolean diagnose; // 是否完成问诊

    /**
     * Builds one chart point, or returns null for NO_LEVEL. A marked level has OFFSET_DB
     * subtracted and gets state 320 instead of 192, and the loss is then capped at 90. Example: a
     * level of OFFSET_DB + 120 becomes a loss of 120 with state 320 and is then clamped to 90.
     * Right-ear points get a circle and state 3; left-ear points get a cross and state 5.
     */
    private ResultEntry checkEntry(float frequency, int level, boolean right) {
        if (level != HearingConstants.NO_LEVEL) {
            float loss = level;
            int state = 192;
            // The comparison is strict, so a level exactly equal to OFFSET_DB counts as unmarked
            // and is kept as it is before the cap.
            if (loss > HearingConstants.OFFSET_DB) {// 大于1000的值带有偏移标记
                state = 320;
                loss -= HearingConstants.OFFSET_DB;
            }
            // Only the plotted loss is capped; the stored field keeps its original value.
            if (loss > 90) {
                loss = 90;
            }
            ResultEntry entry = new ResultEntry(frequency, loss);
            if (right) {
                entry.setPointType(PointRenderer.SYMBOL_CIRCLE);
                entry.addState(3);
            } else {
                entry.setPointType(PointRenderer.SYMBOL_CROSS);
                entry.addState(5);
            }
            // The marker state is added after the ear state, so every returned entry carries two
            // states.
            entry.addState(state);
            return entry;
        }
        return null;
    }

    /**
     * Builds a new PureToneResult on every call and leaves this object's fields unchanged. The
     * member id comes from ordinaryUserID, and the test type is always 0.
     */
    public PureToneResult toPureToneResult() {
        PureToneResult result = new PureToneResult();
        result.setMemberId(ordinaryUserID);
        result.setTestType(0);
        result.setCreateTime(new Date(createDate));

        // 右耳
        ResultDataSet rightDataSet = new ResultDataSet(true);
        // The seven frequencies are added in ascending order from 125 to 8000. A null from
        // checkEntry for an unmeasured level is passed to saveEntry as it is.
        rightDataSet.saveEntry(checkEntry(125.0F, getRight125hz(), true));
        rightDataSet.saveEntry(checkEntry(250.0F, getRight250hz(), true));
        rightDataSet.saveEntry(checkEntry(500.0F, getRight500hz(), true));
        rightDataSet.saveEntry(checkEntry(1000.0F, getRight1000hz(), true));
        rightDataSet.saveEntry(checkEntry(2000.0F, getRight2000hz(), true));
        rightDataSet.saveEntry(checkEntry(4000.0F, getRight4000hz(), true));
        rightDataSet.saveEntry(checkEntry(8000.0F, getRight8000hz(), true));
        result.setRightDataSet(rightDataSet);
        // The evaluation text is copied unchanged from rightResult.
        result.setRightEvaluate(getRightResult());

        // 左耳
        ResultDataSet leftDataSet = new ResultDataSet(false);
        leftDataSet.saveEntry(checkEntry(125.0F, getLeft125hz(), false));
        leftDataSet.saveEntry(checkEntry(250.0F, getLeft250hz(), false));
        leftDataSet.saveEntry(checkEntry(500.0F, getLeft500hz(), false));
        leftDataSet.saveEntry(checkEntry(1000.0F, getLeft1000hz(), false));
        leftDataSet.saveEntry(checkEntry(2000.0F, getLeft2000hz(), false));
        leftDataSet.saveEntry(checkEntry(4000.0F, getLeft4000hz(), false));
        leftDataSet.saveEntry(checkEntry(8000.0F, getLeft8000hz(), false));
        result.setLeftDataSet(leftDataSet);
        result.setLeftEvaluate(getLeftResult());

        // 左耳听力损失
        result.setLeftLoss(HearingDiagnosis.computeLoss(Hearing.sdkUseAge, Hearing.sdkUseGender, new int[]{left125hz, left250hz, left500hz, left1000hz, left2000hz, left4000hz, left8000hz}));
        // 右耳听力损失
        result.setRightLoss(HearingDiagnosis.computeLoss(Hearing.sdkUseAge, Hearing.sdkUseGender, new int[]{right125hz, right250hz, right500hz, right1000hz, right2000hz, right4000hz, right8000hz}));
        // Both loss values above come from computeLoss applied to the raw stored levels, not to
        // the unmarked and capped losses that checkEntry plotted. Any handling of NO_LEVEL or of
        // the offset marker in the loss is therefore up to computeLoss.
        return result;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** 创建时间 */
    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getOrdinaryUserID() {
        return ordinaryUserID;
    }

    public void setOrdinaryUserID(String ordinaryUserID) {
        this.ordinaryUserID = ordinaryUserID;
    }

    public String getOrdinaryUserName() {
        return ordinaryUserName;
    }

    public void setOrdinaryUserName(String ordinaryUserName) {
        this.ordinaryUserName = ordinaryUserName;
    }

    public String getOrdinaryPhone() {
        return ordinaryPhone;
    }

    public void setOrdinaryPhone(String ordinaryPhone) {
        this.ordinaryPhone = ordinaryPhone;
    }

    public String getOrdinaryEmail() {
        return ordinaryEmail;
    }

    public void setOrdinaryEmail(String ordinaryEmail) {
        this.ordinaryEmail = ordinaryEmail;
    }

    public int getBase() {
        return base;
    }

    public void setBase(int base) {
        this.base = base;
    }

    public String getPersonID() {
        return personID;
    }

    public void setPersonID(String personID) {
        this.personID = personID;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getLeftScore() {
        return leftScore;
    }

    public void setLeftScore(float leftScore) {
        this.leftScore = leftScore;
    }

    public float getRightScore() {
        return rightScore;
    }

    public void setRightScore(float rightScore) {
        this.rightScore = rightScore;
    }

    public String getLeftResult() {
        return leftResult;
    }

    public void setLeftResult(String leftResult) {
        this.leftResult = leftResult;
    }

    public String getRightResult() {
        return rightResult;
    }

    public void setRightResult(String rightResult) {
        this.rightResult = rightResult;
    }

    public float getLeftResult_d() {
        return leftResult_d;
    }

    public void setLeftResult_d(float leftResult_d) {
        this.leftResult_d = leftResult_d;
    }

    public float getRightResul_d() {
        return rightResul_d;
    }

    public void setRightResul_d(float rightResul_d) {
        this.rightResul_d = rightResul_d;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    /** 机型名称 */
    public String getCorrectName() {
        return correctName;
    }

    public void setCorrectName(String correctName) {
        this.correctName = correctName;
    }

    public String getCorrectModel() {
        return correctModel;
    }

    public void setCorrectModel(String correctModel) {
        this.correctModel = correctModel;
    }

    /** 检测软件版本 */
    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public float getNoise() {
        return noise;
    }

    public void setNoise(float noise) {
        this.noise = noise;
    }

    /** 耳机状态 */
    public String getHeadset() {
        return headset;
    }

    public void setHeadset(String headset) {
        this.headset = headset;
    }

    public int getLeft125hz() {
        return left125hz;
    }

    public void setLeft125hz(int left125hz) {
        this.left125hz = left125hz;
    }

    public int getLeft250hz() {
        return left250hz;
    }

    public void setLeft250hz(int left250hz) {
        this.left250hz = left250hz;
    }

    public int getLeft500hz() {
        return left500hz;
    }

    public void setLeft500hz(int left500hz) {
        this.left500hz = left500hz;
    }

    public int getLeft1000hz() {
        return left1000hz;
    }

    public void setLeft1000hz(int left1000hz) {
        this.left1000hz = left1000hz;
    }

    public int getLeft2000hz() {
        return left2000hz;
    }

    public void setLeft2000hz(int left2000hz) {
        this.left2000hz = left2000hz;
    }

    public int getLeft4000hz() {
        return left4000hz;
    }

    public void setLeft4000hz(int left4000hz) {
        this.left4000hz = left4000hz;
    }

    public int getLeft8000hz() {
        return left8000hz;
    }

    public void setLeft8000hz(int left8000hz) {
        this.left8000hz = left8000hz;
    }

    public int getRight125hz() {
        return right125hz;
    }

    public void setRight125hz(int right125hz) {
        this.right125hz = right125hz;
    }

    public int getRight250hz() {
        return right250hz;
    }

    public void setRight250hz(int right250hz) {
        this.right250hz = right250hz;
    }

    public int getRight500hz() {
        return right500hz;
    }

    public void setRight500hz(int right500hz) {
        this.right500hz = right500hz;
    }

    public int getRight1000hz() {
        return right1000hz;
    }

    public void setRight1000hz(int right1000hz) {
        this.right1000hz = right1000hz;
    }

    public int getRight2000hz() {
        return right2000hz;
    }

    public void setRight2000hz(int right2000hz) {
        this.right2000hz = right2000hz;
    }

    public int getRight4000hz() {
        return right4000hz;
    }

    public void setRight4000hz(int right4000hz) {
        this.right4000hz = right4000hz;
    }

    public int getRight8000hz() {
        return right8000hz;
    }

    public void setRight8000hz(int right8000hz) {
        this.right8000hz = right8000hz;
    }

    public boolean isDiagnose() {
        return diagnose;
    }

    public void setDiagnose(boolean diagnose) {
        this.diagnose = diagnose;
    }
}
