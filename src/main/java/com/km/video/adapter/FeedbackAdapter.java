/*
 * Shows a feedback conversation in a RecyclerView as two kinds of chat rows: messages sent by the
 * user and replies to the user. The kind is chosen per item from the entity's isUser flag. Binding
 * fills the avatar, text, time and up to three photo slots from each FeedbackEntity, and a tap on
 * any photo is passed as a string to the optional ImageClickListener. In private mode, the reply
 * at position 0 gets tappable spans over two fixed literals in its text. The list is the caller's
 * own reference and is replaced as a whole through setFeedbacks.
 */
package com.km.video.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.constants.AppConstants;
import com.km.video.entity.FeedbackEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.Navigator;
import com.km.video.utils.ClipboardUtil;
import com.km.video.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter {
    /**
     * View type for rows whose isUser is non-zero; TYPE_TO_ME covers isUser == 0.
     */
    private static final int TYPE_FROM_ME = 1;
    private static final int TYPE_TO_ME = 2;
    private Context context;

    /**
     * When true, a reply at position 0 is rendered as a SpannableString with clickable spans
     * instead of plain text.
     */
    private boolean privateMode;

    private LayoutInflater inflater;

    /**
     * Read when a photo is tapped, not when the row is bound, so a listener set after binding
     * still gets taps; while null, taps do nothing.
     */
    private ImageClickListener imageClickListener = null;

    /**
     * The constructor and setFeedbacks store the caller's list itself, so the caller's later
     * changes to it reach the screen only after a notify call.
     */
    private List<FeedbackEntity> feedbacks = new ArrayList<>();

    public FeedbackAdapter(List<FeedbackEntity> feedbacks, boolean privateMode, Context context) {
        this.feedbacks = feedbacks;
        this.privateMode = privateMode;

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields TYPE_FROM_ME or TYPE_TO_ME, so one of the two cases assigns
        // the holder; any other type would return null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_FROM_ME:
                View viewFromMe = inflater.inflate(R.layout.ys_adapter_message_from_me_item, parent, false);
                holder = new MessageFromMeViewHolder(viewFromMe);
                break;
            case TYPE_TO_ME:
                View viewToMe = inflater.inflate(R.layout.ys_adapter_message_to_me_item, parent, false);
                holder = new MessageToMeViewHolder(viewToMe);
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Guards against a null or empty list before indexing; RecyclerView passes a position
        // below getItemCount.
        if (feedbacks != null && feedbacks.size() > 0) {
            final FeedbackEntity feedback = feedbacks.get(position);
            if (holder instanceof MessageFromMeViewHolder) {
                MessageFromMeViewHolder fromMe = (MessageFromMeViewHolder) holder;
                // The avatar is loaded as a circle, with ys_default_circle shown until the image
                // arrives; the avatar string is handed to Uri.parse as it is.
                GlideLoader.loadCircleImage(context, fromMe.avatarView, Uri.parse(feedback.avatar), R.mipmap.ys_default_circle);
                fromMe.contentView.setText(feedback.content);
                fromMe.timeView.setText(feedback.time);
                fromMe.timeView.setVisibility(View.VISIBLE);

                // Photo slots follow the image count: 0 (or null) hides the whole strip, while 1
                // to 3 show that many slots and hide the rest. For example, two images show
                // photoView1 and photoView2 and hide photoView3. A count above three matches no
                // branch, so the slots keep the visibility from their last bind.
                if (feedback.images == null || feedback.images.size() == 0) {
                   //无图片，隐藏
                    fromMe.photosLayout.setVisibility(View.GONE);
                } else if (feedback.images.size() == 1) {
                    fromMe.photosLayout.setVisibility(View.VISIBLE);
                    fromMe.photoView1.setVisibility(View.VISIBLE);
                    fromMe.photoView2.setVisibility(View.GONE);
                    fromMe.photoView3.setVisibility(View.GONE);

                    GlideLoader.loadUriOrGif(context, fromMe.photoView1, Uri.parse(feedback.images.get(0)), R.drawable.ad_default_bg);

                } else if (feedback.images.size() == 2) {
                    fromMe.photosLayout.setVisibility(View.VISIBLE);
                    fromMe.photoView1.setVisibility(View.VISIBLE);
                    fromMe.photoView2.setVisibility(View.VISIBLE);
                    fromMe.photoView3.setVisibility(View.GONE);

                    GlideLoader.loadUriOrGif(context, fromMe.photoView1, Uri.parse(feedback.images.get(0)), R.drawable.ad_default_bg);
                    GlideLoader.loadUriOrGif(context, fromMe.photoView2, Uri.parse(feedback.images.get(1)), R.drawable.ad_default_bg);

                } else if (feedback.images.size() == 3) {
                    fromMe.photosLayout.setVisibility(View.VISIBLE);
                    fromMe.photoView1.setVisibility(View.VISIBLE);
                    fromMe.photoView2.setVisibility(View.VISIBLE);
                    fromMe.photoView3.setVisibility(View.VISIBLE);

                    GlideLoader.loadUriOrGif(context, fromMe.photoView1, Uri.parse(feedback.images.get(0)), R.drawable.ad_default_bg);
                    GlideLoader.loadUriOrGif(context, fromMe.photoView2, Uri.parse(feedback.images.get(1)), R.drawable.ad_default_bg);
                    GlideLoader.loadUriOrGif(context, fromMe.photoView3, Uri.parse(feedback.images.get(2)), R.drawable.ad_default_bg);
                }
                // Each slot reports the image at its own fixed index (0, 1, 2), looked up when
                // tapped; slots set to GONE receive no taps.
                fromMe.photoView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(imageClickListener!=null){
                            imageClickListener.onImageClick(feedback.images.get(0));
                        }
                    }
                });
                fromMe.photoView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(imageClickListener!=null){
                            imageClickListener.onImageClick(feedback.images.get(1));
                        }
                    }
                });
                fromMe.photoView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(imageClickListener!=null){
                            imageClickListener.onImageClick(feedback.images.get(2));
                        }
                    }
                });
            } else if (holder instanceof MessageToMeViewHolder) {
                // Same steps as the sent-message branch, except that the content may carry
                // clickable spans.
                MessageToMeViewHolder toMe = (MessageToMeViewHolder) holder;
                GlideLoader.loadCircleImage(context, toMe.avatarView, Uri.parse(feedback.avatar), R.mipmap.ys_default_circle);
                // Only the reply at position 0, and only in private mode, is scanned for the two
                // literals; every other reply takes the plain-text branch.
                if(position == 0 && privateMode){
                    SpannableString spannableString = new SpannableString(feedback.content);
                    // indexOf finds only the first occurrence, so only that one becomes clickable.
                    // The span covers [start, start + length): content "join 123456789 now" gives
                    // start 5 and end 14. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing
                    // when text is inserted at its edges.
                    if(feedback.content.indexOf("123456789")!=-1){
                        spannableString.setSpan(new ClickableSpan() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // The fallback toast with the group number appears
                                                        // only when Navigator.openQqScan returns false.
                                                        if (!Navigator.openQqScan(context, AppConstants.wechatAppSecret)) {
                                                            ToastUtils.showToast(KmApplicationLike.mContext, "未检测到QQ，您可以手动加入QQ群123456789");
                                                        }
                                                    }

                                                    @Override
                                                    public void updateDrawState(TextPaint ds) {
                                                        // super applies the standard link styling (link
                                                        // colour and underline) first; the colour is then
                                                        // overridden with color_0030e9 while the underline
                                                        // stays.
                                                        super.updateDrawState(ds);
                                                        ds.setColor(context.getResources().getColor(R.color.color_0030e9));//链接颜色
                                                    }
                                                }
                                , feedback.content.indexOf("123456789"), feedback.content.indexOf("123456789") + "123456789".length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    // Second span, built like the first but over the other literal. A tap copies
                    // that literal to the clipboard and confirms with a toast. Both spans can be
                    // present in one message.
                    if(feedback.content.indexOf("example_group01")!=-1){
                        spannableString.setSpan(new ClickableSpan() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        ClipboardUtil.copyToClipboard(KmApplicationLike.mContext,"example_group01");
                                                        ToastUtils.showToast(KmApplicationLike.mContext, "微信交流群号复制成功");
                                                    }

                                                    @Override
                                                    public void updateDrawState(TextPaint ds) {
                                                        super.updateDrawState(ds);
                                                        ds.setColor(context.getResources().getColor(R.color.color_0030e9));
                                                    }
                                                }
                                , feedback.content.indexOf("example_group01"), feedback.content.indexOf("example_group01") + "example_group01".length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The spannable is built from feedback.content, so the literals are searched
                    // in the text exactly as received.
                    toMe.contentView.setText(spannableString);
                    // Without LinkMovementMethod the TextView does not route touches to
                    // ClickableSpan, so the spans would be drawn but would not react.
                    toMe.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                }else{
                    toMe.contentView.setText(feedback.content);
                }
                toMe.timeView.setVisibility(View.VISIBLE);
                toMe.timeView.setText(feedback.time);
                // Same slot rule as for sent messages: 0 hides the strip, 1 to 3 show that many
                // slots, and larger counts change nothing.
                if (feedback.images == null || feedback.images.size() == 0) {
                    //无图片，隐藏
                    toMe.photosLayout.setVisibility(View.GONE);
                } else if (feedback.images.size() == 1) {
                    toMe.photosLayout.setVisibility(View.VISIBLE);
                    toMe.photoView1.setVisibility(View.VISIBLE);
                    toMe.photoView2.setVisibility(View.GONE);
                    toMe.photoView3.setVisibility(View.GONE);

                    GlideLoader.loadUriOrGif(context, toMe.photoView1, Uri.parse(feedback.images.get(0)), R.drawable.ad_default_bg);

                } else if (feedback.images.size() == 2) {
                    toMe.photosLayout.setVisibility(View.VISIBLE);
                    toMe.photoView1.setVisibility(View.VISIBLE);
                    toMe.photoView2.setVisibility(View.VISIBLE);
                    toMe.photoView3.setVisibility(View.GONE);

                    GlideLoader.loadUriOrGif(context, toMe.photoView1, Uri.parse(feedback.images.get(0)), R.drawable.ad_default_bg);
                    GlideLoader.loadUriOrGif(context, toMe.photoView2, Uri.parse(feedback.images.get(1)), R.drawable.ad_default_bg);

                } else if (feedback.images.size() == 3) {
                    toMe.photosLayout.setVisibility(View.VISIBLE);
                    toMe.photoView1.setVisibility(View.VISIBLE);
                    toMe.photoView2.setVisibility(View.VISIBLE);
                    toMe.photoView3.setVisibility(View.VISIBLE);

                    GlideLoader.loadUriOrGif(context, toMe.photoView1, Uri.parse(feedback.images.get(0)), R.drawable.ad_default_bg);
                    GlideLoader.loadUriOrGif(context, toMe.photoView2, Uri.parse(feedback.images.get(1)), R.drawable.ad_default_bg);
                    GlideLoader.loadUriOrGif(context, toMe.photoView3, Uri.parse(feedback.images.get(2)), R.drawable.ad_default_bg);
                }
                // Index lookup happens at tap time, as in the sent-message branch.
                toMe.photoView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(imageClickListener!=null){
                            imageClickListener.onImageClick(feedback.images.get(0));
                        }
                    }
                });
                toMe.photoView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(imageClickListener!=null){
                            imageClickListener.onImageClick(feedback.images.get(1));
                        }
                    }
                });
                toMe.photoView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(imageClickListener!=null){
                            imageClickListener.onImageClick(feedback.images.get(2));
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-zero isUser, not just 1, counts as sent by the user.
        return feedbacks.get(position).isUser != 0 ? TYPE_FROM_ME : TYPE_TO_ME;
    }

    @Override
    public int getItemCount() {
        // Unlike onBindViewHolder this does not check for null, so feedbacks must be non-null
        // whenever RecyclerView asks for the count.
        return feedbacks.size();
    }

    /**
     * Both holder classes look up the same view ids; they differ only in the layout they are
     * inflated from.
     */
    class MessageFromMeViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        ImageView photoView1;
        ImageView photoView2;
        ImageView photoView3;
        TextView contentView;
        TextView timeView;
        LinearLayout photosLayout;

        public MessageFromMeViewHolder(View itemView) {
            super(itemView);

            this.timeView = (TextView) itemView.findViewById(R.id.tv_message_time);
            this.avatarView = (ImageView) itemView.findViewById(R.id.iv_message_avatar);
            this.photoView1 = (ImageView) itemView.findViewById(R.id.iv_message_photo1);
            this.photoView2 = (ImageView) itemView.findViewById(R.id.iv_message_photo2);
            this.photoView3 = (ImageView) itemView.findViewById(R.id.iv_message_photo3);
            this.contentView = (TextView) itemView.findViewById(R.id.private_message_tv);
            this.photosLayout = (LinearLayout) itemView.findViewById(R.id.ll_message_photo);
        }
    }

    class MessageToMeViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        ImageView photoView1;
        ImageView photoView2;
        ImageView photoView3;
        TextView contentView;
        TextView timeView;
        LinearLayout photosLayout;

        public MessageToMeViewHolder(View itemView) {
            super(itemView);

            this.timeView = (TextView) itemView.findViewById(R.id.tv_message_time);
            this.avatarView = (ImageView) itemView.findViewById(R.id.iv_message_avatar);
            this.photoView1 = (ImageView) itemView.findViewById(R.id.iv_message_photo1);
            this.photoView2 = (ImageView) itemView.findViewById(R.id.iv_message_photo2);
            this.photoView3 = (ImageView) itemView.findViewById(R.id.iv_message_photo3);
            this.contentView = (TextView) itemView.findViewById(R.id.private_message_tv);
            this.photosLayout = (LinearLayout) itemView.findViewById(R.id.ll_message_photo);
        }
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * Swaps in the caller's list and redraws every row; passing the same list again after changing
     * it also refreshes the rows.
     */
    public void setFeedbacks(List<FeedbackEntity> feedbacks) {
        this.feedbacks = feedbacks;
        this.notifyDataSetChanged();
    }

    /**
     * Receives the string stored in feedback.images for the tapped slot, not parsed into a Uri.
     */
    public interface ImageClickListener {
        void onImageClick(String imageUrl);
    }
}
