/*
 * Blurs a bitmap in software with a stack blur. blur() picks or copies the target bitmap and reads
 * its pixels into one array. It then runs blurPass along rows, repacks the per-channel results
 * into that array, runs blurPass along columns, and repacks again. blurPass keeps a ring of
 * 2*radius+1 unpacked pixels and three running sums per channel, so each output costs the same few
 * updates whatever the radius. Pixels past the border repeat the edge pixel.
 */
package com.km.video.glide.blur;

import android.graphics.Bitmap;

/**
 * 纯 Java 的栈模糊 (Stack Blur): 先逐行、再逐列, 每个像素取半径内加权 (三角形权重) 的平均值
 */
public class JavaBlur {

    /**
     * @param sentBitmap        原图
     * @param radius            模糊半径, 小于 1 时原样返回
     * @param canReuseInBitmap  是否直接在原图上模糊 (原图需可修改), 否则先复制一份
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        // The original is blurred in place only when the caller allows it and it is mutable.
        // Otherwise a mutable copy is made, with ARGB_8888 used when the config is unknown.
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        }
        // A radius below 1 returns the chosen bitmap unblurred, which may already be a copy.
        if (radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        // div is the window width; for radius 2 it is 5, and the weights 1,2,3,2,1 sum to divSum
        // 9.
        int div = radius + radius + 1;
        // 三角形权重之和 (radius + 1)^2
        int divSum = (radius + 1) * (radius + 1);
        int[] r = new int[w * h];
        int[] g = new int[w * h];
        int[] b = new int[w * h];
        int[] a = new int[w * h];

        // 逐行
        blurPass(pix, r, g, b, a, w, h, radius, div, divSum, true);
        // 逐列, 以逐行的结果为输入
        for (int i = 0; i < pix.length; i++) {
            // After integer division each channel stays within 0..255, so repacking cannot spill
            // into a neighbouring byte. The column pass then reads the row results.
            pix[i] = (a[i] << 24) | (r[i] << 16) | (g[i] << 8) | b[i];
        }
        blurPass(pix, r, g, b, a, w, h, radius, div, divSum, false);
        for (int i = 0; i < pix.length; i++) {
            pix[i] = (a[i] << 24) | (r[i] << 16) | (g[i] << 8) | b[i];
        }

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 一个方向上的模糊: horizontal 为 true 时处理每一行, 否则处理每一列。
     * 栈里保存窗口内 div 个像素, 左半边 (含中心) 与右半边分别累加, 窗口移动时只增减边缘的像素
     */
    private static void blurPass(int[] pix, int[] rOut, int[] gOut, int[] bOut, int[] aOut,
                                 int w, int h, int radius, int div, int divSum, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int[][] stack = new int[div][4];

        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            int rSum = 0, gSum = 0, bSum = 0, aSum = 0;
            int rIn = 0, gIn = 0, bIn = 0, aIn = 0;
            int rOutSum = 0, gOutSum = 0, bOutSum = 0, aOutSum = 0;

            for (int i = -radius; i <= radius; i++) {
                // Clamping repeats the first pixel for positions left of the edge, and the last
                // pixel when the line is shorter than the radius.
                int p = pix[base + step * Math.min(length - 1, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                sir[0] = (p >> 16) & 0xff;
                sir[1] = (p >> 8) & 0xff;
                sir[2] = p & 0xff;
                sir[3] = (p >>> 24) & 0xff;
                int weight = radius + 1 - Math.abs(i);
                rSum += sir[0] * weight;
                gSum += sir[1] * weight;
                bSum += sir[2] * weight;
                aSum += sir[3] * weight;
                // Center and left entries form the outgoing sum and right entries the incoming
                // sum. Subtracting one and adding the other shifts every triangular weight by one
                // step.
                if (i > 0) {
                    rIn += sir[0];
                    gIn += sir[1];
                    bIn += sir[2];
                    aIn += sir[3];
                } else {
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                    aOutSum += sir[3];
                }
            }

            int stackPointer = radius;
            for (int x = 0; x < length; x++) {
                int index = base + step * x;
                // For radius 1 and one channel 10,20,30: the stack starts 10,10,20, the sum is 50
                // and the output is 50/4=12. After the update the sum is 80, so the next output is
                // 20.
                rOut[index] = rSum / divSum;
                gOut[index] = gSum / divSum;
                bOut[index] = bSum / divSum;
                aOut[index] = aSum / divSum;

                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                aSum -= aOutSum;

                // 窗口最左边的像素出栈
                int stackStart = stackPointer - radius + div;
                // This is the slot of the oldest, leftmost pixel; it is reused for the new
                // right-hand pixel.
                int[] sir = stack[stackStart % div];
                rOutSum -= sir[0];
                gOutSum -= sir[1];
                bOutSum -= sir[2];
                aOutSum -= sir[3];

                // 右边新的像素入栈
                int p = pix[base + step * Math.min(x + radius + 1, length - 1)];
                sir[0] = (p >> 16) & 0xff;
                sir[1] = (p >> 8) & 0xff;
                sir[2] = p & 0xff;
                sir[3] = (p >>> 24) & 0xff;
                rIn += sir[0];
                gIn += sir[1];
                bIn += sir[2];
                aIn += sir[3];

                rSum += rIn;
                gSum += gIn;
                bSum += bIn;
                aSum += aIn;

                // 中心右移一位: 新的中心从右半边移到左半边
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer % div];
                rOutSum += sir[0];
                gOutSum += sir[1];
                bOutSum += sir[2];
                aOutSum += sir[3];
                rIn -= sir[0];
                gIn -= sir[1];
                bIn -= sir[2];
                aIn -= sir[3];
            }
        }
    }
}
