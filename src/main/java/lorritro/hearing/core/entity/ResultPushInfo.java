/*
 * Gathers one result record for upload. It holds a Person id, base, correction name, headset,
 * hardware identifier, fourteen per-frequency integers (seven frequencies from 125 to 8000 Hz for
 * each ear) and a text result per ear. The frequency fields are filled either one at a time
 * through setDataValue, where a direction flag picks the ear, or a whole ear at once from a
 * ResultDataSet through setLeftData or setRightData. Those two look up each frequency with
 * getValue. Every frequency field starts at -1, and getValue also yields -1 for a missing entry,
 * so -1 marks a frequency with no value.
 */
package lorritro.hearing.core.entity;

import lorritro.hearing.core.testing.chart.ResultDataSet;
import lorritro.hearing.core.testing.chart.ResultEntry;

/**
 * 结果记录上传数据
 */
public class ResultPushInfo {
    /**
     * Stays null until setPerson or setId is called; setId creates it on demand.
     */
    private Person person;
    /**
     * 基数
     */
    private int base;
    /**
     * 修正名称
     */
    private String correctName;
    /**
     * 耳机型号
     */
    private String headset;
    /**
     * 硬件标识
     */
    private String mac;

    /**
     * -1 is the "no value" marker for all fourteen frequency fields; it stays until a setter,
     * setDataValue or a bulk load overwrites it.
     */
    private int left125hz = -1;
    private int left250hz = -1;
    private int left500hz = -1;
    private int left1000hz = -1;
    private int left2000hz = -1;
    private int left4000hz = -1;
    private int left8000hz = -1;

    private int right125hz = -1;
    private int right250hz = -1;
    private int right500hz = -1;
    private int right1000hz = -1;
    private int right2000hz = -1;
    private int right4000hz = -1;
    private int right8000hz = -1;

    private String leftResult;
    private String rightResult;

    /**
     * Creates a Person holding the id if none exists yet. Otherwise it changes the id on the
     * existing Person in place, so any other holder of that same Person object sees the new id
     * too.
     */
    public void setId(String id) {
        if (person == null) {
            setPerson(new Person(id));
        } else {
            person.setId(id);
        }
    }

    /**
     * 设置单个频率的值, direction 为 1 时是右耳, 否则是左耳
     */
    public void setDataValue(int fre, float value, int direction) {
        // Only exactly 1 selects the right ear; 0, 2, -1 or any other value writes the left-ear
        // fields.
        if (direction == 1) {
            // A frequency outside the seven listed cases (for example 3000) matches no case and is
            // ignored without error, leaving every field as it was.
            switch (fre) {
                case 125:
                    // The float-to-int cast truncates toward zero, so 37.8f is stored as 37 and
                    // -2.5f as -2.
                    right125hz = (int) value;
                    break;
                case 250:
                    right250hz = (int) value;
                    break;
                case 500:
                    right500hz = (int) value;
                    break;
                case 1000:
                    right1000hz = (int) value;
                    break;
                case 2000:
                    right2000hz = (int) value;
                    break;
                case 4000:
                    right4000hz = (int) value;
                    break;
                case 8000:
                    right8000hz = (int) value;
                    break;
            }
        } else {
            switch (fre) {
                case 125:
                    left125hz = (int) value;
                    break;
                case 250:
                    left250hz = (int) value;
                    break;
                case 500:
                    left500hz = (int) value;
                    break;
                case 1000:
                    left1000hz = (int) value;
                    break;
                case 2000:
                    left2000hz = (int) value;
                    break;
                case 4000:
                    left4000hz = (int) value;
                    break;
                case 8000:
                    left8000hz = (int) value;
                    break;
            }
        }
    }

    /**
     * Overwrites all seven left-ear fields together. A frequency absent from the data set resets
     * its field to -1 even if setDataValue had set it before.
     */
    public void setLeftData(ResultDataSet dataSet) {
        left125hz = getValue(dataSet, 125f);
        left250hz = getValue(dataSet, 250f);
        left500hz = getValue(dataSet, 500f);
        left1000hz = getValue(dataSet, 1000f);
        left2000hz = getValue(dataSet, 2000f);
        left4000hz = getValue(dataSet, 4000f);
        left8000hz = getValue(dataSet, 8000f);
    }

    /**
     * Same as setLeftData for the right ear. Each frequency is passed as a float so that it
     * matches the map lookup key used by getValue.
     */
    public void setRightData(ResultDataSet dataSet) {
        right125hz = getValue(dataSet, 125f);
        right250hz = getValue(dataSet, 250f);
        right500hz = getValue(dataSet, 500f);
        right1000hz = getValue(dataSet, 1000f);
        right2000hz = getValue(dataSet, 2000f);
        right4000hz = getValue(dataSet, 4000f);
        right8000hz = getValue(dataSet, 8000f);
    }

    /**
     * Looks up the entry by the float frequency, boxed as the map key, and returns its Y value
     * cast to int. For example, an entry with Y 42.6 yields 42, and no entry yields -1.
     */
    private int getValue(ResultDataSet dataSet, float fre) {
        ResultEntry entry = dataSet.getEntryMap().get(fre);
        if (entry != null) {
            return (int) entry.getValueY();
        }
        return -1;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public int getBase() {
        return base;
    }

    public void setBase(int base) {
        this.base = base;
    }

    public String getCorrectName() {
        return correctName;
    }

    public void setCorrectName(String correctName) {
        this.correctName = correctName;
    }

    public String getHeadset() {
        return headset;
    }

    public void setHeadset(String headset) {
        this.headset = headset;
    }

    /**
     * Returns "" in place of null so that callers never receive a null identifier.
     */
    public String getMac() {
        return mac == null ? "" : mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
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

    /**
     * Wraps only an id. The no-argument constructor leaves id null until setId is called.
     */
    public static class Person {
        private String id;

        public Person() {
        }

        public Person(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
