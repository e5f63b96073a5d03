/*
 * Holds the pay state for a wired headset: one headset record, an optional promotion activity and
 * a list of priced dictionary items. hasPromotions reports whether an activity is present. needPay
 * reports whether the dictionary list has any item, and a null list counts as empty. The string
 * getters of HeadsetBean and DictionaryBean turn null into "", while those of ActivityBean return
 * null as stored. DictionaryBean can also be passed through an Android Parcel. Its constructor
 * reads back fields in the same order that writeToParcel writes them.
 */
package lorritro.hearing.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WiredPayInfo {

    /**
     * May be null; getHeadset returns it unchanged, with no "" or empty-object fallback.
     */
    private HeadsetBean Headset;
    /**
     * null情况为目前不在优惠活动时间内
     */
    private ActivityBean Activity;

    /**
     * 无数据或者size为0，说明剩余时长充足
     */
    private ArrayList<DictionaryBean> Dictionary;

    /**
     * True exactly when an activity object is set; none of the activity's own fields, such as
     * isValid or endTime, are checked.
     */
    public boolean hasPromotions() {
        return Activity != null;
    }

    /**
     * Goes through getDictionary, so a null list gives false instead of a NullPointerException.
     * Even one item, for example a list of size 1, means payment is needed.
     */
    public boolean needPay() {
        return getDictionary().size() > 0;
    }

    public ActivityBean getActivity() {
        return Activity;
    }

    public void setActivity(ActivityBean activity) {
        Activity = activity;
    }

    public HeadsetBean getHeadset() {
        return Headset;
    }

    /**
     * A null field yields a new empty list that is not stored. Items added to that returned list
     * are therefore lost; use setDictionary to attach a list.
     */
    public ArrayList<DictionaryBean> getDictionary() {
        return Dictionary == null ? new ArrayList<>() : Dictionary;
    }

    public void setHeadset(HeadsetBean headset) {
        Headset = headset;
    }

    public void setDictionary(ArrayList<DictionaryBean> dictionary) {
        Dictionary = dictionary;
    }

    /**
     * Per-headset record. Its String getters never return null, and its numeric fields default to
     * 0 when never set.
     */
    public static class HeadsetBean {
        private String id;
        private String accountId;
        private String userId;
        private String standardEcState;
        private int useFrequency;
        private long createDate;
        private String phoneModel;
        private int appVersion;
        private long endTime;
        private int surplusFrequency;
        private int whetherExpire;
        private float tingdou;
        private String testRecordId;

        /**
         * Each String getter in this class follows this pattern: a null field comes back as "".
         */
        public String getId() {
            return id == null ? "" : id;
        }

        public String getAccountId() {
            return accountId == null ? "" : accountId;
        }

        public String getUserId() {
            return userId == null ? "" : userId;
        }

        public String getStandardEcState() {
            return standardEcState == null ? "" : standardEcState;
        }

        /**
         * Numeric getters return the raw value, so 0 can mean either "never set" or a real zero.
         */
        public int getUseFrequency() {
            return useFrequency;
        }

        public long getCreateDate() {
            return createDate;
        }

        public String getPhoneModel() {
            return phoneModel == null ? "" : phoneModel;
        }

        public int getAppVersion() {
            return appVersion;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getSurplusFrequency() {
            return surplusFrequency;
        }

        public int getWhetherExpire() {
            return whetherExpire;
        }

        public String getTestRecordId() {
            return testRecordId == null ? "" : testRecordId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setStandardEcState(String standardEcState) {
            this.standardEcState = standardEcState;
        }

        public void setUseFrequency(int useFrequency) {
            this.useFrequency = useFrequency;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public void setPhoneModel(String phoneModel) {
            this.phoneModel = phoneModel;
        }

        public void setAppVersion(int appVersion) {
            this.appVersion = appVersion;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setSurplusFrequency(int surplusFrequency) {
            this.surplusFrequency = surplusFrequency;
        }

        /**
         * Stored as a float, so fractional values are kept; it defaults to 0 when never set.
         */
        public float getTingdou() {
            return tingdou;
        }

        public void setTingdou(float tingdou) {
            this.tingdou = tingdou;
        }

        public void setWhetherExpire(int whetherExpire) {
            this.whetherExpire = whetherExpire;
        }

        public void setTestRecordId(String testRecordId) {
            this.testRecordId = testRecordId;
        }
    }

    /**
     * Promotion details. Unlike the other beans, its String getters return null unchanged, so
     * callers must check id, name and sdkId for null themselves.
     */
    public static class ActivityBean {
        private String id;
        private String name;
        private long createTime;
        private int days;
        private long endTime;
        private int activityType;
        private int isValid;
        private String sdkId;

        /**
         * May return null; there is no "" fallback here.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public int getActivityType() {
            return activityType;
        }

        public void setActivityType(int activityType) {
            this.activityType = activityType;
        }

        public int getIsValid() {
            return isValid;
        }

        public void setIsValid(int isValid) {
            this.isValid = isValid;
        }

        public String getSdkId() {
            return sdkId;
        }

        public void setSdkId(String sdkId) {
            this.sdkId = sdkId;
        }
    }

    /**
     * Priced option that can be written to and rebuilt from an Android Parcel. The constructor and
     * writeToParcel must list the same fields in the same order, or values shift into the wrong
     * fields after a round trip. Its String getters return "" for null.
     */
    public static class DictionaryBean implements Parcelable {
        private String id;
        private float vals;
        private float discountPrice;
        private String name;
        private String type;
        private String nameType;
        private int termValidity;
        private int frequency;

        /**
         * sorts is stored and carried through the Parcel, but nothing in this class orders items
         * by it.
         */
        public int getSorts() {
            return sorts;
        }

        public void setSorts(int sorts) {
            this.sorts = sorts;
        }

        private int sorts;

        /**
         * Reads id, vals, discountPrice, name, type, nameType, termValidity, frequency, sorts,
         * enableShutdown in exactly the order writeToParcel writes them. A new field must be added
         * at the same position in both methods. Null strings written by writeString read back as
         * null.
         */
        protected DictionaryBean(Parcel in) {
            id = in.readString();
            vals = in.readFloat();
            discountPrice = in.readFloat();
            name = in.readString();
            type = in.readString();
            nameType = in.readString();
            termValidity = in.readInt();
            frequency = in.readInt();
            sorts = in.readInt();
            enableShutdown = in.readInt();
        }

        /**
         * Android requires this public static final CREATOR field to rebuild Parcelable objects;
         * createFromParcel passes the parcel to the protected constructor.
         */
        public static final Creator<DictionaryBean> CREATOR = new Creator<DictionaryBean>() {
            @Override
            public DictionaryBean createFromParcel(Parcel in) {
                return new DictionaryBean(in);
            }

            @Override
            public DictionaryBean[] newArray(int size) {
                // Returns an array of the requested size whose slots are all null.
                return new DictionaryBean[size];
            }
        };

        /**
         * Only read and written in the Parcel methods; there is no getter or setter for it.
         */
        private int enableShutdown;

        /**
         * Returns "" for a null id. This also covers an id that read back as null from a Parcel.
         */
        public String getId() {
            return id == null ? "" : id;
        }

        public float getVals() {
            return vals;
        }

        public float getDiscountPrice() {
            return discountPrice;
        }

        public void setDiscountPrice(float discountPrice) {
            this.discountPrice = discountPrice;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public String getType() {
            return type == null ? "" : type;
        }

        public String getNameType() {
            return nameType == null ? "" : nameType;
        }

        public int getTermValidity() {
            return termValidity;
        }

        public int getFrequency() {
            return frequency;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setVals(float vals) {
            this.vals = vals;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setNameType(String nameType) {
            this.nameType = nameType;
        }

        public void setTermValidity(int termValidity) {
            this.termValidity = termValidity;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must mirror the Parcel constructor field for field: two strings are not
            // interchangeable with a float or int, and a mismatch misreads every later field.
            dest.writeString(id);
            dest.writeFloat(vals);
            dest.writeFloat(discountPrice);
            dest.writeString(name);
            dest.writeString(type);
            dest.writeString(nameType);
            dest.writeInt(termValidity);
            dest.writeInt(frequency);
            dest.writeInt(sorts);
            dest.writeInt(enableShutdown);
        }
    }
}
