/*
 * Generic envelope that Gson fills from a server reply: a result code, a description, a payload of
 * type T and an optional string read from "before".
 */
package lorritro.hearing.core.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 多类型返回
 *
 */
public class MultiResponse<T> {

    /**
     * These initial values remain when the reply lacks the keys, because Gson creates the object
     * through its no-argument constructor before it fills the fields.
     */
    public int rspCode = -1;
    public String rspDesc = "unKnow";

    /**
     * The payload is read from "userInfo" or from any one of the alternate keys, so one class
     * serves replies that name their payload differently. It is always written back out as
     * "userInfo".
     */
    @SerializedName(value = "userInfo", alternate = {"accounts", "contents", "Persons", "zts", "listenTests", "myTopics", "replys", "papers", "questions", "deviceVolumeIOS", "noiseDeviceVolumes", "inform2Client", "exchangeFlow", "account", "user", "user2Papers", "param", "hearingShops", "scheme", "Data"})
    public T data;

    @SerializedName("before")
    public String strData;

    public int getRspCode() {
        return rspCode;
    }

    public void setRspCode(int rspCode) {
        this.rspCode = rspCode;
    }

    public String getRspDesc() {
        return rspDesc;
    }

    public void setRspDesc(String rspDesc) {
        this.rspDesc = rspDesc;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
