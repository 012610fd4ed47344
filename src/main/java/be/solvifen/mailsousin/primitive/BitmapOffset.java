/*
 * Holds an off-screen bitmap that can be drawn into with paths and then blitted onto another
 * canvas at an accumulated scroll offset. The methods that touch the bitmap or the offset all lock
 * the same private object, so drawing, offsetting and buffer replacement from different threads do
 * not interleave. Until newBitmap allocates it, m_bitmap is null and most methods return without
 * effect. OffsetVal accumulates the offset, and clearing, replacing or reallocating the bitmap
 * resets it to zero.
 */
package be.solvifen.mailsousin.primitive;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;

public class BitmapOffset {

	/**
	 * A distinct String object made with new, so this lock is not shared with the interned literal
	 * of the same text.
	 */
	protected String m_ThreadLockBitmapObj = new String("あめあられ");	//描画の排他制御用ロック
	public	boolean		m_AceLock = false;

	public	Bitmap		m_bitmap	= null;		//　初期はnull
	private float		m_zureX = 0.0f;
	public	float		m_zureY = 0.0f;

	Bitmap	m_bitmapWBuff	= null;
	Canvas	m_canvas2WBuff	= null;
	Paint   m_paint2		= new Paint();


	public BitmapOffset( ) {
	}
	public void BufferMap4Clear() {
		synchronized( m_ThreadLockBitmapObj ) {
			if( m_bitmap == null ) {
				return ;
			}
			Canvas canvas = new Canvas( m_bitmap );
			canvas.drawColor( 0, Mode.CLEAR );
			m_zureY = 0.0f;
			m_zureX = 0.0f;
		}
	}
	
	/**
	 * Clears the bitmap and copies bitmapIn into it at the origin; a larger input is clipped to
	 * the bitmap's size.
	 */
	public void BufferMap4SetAfter( Bitmap bitmapIn ) {
		synchronized( m_ThreadLockBitmapObj ) {
			if( m_bitmap == null ) {
				return ;
			}
			Canvas canvas = new Canvas( m_bitmap );
			canvas.drawColor( 0, Mode.CLEAR );
			Paint paint = new Paint();
			canvas.drawBitmap( bitmapIn, 0.0f, 0.0f, paint);
			m_zureY = 0.0f;
			m_zureX = 0.0f;
		}
	}

	
	/**
	 * Exposes the lock so callers can hold it across several calls, such as an OffsetVal followed
	 * by a draw.
	 */
	public String GetThreadSyncOfObject() {
		return m_ThreadLockBitmapObj;
	}

	public boolean IsBitmap() {
		synchronized( m_ThreadLockBitmapObj ) {
			if( m_bitmap == null ) {
				return	false;
			} else {
				return  true;
			}
		}
	}

	/**
	 * Offsets add up: two calls with (5, -3) leave the stored offset at (10, -6).
	 */
	public void OffsetVal( float papOffsetX, float papOffsetY ) {
		synchronized( m_ThreadLockBitmapObj ) {
			if( m_bitmap == null ) {
				return ;
			}
			m_zureX = m_zureX + papOffsetX;
			m_zureY = m_zureY + papOffsetY;
		}
	}
	/**
	 * Draws at the stored offset plus the given one: offset (10, -6) with (100, 50) places the
	 * bitmap's top-left at (110, 44).
	 */
	public void drawBitmapOffset( Canvas papcanvas, Paint paint, float papOffsetX, float papOffsetY) {
		synchronized( m_ThreadLockBitmapObj ) {
			if( m_bitmap == null ) {
				return ;
			}
			papcanvas.drawBitmap( m_bitmap, m_zureX+papOffsetX, m_zureY+papOffsetY, paint);
		}
	}
	/**
	 * Copies the bitmap into the same-sized work buffer made by newBitmap, then draws that buffer
	 * at the combined offset.
	 */
	public void drawBitmapOffset2( Canvas papcanvas, Paint paint, float papOffsetX, float papOffsetY) {
		synchronized( m_ThreadLockBitmapObj ) {
			if( m_zureX > 0.0f && m_zureX <= 0.0f )
				m_zureY = 0.0f;
			if( m_bitmap == null ) {
				return ;
			}
			//Bitmap  パターン
			m_canvas2WBuff.drawColor( 0, Mode.CLEAR );
			m_canvas2WBuff.drawBitmap( m_bitmap, 0.0f, 0.0f, m_paint2 );
	
			papcanvas.drawBitmap( m_bitmapWBuff, m_zureX+papOffsetX, m_zureY+papOffsetY, paint);
	
		}
	}

	public void drawPathC( Path papathPortion_Wrap_out, Paint paintInkPen ) {
		synchronized( m_ThreadLockBitmapObj ) {
			if( m_bitmap == null ) {
				return ;
			}
			Canvas canvas = new Canvas( m_bitmap );
			canvas.drawPath( papathPortion_Wrap_out, paintInkPen );
		}
	}


	/**
	 * Replaces both bitmaps with new cleared ARGB_4444 ones of the given size and resets the
	 * offset; previous contents are lost.
	 */
	public void newBitmap(int width, int height ) {
		synchronized( m_ThreadLockBitmapObj ) {
			m_bitmap = Bitmap.createBitmap( width, height, Config.ARGB_4444);
			Canvas canvas = new Canvas( m_bitmap );
			canvas.drawColor( 0, Mode.CLEAR );
			m_zureY = 0.0f;
			m_zureX = 0.0f;


			//Bitmap  パターン
			m_bitmapWBuff = Bitmap.createBitmap(  width, height, Config.ARGB_4444);
			m_canvas2WBuff = new Canvas( m_bitmapWBuff );

		}
	}
}
