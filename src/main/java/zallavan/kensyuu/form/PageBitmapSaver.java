/*
 * Renders page bitmaps and saves them as image files, and supplies the static text measuring and
 * drawing helpers that LabelItem uses. renderPages allocates one white 2071 x 2943 page and hands
 * its Canvas to drawPage. saveImages then writes whatever pages holds on a worker thread, naming
 * later pages with _2, _3, and finally shows a toast or runs the callback on the UI handler. The
 * dialog and toasts are built with activity.
 */
package zallavan.kensyuu.form;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Handler;
import android.widget.Toast;

import zallavan.kensyuu.ActKensyuuSystemActivity;
import zallavan.kensyuu.FilePaths;
import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.PairTask;
import zallavan.kensyuu.geodesy.ValueTask;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

//ページごとのビットマップを描画し、画像ファイルとして保存する。
//２ページ目以降は、保存先のファイル名に_2、_3とページ番号をつける。
public class PageBitmapSaver {
	public Activity activity = null;	//トースト・進捗ダイアログの表示に使う。

	protected ArrayList<Bitmap> pages = new ArrayList<Bitmap>();

    public static int frameColor = Color.BLACK;

	/**
	 * Bound to the constructing thread's looper; the allocation-failure toast and the delayed
	 * thread start run there.
	 */
	Handler handler = new Handler();
	ProgressDialog progressDialog = null;

	Callback callback = null;
	public static boolean showLabels;

	/**
	 * Changes the stroke color shared by every LabelItem, not only those drawn through this saver.
	 */
	PageBitmapSaver(){
		LabelItem.backgroundColor = frameColor;
	}

	/**
	 * テキストの高さが指定値未満に収まる文字サイズを求める。
	 */
	public static float fitSizeByWidth( String text, Paint p, float width255s ){
		// Measures heights at sizes 20 and 60, extrapolates linearly to the limit, then steps down
		// by 1 until the height is below it or the size is 10 or less. Heights 22 and 62 with a
		// limit of 60 start at 40 / 40 * 60 = 60.
		float r = 20f;		//小さいほうの探索ターゲット。
		float u = 60f;		//大きいほうの探索ターゲット
		float oldT = p.getTextSize();
		float w = 0f;
		p.setTextSize( r );
		GridPoint rp = measure( text, p );
		p.setTextSize( u );
		GridPoint up = measure( text, p );

		w = ( u - r ) / ( up.row - rp.row ) * width255s;

		while( !( w <= 10f ) ){
			p.setTextSize( w );
			if( width255s > measure( text, p ).row ){
				break;
			}
			w--;
		}
		p.setTextSize( oldT );
		return w;
	}

	/**
	 * テキストの幅が指定値未満に収まる文字サイズを求める。
	 */
	public static float fitSizeByHeight( String text, Paint p, float height255s ){
		float r = 20f;		//小さいほうの探索ターゲット。
		float u = 60f;		//大きいほうの探索ターゲット
		float oldT = p.getTextSize();
		float h = 0f;
		p.setTextSize( r );
		GridPoint rp = measure( text, p );
		p.setTextSize( u );
		GridPoint up = measure( text, p );

		// Same search on width; 40 is 60 - 20 and 0.99 starts one percent low, so widths 100 and
		// 300 with a limit of 300 start at 59.4.
		h = 40f / ( up.column - rp.column ) * 0.99f * height255s;

		while( !( h <= 10f ) ){
			p.setTextSize( h );
			if( height255s > measure( text, p ).column ){
				break;
			}
			h--;
		}

		p.setTextSize( oldT );
		return h;
	}

	/**
	 * 文字フォントの描画高さをGridPoint.rowに、幅をGridPoint.columnに設定して返す。
	 */
	public static GridPoint measure( String text, Paint paint ){
	    /*幅を計算する*/
	    float width = paint.measureText( text );
	        /*ベースラインの位置を求める*/
	    FontMetrics fm = paint.getFontMetrics();
	    // ascent is negative, so height is the ascent's magnitude plus the 3-pixel space; descent
	    // is not counted.
	    float topPos = 0 - (1 + fm.ascent);
	    float space = 3;
	    float bottomPos = -fm.ascent + topPos + space;
	    float height = bottomPos - topPos;
		GridPoint gp = new GridPoint();
		// Lets a width such as 59.9999999 truncate to 60, not 59.
		double fudge = 0.0000001;	//丸め誤差対策
		gp.column = (int)(width + fudge);
		gp.row = (int)(height + fudge);
		return gp;
	}

	public static void drawTextAt( Canvas canvas, String text, Paint paint, float left, float bottom ){
		FontMetrics fm = paint.getFontMetrics();
		// The y argument is where the text's top lands: the baseline sits the ascent's magnitude
		// minus 1 below it, matching the height measure reports.
		canvas.drawText(text, left, bottom - (1+fm.ascent), paint);
	}

	public static byte[] compressBitmap( Bitmap bitmap, CompressFormat format, int quality ){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress( format, quality, stream );
		return stream.toByteArray();
	}

	public int lineHeight( Paint p ){
		FontMetrics fm = p.getFontMetrics();
		// Adds a fifth of the line height as gap, at least 2: 40 becomes 48 and 8 becomes 10.
		int r = (int) ( Math.abs( fm.top ) + Math.abs( fm.bottom ) + 0.5f );
		int d = r / 5;
		if( d < 2 ){
			d = 2;
		}
		return r + d;
	}

	public Bitmap createBitmap( int width, int height ){
		Bitmap bitmap0 = null; {
			// Any allocation failure, out of memory included, yields null and a toast instead of
			// an exception.
			try {
				bitmap0 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch( Throwable err1 ){
			}

		}

		if( bitmap0 == null ){
			handler.post( new Runnable(){
				@Override
				public void run(){
					Toast.makeText( activity, "Bitmap1メモリ不足発生", Toast.LENGTH_LONG ).show();

				}} );
			return null;
		}
		else return bitmap0;
	}

	public void renderPages(){
		pages.clear();
		// If allocation fails, pages stays empty, so nothing is drawn and saveImages writes no
		// file.
		Bitmap page = createBitmap( 2071, 2943 );
		if( page != null ){
			pages.add( page );
		}

		int size = pages.size();
		for( int i = 0; i < size; i++ ){
			Canvas canvas = new Canvas( pages.get( i ) );
			canvas.drawColor( Color.WHITE );
			drawPage( canvas );
		}
	}

	/**
	 * Does nothing here, so pages stay plain white unless it is overridden.
	 */
	public void drawPage( Canvas canvas ){}

	//ページを画像ファイルに保存し、完了したらコールバックを呼ぶ。
	public void saveImages( final String savePath, Callback c ){
		callback = c;

		progressDialog = new ProgressDialog( activity );

		progressDialog.setTitle( "保存中" );
		progressDialog.setMessage( "画像をデータ化しています" );
		progressDialog.setCancelable( false );

		progressDialog.isShowing();

		final Thread thread = new Thread( new PairTask( progressDialog, savePath ){

			@Override
			public void run(){
				String savePath = (String) second;
				ProgressDialog progressDialog = (ProgressDialog) first;
				int size = pages.size();
				String failure = null;
				for( int i = 0; i < size; i++ ){
					final String savePathx;
					if( i > 0 ){
						// /docs/a.jpg becomes /docs/a_2.jpg for the second page; the suffix goes
						// before the first dot anywhere in the path.
						int pos = savePath.indexOf( "." );
						StringBuilder b = new StringBuilder( savePath );
						b.insert( pos, "_" + ( i + 1 ) );
						savePathx = b.toString();
					}
					else {
						savePathx = savePath;
					}

					byte[] compressedFile = null;

                    Bitmap bitmap = pages.get( i );
                    String ext = CommonUtil.getPathPart( savePathx, 2 );	//拡張子を取り出す

					try {
						// Only a ".png" extension (any case) gives PNG; everything else is JPEG at
						// quality 100. A failed compress skips that page silently; a failed write
						// is shown instead of the callback.
						compressedFile = PageBitmapSaver.compressBitmap( bitmap, ext.compareToIgnoreCase(".png")  == 0 ? CompressFormat.PNG : CompressFormat.JPEG, 100);
					} catch( Throwable err ){

					}

					// Later pages are still tried after a write failure; only the last error
					// message is kept.
					if( compressedFile != null ){
						try {
							writeFile( savePathx, compressedFile );
							CommonUtil.scanMediaFile( activity, savePathx );
						} catch( Exception e ){ failure = e.toString(); }
					}

				}

				try {
					Thread.sleep( 1000 );
				} catch( InterruptedException e ){
					e.printStackTrace();
				}
				progressDialog.dismiss();
				final String writeError = failure;
				ActKensyuuSystemActivity.uiHandler.post( new Runnable(){
					public void run(){
						// A failed write is shown instead of the callback, which otherwise runs at
						// most once and is then cleared.
						if( writeError != null ){
							Toast.makeText( activity, writeError, Toast.LENGTH_LONG ).show();
						}
						else if( callback != null ){
							callback.CallbackJump( 0 );
							callback = null;
						}
					}} );

			}} );

		// The worker starts 80 ms after posting, so on the handler's thread the show() at the end
		// of this method runs first.
		handler.postDelayed( new ValueTask( thread ){

			@Override
			public void run(){
				Thread thread = (Thread) value;
				thread.start();
			}} , 80 );

		progressDialog.show();
	}

	//ファイルに書き込み、メディアスキャンに登録する。
	public void writeFile( String savePath, byte[] compressedFile ) throws IOException {
		FileOutputStream output = null;
		try {
			// On failure the stream is closed and the exception rethrown; on success the file is
			// also handed to the media scanner.
			output = new FileOutputStream(savePath);
			output.write(compressedFile, 0, compressedFile.length);
			output.close();
			CommonUtil.scanMediaFile(activity, savePath);

		} catch (Exception error) {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
			error.toString().indexOf("Permission denied");
			throw error;
		}

	}

	/**
	 * Draws the text with its top at bottom, and a 1-pixel frameColor rectangle as wide as the
	 * text, from bottom down by the ascent's magnitude plus 3.
	 */
	public void drawUnderlinedText( Canvas canvas, String text, Paint paint, float left, float bottom ){
		//テキストと、その周りの枠。
	    float width = left + paint.measureText( text );
	        /*ベースラインの位置を求める*/
	    FontMetrics fm = paint.getFontMetrics();
	    float topPos = bottom - (1 + fm.ascent);
	    float space = 3;
	    float bottomPos = -fm.ascent + topPos + space;
	    float height = bottomPos - topPos;
		canvas.drawText(text, left, topPos, paint);

		Paint paint2 = new Paint();
		paint2.setStyle( Paint.Style.STROKE );
		paint2.setColor( frameColor );
		paint2.setAntiAlias( false );		//直線である。
		paint2.setStrokeWidth( 1 );		//線の太さ
		canvas.drawLine( left, bottom, width, bottom, paint2 );
		canvas.drawLine( width, bottom, width, bottom + height, paint2 );
		canvas.drawLine( width, bottom + height, left, bottom + height, paint2 );
		canvas.drawLine( left, bottom + height, left, bottom, paint2 );
	}

	public String buildFileName(){
        // The .jpg extension makes saveImages write JPEG.
        String s = "帳票" + CalendarDate.now().toCompactString();
		String filename = FilePaths.getPrinterDocRootDir() + s + ".jpg";
		return filename;

	}
}
