/*
 * Holds one pure-tone test record for a member: a test type, a creation time, and for each ear a
 * ResultDataSet, an evaluation string and an integer loss level. It is passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor list the fields in the same
 * order: right ear before left, with the loss before the evaluation for each ear.
 */
package lorritro.hearing.core.testing.chart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * 纯音测试结果
 */
public class PureToneResult implements Parcelable {

    /**
     * 成员ID
     */
    private String memberId;
    /**
     * 测试类型
     */
    private int testType;
    /**
     * 记录时间
     */
    private Date createTime;

    /**
     * 右耳数据集
     */
    private ResultDataSet rightDataSet;
    /**
     * 右耳评估口令
     */
    private String rightEvaluate;
    /**
     * 右耳损失级别
     */
    private int rightLoss;

    /**
     * 左耳数据集
     */
    private ResultDataSet leftDataSet;
    /**
     * 左耳评估口令
     */
    private String leftEvaluate;
    /**
     * 左耳损失级别
     */
    private int leftLoss;

    /**
     * Leaves createTime null. writeToParcel calls createTime.getTime(), so a time must be set
     * before an object built this way is parcelled.
     */
    public PureToneResult() {
    }

    public PureToneResult(String memberId) {
        this.memberId = memberId;
        // The record's time is taken when the object is built.
        this.createTime = new Date();
    }

    protected PureToneResult(Parcel in) {
        memberId = in.readString();
        testType = in.readInt();
        // The time crosses the parcel as epoch milliseconds and comes back as a new Date.
        createTime = new Date(in.readLong());
        // The data set's class loader is passed so the nested parcelable can be rebuilt. A data
        // set written as null reads back as null.
        rightDataSet = in.readParcelable(ResultDataSet.class.getClassLoader());
        rightLoss = in.readInt();
        rightEvaluate = in.readString();
        leftDataSet = in.readParcelable(ResultDataSet.class.getClassLoader());
        leftLoss = in.readInt();
        leftEvaluate = in.readString();
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public ResultDataSet getLeftDataSet() {
        return leftDataSet;
    }

    public void setLeftDataSet(ResultDataSet leftDataSet) {
        this.leftDataSet = leftDataSet;
    }

    public ResultDataSet getRightDataSet() {
        return rightDataSet;
    }

    public void setRightDataSet(ResultDataSet rightDataSet) {
        this.rightDataSet = rightDataSet;
    }

    public String getLeftEvaluate() {
        return leftEvaluate;
    }

    public void setLeftEvaluate(String leftEvaluate) {
        this.leftEvaluate = leftEvaluate;
    }

    public int getLeftLoss() {
        return leftLoss;
    }

    public void setLeftLoss(int leftLoss) {
        this.leftLoss = leftLoss;
    }

    public String getRightEvaluate() {
        return rightEvaluate;
    }

    public void setRightEvaluate(String rightEvaluate) {
        this.rightEvaluate = rightEvaluate;
    }

    public int getRightLoss() {
        return rightLoss;
    }

    public void setRightLoss(int rightLoss) {
        this.rightLoss = rightLoss;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<PureToneResult> CREATOR = new Creator<PureToneResult>() {
        @Override
        public PureToneResult createFromParcel(Parcel in) {
            return new PureToneResult(in);
        }

        @Override
        public PureToneResult[] newArray(int size) {
            return new PureToneResult[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order below must match the read order in the Parcel constructor. Changing one
        // without the other shifts every later field.
        parcel.writeString(memberId);
        parcel.writeInt(testType);
        parcel.writeLong(createTime.getTime());
        parcel.writeParcelable(rightDataSet, i);
        parcel.writeInt(rightLoss);
        parcel.writeString(rightEvaluate);
        parcel.writeParcelable(leftDataSet, i);
        parcel.writeInt(leftLoss);
        parcel.writeString(leftEvaluate);
    }
}
