/*
 * Builds and shows Android alert dialogs and reports how they closed through a Dismiss2 callback.
 * Each static helper creates one instance, wires it as the button and cancel listener, attaches an
 * inner dismiss listener and shows the dialog. Button clicks and cancels write m_ReturnCode on the
 * outer instance, and the inner listeners read that shared code in onDismiss to decide what to
 * pass on. Touches outside the dialog do not close it.
 */
package be.solvifen.mailsousin.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.View;

public class JAlertDialog2 implements OnCancelListener, OnClickListener {

	AlertDialog m_alertDialogEX = null;
	Context m_pappPointa = 	null;

	// -1:キャンセル/未選択, 1:肯定ボタン, 2:その他のボタン
	private int m_ReturnCode = -1;

	public View m_ChildDialog = null;


	public JAlertDialog2( Context context ) {
		this.m_pappPointa = context;
	}

	/**
	 * Shows a single OK dialog; pRun is called with a null bundle once it closes, whichever way it
	 * closed. Returns false if showing throws.
	 */
	public static boolean showHaiDismiss( Context pappPointa,
			String pTitle, String pBody, Dismiss2 pRun ) {

		JAlertDialog2 haiyu = new JAlertDialog2( pappPointa );
		JAlertDialog2.HaiMessageBox hhh =
				haiyu.new HaiMessageBox( pRun );

		haiyu.SetBuilderNew(
			new AlertDialog.Builder(pappPointa).setTitle(pTitle).setMessage(pBody).setPositiveButton("OK", haiyu).create() );

		haiyu.SetOnDismissListener( hhh );
		haiyu.m_alertDialogEX.setCanceledOnTouchOutside( false );

		return haiyu.show();
	}

	/**
	 * Same as showHaiDismiss but with no callback, so closing the dialog notifies nobody.
	 */
	public static boolean showHai( Context pappPointa,
			String pTitle, String pBody ) {

		JAlertDialog2 haiyu = new JAlertDialog2( pappPointa );
		JAlertDialog2.HaiMessageBox hhh=
				haiyu.new HaiMessageBox( null );

		haiyu.SetBuilderNew(
			new AlertDialog.Builder(pappPointa).setTitle(pTitle).setMessage(pBody).setPositiveButton("OK", haiyu).create() );

		haiyu.SetOnDismissListener( hhh );
		haiyu.m_alertDialogEX.setCanceledOnTouchOutside( false );

		return haiyu.show();
	}

	/**
	 * Two-button dialog: choise1 is the positive button and choise2 the neutral one. On dismiss
	 * pRun gets a bundle whose "result" is true for choise1 and false for choise2, or null when
	 * cancelled. pRun must not be null here.
	 */
	public static boolean showMessageType2Dismiss(Context pappPointa, String pTitle, String pBody, String choise1, String choise2, Dismiss2 pRun ) {

		JAlertDialog2 haiyu = new JAlertDialog2( pappPointa );
		JAlertDialog2.TwoModeMessageBox hhh=
				haiyu.new TwoModeMessageBox( pRun );

		haiyu.SetBuilderNew(
			new AlertDialog.Builder(pappPointa)
			.setTitle(pTitle)
			.setMessage(pBody)
			.setPositiveButton(choise1, haiyu )
			.setNeutralButton(choise2, haiyu )
			.setOnCancelListener(haiyu)
			.create() );

		haiyu.SetOnDismissListener( hhh );
		haiyu.m_alertDialogEX.setCanceledOnTouchOutside( false );

		return haiyu.show();
	}

	/**
	 * Must be called before SetOnDismissListener or show, which both use the stored dialog.
	 */
	public void SetBuilderNew( AlertDialog papEX ) {
		m_alertDialogEX = papEX;
	}

	public void SetOnDismissListener( OnDismissListener papOnDismiss ) {
		m_alertDialogEX.setOnDismissListener( papOnDismiss );
	}

	public void onCancel(DialogInterface arg0) {
		m_ReturnCode = -1;
	}

	/**
	 * Reset first so the negative button maps to -1 like a cancel; any other non-positive button,
	 * such as neutral, maps to 2. AlertDialog runs this click listener before it dismisses, so the
	 * dismiss listeners see the updated code.
	 */
	public void onClick(DialogInterface dialog, int which) {
		m_ReturnCode = -1;
		if( which == DialogInterface.BUTTON_POSITIVE ) {
			m_ReturnCode = 1;
		} else if( which != DialogInterface.BUTTON_NEGATIVE ) {
			m_ReturnCode = 2;
		}
	}

	/**
	 * Any exception thrown while showing is caught and reported as false instead of propagating.
	 */
	public boolean show() {
		try {
			m_alertDialogEX.show();
			return true;
		} catch( Exception exx ) {
			return false;
		}
	}

	/**
	 * Ignores the return code; a non-null callback is simply told the dialog closed.
	 */
	public class HaiMessageBox implements OnDismissListener {
		private Dismiss2 m_resulter = null;

		public HaiMessageBox( Dismiss2 resulter) {
			this.m_resulter = resulter;
		}
		public void onDismiss(DialogInterface arg0) {
			if( m_resulter != null )
				m_resulter.DissmasFunction( null, false );
		}
	}

	/**
	 * Passes an empty Bundle when the positive button closed the dialog and null for every other
	 * outcome; the callback must not be null.
	 */
	public class HaiIIeMessageBox implements OnDismissListener {
		private Dismiss2 m_resulter = null;
		public HaiIIeMessageBox( Dismiss2 pbooltret) {
			this.m_resulter = pbooltret;
		}
		
		public void onDismiss(DialogInterface arg0) {
			Dismiss2 pbooltret = m_resulter;
			Bundle b = null;

			if( m_ReturnCode == 1 ) {
				b = new Bundle();
				pbooltret.DissmasFunction( b, false);
			} else if( m_ReturnCode == 2 ) {
				pbooltret.DissmasFunction( b, false);
			} else {
				pbooltret.DissmasFunction( b, false);
			}
		}
	}


	/**
	 * Turns the shared code into the result bundle: -1 gives null, 1 gives result=true, and 2
	 * gives result=false.
	 */
	public class TwoModeMessageBox implements  OnDismissListener {
		private Dismiss2 m_resulter = null;
		public TwoModeMessageBox( Dismiss2 resulter) {
			this.m_resulter = resulter;
		}
		public void onDismiss(DialogInterface arg0) {
			if( m_ReturnCode == -1 ) {
				m_resulter.DissmasFunction(null, false);
			} else {
				Bundle b = null;
				if( m_ReturnCode == 1 ) {
					b = new Bundle();
					b.putBoolean("result", true );
				} else {
					b = new Bundle();
					b.putBoolean("result", false );
				}
				m_resulter.DissmasFunction(b, false);
			}
		}
	}
}
