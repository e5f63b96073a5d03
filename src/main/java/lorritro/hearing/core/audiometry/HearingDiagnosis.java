/*
 * Turns per-frequency hearing thresholds into one loss figure corrected for age and gender, and
 * maps a loss onto a label from string-array resources. computeLoss subtracts reference values
 * from NORM_TABLE and averages what is left; describeLoss feeds that figure into describeLevel.
 */
package lorritro.hearing.core.audiometry;

import android.content.Context;
import android.content.res.Resources;

import lorritro.hearing.core.R;

/**
 * 判断听力
 */
public class HearingDiagnosis {
    // 各年龄段（<30、30~39、40~49、50~59、60~69、>=70）的参考听阈，两种性别交错排列
    public static int[][] NORM_TABLE = new int[][]{
            {0, 0, 0, 0, 0, 0, 0,
             0, 0, 0, 0, 0, 0, 0},
            {1, 1, 1, 1, 1, 1, 2,
             1, 2, 1, 3, 2, 3, 2},
            {2, 2, 2, 2, 3, 3, 6,
             4, 8, 4, 9, 6, 11, 7},
            {4, 4, 4, 4, 7, 6, 12,
             8, 16, 9, 18, 12, 23, 15},
            {6, 6, 7, 7, 12, 11, 20,
             13, 28, 16, 32, 21, 39, 27},
            {9, 9, 11, 11, 19, 16, 31,
             20, 43, 24, 49, 32, 60, 41},
    };

    /**
     * 计算损失
     * @param age 年龄
     * @param gender 性别
     * @param levels 各频率听阈(dB)
     * @return 损失(dB)
     */
    public static int computeLoss(int age, int gender, int[] levels) {
        // A non-positive age or a gender other than 0 or 1 gives a loss of 0, which describeLevel
        // files under word 1.
        if (age <= 0 || (gender != 1 && gender != 0)) {
            return 0;
        }
        // 计算损失，所有的计算结果都向下取整
        int ageBand;
        if (age < 30) {
            ageBand = 0;
        } else if (age < 40) {
            ageBand = 1;
        } else if (age < 50) {
            ageBand = 2;
        } else if (age < 60) {
            ageBand = 3;
        } else if (age < 70) {
            ageBand = 4;
        } else {
            ageBand = 5;
        }
        gender = gender == 0 ? 0 : 1;
        // 取平均值
        int loss = 0;
        int freq = 0;
        // Column gender + 2*i holds the reference for the i-th level, so gender moves on by 2 for
        // every entry, skipped ones included, and at most seven levels fit the 14 columns.
        for (int level : levels) {
            if (level != HearingConstants.NO_LEVEL) {
                // 大于1000表示未听到，减去偏移量
                if (level > HearingConstants.OFFSET_DB) {
                    level -= HearingConstants.OFFSET_DB;
                }
                if (level > 90) {
                    level = 90;
                }
                loss += level - NORM_TABLE[ageBand][gender];
                freq++;
            }
            gender += 2;
        }
        // Integer division truncates; e.g. age 45 (row 2), gender 0, levels {30, 1040}: (30 - 2) +
        // (40 - 2) = 66 over 2 entries gives 33, and no usable level gives 0.
        return freq == 0 ? 0 : loss / freq;
    }

    public static String describeLoss(Context context,
                                      int age,
                                      int gender,
                                      int[] levels,
                                      boolean isSimple) {
        return describeLevel(context, computeLoss(age, gender, levels), isSimple);
    }

    /**
     * Bands are half-open: -100 gives word 0, below 20 word 1, then the limits 35, 50, 65, 80 and
     * 95 pick words 2 to 6, and 95 or more gives word 7; e.g. 33 gives word 2. The chosen array
     * needs eight entries.
     */
    public static String describeLevel(Context context, int level, boolean isSimple) {
        Resources res = context.getResources();
        String[] diagnoseWords = res.getStringArray(isSimple ?
                R.array.hearing_diagnose_word_simple : R.array.hearing_diagnose_word);

        if (level == -100) {
            return diagnoseWords[0];
        }
        if (level < 20) {
            return diagnoseWords[1];
        }
        if (level < 35) {
            return diagnoseWords[2];
        }
        if (level < 50) {
            return diagnoseWords[3];
        }

        if (level < 65) {
            return diagnoseWords[4];
        }

        if (level < 80) {
            return diagnoseWords[5];
        }

        if (level < 95) {
            return diagnoseWords[6];
        }

        return diagnoseWords[7];
    }
}
