/*
 * A RelativeLayout holding a two-page ViewPager of emoticon fragments and a row of two dot
 * indicators that follow the selected page. The fragment manager and click listener are read only
 * once, when ensureAdapter first builds the adapter, so both must be set before that call. After
 * that, ensureAdapter does nothing, and calling the setters again does not reach the pages.
 */
package com.km.video.widget.emoticon;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.km.video.R;

import java.util.List;

public class EmoticonPager extends RelativeLayout {

    private ViewPager viewPager;
    private EmoticonPagerAdapter adapter;
    private LinearLayout tipsLayout;
    private List<View> pageViews;
    private FragmentManager fragmentManager;
    private EmoticonClickListener clickListener;

    public EmoticonPager(Context context) {
        this(context, null);
    }

    public EmoticonPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initView();
    }

    private void initView() {
        View root = View.inflate(getContext(), R.layout.emoticon_pager, null);
        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        tipsLayout = (LinearLayout) root.findViewById(R.id.tips);
        this.addView(root);
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public void setOnEmoticonClickListener(EmoticonClickListener listener) {
        this.clickListener = listener;
    }

    private void setupAdapter() {
        // The array's two entries match the two indicator dots built below.
        adapter = new EmoticonPagerAdapter(fragmentManager, new String[] {"", ""});
        adapter.setListener(clickListener);

        viewPager.setAdapter(adapter);

        setupIndicators();
    }

    private void setupIndicators() {
        tipsLayout.removeAllViews();

        final ImageView[] indicators = new ImageView[2];

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = 10;
        linearParams.rightMargin = 10;

        for (int i = 0; i < 2; i++) {
            LayoutParams params = new LayoutParams(30, 30);
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(params);
            indicators[i] = imageView;
            indicators[i].setBackgroundResource(R.drawable.emoticon_indicator_bg);
            tipsLayout.addView(indicators[i], linearParams);
        }

        // The first dot starts selected because the pager opens on page 0.
        indicators[0].setSelected(true);
        // Clearing first keeps a repeated setup from stacking listeners. position % length maps
        // any page to a dot, so page 1 selects the second dot and deselects the first.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int length = indicators.length;
                for (int i = 0; i < length; i++) {
                    indicators[i].setSelected(i == position % length);
                }
            }
        });
    }

    public void ensureAdapter() {
        if (adapter == null)
            setupAdapter();
    }


    /**
     * The cast needs tips to carry LinearLayout params from the inflated layout. The row is set to
     * full width with the given height.
     */
    public void setIndicatorHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tipsLayout.getLayoutParams();
        params.height = height;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        tipsLayout.setLayoutParams(params);
    }
}
