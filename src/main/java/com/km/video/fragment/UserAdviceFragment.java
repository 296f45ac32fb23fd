/*
 * Shows the feedback conversation in a vertical RecyclerView: initViews builds the adapter over
 * feedbackList and fetches the history, and a successful response replaces feedbackList with the
 * server's list plus a default entry at index 0. Tapping adviceTextView opens the leave-message
 * screen for a result, and an entry returned from it is appended to the same list and scrolled
 * into view. Images inside entries open a photo viewer through the adapter's click listener.
 */
package com.km.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.adapter.FeedbackAdapter;
import com.km.video.entity.FeedbackData;
import com.km.video.entity.FeedbackEntity;
import com.km.video.base.BaseFragment;
import com.km.video.helper.Navigator;
import com.km.video.helper.TimeFormatter;
import com.km.video.api.ApiRequests;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.DeviceInfo;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * UserAdviceFragment
 * 意见反馈列表
 *
 */
public class UserAdviceFragment extends BaseFragment {


    /**
     * Used both as the request code and as the result code the leave-message screen must return
     * for its entry to be accepted.
     */
    public static final int REQUEST_CODE_ADVICE = 11;
    private RecyclerView adviceList;
    private TextView adviceTextView;
    private CommErrorView errorView;
    private CommLoading loadingView;
    private FeedbackAdapter adapter;
    /**
     * Starts empty so the adapter has a list before the first response; a successful load replaces
     * it wholesale, so the new list is handed over through setFeedbacks.
     */
    private List<FeedbackEntity> feedbackList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_user_advice;
    }

    @Override
    public void initViews(View mainView, Bundle savedInstanceState) {
        adviceList = (RecyclerView) findView(R.id.advice_recycleview);
        adviceTextView = (TextView) findView(R.id.advice_tv);
        adviceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openLeaveMessageForResult(UserAdviceFragment.this,REQUEST_CODE_ADVICE);
            }
        });

        errorView = (CommErrorView) findView(R.id.advice_commerror);
        loadingView = (CommLoading) findView(R.id.advice_commloading);
        // Loading is shown before the first request; a failure replaces it with the error view.
        loadingView.show();
        errorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry swaps the error view back to loading before requesting again.
                errorView.hide();
                loadingView.show();
                loadFeedback();
            }
        });

        initAdapter();

        loadFeedback();

    }

    private void initAdapter(){
        adapter = new FeedbackAdapter(feedbackList,true,getActivity());
        adapter.setImageClickListener(itemClickListener);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        adviceList.setLayoutManager(manager);
        adviceList.setAdapter(adapter);
    }


    private FeedbackAdapter.ImageClickListener itemClickListener = new FeedbackAdapter.ImageClickListener() {
        @Override
        public void onImageClick(String imageUrl) {
            Navigator.openShowPhoto(getActivity(),imageUrl);
        }
    };


    private void loadFeedback() {
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            loadingView.hide();
            errorView.showState(CommErrorView.STATE_NO_NETWORK);
        } else {
            RequestParams requestParams = ApiRequests.createBaseRequest();
            requestParams.setUrl("http://api.video.example/app/index.php");  // 接口地址
            requestParams.addParam("ctl", "memFeedback");         // 接口参数
            requestParams.addParam("act", "memFeedback");
            requestParams.setApiVer("v2.5");
            requestParams.addParam("mobileid", DeviceInfo.getDeviceId2(getActivity()));
            OkHttpHelper.enqueueTyped(requestParams, FeedbackData.class, new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int requestCode, Object result) {
                    // A null result is ignored without hiding the loading view; only status 200
                    // fills the list.
                    if (result != null && !detached) {
                        FeedbackData data = (FeedbackData) result;
                        if (data != null && 200 == (data.status)) {
                            FeedbackData.InfoEntity infoEntity = data.info;
                            if (infoEntity != null) {
                                feedbackList = infoEntity.getList();
                                // A null server list becomes an empty one so the default entry can
                                // still be added.
                                if(feedbackList==null){
                                    feedbackList = new ArrayList<>();
                                }
                                // The argument is evaluated before add, so buildDefaultEntry reads
                                // the first server entry, not the default one.
                                feedbackList.add(0,buildDefaultEntry(feedbackList));
                                adapter.setFeedbacks(feedbackList);
                                // Scrolls to the last position so the end of the conversation is
                                // shown.
                                adviceList.scrollToPosition(feedbackList.size()-1);
                                loadingView.hide();
                            }

                        } else {
                            loadingView.hide();
                            errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (!detached) {
                        loadingView.hide();
                        errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                    }
                }
            });
        }
    }

    /**
     * Builds the fixed first entry with text R.string.advice_info and isUser 0; its time copies
     * the first server entry, or the current time formatted as yyyy-MM-dd HH:mm when the list is
     * null or empty.
     */
    private FeedbackEntity buildDefaultEntry(List<FeedbackEntity> feedbackEntities){
        FeedbackEntity entity = new FeedbackEntity();
        entity.avatar = "http://img.video.example/img/user_img/default.png";
        entity.isUser = 0;
        entity.content = getString(R.string.advice_info);
        if(feedbackEntities==null||feedbackEntities.size()==0){
            entity.time = TimeFormatter.formatMillis(System.currentTimeMillis(),"yyyy-MM-dd HH:mm");
        }else{
            entity.time = feedbackEntities.get(0).time;
        }
        return entity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must equal REQUEST_CODE_ADVICE; the entry comes from the "data" serializable
        // extra, goes after the existing entries, and the list scrolls to it.
        if(requestCode == REQUEST_CODE_ADVICE && resultCode==REQUEST_CODE_ADVICE){
            FeedbackEntity entity = (FeedbackEntity) data.getSerializableExtra("data");
            feedbackList.add(entity);
            adapter.setFeedbacks(feedbackList);
            adviceList.scrollToPosition(feedbackList.size()-1);
        }
    }
}
