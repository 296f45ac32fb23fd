/*
 * Hosts one reply list: onCreate reads the "vid" and "commentId" extras, sets the immersive layout
 * and places a DetailReplyFragment for them, with its back button shown, into all_reply_container.
 */
package com.km.video.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.km.video.R;
import com.km.video.feedback.DetailReplyFragment;
import com.km.video.utils.ImmersiveUtils;

public class AllReplayActivity extends BaseActivity {

    public DetailReplyFragment replayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String videoId = getIntent().getStringExtra("vid");
        String commentId = getIntent().getStringExtra("commentId");

        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_all_replay);

        replayFragment = (DetailReplyFragment)DetailReplyFragment.newInstance(videoId, commentId, null);

        replayFragment.setShowBackButton(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.all_reply_container, replayFragment);
        // Commits even if the activity's state was already saved, at the cost that this change may
        // be lost on restore.
        ft.commitAllowingStateLoss();
    }
}
