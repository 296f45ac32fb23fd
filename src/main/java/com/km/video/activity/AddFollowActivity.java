/*
 * Hosts AddFollowFragment in a container under a title bar whose back button closes the page.
 */
package com.km.video.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.km.video.R;
import com.km.video.fragment.AddFollowFragment;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.widget.CommTitle;

/**
 * 添加关注（发现）页，内容由 AddFollowFragment 展示
 */
public class AddFollowActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_add_follow);

        CommTitle titleBar = (CommTitle) findViewById(R.id.add_follow_title);
        titleBar.setTitle(getString(R.string.add_follow));
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 重建时 FragmentManager 已恢复 fragment
        if (savedInstanceState == null) {
            // 单页展示，type 传空
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.add_follow_container, AddFollowFragment.newInstance(""));
            // commitAllowingStateLoss lets the transaction go through even if the activity state
            // was already saved, at the cost of that change not being kept in the saved state.
            ft.commitAllowingStateLoss();
        }
    }
}
