/*
 * Holds one calibration record as plain mutable fields with getters and setters: device identity
 * (machine, correct_name, edition, mac, earModel), playback settings (system_volume,
 * earplug_model, ear), seven per-frequency values s125 to s8000, and a batch number with a base
 * flag. Nothing is validated or derived here. The only logic is in getEarModel, which turns a
 * missing value into an empty string so callers can compare or concatenate it without a null
 * check.
 */
package lorritro.hearing.core.entity;

/**
 * 校正系数
 */
public class Calibration {

    private String id;
    private String machine;//机型
    private String correct_name;//机型名称
    private String edition;//机型鉴别版本
    /**
     * The float and int fields read as 0 and the boolean as false when never set, so a record
     * cannot tell "not set" apart from a real zero or false.
     */
    private float system_volume;//系统音量
    private int earplug_model; // 耳机
    private int ear;
    /**
     * s125 to s8000 are strings labelled with the same seven numbers, 125 to 8000, that
     * ResultPullInfo plots as frequencies. Any conversion to numbers is left to the caller, and a
     * value that was never set stays null.
     */
    private String s125;
    private String s250;
    private String s500;
    private String s1000;
    private String s2000;
    private String s4000;
    private String s8000;
    private String earPath;

    private String earModel;//无线耳机型号
    private String mac;
    private int batch;//校正批次号
    private boolean base;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMachine() {
        return machine;
    }

    public void setMachine(String machine) {
        this.machine = machine;
    }

    public String getCorrect_name() {
        return correct_name;
    }

    public void setCorrect_name(String correct_name) {
        this.correct_name = correct_name;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public float getSystem_volume() {
        return system_volume;
    }

    public void setSystem_volume(float system_volume) {
        this.system_volume = system_volume;
    }

    public int getEarplug_model() {
        return earplug_model;
    }

    public void setEarplug_model(int earplug_model) {
        this.earplug_model = earplug_model;
    }

    public int getEar() {
        return ear;
    }

    public void setEar(int ear) {
        this.ear = ear;
    }

    public String getS125() {
        return s125;
    }

    public void setS125(String s125) {
        this.s125 = s125;
    }

    public String getS250() {
        return s250;
    }

    public void setS250(String s250) {
        this.s250 = s250;
    }

    public String getS500() {
        return s500;
    }

    public void setS500(String s500) {
        this.s500 = s500;
    }

    public String getS1000() {
        return s1000;
    }

    public void setS1000(String s1000) {
        this.s1000 = s1000;
    }

    public String getS2000() {
        return s2000;
    }

    public void setS2000(String s2000) {
        this.s2000 = s2000;
    }

    public String getS4000() {
        return s4000;
    }

    public void setS4000(String s4000) {
        this.s4000 = s4000;
    }

    public String getS8000() {
        return s8000;
    }

    public void setS8000(String s8000) {
        this.s8000 = s8000;
    }

    public String getEarPath() {
        return earPath;
    }

    public void setEarPath(String earPath) {
        this.earPath = earPath;
    }

    public String getEarModel() {
        // Returns "" rather than null when earModel was never set or was set to null. Every other
        // String getter here returns null in that case.
        return earModel != null ? earModel : "";
    }

    public void setEarModel(String earModel) {
        this.earModel = earModel;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getBatch() {
        return batch;
    }

    public void setBatch(int batch) {
        this.batch = batch;
    }

    public boolean isBase() {
        return base;
    }

    public void setBase(boolean base) {
        this.base = base;
    }
}
