/*
 * Finds each frequency's threshold by stepping the level. Missed at the start, the level rises 10
 * dB per miss up to 90 and, once heard, tries 5 dB lower. Heard at the start, it drops 10 dB per
 * heard tone down to 15 and, once missed, tries 5 dB higher. The bounds hold the turning levels.
 */
package lorritro.hearing.core.tone;

/**
 * 纯音听阈测试
 */
public class ThresholdSearch extends ToneStrategy {
    private float lowerBound = NO_VALUE;      // 测试阈下界
    private float upperBound = NO_VALUE;      // 测试阈上界

    /**
     * Records the current level as heard unless 90 dB was missed, then clears both bounds and
     * moves on.
     */
    private void restartSearch(boolean heard) {
        recordStep(heard);
        lowerBound = NO_VALUE;
        upperBound = NO_VALUE;
        advanceFrequency();
    }

    /**
     * At or below the start level, a heard level no higher than lowerBound becomes the lower bound
     * and a higher one the upper bound; above it, the first heard level sets lowerBound and the
     * next sets upperBound.
     */
    private void setNewLowerLimit(float limit) {
        if (currentLevel <= startLevel
                ? !(currentLevel > limit) : lowerBound == NO_VALUE) {
            lowerBound = currentLevel;
        } else {
            upperBound = currentLevel;
        }
    }

    @Override
    void onHeard() {
        setNewLowerLimit(lowerBound);
        onMissed();
    }

    @Override
    void onMissed() {
        // 下跳范围内测到
        if (lowerBound <= startLevel) {
            // 已到最低值时直接结束该频率
            if (lowerBound != MIN_LEVEL) {
                if (currentLevel == lowerBound) {
                    currentLevel -= 10;
                    if (currentLevel < MIN_LEVEL) {
                        currentLevel = MIN_LEVEL;
                    }
                    updateProgress();
                    return;
                }
                if (upperBound == NO_VALUE) {
                    // E.g. heard at 40, missed at 30 and then missed at 35 records 40.
                    if (currentLevel > lowerBound) {
                        // 上跳5dB，求阈上界
                        upperBound = currentLevel + 5;
                        currentLevel = upperBound;
                        restartSearch(true);
                        return;
                    }
                    // A miss at or below lowerBound makes that level the new lower bound and tries
                    // 5 dB higher.
                    lowerBound = currentLevel;
                    currentLevel = lowerBound + 5;
                    updateProgress();
                    return;
                }
            }
        } else {// 在上跳范围内测到,需要判断是边界还是范围内
            // 初始dB已小于等于最小dB,直接假设阈限堵住了
            if (currentLevel <= MIN_LEVEL) {
                lowerBound = MIN_LEVEL;
                upperBound = MIN_LEVEL;
                restartSearch(true);
                return;
            }
            if (lowerBound == NO_VALUE) {
                // 不可能高于最大dB
                if (currentLevel < MAX_LEVEL) {
                    currentLevel += 10;
                    if (currentLevel > MAX_LEVEL) {
                        currentLevel = MAX_LEVEL;
                    }
                    updateProgress();
                } else {
                    // 到达最大dB仍未听见
                    restartSearch(false);
                }
                return;
            }
            if (!(lowerBound > startLevel)) {
                return;
            }
            // The first heard level above the start is tried once more 5 dB lower.
            if (currentLevel == lowerBound && upperBound == NO_VALUE) {
                currentLevel -= 5;
                updateProgress();
                return;
            }
            // A miss at that lower level records the level 5 dB higher, which was heard.
            if (upperBound == NO_VALUE) {
                currentLevel += 5;
                if (currentLevel > MAX_LEVEL) {
                    currentLevel = MAX_LEVEL;
                }
            }
        }
        restartSearch(true);
    }
}
