/*
 * Carries a user's registration data. The host fills in phone, gender, birthday and name before
 * Hearing.setUser. The registered copy that comes back also carries sdkUseId and age, which
 * ExampleHost and HearingTest read.
 */
package lorritro.hearing.core.entity;

/**
 * 用户信息
 */
public class HearingUser {

    private String boundPhone;
    /**
     * {@link lorritro.hearing.core.Hearing#GENDER_MAN} 或 {@link lorritro.hearing.core.Hearing#GENDER_WOMAN}
     */
    private int gender;
    /**
     * yyyyMMdd
     */
    private String birthday;
    private String username;
    private String sdkUseId;
    /**
     * HearingTest expects this to be the number of whole years from the birthday to today.
     */
    private int age;

    public String getBoundPhone() {
        return boundPhone;
    }

    public void setBoundPhone(String boundPhone) {
        this.boundPhone = boundPhone;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSdkUseId() {
        return sdkUseId;
    }

    public void setSdkUseId(String sdkUseId) {
        this.sdkUseId = sdkUseId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
