/*
 * Four-page onboarding pager. Each page is a full-height image sized once in the constructor from
 * the screen height. Only the last page shows a finish button, which records the click in two
 * statistics paths, opens the main screen and closes the hosting Activity. Pages are plain views
 * added to and removed from the container, and the view itself serves as the page key.
 */
package com.km.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.helper.Navigator;
import com.km.video.statistic.StatisticReporter;
import com.km.video.analytics.EventTracker;
import com.km.video.utils.ScreenUtils;

public class GuidePagerAdapter extends PagerAdapter {

    /**
     * getCount returns this length, and the finish-button check below is tied to index 3, the last
     * entry.
     */
    private final static int[] guideImages = {R.mipmap.guide_one, R.mipmap.guide_two, R.mipmap.guide_three, R.mipmap.guide_four};
    private Activity activity;
    private int pageHeight;
    private int pageWidth;

    public GuidePagerAdapter(Activity activity) {
        this.activity = activity;
        this.pageHeight = ScreenUtils.getScreenHeight(this.activity);
        // Integer division runs before the multiply. A 1920 px height gives 1920 / 64 = 30 and a
        // width of 990; a 2000 px height gives 31 and a width of 1023 rather than 1031.
        pageWidth = pageHeight / 64 * 33;
    }

    @Override
    public int getCount() {
        return guideImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated view itself, so the key and the view are the same
        // object.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(activity).inflate(R.layout.ys_adapter_guide_item, null);
        ImageView bgImage = (ImageView) v.findViewById(R.id.guide_iv);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
        params.width = pageWidth;
        params.height = pageHeight;
        bgImage.setLayoutParams(params);
        // The image is set as a background, so it stretches to the computed width and height.
        bgImage.setBackgroundResource(guideImages[position]);

        // Only the fourth page reveals and wires the finish button.
        if (position == 3) {
            TextView finish = (TextView) v.findViewById(R.id.guide_finish);
            finish.setVisibility(View.VISIBLE);
            finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticReporter.recordGuideFinishClick(activity);
                    EventTracker.clickEvent()
                            .setEvent(activity.getString(R.string.km_statistic_guide_finish_click)).send();
                    Navigator.openMain(activity);
                    // Finishing the Activity after opening the main screen removes the guide from
                    // the back stack.
                    activity.finish();
                }
            });
        }
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Mirrors addView in instantiateItem, using the view that was returned as the key.
        container.removeView((View) object);
    }
}
