/*
 * Shows a withdrawal confirmation: the amount from the EXTRA_CASH intent extra prefixed with "¥ ",
 * the current local date and time as the submission time, and a finish button that closes the
 * screen, with the back button hidden; each opening is also recorded as a visit.
 */
package com.km.video.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.helper.TimeFormatter;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.widget.CommTitle;

public class WithdrawResultActivity extends BaseActivity{

    /**
     * Callers put the amount as a String; a missing extra is concatenated as the text "null".
     */
    public static final String EXTRA_CASH = "cash";
    private CommTitle titleBar;
    private TextView submitTimeView;
    private TextView cashView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initViews, whose findViewById lookups need this layout's views in place.
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_withdraw_result);
        initViews();
        bindData();
        StatisticReporter.recordWithdrawResultVisit(this);
    }

    private void initViews() {
        titleBar = (CommTitle) findViewById(R.id.result_title);
        titleBar.setTitle(getString(R.string.withdraw_result));
        titleBar.setFinishTxt(getString(R.string.finish));
        titleBar.getmFinish().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.hideBackBtn();
        submitTimeView = (TextView) findViewById(R.id.result_submit_time_tv);
        cashView = (TextView) findViewById(R.id.result_submit_cash_tv);
    }

    private void bindData() {
        // The time shown is when this screen is bound, taken from the device clock.
        submitTimeView.setText(TimeFormatter.currentShortDateTime());
        cashView.setText("¥ " + getIntent().getStringExtra(EXTRA_CASH));
    }
}
