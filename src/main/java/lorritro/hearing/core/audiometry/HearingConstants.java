/*
 * Shared audiometry constants: ear indices, a marker for a missing level, the offset added to
 * levels of tones that were not heard, and the seven standard test frequencies in Hz as int and
 * float arrays.
 */
package lorritro.hearing.core.audiometry;

public class HearingConstants {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final float NO_LEVEL = -1;

    public static final float OFFSET_DB = 1000;

    public static final int FREQ_125 = 125;
    public static final int FREQ_250 = 250;
    public static final int FREQ_500 = 500;
    public static final int FREQ_1000 = 1000;
    public static final int FREQ_2000 = 2000;
    public static final int FREQ_4000 = 4000;
    public static final int FREQ_8000 = 8000;

    /**
     * Kept in ascending order, because SoundPlayer finds a frequency's calibration column with
     * Arrays.binarySearch.
     */
    public static final int[] FREQUENCIES = new int[]{
            FREQ_125, FREQ_250, FREQ_500, FREQ_1000, FREQ_2000, FREQ_4000, FREQ_8000
    };

    public static final float[] FREQUENCIES_F = new float[]{
            FREQ_125, FREQ_250, FREQ_500, FREQ_1000, FREQ_2000, FREQ_4000, FREQ_8000
    };
}
