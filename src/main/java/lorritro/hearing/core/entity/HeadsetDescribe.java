/*
 * A read-only pair of a describe text and its type, with no setters in this class.
 */
package lorritro.hearing.core.entity;

/**
 * 耳机描述文字
 */
public class HeadsetDescribe {

    /**
     * 1 结果文字，0 耳机文字
     */
    private int type;
    private String describeText;

    public int getType() {
        return type;
    }

    public String getDescribeText() {
        return describeText;
    }
}
