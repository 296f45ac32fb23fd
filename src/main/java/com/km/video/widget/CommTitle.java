/*
 * A title bar that inflates its layout once and exposes its back, delete, finish, close and right
 * controls, so screens can set texts, images and click handlers on them. Text setters such as
 * setDeleteTxt also make their view visible. showBackText swaps the image back button for text
 * back and close controls. Background setters act on the inner container, whereas setTitleAlpha
 * and alignTitleLeft change only the title text.
 */
package com.km.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;

public class CommTitle extends RelativeLayout {
    private CiMarqueeTextView titleText = null;
    private TextView deleteText = null;
    private TextView finishText = null;
    private ImageView backBtn = null;
    private TextView backText=null;
    private TextView closeText=null;
    private ImageView rightBtn = null;
    private RelativeLayout titleContainer = null;
    private View titleView = null;

    public CommTitle(Context context) {
        // Both shorter constructors chain into the three-argument one, so initView runs exactly
        // once on every construction path.
        this(context, null);
    }

    public CommTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ys_comm_title_layout, this);
        titleText = (CiMarqueeTextView) findViewById(R.id.comm_title_txt);
        deleteText = (TextView) findViewById(R.id.comm_title_delete);
        finishText = (TextView) findViewById(R.id.comm_title_finish);
        // The finish label starts in the selected state, so any state-dependent styling its layout
        // defines shows the selected look.
        finishText.setSelected(true);
        backBtn = (ImageView) findViewById(R.id.comm_title_back);
        backText= (TextView) findViewById(R.id.comm_title_text_back);
        closeText= (TextView) findViewById(R.id.comm_title_close);
        rightBtn = (ImageView) findViewById(R.id.comm_title_right);
        titleContainer = (RelativeLayout) findViewById(R.id.comm_title_container);
        titleView = findViewById(R.id.comm_title_view);

    }

    public ImageView getBackBtn() {
        return backBtn;
    }
    public TextView getmDelete(){
        return deleteText;
    }
    public TextView getmFinish(){
        return finishText;
    }
    public TextView getmBackTv(){
        return backText;
    }
    public TextView getmCloseTv(){
        return closeText;
    }
    /**
     * Returns the back button's view id so a click handler can compare it with the id of the
     * clicked view; getRightId does the same for the right button.
     */
    public int getBackId() {
        return backBtn.getId();
    }

    public void setTitle(String txt) {
        titleText.setText(txt);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public TextView getTitle() {
        return titleText;
    }

    public void setDeleteTxt(String txt) {
        deleteText.setVisibility(View.VISIBLE);
        deleteText.setText(txt);
    }

    public void setFinishTxt(String txt) {
        finishText.setVisibility(View.VISIBLE);
        finishText.setText(txt);
    }

/**
 * Shows the text back and close controls and takes the image back button out of layout with GONE.
 */
public void showBackText(){
    backText.setVisibility(View.VISIBLE);
    closeText.setVisibility(View.VISIBLE);
    backBtn.setVisibility(View.GONE);
}
    public void setBackImg(int resId) {
        backBtn.setImageResource(resId);
    }
    
    /**
     * toString turns the displayed CharSequence into a plain String and drops any styling spans.
     */
    public String getTitleTxt(){
        return titleText.getText().toString();
    }

    public void showRightBtn() {
        rightBtn.setVisibility(View.VISIBLE);
    }
    
    /**
     * INVISIBLE keeps the space the button takes in layout, unlike the GONE used in showBackText.
     */
    public void hideBackBtn() {
        backBtn.setVisibility(View.INVISIBLE);
    }
    public void hideTitleView(){
        titleView.setVisibility(View.INVISIBLE);
    }

    public void setRightImageResource(int resId) {
        rightBtn.setImageResource(resId);
    }

    public ImageView getRightBtn() {
        return rightBtn;
    }

    public int getRightId() {
        return rightBtn.getId();
    }

    /**
     * Takes a color resource id, not a color value; the resolved color replaces any drawable set
     * by setTitleBackgroudDrawable.
     */
    public void setTitleBackgroud(int colorId) {
        titleContainer.setBackgroundColor(getContext().getResources().getColor(colorId));
    }
    public void setTitleBackgroudDrawable(int resId){
        titleContainer.setBackgroundDrawable(getResources().getDrawable(resId));
    }

     public void setTitleAlpha(float alpha){
         titleText.setAlpha(alpha);
     }
    public  void  alignTitleLeft(){
        titleText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    }
}
