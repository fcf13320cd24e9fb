/*
 * Static helpers for Android bitmaps. They render a QR code into an ImageView, decode images from
 * resources or file paths with subsampling to limit memory, scale or rotate bitmaps with a Matrix,
 * and recycle bitmaps held by views. File decoding takes two passes: a bounds-only decode fills
 * outWidth and outHeight, one of the two calculateInSampleSize overloads picks a sample size, and
 * a second decode reads the reduced pixels. getSmallBitmap then reads the EXIF orientation and
 * rotates the result upright. The screen-size helpers supply the sizes that clipping writes into a
 * view's layout.
 */
package com.jalnevo.qmsdk.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapTool { 
    /**
     * Every QR call shares these values, so the encoded matrix, the pixel array and the bitmap are
     * all 200 by 200; because they are static and non-final, a change here affects all later
     * calls.
     */
    private static int QR_WIDTH = 200, QR_HEIGHT = 200;

    /**
     * 生成二维码位图
     * @param str 二维码内容
     * @param iv 显示二维码的控件
     */
    public static void createQRImage(String str, ImageView iv) {
        try {
            // Null or empty content returns without touching the ImageView, so the view keeps
            // whatever it showed before.
            if (str == null || "".equals(str) || str.length() < 1) {
                return;
            }

            //使用约束参数 EncodeHintType
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // The hint makes the writer encode the content as UTF-8 bytes, so text such as Chinese
            // characters is carried as UTF-8.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //生成二维矩阵,编码时指定格式、大小
            BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            //二维矩阵转为一维像素数组，利于画到画板上
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            //行
            for (int y = 0; y < QR_HEIGHT; y++) {
                //列
                for (int x = 0; x < QR_WIDTH; x++) {
                    // BitMatrix.get takes the column first, while pixels are stored row by row, so
                    // module x=3, y=2 lands at index 2*200+3 = 403.
                    if (matrix.get(x, y)) {
                        //该位置用黑色填充
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        //该位置用白色填充
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }

            //创建画布,构造一个空白的可供我们作画的bitmap
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            //调用接口给bitmap填充色彩
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            // This updates a view, so callers must invoke the method on the UI thread.
            iv.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // On an encoding failure the trace is printed and the view is left unchanged.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    } 
    /**
     * 获取屏幕宽度
     * 
     * @param context
     */
    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // The size comes from the window service's default display in pixels and follows the
        // current orientation, as the height does.
        return display.getWidth();
    } 
    /**
     * 获取屏幕高度
     * @param context
     */
    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getHeight();
    }
    /**
     * 通过加载流的方式展示图片 、防止内存溢出   
     * @param imageView
     * @param resId
     */
    public static void loadbitmap(ImageView   imageView, int resId,Activity activity) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A sample size of 2 halves each side, so a 1000x800 resource decodes to 500x400, a
            // quarter of the pixels; RGB_565 then stores 2 bytes per pixel instead of 4 and drops
            // alpha.
            opt.inSampleSize = 2;   
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            //获取资源图片
            InputStream  stream = activity.getResources().openRawResource(resId);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(stream,null,opt);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            ReferenceQueue<Bitmap> referQueue=new ReferenceQueue<Bitmap>();        
            SoftReference<Bitmap> softReference=new SoftReference<Bitmap>(bitmap, referQueue);  
            imageView.setImageBitmap(bitmap); 
    }
    /**
     *  清除imageview的bitmap和drawable
     * @param imageView
     */
    public static void clearImage(ImageView imageView)
    {
    	// A null view does nothing.
    	if(imageView==null) return;
    	Drawable draw= imageView.getDrawable();
    	if(draw!=null&&draw instanceof BitmapDrawable )
    	{
    		Bitmap bitmap=((BitmapDrawable) draw).getBitmap();
    		// If the drawable holds no bitmap, the method returns here, leaving the drawable on
    		// the view with its callback attached.
    		if(bitmap==null) return;
    		// After recycling, the bitmap cannot be drawn, so nothing else may still reference it;
    		// the view's image is cleared next.
    		bitmap.recycle();
    	}
    	imageView.setImageBitmap(null);
    	// Clearing the callback stops the drawable from invalidating this view.
    	if(draw!=null)
    	draw.setCallback(null);
    } 
    /**
     * 
     * @param path 原图路径
     * @param destWidth 目标图片的宽度
     * @param destHeight 目标图片的高度
     * @param needCrop 是否等比缩放
     */
    public static Bitmap zoomBitmap(String path,int destWidth,int destHeight,boolean needCrop) {
    	BitmapFactory.Options opts=new BitmapFactory.Options();
        // This is the bounds-only pass: no pixels are allocated and decodeFile returns null, but
        // outWidth and outHeight are filled for the sample-size calculation.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // This uses the tiered integer overload. For example, a 4000x3000 file with a 1000x1000
        // target gives ratios 4.0 and 3.0, so inSampleSize is 4.
        opts.inSampleSize = calculateInSampleSize(opts.outWidth,opts.outHeight, destWidth, destHeight);
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        try
        {
           bitmap = BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e)
        {
           bitmap = null;
        }
        if(bitmap==null) return null;
        int imgWidth=bitmap.getWidth();
        int imgHeight=bitmap.getHeight();
		Matrix matrix = new Matrix();
	    // The scales come from the decoded, already-subsampled size, so the output reaches
	    // destWidth x destHeight whatever sample size was used.
	    float scaleWidth = ((float) destWidth / imgWidth);
		float scaleHeight = ((float) destHeight / imgHeight);
		// Without needCrop each axis is scaled to exactly the target, which can stretch the image;
		// with needCrop the smaller factor keeps the aspect ratio and fits inside the target. For
		// example, 1000x500 into 200x200 has scales 0.2 and 0.4, giving 200x200 stretched, or
		// 200x100 with needCrop.
		if (!needCrop) {
			matrix.postScale(scaleWidth, scaleHeight);
		} else {
			float scale = (scaleWidth <= scaleHeight) ? scaleWidth : scaleHeight;
			matrix.postScale(scale, scale);
		}
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, imgWidth,imgHeight, matrix, true);
	    // createBitmap may return the source itself, so the source is recycled only when a
	    // separate scaled copy exists.
	    if(bitmap!=null&&bitmap!=resizeBmp&&!bitmap.isRecycled()) 
	    { 
	    	bitmap.recycle();
	    }
	    // This is only a hint to the runtime to collect; nothing waits on it.
	    System.gc();
		return resizeBmp;
    }
    
    /**
     * 根据路径获取本地bitmap,该方法所创建的bitmap图片不编辑,不缩放   
     * @param strurl 图片路径
     */
    public static Bitmap getBitmap(String strurl){ 
        Bitmap  bmp = null;
        try
        {
        	// This is a full-resolution decode with no options; null is returned when the file
        	// cannot be decoded or memory runs out.
        	bmp=BitmapFactory.decodeFile(strurl);
        } catch (OutOfMemoryError e)
        {
           bmp = null;
        } 
        return bmp;
    }
    
    /** * 根据路径获得图片并压缩返回bitmap用于显示
     * @param imagesrc 图片路径
     */
    public static Bitmap getSmallBitmap(String imagesrc) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagesrc, options);
        // Calculate inSampleSize
        int    inSampleSize = calculateInSampleSize(options, 720, 1080);
        options.inSampleSize = inSampleSize;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap= BitmapFactory.decodeFile(imagesrc, options);
        // A path that cannot be decoded returns null before any EXIF read.
        if(bitmap==null) return null;
        int degree     = readPictureDegree(imagesrc);//获取相片拍摄角度
        // Even at degree 0 the bitmap still passes through createBitmap, with an identity
        // rotation.
        bitmap		   = rotateBitmap(bitmap, degree);//旋转图片拍摄时的角度
        return  bitmap; 
    } 
    /**
     * 读取图片旋转角度
     * @param path
     */
    private static int readPictureDegree(String path) {
        int degree  = 0;
        try {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Only the three pure rotations map to an angle; normal, mirrored, transposed or
                // missing tags, and a failed EXIF read, all give 0.
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
        } catch (IOException e) {
        	    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return degree;
    } 
    /**
     * 旋转图片
     * @param bitmap 图片对象
     * @param degress 角度
     * @return Bitmap
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degress) { 
        if (bitmap != null) {
            Matrix m = new Matrix();
            int width  = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Rotating by 90 or 270 swaps the sides, so 4000x3000 comes back as 3000x4000;
            // filtering smooths the resampled pixels.
            m.postRotate(degress);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
            return bitmap;
        }
        return bitmap;
    }
    /**
     * 根据图片的高度和宽度缩放.
     * @param options
     * @param reqWidth 期望的图片宽度
     * @param reqHeight 期望的图片高度
     * @return BitmapFactory.Options int
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width  = options.outWidth;
        int inSampleSize = 1;
        // The sample size stays 1 unless a side exceeds the target. Ratios are rounded rather than
        // floored, and the larger one wins: 1000x1500 against 720x1080 gives 1.39 on both axes,
        // which rounds to 1, so the image decodes at full size although it exceeds the target.
        if (height > reqHeight || width > reqWidth) { 
            final int heightRatio = Math.round((float) height/ (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize; 
    }
    /**
     * 裁剪图片
     * @param imageview
     * @param ctx
     */
    public static void clipping(ImageView imageview,Context ctx){
    	imageview.setAdjustViewBounds(true);   
    	imageview.setScaleType(ScaleType.FIT_XY); 
    	// The view must already have layout params, which are changed in place. The width becomes
    	// the screen width and the height fills the parent, FIT_XY stretches the image to those
    	// bounds, and the height is capped at five times the screen width.
    	LayoutParams ll= imageview.getLayoutParams();  
    	int screeWidth=getScreenWidth(ctx);
    	ll.width=screeWidth;
    	ll.height=ViewGroup.LayoutParams.FILL_PARENT;
    	imageview.setLayoutParams(ll);  
    	imageview.setMaxWidth(screeWidth);
    	imageview.setMaxHeight(5* screeWidth); 
    }
    /**
     * 循环使用背景bitmap,回收bitmap
     * @param imageView
     */
    public  synchronized static void recycleBackground(ImageView imageView) {
    	// The background must be a BitmapDrawable; any other background, or none, fails at this
    	// cast. The lock is the BitmapTool class.
    	Bitmap map= ((BitmapDrawable)  (imageView.getBackground() )).getBitmap();
    	// An already-recycled bitmap is skipped; the drawable stays set as the view's background
    	// either way.
    	if (map !=null &&!map.isRecycled())
    			map.recycle(); 
    	System.gc();
    }

    /**
     * 计算bitmap压缩的大小
     * @param srcWidth
     * @param srcHeight
     * @param dstWidth
     * @param dstHeight
     */
    private static int calculateInSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight){
    	  final int height = srcHeight;
          final int width = srcWidth; 
          int inSampleSize = 1; 
          if (height > dstHeight || width > dstWidth) { 
              //Calculate ratios of height and width to requested height and width 
              final float heightRatio = (float)height / (float)dstHeight; 
              final float widthRatio = (float)width / (float)dstWidth; 
              //Choose the larger ratio so that both dimensions fit within the
              //requested height and width.
              final float ratio = heightRatio > widthRatio ? widthRatio < heightRatio ? heightRatio : widthRatio : widthRatio;
              // Ratios map in tiers: below 3 they are truncated (2.5 gives 2, 1.2 gives 1), 3 up
              // to 6.5 gives 4, 6.5 up to 8 gives 8, and 8 or more is truncated again (10.3 gives
              // 10).
              if (ratio < 3.0f) inSampleSize = (int)ratio;
              else if (ratio < 6.5f) inSampleSize = 4;
              else if (ratio < 8.0f) inSampleSize = 8;
              else inSampleSize = (int)ratio;
              // One thing to note is that sample size is always approximated to 
              //  nearest power of 2 to compute the sample rate.
          } 
          return inSampleSize;
    }
    
}
