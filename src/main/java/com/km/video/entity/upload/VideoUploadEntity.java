/*
 * Describes one video upload, covering both the local upload job (sizes, local id, crop flag,
 * pause or failure) and the record the server returns (vid, check_state, upload time). The int
 * state holds either a local status set by callers or, while it is still -1, the value that
 * state() parses from check_state. isCheckFailed, isHotRecomm, isRecomm and isNotRecomm call
 * state() first, while isDraft, isUploading, isPause, isPrepared, isCanMove and isCanDelete read
 * the field as it stands. Several getters turn null into "" and store it back. The parcel
 * constructor and writeToParcel must list fields in the same order.
 */
package com.km.video.entity.upload;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.km.video.utils.StringUtils;

public class VideoUploadEntity implements Parcelable {

    /**
     * 视频待审核
     */
    public static final int STATE_WAIT_CHECK           = 1;
    /**
     * 视频非频道推荐
     */
    public static final int STATE_CHECK_SUCCESS_NOT_RECOMM = 2;
    /**
     * 视频审核失败
     */
    public static final int STATE_CHECK_FAILD          = 3;
    /**
     * 上传中
     */
    public static final int STATE_UPLOADING            = 4;
    /**
     * 暂停
     */
    public static final int STATE_PAUSE                = 5;
    /**
     * 上传失败
     */
    public static final int STATE_FAILED               = 6;

    /**
     * state() returns an empty label for this value, as it does for 10 and for any unknown code.
     */
    public static final int STATE_PREPARED               = 7;
    /**
     * 草稿
     */
    public static final int STATE_DRAFT                = 8;
    /**
     * 频道推荐
     */
    public static final int STATE_CHECK_SUCCESS_RECOMM = 9;

    /**
     * 在频道热门推荐
     */
    public static final int STATE_CHECK_SUCCESS_HOT_RECOMM = 10;

    /**
     * Zero means not yet assigned; getLocalId fills it with the current time in milliseconds on
     * first use.
     */
    private long localId;
    /**
     * 1 when the video has been cropped, 0 otherwise; it is not written to the parcel, so it
     * resets to 0 after a round trip.
     */
    private int crop_state = 0;

    private long duration;
    private String title;
    private String ablum;
    private String ablumId;
    private String ablumType;
    private String pic;
    private String video_url;
    //来自哪里
    private String type_from;

    private String category;
    private String category_id;
    private String video_tags;

    //本地状态
    private int      state = -1;
    private long     video_size;
    private long     upload_size;
    private String   pid;
    private String   vid;
    /**
     * Server review status as a numeric string; state() parses it into state only while state is
     * still -1.
     */
    private String   check_state;
    private String   exact_tag;
    private String   exact_tag_id;
    private String   brief;
    //原创字段，"1" 表示原创
    private String   video_original;
    private String   upload_time;
    private String   video_hash;
    private String   video_key;
    private String   pic_hash;
    private String   pic_key;
    /**
     * isMove and isDel are compared with "1" by isCanMove and isCanDelete; neither is parceled,
     * nor is exact_tag_id.
     */
    private String   isMove;
    private String   isDel;

    public VideoUploadEntity() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value into the wrong field.
     */
    protected VideoUploadEntity(Parcel in) {
        localId = in.readLong();
        title = in.readString();
        ablum = in.readString();
        ablumId = in.readString();
        ablumType = in.readString();
        pic = in.readString();
        video_url = in.readString();
        category = in.readString();
        category_id = in.readString();
        video_tags = in.readString();
        state = in.readInt();
        video_size = in.readLong();
        upload_size = in.readLong();
        duration = in.readLong();
        vid = in.readString();
        pid = in.readString();
        check_state = in.readString();
        upload_time = in.readString();
        video_hash = in.readString();
        video_key = in.readString();
        pic_hash = in.readString();
        pic_key = in.readString();
        type_from = in.readString();
        video_original=in.readString();
        exact_tag=in.readString();
        brief=in.readString();
    }

    /**
     * Returns "" for null without storing it, unlike getTitle, which writes "" back into the
     * field.
     */
    public String getType_from() {
        return type_from == null ? "" : type_from;
    }

    public void setCroped(boolean isCroped) {
        this.crop_state = isCroped ? 1 : 0;
    }

    public boolean isCroped() {
        return crop_state == 1;
    }

    public int getCrop_state() {
        return crop_state;
    }

    public String getVideo_key() {
        return video_key;
    }

    public void setVideo_key(String video_key) {
        this.video_key = video_key;
    }

    public String getPic_key() {
        return pic_key;
    }

    public void setPic_key(String pic_key) {
        this.pic_key = pic_key;
    }

    public String getVideo_hash() {
        return video_hash;
    }

    public void setVideo_hash(String video_hash) {
        this.video_hash = video_hash;
    }

    public String getPic_hash() {
        return pic_hash;
    }

    public void setPic_hash(String pic_hash) {
        this.pic_hash = pic_hash;
    }

    /**
     * When the id is 0 this assigns System.currentTimeMillis and keeps it, so later calls return
     * the same id; after setLocalId(0) the next call picks a new time.
     */
    public long getLocalId() {
        if (localId == 0) {
            localId = System.currentTimeMillis();
        }
        return localId;
    }

    /**
     * Decided by vid alone: null or "" means local, whatever state holds.
     */
    public boolean isLocal() {
        return TextUtils.isEmpty(vid);
    }

    /**
     * When ablumId is null or empty this overwrites ablumType with "1", discarding any value set
     * through setAblumType; otherwise it returns the stored type, which may be null.
     */
    public String getAblumType() {
        if (TextUtils.isEmpty(ablumId)) {
            ablumType = "1";
        }
        return ablumType;
    }

    public String getPid() {
        if (pid == null) {
            pid = "";
        }
        return pid;
    }

    public void setAblumType(String ablumType) {
        this.ablumType = ablumType;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setVideo_original(String video_original) {
        this.video_original = video_original;
    }


    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Like getPid, getAblum, getAblumId, getPic, getVideo_url and getUpload_time, this stores ""
     * in place of null, so the field is non-null afterwards and is written to the parcel as ""
     * rather than null.
     */
    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAblum() {
        if (ablum == null) {
            ablum = "";
        }
        return ablum;
    }

    public String getAblumId() {
        if (ablumId == null) {
            ablumId = "";
        }
        return ablumId;
    }

    public void setAblumId(String ablumId) {
        this.ablumId = ablumId;
    }

    public void setAblum(String ablum) {
        this.ablum = ablum;
    }

    public String getPic() {
        if (pic == null) {
            pic = "";
        }
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getVideo_url() {
        if (video_url == null) {
            video_url = "";
        }
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVideo_tags() {
        return video_tags;
    }

    public void setVideo_tags(String video_tags) {
        this.video_tags = video_tags;
    }

    public String getVideo_original() {
        return video_original;
    }

    /**
     * Stores "1" for true and "0" for false; isOriginalCreate is true only for "1".
     */
    public void setOriginal(boolean original) {
        if (original){
            this.video_original="1";
        }else{
            this.video_original = "0";
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getVideo_size() {
        return video_size;
    }

    public void setVideo_size(long video_size) {
        this.video_size = video_size;
    }

    public long getUpload_size() {
        return upload_size;
    }

    public void setUpload_size(long upload_size) {
        this.upload_size = upload_size;
    }

    /**
     * Unlike the boolean overload, this stores the string as given, so a value such as "yes" makes
     * isOriginalCreate false.
     */
    public void setOriginal(String video_original) {
        this.video_original = video_original;
    }

    public boolean isOriginalCreate(){
        return !TextUtils.isEmpty(video_original)&&video_original.equals("1");
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getVid() {
        return vid;
    }

    public String getCheck_state() {
        return check_state;
    }

    public String getUpload_time() {
        if (upload_time == null) {
            upload_time = "";
        }
        return upload_time;
    }

    public void setUpload_time(String upload_time) {
        this.upload_time = upload_time;
    }

    public boolean isDraft() {
        return state == STATE_DRAFT;
    }

    public boolean isUploading() {
        return state == STATE_UPLOADING;
    }

    public boolean isPause() {
        return state == STATE_PAUSE;
    }

    public boolean isPrepared(){
        return state == STATE_PREPARED;
    }

    /**
     * Calls state() first so that a server record whose state is still -1 gets its check_state
     * parsed before the comparison; for example, check_state "3" with state -1 yields true.
     */
    public boolean isCheckFailed() {
        state();
        return state == STATE_CHECK_FAILD;
    }

    public boolean isHotRecomm() {
        state();
        return state == STATE_CHECK_SUCCESS_HOT_RECOMM;
    }

    public boolean isRecomm() {
        state();
        return state == STATE_CHECK_SUCCESS_RECOMM;
    }

    public boolean isNotRecomm() {
        state();
        return state == STATE_CHECK_SUCCESS_NOT_RECOMM;
    }

    public String getExact_tag_id() {
        return exact_tag_id;
    }

    public void setExact_tag_id(String exact_tag_id) {
        this.exact_tag_id = exact_tag_id;
    }

    public String getExact_tag() {
        return exact_tag;
    }

    public void setExact_tag(String exact_tag) {
        this.exact_tag = exact_tag;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getIsMove() {
        return isMove;
    }

    public void setIsMove(String isMove) {
        this.isMove = isMove;
    }

    public String getIsDel() {
        return isDel;
    }

    public void setIsDel(String isDel) {
        this.isDel = isDel;
    }

    /**
     * Reads state without calling state(), so a server record whose state is still -1 relies on
     * isMove alone; failed, draft and waiting-for-review states always allow moving.
     */
    public boolean isCanMove(){
        return (!StringUtils.isEmptySequence(isMove) && isMove.equals("1"))||state==STATE_FAILED||state==STATE_DRAFT||state==STATE_WAIT_CHECK;
    }

    /**
     * Same rule as isCanMove but driven by isDel: "1", or a failed, draft or waiting-for-review
     * state.
     */
    public boolean isCanDelete(){
        return (!StringUtils.isEmptySequence(isDel) && isDel.equals("1"))||state==STATE_FAILED||state==STATE_DRAFT||state==STATE_WAIT_CHECK;
    }

    /**
     * Returns a display label and may change state as a side effect: check_state is parsed into
     * state only when state is -1 and check_state is non-empty. A non-numeric check_state is
     * caught and leaves -1, which gives ""; states 7 and 10 and any unknown code also give "".
     * Example: with state -1 and check_state "9", state becomes 9 and the label for
     * STATE_CHECK_SUCCESS_RECOMM is returned.
     */
    public String state() {
        String text = "";
        if (state == -1 && !TextUtils.isEmpty(check_state)) {
            try {
                state = Integer.parseInt(check_state);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        switch (state) {
            case STATE_WAIT_CHECK:
                text = "待审核";
                break;
            case STATE_CHECK_SUCCESS_NOT_RECOMM:
                text = "审核通过";
                break;
            case STATE_CHECK_SUCCESS_RECOMM:
                text = "已推荐";
                break;
            case STATE_CHECK_FAILD:
                text = "审核不通过";
                break;
            case STATE_UPLOADING:
                text = "上传中";
                break;
            case STATE_PAUSE:
                text = "已暂停";
                break;
            case STATE_FAILED:
                text = "上传失败";
                break;
            case STATE_DRAFT:
                text = "草稿";
                break;
        }
        return text;
    }

    /**
     * Takes the six server fields vid, pic, check_state, upload_time, title and type_from from
     * another record and leaves local fields and state untouched; because state is not reset, the
     * copied check_state is parsed only if state is still -1.
     */
    public void copy(VideoUploadEntity entity) {
        this.vid = entity.vid;
        this.pic = entity.pic;
        this.check_state = entity.check_state;
        this.upload_time = entity.upload_time;
        this.title = entity.title;
        this.type_from = entity.type_from;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the parcel constructor; crop_state, exact_tag_id, isMove and
        // isDel are not written.
        dest.writeLong(this.localId);
        dest.writeString(this.title);
        dest.writeString(this.ablum);
        dest.writeString(this.ablumId);
        dest.writeString(this.ablumType);
        dest.writeString(this.pic);
        dest.writeString(this.video_url);
        dest.writeString(this.category);
        dest.writeString(this.category_id);
        dest.writeString(this.video_tags);
        dest.writeInt(this.state);
        dest.writeLong(this.video_size);
        dest.writeLong(this.upload_size);
        dest.writeLong(this.duration);
        dest.writeString(this.vid);
        dest.writeString(this.pid);
        dest.writeString(this.check_state);
        dest.writeString(this.upload_time);
        dest.writeString(this.video_hash);
        dest.writeString(this.video_key);
        dest.writeString(this.pic_hash);
        dest.writeString(this.pic_key);
        dest.writeString(this.type_from);
        dest.writeString(this.video_original);
        dest.writeString(this.exact_tag);
        dest.writeString(this.brief);
    }

    public static final Creator<VideoUploadEntity> CREATOR = new Creator<VideoUploadEntity>() {
        @Override
        public VideoUploadEntity createFromParcel(Parcel in) {
            return new VideoUploadEntity(in);
        }

        @Override
        public VideoUploadEntity[] newArray(int size) {
            return new VideoUploadEntity[size];
        }
    };
}
