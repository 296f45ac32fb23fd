/*
 * Sends per-video user actions: fetching detail, adding and removing favourites, no-favourite,
 * error and cancel feedback, and comment likes. Each method adds its ctl, act, api_ver and
 * arguments to a base request from ApiRequests and targets the index.php endpoint. Three methods
 * return the String from OkHttpHelper.requestString directly, and the rest go through
 * OkHttpHelper's enqueue calls. The two favourite methods wrap the caller's listener. After
 * forwarding the result, a successful DataEntity also posts AddDelFavVideoEvent and FavouriteEvent
 * on the default EventBus and shows a toast.
 */
package com.km.video.api;

import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.DataEntity;
import com.km.video.eventbus.AddDelFavVideoEvent;
import com.km.video.eventbus.FavouriteEvent;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

public class VideoActionApi {

    /**
     * 获取视频详情
     *
     * @param vid
     * @param typeFrom
     * @return
     */
    public static String getVideoDetail(String vid, String typeFrom) {

        // The detail request uses api_ver v2.6 and passes type_from through as given.
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "detail");
        params.addParam("act", "index");
        params.addParam("vid", vid);
        params.addParam("api_ver", "v2.6");
        params.addParam("type_from", typeFrom);
        params.setUrl("http://api.video.example/app/index.php");

        // The result is the return value of requestString rather than a listener callback, and it
        // is left unparsed for the caller.
        return OkHttpHelper.requestString(params);
    }

    /**
     * 添加收藏
     *
     * @param listener
     * @param vid
     */
    public static void addFavourite(final SimpleResultListener listener, final String vid) {
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "fav");
        params.addParam("api_ver", "v2.2");
        params.addParam("act", "addFav");
        params.addParam("vid", vid);
        params.setUrl("http://api.video.example/app/index.php");

        // The caller's listener is wrapped so the favourite events can follow the forwarded
        // result; a null listener is allowed and only skips the forwarding.
        OkHttpHelper.enqueueTyped(params, DataEntity.class, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object entity) {
                // The caller hears first, so its own onSuccess runs before the events and the
                // toast below.
                if (null != listener) {
                    listener.onSuccess(call, statusCode, entity);
                }

                if (null != entity) {
                    // The cast relies on enqueueTyped delivering the DataEntity class named in the
                    // call above.
                    DataEntity dataEntity = (DataEntity) entity;
                    if (null != dataEntity && dataEntity.isSuccess()) {
                        // Two events are posted: AddDelFavVideoEvent with no data, and
                        // FavouriteEvent with the vid and true for added; a response whose
                        // isSuccess is false posts neither and shows no toast.
                        EventBus.getDefault().post(new AddDelFavVideoEvent());
                        EventBus.getDefault().post(new FavouriteEvent(vid, true));
                        ToastUtils.showToast(KmApplicationLike.mContext, "收藏成功");
                    }
                }
            }

            @Override
            public void onError(Call call, Exception error) {
                // Errors are only forwarded; no event is posted and no toast is shown, so
                // subscribers see no change.
                if (null != listener) {
                    listener.onError(call, error);
                }
            }
        });
    }

    /**
     * 提交不喜欢反馈
     *
     * @param vid
     * @param content
     * @return
     */
    public static String submitNoFavFeedback(String vid,
                                             String tag_ids,
                                             String content) {

        // No-favourite feedback uses ctl feedback, act index and type nofav, with the tag ids
        // under ids and the free text under content.
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "feedback");
        params.addParam("api_ver", "v1");
        params.addParam("act", "index");
        params.addParam("type", "nofav");
        params.addParam("vid", vid);
        params.addParam("ids", tag_ids);
        params.addParam("content", content);
        params.setUrl("http://api.video.example/app/index.php");

        // As with getVideoDetail, the result comes back as a String from requestString.
        return OkHttpHelper.requestString(params);
    }

    /**
     * 取消反馈
     *
     * @param vid
     * @param content
     */
    public static void submitCancelFeedback(String vid,
                                            String content,
                                            SimpleResultListener listener
    ) {

        // Cancel feedback shares ctl, act and api_ver with the other feedback calls but sends type
        // cancel and no ids field, and unlike them it is enqueued with a listener.
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "feedback");
        params.addParam("api_ver", "v1");
        params.addParam("act", "index");
        params.addParam("type", "cancel");
        params.addParam("vid", vid);
        params.addParam("content", content);
        params.setUrl("http://api.video.example/app/index.php");

        OkHttpHelper.enqueueTyped(params, DataEntity.class, listener);
    }


    /**
     * 提交错误反馈
     *
     * @param vid
     * @param content
     * @return
     */
    public static String submitErrorFeedback(String vid,
                                             String tag_ids,
                                             String content) {

        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "feedback");
        params.addParam("api_ver", "v1");
        params.addParam("act", "index");
        // Only the type value, error, sets this request apart from submitNoFavFeedback.
        params.addParam("type", "error");
        params.addParam("vid", vid);
        params.addParam("ids", tag_ids);
        params.addParam("content", content);
        params.setUrl("http://api.video.example/app/index.php");

        return OkHttpHelper.requestString(params);
    }

    /**
     * 取消收藏
     *
     * @param vid
     */
    public static void removeFavourite(final SimpleResultListener listener, final String vid) {
        // Removal uses api_ver v1, while addFavourite uses v2.2.
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "fav");
        params.addParam("api_ver", "v1");
        params.addParam("act", "delFav");
        params.addParam("vid", vid);
        params.setUrl("http://api.video.example/app/index.php");

        OkHttpHelper.enqueueTyped(params, DataEntity.class, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object entity) {
                if (null != listener) {
                    listener.onSuccess(call, statusCode, entity);
                }
                // The cast and the isSuccess check run only for a non-null entity; on success
                // FavouriteEvent carries false for removed.
                if (null != entity && ((DataEntity) entity).isSuccess()) {
                    EventBus.getDefault().post(new AddDelFavVideoEvent());
                    EventBus.getDefault().post(new FavouriteEvent(vid, false));
                    ToastUtils.showToast(KmApplicationLike.mContext, "取消收藏");
                }
            }

            @Override
            public void onError(Call call, Exception error) {
                if (null != listener) {
                    listener.onError(call, error);
                }
            }
        });
    }

    /**
     * 评论点赞
     *
     * @param vid
     * @param type
     */
    public static void likeComment(String vid, String cid, String type) {

        // The comment id goes under id, and the caller's type is sent unchanged.
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "commentSubmit");
        params.addParam("api_ver", "v2.4");
        params.addParam("act", "like");
        params.addParam("type", type);
        params.addParam("vid", vid);
        params.addParam("id", cid);
        params.setUrl("http://api.video.example/app/index.php");

        // With a null listener the request is fire-and-forget, and the caller never learns whether
        // the like was recorded.
        OkHttpHelper.enqueueRaw(params, null);

    }


}
