package lorritro.hearing.core.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import lorritro.hearing.core.testing.chart.PureToneResult;
import lorritro.hearing.core.testing.chart.ResultDataSet;
import lorritro.hearing.core.testing.chart.ResultEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void resultsAndPricesSurviveAParcel() {
        PureToneResult result = new PureToneResult("u1");
        result.setCreateTime(new Date(1_700_000_000_000L));
        ResultDataSet right = new ResultDataSet(true);
        right.saveEntry(new ResultEntry(1000, 25, 1, 195));
        right.saveEntry(new ResultEntry(500, 30, 1, 323));
        result.setRightDataSet(right);
        result.setRightLoss(21);
        result.setLeftEvaluate("fine");

        PureToneResult copy = roundTrip(result, PureToneResult.CREATOR);
        assertEquals("u1", copy.getMemberId());
        assertEquals(1_700_000_000_000L, copy.getCreateTime().getTime());
        assertEquals(21, copy.getRightLoss());
        assertEquals("fine", copy.getLeftEvaluate());
        assertNull(copy.getLeftDataSet());
        ResultDataSet set = copy.getRightDataSet();
        assertEquals(Color.RED, set.getPaintColor());
        assertEquals(500, set.getEntryList().get(0).getValueX(), 0);
        assertEquals(323, set.getEntryList().get(0).getPointState());
        assertEquals(25, set.getEntryMap().get(1000f).getValueY(), 0);

        // as the server's answer gives it
        WiredPayInfo.DictionaryBean price = new Gson().fromJson(
                "{\"name\":\"Ten tests\",\"discountPrice\":69.5,\"frequency\":10,\"sorts\":2}",
                WiredPayInfo.DictionaryBean.class);
        WiredPayInfo.DictionaryBean priceCopy = roundTrip(price, WiredPayInfo.DictionaryBean.CREATOR);
        assertEquals("Ten tests", priceCopy.getName());
        assertEquals(69.5f, priceCopy.getDiscountPrice(), 0);
        assertEquals(10, priceCopy.getFrequency());
        assertEquals(2, priceCopy.getSorts());
        assertEquals("", priceCopy.getId());
    }

    @Test
    public void pulledResultsMarkMissedLevelsAndCapAt90() {
        ResultPullInfo info = new ResultPullInfo();
        info.setRight125hz(-1);
        info.setRight1000hz(100);
        info.setLeft4000hz(1095);
        info.setCreateDate(42L);
        PureToneResult result = info.toPureToneResult();
        ResultEntry heard = result.getRightDataSet().getEntryMap().get(1000f);
        assertEquals(90, heard.getValueY(), 0);
        assertEquals(192 | 3, heard.getPointState());
        assertEquals(1, heard.getPointType());
        ResultEntry missed = result.getLeftDataSet().getEntryMap().get(4000f);
        assertEquals(90, missed.getValueY(), 0);
        assertEquals(320 | 5, missed.getPointState());
        assertEquals(2, missed.getPointType());
        assertNull(result.getRightDataSet().getEntryMap().get(125f));
        assertEquals(42L, result.getCreateTime().getTime());
    }

    @Test
    public void pushInfoPutsEachFrequencyInItsField() {
        ResultPushInfo info = new ResultPushInfo();
        int[] frequencies = {125, 250, 500, 1000, 2000, 4000, 8000};
        for (int i = 0; i < frequencies.length; i++) {
            info.setDataValue(frequencies[i], 10 + i + 0.7f, 1);
            info.setDataValue(frequencies[i], 50 + i, 0);
        }
        info.setDataValue(3000, 99, 1);
        assertEquals(10, info.getRight125hz());
        assertEquals(13, info.getRight1000hz());
        assertEquals(16, info.getRight8000hz());
        assertEquals(50, info.getLeft125hz());
        assertEquals(54, info.getLeft2000hz());
        assertEquals(56, info.getLeft8000hz());

        ResultDataSet set = new ResultDataSet(true);
        set.saveEntry(new ResultEntry(250, 35.9f));
        set.saveEntry(new ResultEntry(4000, 1090));
        info.setRightData(set);
        info.setLeftData(set);
        assertEquals(-1, info.getRight125hz());
        assertEquals(35, info.getRight250hz());
        assertEquals(1090, info.getRight4000hz());
        assertEquals(35, info.getLeft250hz());
        assertEquals(-1, info.getLeft8000hz());
    }
}
