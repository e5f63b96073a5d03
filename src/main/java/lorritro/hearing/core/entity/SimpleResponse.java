/*
 * An answer body with only a code and a text. The initial values -1 and "unKnow" remain whenever
 * nothing sets the fields.
 */
package lorritro.hearing.core.entity;

/**
 * 无数据返回
 */
public class SimpleResponse {

    public int rspCode = -1;
    public String rspDesc = "unKnow";

    public int getRspCode() {
        return rspCode;
    }

    public String getRspDesc() {
        return rspDesc;
    }
}
