/*
 * Sends the video upload and album-management requests: tag lookups, album listing and album video
 * lists, the upload itself, moving a video into an album, and deleting albums or album videos.
 * Each method fills a base request from ApiRequests with ctl, act, api_ver and arguments for the
 * index.php endpoint. It then enqueues the request through enqueueTyped, enqueueRaw or
 * enqueueForm, wrapping the caller's listener so that a null listener is tolerated. The four
 * form-based calls parse the String result with DataEntity.newInstance themselves. They turn an
 * unparsable response, or one whose isSuccess is false, into onError with a null exception.
 * uploadVideo also updates the stored user record's pro_num.
 */
package com.km.video.api;

import com.km.video.activity.KmApplicationLike;
import com.km.video.db2.UserInfoDao;
import com.km.video.entity.DataEntity;
import com.km.video.entity.upload.AlbumEntity;
import com.km.video.entity.upload.ProductCommitEntity;
import com.km.video.entity.upload.VideoUploadEntity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.entity.user.UserUpdateInfo;
import com.km.video.helper.UserSessionHelper;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ToastUtils;

import okhttp3.Call;

public class VideoApi {


    /**
     * 获取视频分类
     *
     * @param listener
     */
    public static void getTagCategories(final SimpleResultListener listener) {
        // Tag categories use api_ver v2.5 and send nothing beyond ctl, act and the base request's
        // parameters.
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "tag");
        params.addParam("act", "getCategory");
        params.addParam("api_ver", "v2.5");
        params.setUrl("http://api.video.example/app/index.php");

        // The wrapper only forwards onSuccess and onError behind a null check; the entity passes
        // on as the DataEntity that enqueueTyped delivers.
        OkHttpHelper.enqueueTyped(params, DataEntity.class, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object entity) {
                if (null != listener) {
                    listener.onSuccess(call, statusCode, entity);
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
     * 获取指定标签下的精准标签列表
     *
     * @param tagId 标签id
     * @param listener
     */
    public static void getExactTag(String tagId, final SimpleResultListener listener) {
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "tag");
        params.addParam("act", "getExactTag");
        params.addParam("api_ver", "v2.5");
        // The tag id is sent under the key id.
        params.addParam("id", tagId);
        params.setUrl("http://api.video.example/app/index.php");

        // This uses the same forwarding wrapper as getTagCategories, with the response typed as
        // DataEntity.
        OkHttpHelper.enqueueTyped(params, DataEntity.class, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object entity) {
                if (null != listener) {
                    listener.onSuccess(call, statusCode, entity);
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
     * 获取指定标签
     *
     * @param tagId 标签id
     * @param listener
     */
    public static void getTag(String tagId, final SimpleResultListener listener) {
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "tag");
        params.addParam("act", "getTag");
        params.addParam("api_ver", "v2.5");
        params.addParam("id", tagId);
        params.setUrl("http://api.video.example/app/index.php");

        // getTag uses enqueueRaw, so the listener receives whatever that call delivers rather than
        // a DataEntity.
        OkHttpHelper.enqueueRaw(params, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object entity) {
                if (null != listener) {
                    listener.onSuccess(call, statusCode, entity);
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
     * 获取用户自行专辑列表
     *
     * @param listener
     */
    public static void getSpecialAlbums(final SimpleResultListener listener) {
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "special");
        params.addParam("act", "getSpecial");
        // category is fixed to album, and api_ver here is v2.6, not the v2.5 of the tag calls.
        params.addParam("category", "album");
        params.addParam("api_ver", "v2.6");
        params.setUrl("http://api.video.example/app/index.php");

        OkHttpHelper.enqueueRaw(params, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object entity) {
                if (null != listener) {
                    listener.onSuccess(call, statusCode, entity);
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
     * 获取自建专辑下的视频列表
     *
     * @param albumId
     * @param listener
     */
    public static void getAlbumVideos(String albumId, int page, final SimpleResultListener listener) {
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "special");
        params.addParam("act", "getSpecialSv");
        params.addParam("category", "album");
        params.addParam("api_ver", "v2.6");
        // page is converted with String.valueOf, e.g. 3 becomes "3"; it is not checked, so zero or
        // negative values are sent as given.
        params.addParam("page", String.valueOf(page));
        params.addParam("album_id", albumId);
        params.setUrl("http://api.video.example/app/index.php");
        // Like getSpecialAlbums, this goes through enqueueRaw and leaves parsing to the caller.
        OkHttpHelper.enqueueRaw(params, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object entity) {
                if (null != listener) {
                    listener.onSuccess(call, statusCode, entity);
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
     * 上传视频
     *
     * @param uploadEntity 视频实体
     * @param listener     回调实现
     */
    public static void uploadVideo(final VideoUploadEntity uploadEntity, final SimpleResultListener listener) {
        // Every field is read from uploadEntity before sending, so it must not be null; duration
        // is the only value converted, via String.valueOf.
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "uploadVideo");
        params.addParam("act", "upload");
        params.addParam("api_ver", "v2.5");
        params.addParam("title", uploadEntity.getTitle());
        // The getters keep their own spellings, such as getAblum, and map to the keys album,
        // album_id, tag, original, v_key, v_hash, p_key and p_hash.
        params.addParam("album", uploadEntity.getAblum());
        params.addParam("album_id", uploadEntity.getAblumId());
        params.addParam("category", uploadEntity.getCategory());
        params.addParam("category_id", uploadEntity.getCategory_id());
        params.addParam("tag", uploadEntity.getVideo_tags());
        params.addParam("original", uploadEntity.getVideo_original());
        params.addParam("duration", String.valueOf(uploadEntity.getDuration()));
        params.addParam("v_key", uploadEntity.getVideo_key());
        params.addParam("v_hash", uploadEntity.getVideo_hash());
        params.addParam("p_key", uploadEntity.getPic_key());
        params.addParam("p_hash", uploadEntity.getPic_hash());
        params.addParam("exact_tag_id", uploadEntity.getExact_tag_id());
        params.addParam("exact_tag", uploadEntity.getExact_tag());
        params.addParam("brief", uploadEntity.getBrief());
        params.setUrl("http://api.video.example/app/index.php");

        // The wrapper casts the delivered entity to String and parses it here, so enqueueForm has
        // to deliver the result as text.
        OkHttpHelper.enqueueForm(params, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object entity) {
                // All handling sits inside this check, so with a null listener nothing is parsed
                // and pro_num is never updated; with a null entity neither callback is called.
                if (null != listener) {
                    if (entity != null) {
                        //解析返回数据
                        DataEntity response = DataEntity.newInstance((String) entity);
                        // A null parse result and isSuccess false both take the else branch, which
                        // calls onError with a null exception, so listeners must accept a null
                        // error.
                        if (response != null &&
                                response.isSuccess()) {
                            // The info payload is cast to ProductCommitEntity and used without a
                            // null check, so a success response has to carry that object.
                            ProductCommitEntity commitEntity = (ProductCommitEntity) DataEntity.getInfoEntity(response.getInfo(), ProductCommitEntity.class);
                            VideoUploadEntity videoUploadEntity = commitEntity.getVideo();
                            UserUpdateInfo updateInfo = commitEntity.getUserUpdate();
                            if (videoUploadEntity != null) {
                                // The cropped flag of the local upload entity is copied onto the
                                // entity the server returned, so the listener sees it with the
                                // same flag.
                                videoUploadEntity.setCroped(uploadEntity.isCroped());
                                listener.onSuccess(call, statusCode, videoUploadEntity);
                            } else {
                                // A success response with no video is reported as an error with a
                                // null exception.
                                listener.onError(call, null);
                            }
                            //修改用户信息
                            if(updateInfo!=null && updateInfo.getPro_num()>0) {
                                // The pro_num update runs whether or not a video came back, but
                                // only for a positive count; e.g. a pro_num of 5 replaces the
                                // stored value and the user is saved through UserInfoDao.
                                UserInfoEntity user = UserSessionHelper.getUserInfo(KmApplicationLike.mContext);
                                user.pro_num = updateInfo.getPro_num();
                                UserInfoDao.getInstance(KmApplicationLike.mContext).saveUserInfo(user);
                            }

                        } else {
                            if (response != null) {
                                // The server's notice is shown as a toast only when the response
                                // parsed; a parse failure reports the error with no toast.
                                ToastUtils.showToast(KmApplicationLike.mContext, response.getNotice());
                            }
                            listener.onError(call, null);
                        }
                    }
                }
            }

            // This wrapper overrides only onSuccess and onError, so a caller's onFinish is not
            // forwarded from it, unlike the album calls below.
            @Override
            public void onError(Call call, Exception error) {
                if (null != listener) {
                    listener.onError(call, error);
                }
            }
        });
    }

    /**
     * 保存视频到专辑
     *
     * @param videoUploadEntity 上传视频的实体信息
     * @param listener
     */
    public static void moveVideoToAlbum(VideoUploadEntity videoUploadEntity, final SimpleResultListener listener) {
        // The request's id comes from getPid, vid from getVid and album_id from getAblumId of the
        // passed entity.
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "special");
        params.addParam("act", "moveSpecialSv");
        params.addParam("api_ver", "v2.5");
        params.addParam("id", videoUploadEntity.getPid());
        params.addParam("vid", videoUploadEntity.getVid());
        params.addParam("album_id", videoUploadEntity.getAblumId());
        params.setUrl("http://api.video.example/app/index.php");

        OkHttpHelper.enqueueForm(params, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object entity) {
                if (null != listener) {
                    // A null entity ends the call with neither onSuccess nor onError, and only
                    // onFinish is then forwarded.
                    if (entity != null) {
                        //解析返回数据
                        DataEntity response = DataEntity.newInstance((String) entity);
                        if (response != null &&
                                response.isSuccess()) {
                            // On success the listener gets the raw response String, not the parsed
                            // DataEntity; the parse is used only for the success check.
                            listener.onSuccess(call, statusCode, entity);
                        } else {
                            listener.onError(call, null);
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Exception error) {
                if (null != listener) {
                    listener.onError(call, error);
                }
            }

            // The caller's onFinish runs after the base class's onFinish.
            @Override
            public void onFinish() {
                super.onFinish();
                if (null != listener) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * 删除专辑
     *
     * @param listener
     */
    public static void deleteAlbum(AlbumEntity dbAlbum, final SimpleResultListener listener) {
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "special");
        params.addParam("act", "delSpecial");
        params.addParam("api_ver", "v2.5");
        params.addParam("category", "album");
        // The album is identified only by dbAlbum.id; no other field of the AlbumEntity is sent.
        params.addParam("id", dbAlbum.id);
        params.setUrl("http://api.video.example/app/index.php");

        OkHttpHelper.enqueueForm(params, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object entity) {
                if (null != listener) {
                    if (entity != null) {
                        //解析返回数据
                        DataEntity response = DataEntity.newInstance((String) entity);
                        if (response != null &&
                                response.isSuccess()) {
                            // As in moveVideoToAlbum, a success passes the raw String on, and a
                            // failed or unparsable response becomes onError with a null exception.
                            listener.onSuccess(call, statusCode, entity);
                        } else {
                            listener.onError(call, null);
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Exception error) {
                if (null != listener) {
                    listener.onError(call, error);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != listener) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * 删除专辑视频
     *
     * @param pid
     * @param videoId
     * @param albumId
     * @param listener
     */
    public static void deleteAlbumVideo(String pid, String videoId, String albumId, final SimpleResultListener listener) {
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "special");
        params.addParam("act", "delSpecialSv");
        params.addParam("api_ver", "v2.5");
        params.addParam("category", "album");
        // Keys and arguments cross over: the id field carries pid, the pid field carries videoId,
        // and album_id carries albumId.
        params.addParam("id", pid);
        params.addParam("pid", videoId);
        params.addParam("album_id", albumId);
        params.setUrl("http://api.video.example/app/index.php");

        // This follows the same parse-and-forward pattern as deleteAlbum, including the onFinish
        // forwarding.
        OkHttpHelper.enqueueForm(params, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object entity) {
                if (null != listener) {
                    if (entity != null) {
                        //解析返回数据
                        DataEntity response = DataEntity.newInstance((String) entity);
                        if (response != null &&
                                response.isSuccess()) {
                            listener.onSuccess(call, statusCode, entity);
                        } else {
                            listener.onError(call, null);
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Exception error) {
                if (null != listener) {
                    listener.onError(call, error);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != listener) {
                    listener.onFinish();
                }
            }
        });
    }


}
