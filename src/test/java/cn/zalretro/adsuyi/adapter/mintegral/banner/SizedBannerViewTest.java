/*
 * Measures the Mintegral banner view once at an exact width of 1080 with an unspecified height,
 * and expects a height derived from the 640×100 ad size.
 */
package cn.zalretro.adsuyi.adapter.mintegral.banner;

import static org.junit.Assert.assertEquals;

import android.view.View;

import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Mintegral banner's view takes its height from the ad size at its first measure. */
@RunWith(RobolectricTestRunner.class)
public class SizedBannerViewTest {

    @Test
    public void bannerHasItsHeightAtTheFirstMeasure() {
        View banner = new SizedBannerView(RuntimeEnvironment.getApplication(), new ADSuyiAdSize(640, 100));
        // The height is left UNSPECIFIED, so the height can come only from the view itself and not
        // from its parent.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 168 matches 1080 × 100 / 640 = 168.75 with the fraction dropped.
        assertEquals(168, banner.getMeasuredHeight());
    }
}
