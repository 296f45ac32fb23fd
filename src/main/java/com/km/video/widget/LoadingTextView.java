/*
 * Turns a TextView into a control that, while loading, is disabled, hides its text and draws a
 * spinning arc. startLoading and stopLoading only set flags, and onDraw does the work: it moves
 * the text to lastText, advances the arc angles and rotation, and calls invalidate to draw the
 * next frame. After loading stops, the next onDraw restores lastText into an empty view. With
 * bGradient set, updateColor shifts the arc colour on every frame.
 */
package com.km.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.km.video.R;

public class LoadingTextView extends TextView {

    /**
     * Degrees added to rotation per frame; at 4, a full turn takes 90 frames.
     */
    private int rotationSpeed = 4;// 旋转速度
    private int rotation = 0;// 每次画图时的旋转角度
    private int arcBase = 0;// 圆弧起始角度
    private int arcStart = 0;// 每次画弧时的起始角度
    private int arcSweep = 120;// 每次画弧划过的角度
    private int red = 0;// 圆环的颜色分量
    private int green = 0;
    private int blue = 255;

    private Paint paint;// 画笔

    //总控是否加载动画
    private boolean loading = false;
    private boolean bGradient;

    private String lastText;//记录文字内容

    /**
     * updateColor picks its step from colorPhase % 5; the value only ever increases.
     */
    int colorPhase = 0;
    private int colorStep = 2;


    private int circleColor;//圆环颜色
    private int circleWidth;//圆环宽度
    private int radius;//半径

    private int measuredWidth;
    private int measuredHeight;

    private int centerX;
    private int centerY;

    public LoadingTextView(Context context) {
        this(context, null);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = null;
        try {
            // Defaults are 5 px for the width and the radius.
            ta = context.obtainStyledAttributes(attrs, R.styleable.MaterialCircleView, 0, defStyleAttr);
            this.setbGradient(ta.getBoolean(R.styleable.MaterialCircleView_bGradient, false));
            circleColor = ta.getColor(R.styleable.MaterialCircleView_circleColor, Color.parseColor("#ffd53d"));
            circleWidth = ta.getDimensionPixelSize(R.styleable.MaterialCircleView_circleWidth, 5);
            radius = ta.getDimensionPixelSize(R.styleable.MaterialCircleView_radius, 5);
        } finally {
            if (ta != null)
                ta.recycle();
        }
        // 设置画笔属性
        paint = new Paint();
        // With gradient on, the paint starts from the initial red, green and blue fields, which
        // give pure blue.
        if (isBGradient()) {
            paint.setColor(Color.rgb(red, green, blue));
        } else {
            paint.setColor(circleColor);
        }
        paint.setAntiAlias(true);
        paint.setStrokeWidth(circleWidth);
        paint.setStyle(Paint.Style.STROKE);

    }

    public void setLoadingColor(int colorResourceID) {
        circleColor = getResources().getColor(colorResourceID);
        paint.setColor(circleColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The centre is cached so onDraw can rotate about it and place the arc.
        measuredWidth = this.getMeasuredWidth();
        measuredHeight = this.getMeasuredHeight();
        centerX = measuredWidth / 2;
        centerY = measuredHeight / 2;
    }


    public void startLoading() {
        setEnabled(false);
        loading = true;
    }

    public void stopLoading() {
        setEnabled(true);
        loading = false;
    }


    /**
     * Moves one or two channels by colorStep per frame and advances colorPhase once a channel
     * passes its bound, clamping it. At step 2, green rising from 0 reaches 256 after 128 calls,
     * then clamps to 255.
     */
    private void updateColor() {
        if (this.isBGradient()) {
            switch (colorPhase % 5) {
                // 绿色渐显
                case 0:
                    green += colorStep;

                    if (green > 255) {
                        green = 255;

                        ++colorPhase;
                    }

                    break;

                // 红色渐显，绿色渐隐
                case 1:
                    red += colorStep;
                    green -= colorStep;

                    if (red > 255) {
                        red = 255;
                        green = 0;

                        ++colorPhase;
                    }

                    break;

                // 蓝色渐隐
                case 2:
                    blue -= colorStep;

                    if (blue < 0) {
                        blue = 0;

                        ++colorPhase;
                    }

                    break;

                // 红色渐隐，绿色渐显
                case 3:
                    red -= colorStep;
                    green += colorStep;

                    if (red < 0) {
                        red = 0;
                        green = 255;

                        ++colorPhase;
                    }

                    break;

                // 绿色渐隐，蓝色渐显
                case 4:
                    green -= colorStep;
                    blue += colorStep;

                    if (green < 0) {
                        green = 0;
                        blue = 255;

                        ++colorPhase;
                    }

                    break;

                default:
                    break;
            }

            paint.setColor(Color.rgb(red, green, blue));
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loading) {
            // The text moves to lastText and is cleared so only the arc shows; later frames skip
            // this because the text is then empty.
            if (getText() != null && getText().toString().length() > 0) {
                lastText = getText().toString();
                setText("");
            }
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // 根据每次执行时的圆弧起始角度和每次划过的角度确定圆弧的起始角度和划过的角度  
            if (arcStart == arcBase) {
                arcSweep += 6; // 每次画弧划过的角度逐渐增大
            }

            if ((arcSweep >= 280) || (arcStart > arcBase)) {
                arcStart += 6; // 每次画弧的起始角度逐渐增大
                if (arcSweep > 20) {
                    arcSweep -= 6; // 每次画弧划过的角度逐渐减小
                }
            }

            if (arcStart > (arcBase + 280)) {
                arcStart = arcBase = arcStart; // 这时圆环的起始角度和圆弧起始角度均增大
                arcSweep = 20; // 每次画弧划过的角度变为20度
            }

            // rotationSpeed 为每次旋转时的角度  
            int centerX = this.centerX;
            int centerY = this.centerY;
            updateColor();
            rotation += rotationSpeed; // 每次划过的角度增大 rotationSpeed  
            canvas.rotate(rotation, centerX, centerY); // 进行旋转  

            canvas.drawArc(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius),
                    arcStart, arcSweep, false, paint); // 画弧  
            // Calling invalidate from onDraw keeps requesting frames for as long as loading is
            // true.
            invalidate();
        } else {
            // After stopLoading an empty view gets lastText back; text set in the meantime
            // replaces lastText instead.
            if (getText() == null || getText().toString().length() == 0) {
                setText(lastText);
            } else if (!getText().equals(lastText)) {
                lastText = getText().toString();
            }
        }
    }

    public boolean isBGradient() {
        return bGradient;
    }

    public void setbGradient(boolean bGradient) {
        this.bGradient = bGradient;
    }
}
