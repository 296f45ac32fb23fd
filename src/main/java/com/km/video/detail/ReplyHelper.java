/*
 * Builds comment API requests and sends them asynchronously, with each result going to the given
 * listener.
 */
package com.km.video.detail;

import com.km.video.entity.PopComentObj;
import com.km.video.api.ApiRequests;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;

public class ReplyHelper {
    private final String tag = "ReplyHelper";

    /**
     * Queues a commentReply request for one comment of a video at the given page; isPage adds
     * from=message.
     */
    public static void sendReply(String vid,String commentId,boolean isPage,int replyPage,SimpleResultListener listener){
        RequestParams requestParams = ApiRequests.createBaseRequest();

        requestParams.addParam("ctl", "comment");
        requestParams.addParam("vid", vid);
        requestParams.addParam("id", commentId);
        requestParams.addParam("api_ver", "v2.4");
        requestParams.addParam("act", "commentReply");
        if(isPage){
            requestParams.addParam("from", "message");
        }

        requestParams.addParam("page", String.valueOf(replyPage));
        requestParams.setUrl("https://api.example/app/index.php");
        OkHttpHelper.enqueueRaw(requestParams,listener);
    }

    /**
     * Action type 1 sends only the video id. Any other type also sends the parent comment id, the
     * reply id and the target user id.
     */
    public static void submitComment(PopComentObj popComentObj,SimpleResultListener listener){
        RequestParams requestParams = ApiRequests.createBaseRequest();
        requestParams.addParam("ctl", "commentSubmit");

        if(popComentObj.actionType== 1){
            requestParams.addParam("vid", popComentObj.vid);
        }else{
            requestParams.addParam("vid",popComentObj.vid);
            requestParams.addParam("pid",popComentObj.commentId);
            requestParams.addParam("tid",popComentObj.replyId);
            requestParams.addParam("toUid",popComentObj.replyUid);
        }

        requestParams.addParam("content", popComentObj.content);
        requestParams.addParam("api_ver", "v2.4");
        requestParams.setUrl("https://api.example/app/index.php");

        OkHttpHelper.enqueueRaw(requestParams,listener);
    }
}
