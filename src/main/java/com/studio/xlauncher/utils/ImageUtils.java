/*
 * Static bitmap helpers that share no state: drawable and bitmap conversion, scaling, decoding a
 * resource near a target width, JPEG re-encoding under a size cap, dimming an ImageView with a
 * colour filter, and drawing QR codes with ZXing. The width-targeted decode is the only method
 * that recycles a bitmap, and it recycles only its own intermediate one.
 */
package com.studio.xlauncher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 图片工具：Drawable 与 Bitmap 互转、按宽度解码、压缩、ImageView 亮度调整。
 */
public class ImageUtils {

    private static final String tag = "ImageUtils";

    /**
     * 屏幕高度（像素），取自窗口的显示尺寸。
     */
    public static int getScreenHeight(Activity activity) {
        // Takes an Activity rather than any Context because the display is reached through the
        // activity's window manager.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Always draws into a new bitmap, so the caller may recycle the result without touching the
     * drawable's own bitmap. A drawable without intrinsic size gives a 1x1 bitmap.
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a fixed size,
        // and createBitmap rejects sizes below 1, hence the clamp.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        // Only opaque drawables can drop the alpha channel and use RGB_565, which takes half the
        // bytes per pixel.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the new bitmap for a full draw; the drawable keeps these bounds
        // afterwards.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * 按比例缩放位图：宽乘 sx、高乘 sy（至少 1 像素）。比例都为 1 时原样返回，null 返回 null。
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float sx, float sy) {
        if (bitmap == null) {
            return null;
        }
        // A scale of 1 on both axes returns the same object, so the caller must not recycle the
        // input and the result separately in that case.
        if (sx == 1f && sy == 1f) {
            return bitmap;
        }
        // Example: 200x100 with sx=0.5 and sy=0.25 gives 100x25; a product that rounds to 0 is
        // raised to 1, because createScaledBitmap needs a positive size.
        int w = Math.max(1, Math.round(bitmap.getWidth() * sx));
        int h = Math.max(1, Math.round(bitmap.getHeight() * sy));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * 基于ImageView 改变图片亮度：light&lt;0 变暗，否则清除滤镜。
     */
    public static void changeLight(ImageView imageView, int light) {
        if (imageView == null) {
            return;
        }
        // Adds light to R, G and B on the 0-255 scale and leaves alpha alone, so light=-50 turns
        // (120, 80, 30) into (70, 30, 0) after clamping.
        if (light < 0) {
            ColorMatrix cMatrix = new ColorMatrix();
            cMatrix.set(new float[]{
                    1, 0, 0, 0, light,
                    0, 1, 0, 0, light,
                    0, 0, 1, 0, light,
                    0, 0, 0, 1, 0
            });
            imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        } else {
            imageView.setColorFilter(null);
        }
    }

    public static Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Decodes resId from resources, subsampled by powers of two while the image stays at least
     * bmpWidth wide, then scaled to exactly bmpWidth keeping the aspect ratio.
     */
    public static Bitmap getBitmap(Context context, Resources resources, int resId, int bmpWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int sample = 1;
        if (bmpWidth > 0) {
            // Doubles the sample while one more halving would still leave at least bmpWidth.
            // Example: outWidth 1000 and bmpWidth 300: 1000/2=500 passes and 1000/4=250 fails, so
            // sample 2 decodes about 500 wide.
            while (options.outWidth / (sample * 2) >= bmpWidth) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
        if (bitmap == null || bmpWidth <= 0 || bitmap.getWidth() == bmpWidth) {
            return bitmap;
        }
        // Keeps the aspect ratio: a 500x400 decode scaled to 300 wide gives
        // round(400*300/500)=240.
        int h = Math.max(1, Math.round(bitmap.getHeight() * (bmpWidth * 1.0f) / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bmpWidth, h, true);
        // createScaledBitmap may hand back its source, and that bitmap must not then be recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Re-encodes as JPEG, lowering the quality in steps of 10 until the data is at most size KB
     * (or quality reaches 10), and decodes the result.
     */
    public static Bitmap compressImage(Bitmap image, int size) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer division rounds down, so 1500 bytes counts as 1 KB; quality stops at 10 even if
        // the data is still over size.
        while (baos.toByteArray().length / 1024 > size && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(bais, null, null);
    }

    /**
     * 生成二维码：content 编码为 size x size 像素的黑白 QR 位图（UTF-8，留白 1 格）。
     * content 为空、size 不大于 0 或编码失败时返回 null。
     */
    public static Bitmap encodeAsBitmap(String content, int size) {
        if (content == null || content.length() == 0 || size <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // The sizes are read from the matrix, because the writer may return a larger one than
        // requested when size is too small for the code.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, with pixel (x, y) at y*width + x; set modules are
                // black and the rest are white.
                pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
