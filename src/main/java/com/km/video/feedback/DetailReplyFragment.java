/*
 * Shows one comment with its paged replies in an XListView, fetching pages through
 * ReplyHelper.sendReply and rebuilding the adapter over one growing list after each page. The
 * first page puts the comment itself and an empty separator entry ahead of the replies; later
 * pages only append replies. The field pageIndex, not loadPage's argument, picks which page is
 * requested. Replies are written through the CommentDialogFragment handed to the adapter. On
 * detach, the like state and reply count are copied back into the target comment before the
 * ActionListener's onCancel runs.
 */
package com.km.video.feedback;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.activity.KmApplicationLike;
import com.km.video.R;
import com.km.video.entity.DataEntity;
import com.km.video.entity.detail.CommentBean;
import com.km.video.entity.detail.DetailReplyEntity;
import com.km.video.detail.adapter.CommentReplyAdapter;
import com.km.video.detail.callback.ActionListener;
import com.km.video.detail.ReplyHelper;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.KmLoadingView;
import com.km.video.widget.XListView;

import java.util.ArrayList;

import okhttp3.Call;

public class DetailReplyFragment extends Fragment implements XListView.XListViewListener {
    private XListView replyList;
    private CommErrorView errorView;
    private ImageView closeView;
    private ImageView backView;
    private KmLoadingView loadingView;//网络请求时的加载进度条

    private TextView sendView;//发送按钮
    private RelativeLayout topLayout;

    /**
     * cid is read back into contentId and tid into commentId in onCreate; the dialog is set as a
     * field directly rather than through the arguments bundle.
     */
    public static Fragment newInstance(String cid, String tid, CommentDialogFragment commentDialogFragment) {
        DetailReplyFragment fragment = new DetailReplyFragment();
        Bundle arguments = new Bundle();
        arguments.putString("", cid);
        arguments.putString("commentId", tid);
        fragment.setCommentDialog(commentDialogFragment);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // ADJUST_NOTHING on the host activity's window keeps the soft keyboard from resizing
            // or panning the layout; any exception here is only logged.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            contentId = bundle.getString("");
            commentId = bundle.getString("commentId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the view is attached by the fragment machinery rather than
        // here.
        return inflater.inflate(R.layout.ys_fragment_detail_replay, null, false);
    }

    /**
     * 是否显示 Back 按钮
     */
    public void setShowBackButton(boolean showBackButton) {
        // Read when the views are built and passed to every page request, so it must be set before
        // the view is created.
        this.showBackButton = showBackButton;
    }

    private boolean showBackButton=false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        replyList = (XListView) getView().findViewById(R.id.details_replay_lvw);
        closeView = (ImageView) getView().findViewById(R.id.details_replay_close_iv);
        backView = (ImageView) getView().findViewById(R.id.details_replay_back_iv);
        sendView = (TextView) getView().findViewById(R.id.details_reply_send_tv);
        loadingView = (KmLoadingView) getView().findViewById(R.id.details_reply_loading_vw);
        errorView = (CommErrorView) getView().findViewById(R.id.details_reply_error_vw);
        topLayout = (RelativeLayout) getView().findViewById(R.id.details_replay_top_lay);

        // Only load-more is enabled, which is why onRefresh has no body.
        replyList.setPullLoadEnable(true);
        replyList.setPullRefreshEnable(false);
        replyList.setXListViewListener(this);

        setListeners();

        topLayout.setBackgroundColor(ContextCompat.getColor(getView().getContext(), R.color.color_ffffff));

        if (showBackButton) {
            backView.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.GONE);
        } else {
            backView.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);
        }

        // The top bar is marked selected only when the back button is shown, so its selector can
        // restyle it.
        if (showBackButton) {
            topLayout.setSelected(showBackButton);
        }

        loadPage(1);
    }

    private CommentBean.UserBean replyUser;
    private String contentId;
    private String commentId;
    /**
     * Adapter data: index 0 is the comment, index 1 an empty separator, then replies in page
     * order; syncTargetComment relies on this layout.
     */
    private ArrayList<CommentBean> comments = new ArrayList<>();//用户回复数据

    //请求页码，每次加载成功后+1
    private int pageIndex = 1;
    /**
     * Starts at 1 and is overwritten only while it is still 1, normally by the first response that
     * parses.
     */
    private int pageTotal = 1;
    /**
     * Cleared once pageIndex passes pageTotal; loadPage then stops sending requests.
     */
    private boolean hasMore = true;
    /**
     * 1 for the first page and any other value for load-more; it decides whether the header rows
     * are added and how errors are shown.
     */
    private int currentPage = 1;
    private CommentReplyAdapter adapter;
    private CommentBean pageContent;
    private CommentDialogFragment commentDialog;

    /**
     * The argument only sets currentPage; the request uses the field pageIndex, which grows by one
     * after each successful page. Example: the first load requests page 1 and moves the field to
     * 2; onLoadMore then passes 2, page 2 is requested, and the field moves to 3.
     */
    private void loadPage(int pageIndex) {
        this.currentPage = pageIndex;
        // When nothing is left, pull-to-load is switched off and no request is made.
        if (!hasMore) {
            replyList.setPullLoadEnable(false);
            return;
        }

        ReplyHelper.sendReply(contentId, commentId, showBackButton, this.pageIndex, new SimpleResultListener() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Call call, int requestId, Object obj) {
                try {
                    // A body that does not parse takes the error path, and any exception while the
                    // page is applied is caught and handled the same way.
                    DetailReplyEntity de = (DetailReplyEntity) DataEntity.getEntity((String) obj, DetailReplyEntity.class);
                    if (de == null) {
                        showLoadError();
                    } else {
                        try {
                            if (1 == DetailReplyFragment.this.pageTotal) {
                                // A non-numeric page total is logged and leaves pageTotal at 1, so
                                // hasMore turns false after the first page.
                                pageTotal = Integer.parseInt(de.getPagetotal());
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        pageContent=de.getContent();

                        appendComments(de, pageContent);
                        setupAdapter(de);

                        DetailReplyFragment.this.pageIndex++;
                        replyList.stopLoadMore();
                        // Example: with pageTotal 3, hasMore stays true after pages 1 and 2 and
                        // becomes false after page 3, when the field reaches 4; the footer follows
                        // it.
                        hasMore = (DetailReplyFragment.this.pageIndex <= pageTotal);
                        replyList.setFooterShow(hasMore);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadError();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                showLoadError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
        });
    }

    /**
     * replyUser is refreshed from each page's comment and later labels the send button and
     * addresses replies to the video.
     */
    private void appendComments(DetailReplyEntity de, CommentBean content) {
        replyUser = content.getUser();
        if (currentPage == 1) {
            comments.add(content);
            //添加一条空数据，区分评论和其他
            CommentBean tempData = new CommentBean();
            comments.add(tempData);
        }
        comments.addAll(de.getReply_datas());
    }

    /**
     * A new adapter is created and set for each page over the same list, so the list view is
     * rebound with all rows loaded so far.
     */
    private void setupAdapter(DetailReplyEntity de) {
        adapter = new CommentReplyAdapter(getActivity(), getChildFragmentManager(), comments, de.getLikes(),
                                          de.getVideo_info(), commentDialog);
        replyList.setAdapter(adapter);
        adapter.setIds(contentId, commentId);
        sendView.setText("" + replyUser.getName() + "]");
    }

    /**
     * A first-page failure replaces the content with the error state and its retry; a later
     * failure keeps the loaded rows, stops the footer spinner and shows a toast.
     */
    public void showLoadError() {
        if (currentPage == 1) {
            errorView.showState(CommErrorView.STATE_LOAD_FAILED);
            loadingView.setVisibility(View.GONE);
        } else {
            replyList.stopLoadMore();
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.error_data));
        }
    }

    public void showLoading() {
        errorView.hide();
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void setListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Close defers to the callback when one is set; otherwise it finishes the activity, as the
        // back button does.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onConfirm();
                } else {
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Retry requests data again as a first page.
        errorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadPage(1);
            }
        });

        //视频回复
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // Replies to the comment's author through the adapter; does nothing until the
                    // first page has built the adapter.
                    adapter.replyToVideo(replyUser.getId(), replyUser.getName());
                }
            }
        });
    }

    /**
     * 同步回复内容到评论Item
     */
    public void syncTargetComment(){
        // Runs only after a page has loaded and a target was given. The like state and count come
        // from the loaded comment, and the reply count is the list size minus the comment and
        // separator rows; for example, 7 entries give "5". With no replies, the count is left
        // unchanged.
        if(targetComment!=null&&pageContent!=null&&adapter!=null){
            targetComment.isLike=adapter.getLikedIds().contains(pageContent.getId());
            targetComment.likes=pageContent.getLikes();
            if(comments.size()>2){
                targetComment.reply_count=""+(comments.size()-2);
            }
        }
    }

    private CommentBean targetComment;

    public void setTargetComment(CommentBean comment) {
        this.targetComment = comment;
    }

    @Override
    public void onDetach() {
        // The sync runs before onCancel, so the callback sees the updated target comment.
        syncTargetComment();
        if(callback!=null){
            callback.onCancel();
        }
        super.onDetach();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Any value other than 1 marks this as a load-more; the page itself comes from pageIndex.
        loadPage(2);
    }


    private ActionListener callback;

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once the first page has built the adapter, each return to this fragment asks the adapter
        // to reload user info.
        if (adapter != null) {
            adapter.loadUserInfo();
        }
    }

    public void setCommentDialog(CommentDialogFragment commentDialog) {
        this.commentDialog = commentDialog;
    }
}
