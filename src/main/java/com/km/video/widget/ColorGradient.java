/*
 * Blends two colours by a fraction, one RGB channel at a time. Setters return this so calls can be
 * chained. getCurrentColor moves from the start colour toward the end colour, and getInverseColor
 * moves back from the end toward the start. The hex getters format those results. Color.rgb always
 * returns a fully opaque colour, so the alpha of the inputs is ignored.
 */
package com.km.video.widget;

import android.graphics.Color;

public class ColorGradient {
    private int startColor;
    private int endColor;
    private float fraction;

    public ColorGradient()
    {
    }

    public ColorGradient setStartColor(int startColor)
    {
        this.startColor = startColor;
        return this;
    }

    public ColorGradient setEndColor(int endColor)
    {
        this.endColor = endColor;
        return this;
    }

    public ColorGradient setStartColor(String startColor)
    {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a
        // colour name it does not know.
        this.startColor = Color.parseColor(startColor);
        return this;
    }

    public ColorGradient setEndColor(String endColor)
    {
        this.endColor = Color.parseColor(endColor);
        return this;
    }

    public ColorGradient fromWhiteTo(int endColor)
    {
        this.setStartColor(0xFFFFFFFF);
        this.setEndColor(endColor);
        return this;
    }

    public ColorGradient fromColorToBlack(int startColor)
    {
        this.setStartColor(startColor);
        this.setEndColor(0xFF000000);
        return this;
    }

    /**
     * 设置比例
     * @param fraction 取值：0~1
     */
    public ColorGradient setFraction(float fraction)
    {
        // The fraction is not clamped. Values outside 0 to 1 push channels past the two colours
        // instead of stopping at them.
        this.fraction = fraction;
        return this;
    }

    /**
     * 获取当前的rgb颜色值
     */

    public int getCurrentColor()
    {
        int redStart = Color.red(startColor);
        int blueStart = Color.blue(startColor);
        int greenStart = Color.green(startColor);

        int redEnd = Color.red(endColor);
        int blueEnd = Color.blue(endColor);
        int greenEnd = Color.green(endColor);

        // Each channel is truncated toward zero. For example, red going from 0 to 200 at a
        // fraction of 0.25 gives 0 + (int)50 = 50.
        int red = redStart + (int)((redEnd - redStart) * fraction);
        int greed = greenStart + (int)((greenEnd - greenStart) * fraction);
        int blue = blueStart + (int)((blueEnd - blueStart) * fraction);

        return Color.rgb(red, greed, blue);
    }


    /**
     * 获取反向颜色
     */
    public int getInverseColor()
    {
        int redStart = Color.red(startColor);
        int blueStart = Color.blue(startColor);
        int greenStart = Color.green(startColor);

        int redEnd = Color.red(endColor);
        int blueEnd = Color.blue(endColor);
        int greenEnd = Color.green(endColor);

        // This mirrors getCurrentColor from the other end. With the same numbers, red becomes 200
        // - 50 = 150, which is the current colour at fraction 0.75 apart from truncation.
        int red =  redEnd - (int)((redEnd - redStart) * fraction);
        int greed = greenEnd - (int)((greenEnd - greenStart) * fraction);
        int blue = blueEnd - (int)((blueEnd - blueStart) * fraction);

        return Color.rgb(red, greed, blue);
    }

    public String getInverseHex()
    {
        // The mask drops the alpha byte and %06X pads to six uppercase digits, so 0xFF0A0B0C
        // becomes "#0A0B0C".
        int hex = getInverseColor() & 0XFFFFFF;
        return String.format("#%06X", hex);
    }

    public String getCurrentHex()
    {
        int hex = getCurrentColor() & 0XFFFFFF;
        return String.format("#%06X", hex);
    }
}
