/*
 * Shows the current mode's photo with editing overlays and redraws those overlays whenever the
 * point data changes. All drawing goes onto a drawing bitmap and canvas held by the application's
 * config store, which the draw methods usually clear before they redraw. The one-time init
 * runnable sizes that bitmap to the view divided by the display scale, once the edit mode, the
 * setup cache and the photo are ready. onDraw then copies the visible, scaled part of it into a
 * view-sized bitmap through createDisplayBitmap and paints that bitmap. handleDrawTouch writes
 * tapped points into the data store's point arrays and calls the matching draw method, and memory
 * Errors during init or drawing show a toast and close the screen.
 */
package norririo.maruta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import norririo.maruta.base.AppGlobals;
import norririo.maruta.base.primitiv.JDCircle;
import norririo.maruta.base.primitiv.JDCircleKeikyuu;
import norririo.maruta.base.primitiv.JFPoint;
import norririo.maruta.base.primitiv.JFPoint2;
import norririo.maruta.camera.model.SavablePoint;
import norririo.maruta.data.CoordMakerHolder;
import norririo.maruta.data.CoordSetManager;
import norririo.maruta.data.PointEditor;
import norririo.maruta.dialog.AlertDialogHelper;
import norririo.maruta.dialog.ResultCallback;

/**
 * <p>処理概要</p>
 * <p>写真と編集線（下底線・基準線・多角形線・径級円）を表示するキャンバスビュー</p>
 * <p>メモリーエラーが発生すれば、警告を出して画面を閉じる</p>
 */
public  class FreedPictCanvasView extends View  {
    /**
     * activityオブジェクト
     */
    ActFreedPictActivity activity = null;
    /**
     * @brief このアプリケーションオブジェクト
     */
    SousekiApplication app = null;

    /**
     * <p>処理概要</p>
     * <p>コンストラクタ</p>
     * @param context
     */
    public FreedPictCanvasView(Context context) {
        super(context);
        // The context must be an ActFreedPictActivity or this cast throws ClassCastException;
        // every method later reads its edit mode, setup cache and picture selector through this
        // reference.
        activity = (ActFreedPictActivity)context;

        // The application object gives access to the config store, data store and calc config that
        // all drawing and touch handling share.
        app = (SousekiApplication) activity.getApplication();
    }

    /**
     * 初回処理フラグ
     */
    private boolean firstLayout = true;
    /**
     * <p>処理概要</p>
     * <p>レイアウト変更時に呼び出される。</p>
     * <p>初回のみ、初期化処理を投入する</p>
     * @param changed 変更
     * @param left 左
     * @param top 上
     * @param right 右
     * @param bottom 下
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Work is done only when the layout actually changed, so repeated layout passes with the
        // same bounds do nothing here.
        if( changed == true ) {
            int width  = this.getWidth();
            int height = this.getHeight();
            // The flag lets init be queued once per view; resizeToLayout also refuses to run while
            // it is still true.
            if (firstLayout == true) {
                firstLayout = false;
                // Posting queues init on the main thread's message queue instead of running it
                // inside this layout callback. The runnable then reads getWidth and getHeight
                // after onLayout has returned.
                new Handler().post ( initRunnable ) ;
            }
        }
    }
    /**
     * 初期化処理（描画用ビットマップの作成と初期描画）
     */
    private Runnable initRunnable = new Runnable() {
		@Override
		public void run() {
		    //表示処理
			try {
				//編集モード初期化済判定
				if( activity.getEditMode() == null )
				{
					// No retry is posted on this path, and firstLayout is already false, so
					// onLayout will not queue init again.
					return;
				}
				//設定情報初期化済判定
				if( activity.getSetupCache() == null )
				{
					return;
				}
				//写真データが未読込なら待って再実行
				if( activity.getSetupCache().bitmaps[app.getConfigStore().getMode()] == null)
				{
					(new Handler()).postDelayed(this, 200);
					return;
                }
				int d_x = FreedPictCanvasView.this.getWidth();
				int d_y = FreedPictCanvasView.this.getHeight();
    			float d_sclenum = activity.getSetupCache().getScale();
    			// The drawing bitmap is the view size divided by the scale, so overlays are stored
    			// in photo-scaled coordinates. For example, a 1080x1920 view at scale 2.0 gives a
    			// 540x960 bitmap.
    			app.getConfigStore().setBitmap( Bitmap.createBitmap( (int)((float)d_x/d_sclenum), (int)((float)d_y/d_sclenum),Bitmap.Config.ARGB_8888 ));
    			// The canvas is prepared only after the new bitmap is set, so it draws into this
    			// bitmap, and it is cleared before the first overlay is drawn.
    			app.getConfigStore().prepareCanvas();
    			app.getConfigStore().updateStrokeWidths();
    			app.getConfigStore().clearBitmap();
                // Any manual base line that already exists is drawn straight into the fresh
                // bitmap.
                drawBaseLineSet() ;

    			(new Handler()).post (new Runnable() {
    				@Override
    				public void run() {
    					try {
    						// pushPage is posted separately, so it runs after this init runnable
    						// has finished.
    						activity.drawView.pushPage( 1000 );
    					}
    					catch (Throwable e ) {
    						// Failures of the posted call are only logged and do not stop init.
    						AppGlobals.logMessage( e.toString() );
    					}			}
    			 });

                // Manual make type redraws base lines through the picture selector; every other
                // make type goes through its auto result drawing.
                if( app.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_MANUAL ) {
                     activity.getPictureSelector().drawBaseLines();
                }
                else {
                     activity.getPictureSelector().drawAutoResult();
                }
                //項目表示値更新
    			activity.getEditMode().updateButtonLabels();
				// The setup cache is refreshed last, after the bitmap and overlays are in place.
				activity.getSetupCache().refresh();

            } catch (Error e) {
                Toast.makeText(activity, "メモリー不足(画像サイズが大きすぎます)",Toast.LENGTH_SHORT).show();
                activity.closeScreen();
            }
		}
    };

    /**
     * 表示範囲の写真を描画用ビットマップに転写する
     * @return 描画用ビットマップ（写真未設定時はnull）
     */
    private Bitmap createDisplayBitmap() {
        // The source is the drawing bitmap made during init, not the photo itself.
        Bitmap srcBitmap = app.getConfigStore().getBitmap();
        LinearLayout parentLayout = null;
        if( srcBitmap == null )
        {
            // Before init has created the drawing bitmap there is nothing to copy, and onDraw
            // skips painting.
            return null;
        }
        PictEditView editView = activity.getEditMode();
        float scale = activity.getSetupCache().getScale();
        // Screen offsets are divided by the scale to get drawing-bitmap pixels. An offset of 200
        // at scale 2.0 starts the copy at column 100.
        int offsetX = (int)(activity.getSetupCache().getOffsetX() / scale);
        int offsetY = (int)(activity.getSetupCache().getOffsetY() / scale);
        int width = getWidth();
        int height = getHeight();
        // The source size is the view size in drawing-bitmap pixels, for example 1080/2.0 = 540
        // columns.
        int srcWidth = (int)(width / scale);
        int srcHeight = (int)(height / scale);
        LinearLayout editParent = (LinearLayout) editView.findViewById(R.id.Linear_EditViewParent);
        LinearLayout editLayout;
        // The panel counts as covering the view only when its parent layout is visible; otherwise
        // the whole width is copied.
        if( editParent.getVisibility() == View.VISIBLE )
        {
            editLayout = (LinearLayout) editView.findViewById(R.id.Linear_EditView);
            parentLayout = editParent;
        }
        else
        {
            editLayout = null;
        }
        //編集パネル表示中はパネルに隠れる部分を除く
        int srcCut;
        int dstCut;
        // While the edit panel is shown, the area under it is neither copied nor scaled. Width
        // 1080, panel left 800 and scale 2.0 give srcCut 540-400=140 and dstCut 280, so 400 source
        // pixels fill 800 screen pixels. The strip under the panel is left clear.
        if( parentLayout != null && editLayout != null && parentLayout.getVisibility() == View.VISIBLE )
        {
            srcCut = srcWidth - (int)(editLayout.getLeft() / scale);
            dstCut = width - editLayout.getLeft();
        }
        else
        {
            dstCut = 0;
            srcCut = 0;
        }
        // The source rectangle begins at the scaled offset and stops srcCut pixels short of its
        // right edge.
        Rect srcRect = new Rect(offsetX + 0, offsetY, offsetX + srcWidth - srcCut, srcHeight + offsetY);
        // The destination always starts at the view origin and spans the full height, so scaling
        // is the ratio between the two rectangles.
        Rect dstRect = new Rect(0, 0, width - dstCut, height);
        // The display bitmap is cleared first, so it shows only what the drawing layer holds now.
        app.getConfigStore().getViewBitmap().eraseColor(0x00000000);
        // A new Canvas wraps the shared view bitmap on every call; the same bitmap object is
        // returned to onDraw.
        Canvas canvas = new Canvas(app.getConfigStore().getViewBitmap());
        Paint paint = new Paint();
        // drawBitmap stretches srcRect into dstRect, and this step applies the display scale.
        canvas.drawBitmap(app.getConfigStore().getBitmap(), srcRect, dstRect, paint);
        return app.getConfigStore().getViewBitmap();
    }

    /**
     * <p>処理概要</p>
     * <p>手動作成時、設定済の下底線（または始点）を描画する</p>
     */
    private void drawBaseLineSet() {
        // The config store's mode picks which coordinate manager the points are read from.
        int i_Code = app.getConfigStore().getMode();
        CoordMakerHolder[] getCode = app.getDataStore().getCoordManage(i_Code).GetCoordMakeManage();
        // Both base points come from the default-index holder. An x of Float.MAX_VALUE is the
        // not-set marker, as the branches here and in handleDrawTouch treat it.
        JFPoint po_Pnt01 =getCode[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0] ;
        JFPoint po_Pnt02 =getCode[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[1] ;
        // Nothing is drawn unless the make type is manual and at least the start point is set.
        if(app.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_MANUAL
                && po_Pnt01.x != Float.MAX_VALUE )
        {
            if(po_Pnt01.x != Float.MAX_VALUE
                    && po_Pnt02.x == Float.MAX_VALUE )
            {
                // With only the start point set, a circle marks it.
                this.drawFirstBasePoint();
            }
            else if(getCode[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().size() == 0)
            {
                // With both points and no polygon points, a single straight base line is drawn
                // with the line paint.
                app.getConfigStore().getCanvas().drawLine(po_Pnt01.x, po_Pnt01.y, po_Pnt02.x, po_Pnt02.y, app.getConfigStore().getLinePaint());
            }
            else
            {
                // With polygon points present, drawBaseLines clears the bitmap and redraws the
                // whole figure.
                this.drawBaseLines();
            }
        }
    }

    /**
     * 自動外周作成時の径級円を描画する
     *
     * @return 描画した場合true、描画できなかった場合false
     */
    private boolean drawKeikyuuCircles() {
        // The result stays false if anything throws, because the catch only logs.
        boolean f_ret = false;
        try{
            // Circles are drawn only in the auto gaishuu make type; any other type returns false.
            if( app.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_AUTO_GAISHUU )
            {
                Paint RyouShiPaint = app.getConfigStore().getWhiteStroke();
                int counter=0;
                int i_code = SousekiApplication.getLastCode();
                // The selected circle index is read from the holder at getLastCode, so only one
                // holder shows a highlighted circle.
                counter= app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage()[i_code].getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex();
                // Holders 0 and 1 are drawn in turn, each with its own stroke, fill and text
                // paints.
                for(int i=0; i<2; i++)
                {
                    Paint keikyuuCirclePaint = app.getConfigStore().getStrokePaint(i);
                    Paint shousuuPaint1 = app.getConfigStore().getFillPaint(i);
                    Paint shousuuPaint2 = app.getConfigStore().getTextPaint(i);
                    ArrayList<JDCircleKeikyuu> CenterrCircle = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage()[i].getCoordMakeAuto().GetCircleList();
                    Canvas canvas = app.getConfigStore().getCanvas();
                    if(canvas == null)
                    {
                        return false;
                    }
                    int tmpCount = CenterrCircle.size();
                    // An empty circle list ends the whole method with false. If holder 0 is empty,
                    // holder 1 is not drawn; if holder 1 is empty, the method returns false after
                    // holder 0 has been drawn.
                    if(tmpCount == 0){
                        return false;
                    }
                    JDCircleKeikyuu circle_data;
                    // The fill paint's text size is saved because the loop resizes it to each
                    // circle's radius.
                    float wstockTextSize = shousuuPaint1.getTextSize();
                    for(int x=0; x< tmpCount; x++)
                    {
                        circle_data = CenterrCircle.get(x);
                        //裏打ち用の描画
                        canvas.drawCircle((float)circle_data.x, (float)circle_data.y, (float)circle_data.radius, RyouShiPaint);
                        {
                            //選択中の円は選択用の色で描画
                            if( i==i_code && x == counter )
                            {
                                Paint ryousiPaintTmp = app.getConfigStore().getDarkGreenStroke();
                                canvas.drawCircle((float)circle_data.x, (float)circle_data.y, (float)circle_data.radius, ryousiPaintTmp);
                            }
                            else
                            {
                                canvas.drawCircle((float)circle_data.x, (float)circle_data.y, (float)circle_data.radius, keikyuuCirclePaint);
                            }
                        }
                        // Values are drawn only when the showing option is on and the manager's
                        // kijun check passes.
                        if( app.getCalcConfig().GetShowKeikyuu()
                                && app.getDataStore().getCoordManage( app.getConfigStore().getMode() ).CheckKijunDataByLineOrKeikyuu())
                        {
                            //径級値を円の中心に描画する
                            shousuuPaint1.setTextSize( (float) circle_data.radius);
                            shousuuPaint2.setTextSize( (float) circle_data.radius);
                            Paint.FontMetrics  mixfonExtent = shousuuPaint1.getFontMetrics();
                            String pw1 = "";
                            if( app.getCalcConfig().GetKeikyuuShousuu() )
                            {
                                double D_Keikyuu = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).CalcKijunDistansRateByStantionHeight(1.0f);
                                // The decimal value is radius divided by the reference value,
                                // times 200. A radius of 30 with a reference of 400 gives 15.0.
                                double D_ChangeRatio = ((circle_data.radius / D_Keikyuu ) * 100.0f * 2.0f);
                                pw1 = String.format("%.1f", D_ChangeRatio );		//小数点表示
                            }
                            else		//整数表示
                            {
                                // Otherwise the circle's own stored value is printed with no
                                // decimals.
                                pw1 = String.format("%.0f", circle_data.Keikyuu );
                            }

                            // The label width is measured with the fill paint and used to center
                            // the text horizontally on the circle.
                            float dr_w = shousuuPaint1.measureText(pw1);
                            // Subtracting half of ascent plus descent centers the glyphs
                            // vertically on the circle center. The text paint draws first, and the
                            // fill paint draws the same text on top of it.
                            canvas.drawText(pw1, (float)circle_data.x - dr_w/2, (float)circle_data.y - (mixfonExtent.ascent + mixfonExtent.descent)/2  , shousuuPaint2);
                            canvas.drawText(pw1, (float)circle_data.x - dr_w/2, (float)circle_data.y - (mixfonExtent.ascent + mixfonExtent.descent)/2  , shousuuPaint1);
                        }
                    }
                    // The fill paint's saved text size is restored; the text paint keeps the last
                    // radius size.
                    shousuuPaint1.setTextSize(wstockTextSize);
                }
                // True is reached only after both holders' lists were non-empty and drawn.
                f_ret = true;
            }
            else
            {
                f_ret = false;
            }
        }
        catch (Throwable t ) {
            AppGlobals.logMessage( t.toString() );
        }
        return f_ret;
    }
    /**
     * 自動外周作成時の外周パスを描画する
     */
    private void drawGaishuuPath() {
        Paint paint = app.getConfigStore().getWhiteStroke();
        // Each of the two holders gets one Path that gathers all of its outline loops.
        for(int i=0; i<2; i++)
        {
            Paint paintgaishuu = app.getConfigStore().getStrokePaint(i);
            ArrayList<ArrayList<SavablePoint>> pntgaishuu_pathdata = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage()[i].getCoordMakeAuto().GetPntGaishuu();

            // Each holder builds a fresh path, so holder 1's outline does not repeat holder 0's.
            Path path = new Path();

            int len0 =	pntgaishuu_pathdata.size();

            for (int j = 0; j < len0; j++) {
                ArrayList<SavablePoint>  gaishuuCircle = pntgaishuu_pathdata.get(j);
                int length = gaishuuCircle.size();
                // Each loop with two or more points becomes its own contour: moveTo the first
                // point, then lineTo every later point.
                if( length >=2)
                {
                    float f_Moveto	= (float)gaishuuCircle.get(0).x;
                    float f_Moveto2	= (float)gaishuuCircle.get(0).y;

                    path.moveTo(f_Moveto , f_Moveto2);
                    //２点目以降を線で結ぶ
                    for (int a = 1; a < length; a++) {
                        path.lineTo((float)gaishuuCircle.get(a).x , (float)gaishuuCircle.get(a).y);
                    }
                }
                else
                {
                    //２点未満の外周があれば処理しない
                    return;
                }
            }

            Canvas canvas = app.getConfigStore().getCanvas();
            // Without a canvas from init there is nowhere to draw.
            if( canvas == null )
            {
                return;
            }
            // 描画
            {
                if( app.getConfigStore().getWhiteStroke() == null )
                {
                    return;
                }
                // The white path goes first as an underlay, then the holder's colored stroke over
                // it.
                canvas.drawPath(path, paint);
            }
            {
                canvas.drawPath(path, paintgaishuu);
            }
        }
    }
    /**
     * 下底線と多角形線（垂線を含む）を描画する
     * 編集中は移動中の点も描画する
     */
    public void drawBaseLines()
    {
        // Holders are read from the coordinate manager for the current mode.
        CoordMakerHolder[]  getCode = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage();

        //***表示キャンバスの取得
        Canvas canvas = app.getConfigStore().getCanvas();
        if(canvas == null)
        {
            return;
        }

        Paint KijunPaint = app.getConfigStore().getWhiteStroke();
        if( KijunPaint == null)
        {
            return;
        }

        // The bitmap is cleared first because this method redraws the complete manual figure,
        // including the moving point.
        app.getConfigStore().clearBitmap();

        for(int i=0; i<2; i++)
        {
            //比率分割モードでは２つ目は描画しない
            if( i == 1 && app.getCalcConfig().GetRateSplitMode() )
            {
                break;
            }
            Paint realHeidoPaint = app.getConfigStore().getStrokePaint(i);

            JFPoint po_StartPnt = getCode[i].getCoordMakeManual().GetBasePnt()[0];		//基準始点
            JFPoint po_EndPnt = getCode[i].getCoordMakeManual().GetBasePnt()[1];			//基準終点


            // Completeness is checked on the default-index holder, not on holder i, and holder i's
            // own points are drawn when that check passes.
            if(getCode[ SousekiApplication.defaultIndex()].getCoordMakeManual().CheckBaseLineData() == true )
            {
                ArrayList<JFPoint2> RyousiPntList = getCode[i].getCoordMakeManual().GetPolyPnt();			//多角形点リスト

                ArrayList<JFPoint2> RyousiPntListOrgtest = getCode[i].getCoordMakeManual().GetSuisenPnt();	//垂線点リスト

                // One path holds the base line, the polygon chain and the perpendicular segments
                // for this holder.
                Path pathLine1 = new Path ();
                //下底線
                pathLine1.moveTo(po_StartPnt.x ,po_StartPnt.y);
                pathLine1.lineTo(po_EndPnt.x ,po_EndPnt.y);
                // The base line is stroked now; it stays in the path and is stroked again, white
                // then colored, at the end.
                canvas.drawPath(pathLine1, KijunPaint);			//裏打用線
                canvas.drawPath(pathLine1, realHeidoPaint);

                //始点から多角形点を経由して終点まで
                pathLine1.moveTo(po_StartPnt.x ,po_StartPnt.y);
                int pointCount= RyousiPntList.size();
                for( int z=0; z < pointCount; z ++)
                {
                    pathLine1.lineTo(RyousiPntList.get(z).x, RyousiPntList.get(z).y);
                }
                pathLine1.lineTo(po_EndPnt.x ,po_EndPnt.y);

                //垂線点と多角形点を結ぶ
                if( pointCount > 0 && pointCount == RyousiPntListOrgtest.size() )
                {
                    for( int z=0; z < pointCount; z ++)
                    {
                        pathLine1.moveTo(RyousiPntListOrgtest.get(z).x, RyousiPntListOrgtest.get(z).y);
                        pathLine1.lineTo(RyousiPntList.get(z).x, RyousiPntList.get(z).y);
                    }
                }
                canvas.drawPath(pathLine1, KijunPaint);			//裏打用線
                canvas.drawPath(pathLine1, realHeidoPaint);
            }
            else
            {
                // If the base line is incomplete, only the start point's circle can be shown, and
                // the loop stops so holder 1 is not drawn.
                if( getCode[ SousekiApplication.defaultIndex()].getCoordMakeManual().CheckBaseLineData_First() == true )
                {
                    this.drawFirstBasePoint();
                }
                break;
            }
        }

        //*******************************************//
        //** 編集中の移動点を描画する
        //*******************************************//
        if( getCode[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_EDIT
                && getCode[ SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().getSearchType() != PointEditor.SearchType.SEARCH_DATA_NULL )
        {
            //画面の大小を取得し、円の半径を決定
            int mojix0 = canvas.getWidth();
            int mojiy0 = canvas.getHeight();
            int mojizu = 0;
            if( mojix0 >= mojiy0 )
            {
                mojizu = mojix0 / 50;
            }
            else
            {
                mojizu = mojiy0 / 50;
            }
            Paint moveElpsePaint = app.getConfigStore().getStrokePaint(SousekiApplication.getLastCode() );
            // The current edit point of the last-code holder is circled, white first, then in that
            // holder's stroke paint.
            canvas.drawCircle( getCode[ SousekiApplication.getLastCode() ].getCoordMakeManual().GetCoordManualContoroll().getCurrentPoint().x
                    , getCode[ SousekiApplication.getLastCode() ].getCoordMakeManual().GetCoordManualContoroll().getCurrentPoint().y
                    , (float)mojizu, KijunPaint );
            canvas.drawCircle( getCode[ SousekiApplication.getLastCode() ].getCoordMakeManual().GetCoordManualContoroll().getCurrentPoint().x
                    , getCode[ SousekiApplication.getLastCode() ].getCoordMakeManual().GetCoordManualContoroll().getCurrentPoint().y
                    , (float)mojizu, moveElpsePaint  );
        }
    }
    /**
     * 編集パネルの位置に合わせてビューの大きさを変更する
     * @param w
     * @param h
     * @param dip
     * @return 初回レイアウト前ならfalse
     */
    public boolean resizeToLayout(int w, int h, int dip) {
        // Before init has run there is no setup cache size to apply, so the call reports false and
        // leaves the layout alone.
        if( this.firstLayout )
            return false;
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        PictEditView pictEditView = activity.getEditMode();
        // The width comes from the setup cache; the w, h and dip arguments are not read.
        int w0 = activity.getSetupCache().getWidth();
        int h0 = activity.getSetupCache().getHeight();
        // The view's height stops one pixel above the bottom panel's top. A panel at y 1500 gives
        // a height of 1499.
        float t0 = pictEditView.findViewById(R.id.dr_linearLayoutBottomsososiki).getY();
        layoutParams.width = w0;
        layoutParams.height = (int)t0-1;
        this.setLayoutParams(layoutParams);

        // The view-sized bitmap is dropped, so the next draw creates it at the new size.
        app.getConfigStore().setViewBitmap( null );
        return true;
    }
    /**
     * @brief 写点編集モードでの処理
     * <p>処理概要</p>
     * <p>編集モードに応じて、タップ点を下底線・基準線・多角形点として設定し描画する</p>
     * @param point 決定点
     * @param index 編集モード
     * @return 処理した場合true
     *
     */
    public boolean handleDrawTouch(JFPoint point,int index)
    {
        // Every path that reaches the end vibrates and returns true; early returns either skip the
        // vibration with true or report false.
        boolean b_ret = true;
        if( index == PointEditor.DrawMode.DRAW_MODE_BASELINE.getCode() )
        {
            CoordMakerHolder[]  getCode = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage();
            JFPoint[] dr_Pnt02 = new JFPoint[2];
            // These are the stored point objects themselves, so SetPoint below changes the data
            // store's points directly.
            dr_Pnt02[0] 		= getCode[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0];
            dr_Pnt02[1]			= getCode[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[1];
            // The first tap sets the start point, clears the bitmap and marks it with a circle.
            if( dr_Pnt02[0].x == Float.MAX_VALUE )
            {
                dr_Pnt02[0].SetPoint( point.x, point.y );
                app.getConfigStore().clearBitmap();
                this.drawFirstBasePoint();
            }
            else if( dr_Pnt02[1].x == Float.MAX_VALUE )
            {
                //下底線は左から右へ水平に作成する
                if( dr_Pnt02[0].x < point.x )
                {
                    dr_Pnt02[1].SetPoint( point.x , dr_Pnt02[0].y );
                    app.getConfigStore().clearBitmap();
                    if( app.getConfigStore().getCanvas() != null )
                    {
                        app.getConfigStore().getCanvas().drawLine(dr_Pnt02[0].x, dr_Pnt02[0].y, dr_Pnt02[1].x, dr_Pnt02[1].y, app.getConfigStore().getWhiteStroke());
                        app.getConfigStore().getCanvas().drawLine(dr_Pnt02[0].x, dr_Pnt02[0].y, dr_Pnt02[1].x, dr_Pnt02[1].y, app.getConfigStore().getLinePaint());
                    }
                    // Edit action 4 is applied only after a valid end point was set.
                    activity.getEditMode().applyEditAction(4);
                }
                else
                {

                    // A tap left of or at the start only shows the dialog; this method still goes
                    // on to vibrate and return true.
                    AlertDialogHelper.showConfirmDialog(activity,"確認", "下底線は左から右に作成して下さい".toString(),
                            new ResultCallback() {
                                @Override
                                public void onResult(Bundle bundle, boolean result) {
                                    (new Handler()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //下底線を初期化してやり直す
                                            CoordMakerHolder[] makerHolder = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage();
                                            makerHolder[0].getCoordMakeManual().SetInitialize();
                                            makerHolder[1].getCoordMakeManual().SetInitialize();
                                            activity.getEditMode().applyEditAction(2);
                                            app.getConfigStore().clearBitmap();
                                            FreedPictCanvasView.this.invalidate();
                                        }
                                    });
                                }
                            });
                }
            }
        }
        else if( index == PointEditor.DrawMode.DRAW_MODE_KIJUNLINE.getCode() )
        {
            // The kijun points come from the mode's coordinate manager and are updated in place,
            // first the start and then the end.
            JFPoint dr_Pnt01 = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetKijunPnt()[0];
            JFPoint dr_Pnt02 = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetKijunPnt()[1];
            if( dr_Pnt01.x == Float.MAX_VALUE)
            {
                dr_Pnt01.SetPoint( point.x, point.y );
                this.drawKijunFirstPoint();
            }
            else if( dr_Pnt02.x == Float.MAX_VALUE )
            {
                dr_Pnt02.SetPoint( point.x, point.y );
                this.drawKijunLine();
            }
            else
            {
                // Once both kijun points are set, further taps return true without vibrating.
                return b_ret;
            }
        }
        else if( index == PointEditor.DrawMode.DRAW_MODE_KIJUN_KEIKYUU.getCode())
        {
            // This mode takes no tap data and returns true without vibrating.
            return b_ret;

        }
        else if( index == PointEditor.DrawMode.DRAW_MODE_TAKAKU.getCode()
                || index == PointEditor.DrawMode.DRAW_MODE_MANUAL_ADD.getCode())
        {
            CoordMakerHolder[]  head = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage();
            //基準線状況確認
            if( head[ SousekiApplication.defaultIndex()].getCoordMakeManual().CheckBaseLineData() == true  )
            {
                JFPoint2 ryoushiRatePnt= new JFPoint2();
                // The third value passed is the current polygon point count of the default holder.
                ryoushiRatePnt.SetPoint( point.x, point.y, head[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().size() );

                //データ上新しいPointを追加した場合は、絵も再描画する
                if( head[ SousekiApplication.defaultIndex()].getCoordMakeManual().SortInsertPnt(ryoushiRatePnt) == false )
                {
                    return false;
                }
                else
                {
                    // After a successful insert, the whole figure is redrawn with the new point.
                    this.drawBaseLines();
                }

            }
            else
            {
                // Polygon points cannot be added before the base line is complete.
                return false;
            }
        }
        else
        {
            return false;
        }
        // The vibration lasts 100 ms.
        activity.vibrator.vibrate(100);		//振動させる。数値は持続ms
        return b_ret;
    }
    /**
     * 下底線の始点のみ設定済の場合に、始点を描画する
     */
    public void drawFirstBasePoint()
    {

        int i_Code = app.getConfigStore().getMode();
        CoordMakerHolder[]  head = app.getDataStore().getCoordManage(i_Code).GetCoordMakeManage();
        // A circle is drawn only when the start point is set and the full base line is not.
        if( head[ SousekiApplication.defaultIndex()].getCoordMakeManual().CheckBaseLineData_First() == true )
        {
            if( head[ SousekiApplication.defaultIndex()].getCoordMakeManual().CheckBaseLineData() != true )
            {

                JFPoint dr_Pnt02 = head[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0];

                Canvas canvas = app.getConfigStore().getCanvas();
                {
                    if(canvas != null)
                    {
                        //画面の大小を取得し、円の半径を決定
                        int mojix0 = canvas.getWidth();
                        // The radius is the longer canvas side divided by 50, the same rule as in
                        // drawBaseLines.
                        mojix0 = (canvas.getWidth() < canvas.getHeight()) ? canvas.getHeight() : mojix0 ;
                        mojix0 = mojix0/50;
                        // White first, then the line paint, so the marker stays visible on light
                        // and dark photos.
                        canvas.drawCircle(dr_Pnt02.x, dr_Pnt02.y, mojix0, app.getConfigStore().getWhiteStroke());
                        canvas.drawCircle(dr_Pnt02.x, dr_Pnt02.y, mojix0, app.getConfigStore().getLinePaint());
                    }
                }
            }
        }
    }

    /**
     * 基準線の始点のみ設定済の場合に、始点を描画する
     */
    public void drawKijunFirstPoint()
    {

        int i_Code = app.getConfigStore().getMode();
        // The circle appears only while the kijun start is set and the full kijun line is not.
        if( app.getDataStore().getCoordManage(i_Code).CheckKijunLineData_First() == true )
        {
            if( app.getDataStore().getCoordManage(i_Code).CheckKijunLineData() != true )
            {
                // This clears every other overlay, so only the start marker remains.
                app.getConfigStore().clearBitmap();
                JFPoint dr_Pnt02 = app.getDataStore().getCoordManage(i_Code).GetKijunPnt()[0] ;
                {
                    Canvas canvas = app.getConfigStore().getCanvas();
                    //画面の大小を取得し、円の半径を決定
                    int mojix0 = app.getConfigStore().getCanvas().getWidth();
                    mojix0 = (canvas.getWidth() < canvas.getHeight()) ? canvas.getHeight() : mojix0 ;
                    mojix0 = mojix0/50;
                    // The marker radius is the longer side divided by 50; a 540x960 canvas gives
                    // 19.
                    canvas.drawCircle(dr_Pnt02.x, dr_Pnt02.y, mojix0, app.getConfigStore().getWhiteStroke());
                    canvas.drawCircle(dr_Pnt02.x, dr_Pnt02.y, mojix0, app.getConfigStore().getLinePaint());
                }
            }
        }
    }

    /**
     * 基準線と基準長を描画する
     * 基準線の編集中は移動中の点も描画する
     */
    public void drawKijunLine()
    {
        int i_Code = app.getConfigStore().getMode();
        if( app.getDataStore().getCoordManage(i_Code).CheckKijunLineData() == true )
        {
            // The bitmap is cleared, then the kijun line and its length label are drawn.
            app.getConfigStore().clearBitmap();
            JFPoint[] kijunPnt = app.getDataStore().getCoordManage(i_Code).GetKijunPnt();
            app.getConfigStore().getCanvas().drawLine(kijunPnt[0].x, kijunPnt[0].y, kijunPnt[1].x, kijunPnt[1].y, app.getConfigStore().getWhiteStroke());
            app.getConfigStore().getCanvas().drawLine(kijunPnt[0].x, kijunPnt[0].y, kijunPnt[1].x, kijunPnt[1].y, app.getConfigStore().getLinePaint());

            //基準長を線の中央下に白背景付きで表示
            Paint textPaint = new Paint();
            // The text size is 40 passed through DeviceScreen.scaleByRatio, cast to int.
            textPaint.setTextSize((int) DeviceScreen.scaleByRatio(40));
            // The length from the calc config is printed with two decimals.
            String lengthText = String.format("%.2f", app.getCalcConfig().GetKijunLengthByLoadType());
            float textWidth = textPaint.measureText(lengthText);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float textHeight = fontMetrics.descent - fontMetrics.ascent;
            float textBottom = fontMetrics.descent - fontMetrics.leading;
            // The label is centered on the line's midpoint and placed one text height below it.
            // For points (100,200) and (300,200) it starts at x 200 minus half the text width and
            // y 200 plus the text height.
            float textX = (kijunPnt[0].x + kijunPnt[1].x) / 2.0f - textWidth / 2.0f;
            float textY = (kijunPnt[0].y + kijunPnt[1].y) / 2.0f + textHeight;
            textPaint.setColor(Color.WHITE);
            Canvas canvas = app.getConfigStore().getCanvas();
            float backBottom = textY + textBottom;
            // A white rectangle one text height tall and as wide as the label ends at the baseline
            // plus descent minus leading. The red text is drawn on top of it.
            canvas.drawRect(textX, backBottom - textHeight, textX + textWidth, backBottom, textPaint);
            textPaint.setColor(Color.RED);
            app.getConfigStore().getCanvas().drawText(lengthText, textX, textY, textPaint);

            CoordMakerHolder[] head = app.getDataStore().getCoordManage(i_Code).GetCoordMakeManage();
            // The moving point is circled only while editing the kijun line with search type
            // SEARCH_DATA_KIJUNLINE.
            if( head[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_KIJUNLINE
                    && head[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getSearchType() == PointEditor.SearchType.SEARCH_DATA_KIJUNLINE )
            {
                Canvas moveCanvas = app.getConfigStore().getCanvas();
                //画面の大小を取得し、円の半径を決定
                int mojix0 = moveCanvas.getWidth();
                mojix0 = (moveCanvas.getWidth() < moveCanvas.getHeight()) ? moveCanvas.getHeight() : mojix0 ;
                // The radius uses the longer side divided by 50, the same as the other markers.
                mojix0 = mojix0/50;
                float x = head[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getCurrentPoint().x;
                float y = head[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getCurrentPoint().y;
                moveCanvas.drawCircle(x, y, (float)mojix0, app.getConfigStore().getWhiteStroke());
                moveCanvas.drawCircle(head[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getCurrentPoint().x,
                        head[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getCurrentPoint().y,
                        (float)mojix0, app.getConfigStore().getLinePaint());
            }
        }
    }

    /**
     * 樹種分割線を描画する
     */
    public void drawJushuSplitLine()
    {
        int i_Code = app.getConfigStore().getMode();
        // The split line is drawn only when the init check reports false. The bitmap is not
        // cleared first, so the line is added to whatever is already drawn.
        if( app.getDataStore().getCoordManage(i_Code).CheckJushuSplitInit() == false )
        {
            JFPoint[] splitPnt = app.getDataStore().getCoordManage(i_Code).GetJushuSplitPnt();
            app.getConfigStore().getCanvas().drawLine(splitPnt[0].x, splitPnt[0].y, splitPnt[1].x, splitPnt[1].y, app.getConfigStore().getWhiteStroke());
            app.getConfigStore().getCanvas().drawLine(splitPnt[0].x, splitPnt[0].y, splitPnt[1].x, splitPnt[1].y, app.getConfigStore().getLinePaint());
        }
    }

    /**
     * 自動検出の最小円を描画する
     */
    public void drawMinCircle()
    {
        // The bitmap is cleared so only the minimum circle from the default holder's parameters
        // shows.
        app.getConfigStore().clearBitmap();
        int i_Code = app.getConfigStore().getMode();
        JDCircle circle = app.getDataStore().getCoordManage(i_Code).GetCoordMakeManage()[ SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().GetCircleMinData();
        app.getConfigStore().getCanvas().drawCircle((float)circle.x, (float)circle.y, (float)circle.radius, app.getConfigStore().getLinePaint());
    }

    /**
     * 自動検出の最大円を描画する
     */
    public void drawMaxCircle()
    {
        // The bitmap is cleared so only the maximum circle shows.
        app.getConfigStore().clearBitmap();
        int i_Code = app.getConfigStore().getMode();
        JDCircle circle = app.getDataStore().getCoordManage(i_Code).GetCoordMakeManage()[ SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().GetCircleMaxData();
        app.getConfigStore().getCanvas().drawCircle((float)circle.x, (float)circle.y, (float)circle.radius, app.getConfigStore().getLinePaint());
    }

    /**
     * 基準径級円を描画する
     */
    public void drawKijunKeikyuuCircle()
    {
        // The bitmap is cleared so only the kijun circle from the coordinate manager shows.
        app.getConfigStore().clearBitmap();
        int i_Code = app.getConfigStore().getMode();
        JDCircleKeikyuu keikyuu = app.getDataStore().getCoordManage(i_Code).GetKijunKeikyuu();
        app.getConfigStore().getCanvas().drawCircle((float)keikyuu.x, (float)keikyuu.y, (float)keikyuu.radius, app.getConfigStore().getLinePaint());
    }

    /**
     * 自動外周作成時の結果（外周パスまたは径級円）を描画する
     * @return 自動外周作成時はtrue
     */
    public boolean drawAutoResult()
    {
        // Only the auto gaishuu make type is handled; false tells the caller nothing was drawn.
        if( app.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_AUTO_GAISHUU )
        {
            app.getConfigStore().clearBitmap();
            // The default holder's loop list decides between outline paths and circles, and that
            // choice applies to both holders.
            if( app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage()[ SousekiApplication.defaultIndex()].getCoordMakeAuto().GetPntGaishuu().size() > 0 )
            {
                drawGaishuuPath();
            }
            else
            {
                drawKeikyuuCircles();
            }
            // True is returned even when the chosen draw method drew nothing.
            return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            PictEditView editView = activity.getEditMode();
            // The view-sized bitmap is created for this view when there is none.
            if( app.getConfigStore().getViewBitmap() == null ) app.getConfigStore().createViewBitmap(this);
            Canvas drawCanvas = app.getConfigStore().getCanvas();
            canvas.getHeight();
            canvas.getWidth();
            // Nothing is painted until the edit mode exists and the photo for the current mode is
            // loaded.
            if( editView == null || activity.getSetupCache().bitmaps[app.getConfigStore().getMode()] == null )
            {
                return;
            }
            // The drawing bitmap is scaled into the view bitmap, which is then painted at the view
            // origin.
            Bitmap bitmap = createDisplayBitmap();
            if( bitmap != null )
            {
                float canvasWidth = drawCanvas.getWidth();
                float lineScale = (drawCanvas.getWidth() < drawCanvas.getHeight() ? drawCanvas.getHeight() : canvasWidth) / 500.0f;
                int scaleSign = Float.compare(lineScale, 1.0f);
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, app.getConfigStore().getLinePaint());
            }
        } catch (Error e) {
            Toast.makeText(activity, "メモリー不足(画像サイズが大きすぎます)",Toast.LENGTH_SHORT).show();
            activity.closeScreen();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
    }

    /**
     * @brief タップイベント
     * 再描画のみ行い、イベントは消費しない
     * @param event イベント情報
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an edit mode the event is consumed and nothing else happens.
        if( activity.getEditMode() == null )
        {
            return true;
        }
        // Every touch triggers a redraw of this view, and of the picture selector when an overlay
        // is current.
        invalidate();
        if( activity.drawView.getCurrentOverlay() != null )
        {
            activity.getPictureSelector().invalidate();
        }
        app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage()[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().isPointEditing();
        // Returning false leaves the event unconsumed. By Android's touch rules, the later events
        // of that gesture are then not sent to this view.
        return false;
    }
}
