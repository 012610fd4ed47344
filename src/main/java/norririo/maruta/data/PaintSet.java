/*
 * Builds a fixed set of Paint objects once at construction and hands them to the drawing code,
 * together with the drawing-target Bitmap, its Canvas and a view-sized Bitmap. The Bitmap must be
 * supplied with setBitmap before prepareCanvas can wrap it in a Canvas; clearBitmap and
 * updateStrokeWidths act on that shared state later. The index-based getters pick one of two paint
 * variants using the application's rate-split mode, and applyStateTo turns the stored mode number
 * into two EndianInt values.
 */
package norririo.maruta.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;

import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.SousekiApplication;
import norririo.maruta.base.primitiv.EndianInt;

/**
 * 描画用ペイントと、配置画面のCanvas, Bitmapを保持し管理します.
 *
 */
public class PaintSet
{
	/**
	 * アプリケーションの参照です.
	 */
	private SousekiApplication activity;
	// 白ストローク.
	private Paint            whiteStroke;
	// 赤ストロークの線.
	private Paint            redThinStroke;
	// 青ストローク.
	private Paint            greenStroke;
	// 緑ストローク.
	private Paint            darkGreenStroke;
	// 赤塗り.
	private Paint            redFill;
	// 青塗り.
	private Paint            greenFill;
	// 白字.
	private Paint            whiteText;
	// 白枠字.
	private Paint            whiteTextOutline;
	// 緑線.
	private Paint            lineGreen;

	// ビットマップ.
	private Bitmap           bitmap        = null;
	// Canvas.
	private Canvas           canvas        = null;
	// ビュー用ビットマップ.
	private Bitmap           viewBitmap    = null;

	// 現在の動作モード.
	private int              mode		   = 0;

	/**
	 * The context is cast straight to SousekiApplication, so it must be the application object
	 * itself; any other Context throws ClassCastException here. The paints exist as soon as the
	 * constructor returns, while bitmap, canvas and viewBitmap stay null until they are set.
	 */
	public PaintSet(final Context context){
		// コンテキストの登録.
		activity = (SousekiApplication)context;
		// 初期化実行.
		init();
	}

	/**
	 * 初期化処理です.
	 */
	private void init()
	{
		// 各種ペイントの生成.
		createPaints();
	}

	/**
	 * 各種ペイントのインスタンス生成処理です.
	 */
	private void createPaints()
	{
		// 白ストローク.
		{
			// Round joins and caps with anti-aliasing keep line ends smooth; the 3.0 width is only
			// a starting value, since updateStrokeWidths later rescales it by the view's zoom.
			whiteStroke = new Paint();
			whiteStroke.setAntiAlias(true);
			whiteStroke.setDither(true);
			whiteStroke.setColor(0xffffffff);
			whiteStroke.setStyle(Paint.Style.STROKE);
			whiteStroke.setStrokeJoin(Paint.Join.ROUND);
			whiteStroke.setStrokeCap(Paint.Cap.ROUND);
			whiteStroke.setStrokeWidth(3.0f);
		}
		// 赤ストロークの線.
		{
			redThinStroke = new Paint();
			redThinStroke.setAntiAlias(true);
			redThinStroke.setDither(true);
			redThinStroke.setColor(0xffee3333);
			redThinStroke.setStyle(Paint.Style.STROKE);
			redThinStroke.setStrokeJoin(Paint.Join.ROUND);
			redThinStroke.setStrokeCap(Paint.Cap.ROUND);
			redThinStroke.setStrokeWidth(1.0f);
		}
		// 青ストローク.
		{
			greenStroke = new Paint();
			greenStroke.setAntiAlias(true);
			greenStroke.setDither(true);
			greenStroke.setColor(0xff006ab6);
			greenStroke.setStyle(Paint.Style.STROKE);
			greenStroke.setStrokeJoin(Paint.Join.ROUND);
			greenStroke.setStrokeCap(Paint.Cap.ROUND);
			greenStroke.setStrokeWidth(5.0f);
		}
		// 緑ストローク.
		{
			darkGreenStroke = new Paint();
			darkGreenStroke.setAntiAlias(true);
			darkGreenStroke.setDither(true);
			darkGreenStroke.setColor(0xff33cc00);
			darkGreenStroke.setStyle(Paint.Style.STROKE);
			darkGreenStroke.setStrokeJoin(Paint.Join.ROUND);
			darkGreenStroke.setStrokeCap(Paint.Cap.ROUND);
			darkGreenStroke.setStrokeWidth(5.0f);
		}
		// 塗(赤).
		{
			redFill = new Paint();
			redFill.setStrokeWidth(0.0f);
			redFill.setStyle(Paint.Style.FILL);
			redFill.setColor(0xffee3333);
			// ここで太文字指定.
			redFill.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// 塗(青).
		{
			greenFill = new Paint();
			redFill.setStrokeWidth(0.0f);
			redFill.setStyle(Paint.Style.FILL);
			greenFill.setColor(0xff006ab6);
			// ここで太文字指定.
			greenFill.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// 白字.
		{
			// whiteText and whiteTextOutline are configured identically, so the two paints
			// getTextPaint chooses between differ only as separate objects unless one of them is
			// changed elsewhere.
			whiteText = new Paint();
			whiteText.setStrokeWidth(6.0f);
			whiteText.setStyle(Paint.Style.STROKE);
			whiteText.setColor(0xffffffff);
			// ここで太文字指定.
			whiteText.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// 白枠字.
		{
			whiteTextOutline = new Paint();
			whiteTextOutline.setStrokeWidth(6.0f);
			whiteTextOutline.setStyle(Paint.Style.STROKE);
			whiteTextOutline.setColor(0xffffffff);
			// ここで太文字指定.
			whiteTextOutline.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// 緑線.
		{
			lineGreen = new Paint();
			lineGreen.setStyle(Paint.Style.STROKE);
			lineGreen.setStrokeJoin(Paint.Join.ROUND);
			lineGreen.setStrokeCap(Paint.Cap.ROUND);
			lineGreen.setAntiAlias(true);
			lineGreen.setDither(true);
			lineGreen.setStrokeWidth(2.5f);
			lineGreen.setColor(Color.rgb(20, 200, 66));

		}
	}

	// /////////////////////////////////////////////////
	// プロパティ.
	// /////////////////////////////////////////////////
	/**
	 * @return bitmap
	 */
	public Bitmap getBitmap()
	{
		return bitmap;
	}

	/**
	 * @return 白ストローク
	 */
	public Paint getWhiteStroke()
	{
		return whiteStroke;
	}

	/**
	 * @return 赤ストロークの線
	 */
	public Paint getRedThinStroke()
	{
		return redThinStroke;
	}

	/**
	 * @return 青ストローク
	 */
	public Paint getGreenStroke()
	{
		return greenStroke;
	}

	/**
	 * @return 緑ストローク
	 */
	public Paint getDarkGreenStroke()
	{
		return darkGreenStroke;
	}

	/**
	 * 引数に応じたストローク色の取得.
	 * @param cmdIndex	表示対象のデータのインデックス.
	 *
	 * @return ストローク色
	 */
	public Paint getStrokePaint(int cmdIndex)
	{
		Paint paint;

		// Index 0 always gets the first variant, and any other index gets it too while rate-split
		// mode is on; cmdIndex 2 with rate split off yields the getGreenStroke paint. getTextPaint
		// and getFillPaint use the same rule. Both paints here come from the application's config
		// store, not this object's fields, so updateStrokeWidths affects them only if that store
		// returns these same instances.
		boolean rateSplit = activity.getCalcConfig().GetRateSplitMode();

		if((cmdIndex == 0) || (rateSplit))
		{
			paint = activity.getConfigStore().getRedThinStroke();  	// 赤
		}
		else
		{
			paint = activity.getConfigStore().getGreenStroke(); 		// 青
		}

		return paint;
	}

	/**
	 * @return 緑線
	 */
	public Paint getLinePaint()
	{
		return lineGreen;
	}

	/**
	 * 引数に応じた白字/白枠字の取得.
	 * @param cmdIndex	表示対象のデータのインデックス.
	 *
	 * @return 白字/白枠字
	 */

	public Paint getTextPaint(int cmdIndex)
	{
		Paint paint;

		boolean rateSplit = activity.getCalcConfig().GetRateSplitMode();

		if((cmdIndex == 0) || (rateSplit))
		{
			paint = whiteText;
		}
		else
		{
			paint = whiteTextOutline;
		}

		return paint;
	}

	/**
	 * 引数に応じた塗りの色の取得.
	 * @param cmdIndex	表示対象のデータのインデックス.
	 *
	 * @return 塗り色
	 */
	public Paint getFillPaint(int cmdIndex)
	{
		Paint paint;

		boolean rateSplit = activity.getCalcConfig().GetRateSplitMode();
		if((cmdIndex == 0) || (rateSplit))
		{
			paint = redFill; // 赤塗り.
		}
		else
		{
			paint = greenFill; // 青塗り.
		}

		return paint;
	}

	/**
	 * 現在のモードを取得します.
	 *
	 * @return 現在のモード
	 */
	public int getMode()
	{
		return mode;
	}

	/**
	 * Canvasを取得します.
	 *
	 * @return Canvas
	 */
	public Canvas getCanvas()
	{
		return canvas;
	}

	/**
	 * ビュー用ビットマップを取得します.
	 *
	 * @return ビュー用ビットマップ
	 */
	public Bitmap getViewBitmap()
	{
		return viewBitmap;
	}

	/**
	 * bitmapを設定します.
	 *
	 * @param bmp ビットマップ
	 */
	public void setBitmap(Bitmap bmp)
	{
		bitmap = bmp;
	}
	/**
	 * Canvasを生成します.
	 *
	 * @return 成功した場合true
	 */
	public boolean prepareCanvas()
	{
		boolean result = false;

		// Without a bitmap this returns false and leaves any earlier canvas in place, so setBitmap
		// must come first; each successful call creates a new Canvas.
		if(null != bitmap)
		{
			canvas = new Canvas(bitmap);
			result = true;
		}

		return result;
	}

	/**
	 * 作図対象のビットマップをクリアします.
	 */
	public void clearBitmap()
	{
		if(null == bitmap)
		{
			return;
		}

		// A temporary Canvas is used rather than the stored one, so clearing works even if
		// prepareCanvas was never called; PorterDuff CLEAR makes every pixel fully transparent
		// whatever colour is passed.
		Canvas clearCanvas = new Canvas(bitmap);
		clearCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
	}

	/**
	 * ビューの大きさのビットマップを生成します.
	 *
	 * @param view 対象となるビュー
	 */
	public void createViewBitmap(View view)
	{
		// The view must already be laid out, because a width or height of 0 makes
		// Bitmap.createBitmap throw IllegalArgumentException. ARGB_8888 uses 4 bytes per pixel, so
		// 1080 x 1920 takes about 8 MB.
		viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	}
	/**
	 * ビュー用ビットマップを設定します.
	 *
	 * @param bmp 設定対象のbitmap
	 */
	public void setViewBitmap(Bitmap bmp)
	{
		viewBitmap = bmp;
	}

	/**
	 * 現在のモードに応じた値を2つのインスタンスに設定します.
	 *
	 * @param nowState 1つ目の書き込み先
	 * @param savedState 2つ目の書き込み先
	 */
	public void applyStateTo(EndianInt nowState, EndianInt savedState)
	{
		// Each mode writes the two of the values 0, 1 and 2 other than itself, smaller first: mode
		// 1 gives nowState 0 and savedState 2. Any other mode leaves both arguments unchanged.
		switch (mode) {
		case 0:
			nowState.setValue(1);
			savedState.setValue(2);
			break;
		case 1:
			nowState.setValue(0);
			savedState.setValue(2);
			break;
		case 2:
			nowState.setValue(0);
			savedState.setValue(1);
			break;
		// それ以外のモードでは何もしない.
		default:
			break;
		}
	}

	/**
	 * 現在のモードを変更します.
	 *
	 * @param m 変更するモード
	 */
	public void setMode(int m)
	{
		mode = m;
	}
	/**
	 * 各ストロークの線幅を表示倍率を基準に変更します.
	 */
	public void updateStrokeWidths()
	{
		// Widths are divided by the draw view's scale so lines keep a constant on-screen
		// thickness: at scale 2.0 lineGreen becomes 2.0 and redThinStroke 0.9. darkGreenStroke and
		// the fill and text paints keep their widths. ActFreedPictActivity.current must be set
		// before this is called.
		float pval = ActFreedPictActivity.current.getDrawView().getScale();

		lineGreen.setStrokeWidth(4.0f / pval);
        whiteStroke.setStrokeWidth(3.3f / pval);
        redThinStroke.setStrokeWidth(1.8f / pval);
        greenStroke.setStrokeWidth(1.8f / pval);
	}

}
