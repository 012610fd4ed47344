/*
 * Holds one serializable label box of a printed page and draws it onto a Canvas. Box position and
 * size are stored in units that draw multiplies by 10 and shifts by the shared offsetX and
 * offsetY. draw takes a text size from the PageBitmapSaver fitting helpers and places the text by
 * the vertical, trimmed and spaceAfter flags, with a left-aligned fallback. It then adds a line or
 * oval in the shared backgroundColor.
 */
package zallavan.kensyuu.form;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import zallavan.kensyuu.geodesy.CopyUtil;

import java.io.Serializable;

public class LabelItem  implements Serializable {
	/**
	 * The returned deep copy keeps the old state, while the argument gets edges reset to 1 and a
	 * fresh label from the shared counter; with counter at 5 the argument becomes "A5" and counter
	 * moves to 6.
	 */
	public static LabelItem copyAndReset( LabelItem that ){
		LabelItem added = (LabelItem) CopyUtil.deepCopy( that );
		that.leftEdge = that.topEdge = that.rightEdge = that.bottomEdge = 1;
		that.label = String.format( "A%d", counter++ );
		return added;
	}

	public void clearLabel(){
		label = "";
	}

	private static final long serialVersionUID = 1L;

	public static int counter = 0;

	/**
	 * Stroke color of the shape 1 and 2 decorations; the PageBitmapSaver constructor overwrites it
	 * with frameColor for every item.
	 */
	public static int backgroundColor = Color.rgb( 0xff, 0xff, 0xff );

	/**
	 * In draw, 1 adds an oval, 2 a diagonal line through the box and 3 underlines the text; other
	 * values add nothing.
	 */
	public int shape;

	/**
	 * Multiplied by 10 in draw, so marginLeft 12.5 places the box 125 pixels right of offsetX.
	 */
	public double marginLeft = -1;
	public double marginTop = -1;
	public double boxWidth = -1;
	public double boxHeight = -1;

	public String text = "";
	public boolean enabled = true;
	public int align = 0;

	/**
	 * enableEdges raises a side to 2, resetEdges drops all to 0 and copyAndReset restores 1; draw
	 * does not read them.
	 */
	public int topEdge = 1;
	public int rightEdge = 1;
	public int bottomEdge = 1;
	public int leftEdge = 1;

	public int shrinkPercent = 10;

	public boolean monospace = false;
	public boolean trimmed = false;
	public boolean spaceAfter = false;
    public boolean vertical = false;
    public float strokeWidth = 1.0f;

	public String label = String.format( "%d", counter++ );

	//drawで描画位置をこの値の分だけずらす。
	static int offsetX, offsetY;

	/**
	 * Changes the caller's paint; typeface and underline are reset at the end, but the fitted text
	 * size stays.
	 */
	public void draw( Canvas canvas, String text, Paint paint, int mode ){

		if( 0 == label.compareTo("A20") ){
		}
		if( text.indexOf( "見本商事" ) > -1 ){
		}



		if( this.monospace ) paint.setTypeface(Typeface.MONOSPACE);	//等幅フォント指定

		if( this.shape == 3 ){
			paint.setUnderlineText( true );		//文字列下に下線をつける。
		}

		// w keeps the measured text height under the box height and h keeps the text width under
		// the box width; the smaller wins so both fit.
		float w = PageBitmapSaver.fitSizeByWidth( text, paint, (float) (boxHeight * 10) );
		w *= ( 1f - shrinkPercent * 0.01f );
		float h = PageBitmapSaver.fitSizeByHeight( text, paint, (float) (boxWidth * 10) );
		h *= ( 1f - shrinkPercent * 0.01f );
		if( h < w ){
			paint.setTextSize( h );
		}
		else {
			paint.setTextSize( w );
		}
		GridPoint gp0 = PageBitmapSaver.measure(text, paint);		//テキストサイズを計測する。

		//箱のテキスト以外の空白部分の縦方向の余白を均等分割してTOPからテキスト描画をはじめる
		double top0 = marginTop * 10 + ( boxHeight * 10 - gp0.row ) / 2;



        //均等割りできなかったときは中央に描画する。
        boolean centerRequired = true;
        boolean drawn = false;

        if( this.vertical ){
            GridPoint gpv = PageBitmapSaver.measure(text, paint);		//テキストサイズを計測する。
            // Width left after the text and 25 pixels of padding per side; when none is left,
            // centerRequired stays true and the centered path below takes over.
            double rv = boxWidth * 10 - gpv.column - 50;
            if( rv > 0 ) {
                //余白を文字の間に均等に配分して、1文字ずつ描画する。
                rv /= (text.length() + 1);
                // The leftover is split into len + 1 equal gaps: a box of 300 with "ABC" 120 wide
                // gives gaps of 32.5 and a step of 72.5 per character.
                double wd = gpv.column / (double) text.length();
                int len = text.length();
                double left0v = marginLeft * 10 + 25 + rv;
                for( int i = 0; i < len; i++ ){
                    PageBitmapSaver.drawTextAt( canvas, text.substring(i, i+1), paint, offsetX + (float)left0v, offsetY + (float)top0 );
                    left0v += rv + wd;
                }
                drawn = true;
                centerRequired = false;
            }
        }
        else {
            centerRequired = false;
        }


        boolean overflow = false;

        // Text wider than the box is not drawn here; overflow sends it to the left-aligned
        // fallback.
        if( centerRequired || this.trimmed ){
            //箱の中央にテキストを描画する。
            double r = ( boxWidth * 10 - gp0.column ) / 2;
            if( r < 0 ){
                //箱に収まらない。
                overflow = true;
            }
            else {
                PageBitmapSaver.drawTextAt(canvas, text, paint, offsetX + (float)(r + marginLeft * 10), offsetY + (float)top0);
                drawn = true;
            }
        }

        if( this.spaceAfter ){
            //右寄せ。テキストの右端を、箱の右端から空白1文字分内側に合わせる。
            GridPoint m0 = PageBitmapSaver.measure( " ", paint );
            // One space's width is added so the right end of the text sits one space inside the
            // box.
            gp0.column += m0.column;
            double left0 = boxWidth * 10 - gp0.column + marginLeft * 10;
            PageBitmapSaver.drawTextAt(canvas, text, paint, offsetX + (float)left0, offsetY + (float)top0);
            drawn = true;
        }

        // Draws at the box's left edge with a leading space when nothing drew the text or
        // centering overflowed.
        if( overflow || !drawn ){
            PageBitmapSaver.drawTextAt(canvas, " " + text, paint, offsetX + (float)(marginLeft * 10), offsetY + (float)(top0));
        }

		if( this.shape == 2 ){
			float x0l = (float) (offsetX + marginLeft * 10), x0u = (float) (x0l + boxWidth * 10), y0l = (float) (offsetY + marginTop * 10), y0u = (float) (y0l + boxHeight * 10);

			Paint paint2 = new Paint();
			paint2.setStyle( Paint.Style.STROKE );
			paint2.setColor( backgroundColor );
			paint2.setAntiAlias( false );		//直線である。
			paint2.setStrokeWidth( strokeWidth );		//線の太さ
			canvas.drawLine( x0l, y0l, x0u, y0u, paint2 );
		}

		if( this.shape == 1 ){
			RectF rect = null;
			GridPoint mp = PageBitmapSaver.measure(text, paint);
			double r = ( boxWidth * 10 - mp.column ) / 2;
			// Empty text, or text wider than the box, gets an oval around the whole box; otherwise
			// the oval hugs the centered text, widened by 25 pixels per side.
			if( r < 0 || !( 0 != text.compareTo("") ) ){
				//文字列の長さよりbox長さの方が小さいか、空白は、箱全体に描く。
				float x0 = (float)(offsetX + marginLeft * 10), y0 = (float)(offsetY + marginTop * 10);
				rect = new RectF( x0, y0, (float)(x0 + boxWidth * 10), (float)(y0 + boxHeight * 10) );
			}
			else {
				float x0 = (float) (offsetX + marginLeft * 10 + r);
				float dx = mp.column;
				//ちょっと膨らませる。
				int offset = 25;
				float y0 = (float)(offsetY + marginTop * 10);
				rect = new RectF( x0 - offset, y0, x0 + dx + offset, (float) (y0 + boxHeight * 10) );

			}
			Paint paint2 = new Paint();
			paint2.setStyle( Paint.Style.STROKE );
			paint2.setColor( backgroundColor );
			paint2.setAntiAlias( true );		//曲線なのでアンチエイリアスをかける。
			paint2.setStrokeWidth( strokeWidth );		//線の太さ
			canvas.drawOval( rect, paint2 );
		}

		paint.setTypeface(Typeface.DEFAULT);	//クリアする
		paint.setUnderlineText( false );		//下線クリアする。
	}

	public void enableEdges( boolean t, boolean r, boolean b, boolean l ){
		if( t ) topEdge = 2;
		if( r ) rightEdge = 2;
		if( b ) bottomEdge = 2;
		if( l ) leftEdge = 2;

	}

	public void resetEdges(){
		topEdge = 0;
		rightEdge = 0;
		bottomEdge = 0;
		leftEdge = 0;

	}

}
