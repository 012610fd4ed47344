/*
 * Captures one screen frame through a MediaProjection into a JPEG file. startCapture creates an
 * RGBA ImageReader and a mirroring virtual display of the requested size that renders into it.
 * captureToFile then polls the reader for a frame, converts it to a Bitmap, writes it at quality
 * 90 and releases both resources in its finally block, so each capture needs its own startCapture
 * first. The width and height set by startCapture are also used by acquireBitmap to size and crop
 * the bitmap. getDisplaySize and the JPEG helpers are static and do not touch that state.
 */
package norririo.maruta.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import norririo.maruta.camera.util.CommonUtils;
import norririo.maruta.camera.util.TimeStamp;

public class ScreenCapturer {
	
	private ImageReader imageReader = null;
	private int width = 0;
	private int height = 0;
	private VirtualDisplay virtualDisplay = null;

	public long captureStartNanos = 0;
	public long captureEndNanos = 0;
	
	public ScreenCapturer(){
		
	}
	
	/**
	 * On API 17 and up, getRealSize gives the full display size including system bars. On API 13
	 * to 16 the raw size is read by reflection. Below 13, or when reflection fails, null is
	 * returned, so callers must check for null.
	 */
	public static Point getDisplaySize(Activity activity) {
	    Display disp = activity.getWindowManager().getDefaultDisplay();
	    Point size = new Point(0, 0);
	    if (Build.VERSION.SDK_INT >= 17) {
	        disp.getRealSize(size);
	        return size;
	    }
	    // getRawWidth and getRawHeight are looked up by name at run time, and any failure lands in
	    // the catch block.
	    if (Build.VERSION.SDK_INT >= 13) {
	        Method method_getRawWidth = null;
	        Method method_getRawHeight = null;
	        try {
	            method_getRawWidth = Display.class.getMethod("getRawWidth");
	            method_getRawHeight = Display.class.getMethod("getRawHeight");
	            size.set((Integer) method_getRawWidth.invoke(disp),
	                     (Integer) method_getRawHeight.invoke(disp));
	            return size;
	        }
	        catch (Throwable t) {
	            t.printStackTrace();
	            return null;
	        }
	    }
	    return null;
	}
	
    /**
     * Compresses the whole image in memory, then writes the bytes; an IOException from the write
     * reaches the caller.
     */
    public static void saveBitmap(Bitmap bm, String filePath, int quality) throws IOException
    {
        // 画像のバイト配列を取得
        writeBytes(filePath, compressBitmap(bm, Bitmap.CompressFormat.JPEG, quality));
    }
    
    /**
     * 書き込み
     */
    public static void writeBytes(String filePath, byte[] bytes) throws IOException
    {
        // The file is created or overwritten. If the write throws, the finally block still closes
        // the stream; after a normal close, the second close has no effect.
        FileOutputStream streamOut = null;
        
        try
        {
            streamOut = new FileOutputStream(filePath);
            streamOut.write(bytes, 0, bytes.length);
            streamOut.close();
        }
        finally
        {
            if (streamOut != null)
            {
                try { streamOut.close(); } catch (Exception e) { }
            }
        }
    }
    /**
     * Bitmapを圧縮
     */
    private static byte[] compressBitmap(Bitmap picture,
                                         Bitmap.CompressFormat format,
                                         int quality)
    {
        // Returns whatever bytes compress wrote, which may be none if compression fails.
        ByteArrayOutputStream streamJpeg = new ByteArrayOutputStream();
        picture.compress(format, quality, streamJpeg);
        return streamJpeg.toByteArray();
    }

	/**
	 * Polls the reader until a frame arrives, spinning without a sleep, and returns null once
	 * 20,000,000 units of TimeStamp.nowTicks pass. A Throwable falls through to returning bm,
	 * which is null unless the bitmap was already built.
	 */
	public Bitmap acquireBitmap(){
		Bitmap bm = null;
		try{
			int currentWidth = imageReader.getWidth();
		}catch(Throwable t){}
		
		try {
			long st = TimeStamp.nowTicks();
			while(true){
				long nw = TimeStamp.nowTicks();
				if(nw - st >= 20 * 1000 * 1000){
					return null;
				}
				// Returns the newest frame and drops older ones, or null when no frame has been
				// rendered yet.
				Image fullImage = imageReader.acquireLatestImage();
				if(null == fullImage) continue;
				
				Image.Plane[] planes = fullImage.getPlanes();

				int nWidth = fullImage.getWidth();
				int nHeight = fullImage.getHeight();
				
				// RGBA_8888 images have one plane holding all four channels.
				Image.Plane plane = planes[0];
				final ByteBuffer rawImage = plane.getBuffer();
				int pixelStride = plane.getPixelStride();
				// The row stride may exceed width * pixelStride. The bitmap is widened by the
				// padding so the buffer copy fits. Example: width 1080, pixelStride 4, rowStride
				// 4352 gives 32 padding bytes, which is 8 pixels, so the bitmap is 1088 wide. The
				// padding columns are then cropped away, so the reported size is width by height.
				int rowPadding = plane.getRowStride() - (width * pixelStride);
        
				bm = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
				bm.copyPixelsFromBuffer(rawImage);
				if(rowPadding != 0){
					bm = Bitmap.createBitmap(bm, 0, 0, width, height);
				}
				// The reader was created with at most 2 images, so a frame that is held open would
				// block later acquisitions.
				fullImage.close();
				return bm;
			}
	        
		} catch (Throwable t){
			String ts = t.toString();
		}
		
		return bm;
	}
	
	/**
	 * Any earlier reader and display are released first. minx and miny become the capture width
	 * and height, and sizeFull is not read.
	 */
	public boolean startCapture(Activity ctx, MediaProjection mp, boolean sizeFull, int minx, int miny){
		releaseCapture();
		
		width = minx;
		height = miny;

		try{
			// Two buffers let the display render a new frame while one is being read.
			imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
			DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
			virtualDisplay
			= mp.createVirtualDisplay("Capturing Display",
			width, height, metrics.densityDpi,
						DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
			imageReader.getSurface(), null, null);
		}catch(Throwable t){
			releaseCapture();
			return false;
		}

		return true;
	}

	/**
	 * The virtual display is released before the reader, so it stops rendering into the reader's
	 * surface before that surface is closed.
	 */
	private void releaseCapture(){
		if(virtualDisplay != null){
			virtualDisplay.release();
			virtualDisplay = null;
		}
		if(imageReader != null){
			imageReader.close();
			imageReader = null;
		}
	}
	
	/**
	 * outImageSize needs at least 2 elements and receives the bitmap's width and height. Only the
	 * frame acquisition is timed, between captureStartNanos and captureEndNanos.
	 */
	public boolean captureToFile(String writePath, Activity ctx, int[] outImageSize){
		try{
			captureStartNanos = TimeStamp.nowTicks();
			Bitmap b = acquireBitmap();
			if(null == b) return false;
			captureEndNanos = TimeStamp.nowTicks();

			outImageSize[0] = b.getWidth();
			outImageSize[1] = b.getHeight();
			saveBitmap(b, writePath, 90);
			CommonUtils.scanMediaFile(ctx, writePath);
			return true;
		} catch (Throwable t){
			// Toast needs a Looper thread; the caller in CameraView runs this on uiHandler.
			Toast.makeText(ctx, t.toString(), Toast.LENGTH_SHORT).show();
			return false;
		} finally {
			// Runs after success, failure or timeout, so the ScreenCapturer must get a new
			// startCapture before it can capture again.
			releaseCapture();
		}
	}

}
