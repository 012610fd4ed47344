/*
 * Builds Android AlertDialogs and reports how they were closed. The outer instance is the click
 * and cancel listener and records the choice in m_ReturnCode. A nested OnDismissListener reads
 * that code when the dialog closes and turns it into a Bundle or null for a Dismiss2 callback.
 * Each builder first stores the dialog with SetBuilderNew and then calls SetOnDismissListener,
 * which uses m_alertDialogEX, so that order is required.
 */
package be.solvifen.time.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class JAlertDialog2 implements OnCancelListener, OnClickListener {
	
	/**
	 * Only reports that the dialog closed, always with a null Bundle whatever button was pressed,
	 * and it skips a null callback.
	 */
	public class HaiMessageBox implements OnDismissListener{
		private Dismiss2 m_resulter = null;
		public HaiMessageBox(Dismiss2 p)
		{
			m_resulter = p;
		}
		@Override
		public void onDismiss(DialogInterface dialog) {
			if(m_resulter != null)
			{
				m_resulter.DissmasFunction(null,false);
			}
		}
		
	}
	/**
	 * Passes an empty Bundle only when the positive button set the code to 1, and null otherwise;
	 * the callback must be non-null here.
	 */
	public class HaiIIeMessageBox implements OnDismissListener{
		private Dismiss2 m_resulter = null;
		public HaiIIeMessageBox(Dismiss2 p)
		{
			m_resulter = p;
		}
		@Override
		public void onDismiss(DialogInterface dialog) {
			if( m_ReturnCode == 1 )
			{
				m_resulter.DissmasFunction(new Bundle(), false);
			}else{
				m_resulter.DissmasFunction(null, false);
			}
		}
		
	}
	public class TwoModeMessageBox implements OnDismissListener{
		private Dismiss2 m_resulter = null;
		public TwoModeMessageBox(Dismiss2 p)
		{
			m_resulter = p;
		}
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Code -1 (negative, cancel or no click) gives null. Otherwise "result" is true for
			// code 1 and false for code 2, so in showMessageType2Dismiss the neutral strNo button
			// yields false.
			if( m_ReturnCode == -1 )
			{
				m_resulter.DissmasFunction(null, false);
			}else
			{
				Bundle buffStat = null;
				
				if( m_ReturnCode== 1 ) //はい
				{
					buffStat = new Bundle();
					buffStat.putBoolean("result", true);
				}else{
					buffStat = new Bundle();
					buffStat.putBoolean("result", false);
				}
				m_resulter.DissmasFunction(buffStat, false);
			}
		}
	}
	/**
	 * An inner class, so it needs an outer instance whose m_pappPointa is set before construction.
	 * Its constructor builds the dialog around an EditText with the outer instance as the
	 * OK/CANCEL listener.
	 */
	public class EditDialog implements OnDismissListener{
		private Dismiss2 m_resulter = null;
		public EditDialog(String strTitle, Dismiss2 p, String strin)
		{
			m_resulter = p;
			m_ChildDialog = new EditText(m_pappPointa);
			
			SetBuilderNew(new AlertDialog.Builder(m_pappPointa)
					.setTitle(strTitle)
					.setView(m_ChildDialog)
					.setPositiveButton("OK",JAlertDialog2.this)
					.setNegativeButton("CANCEL",JAlertDialog2.this)
					.create());
			// With null the field starts empty.
			if( strin != null )
			{
				((EditText)m_ChildDialog).setText(strin);
			}
			SetOnDismissListener(this);
		}
		@Override
		public void onDismiss(DialogInterface dialog) {
			
			Bundle buffStat = null;
			// Only OK returns the text under "editOfString"; CANCEL or a dismissal without a click
			// passes null.
			if(m_ReturnCode == 1)
			{
				String out = ((EditText)m_ChildDialog).getText().toString();
				
				buffStat = new Bundle();
				buffStat.putString("editOfString", out);
			}
			m_resulter.DissmasFunction(buffStat, false);
		}
	}
	/**
	 * OK-only message with no callback; returns whether show() succeeded.
	 */
	public static boolean showHai(Context p, String strTitle, String strS)
	{
		JAlertDialog2 pInstance = new JAlertDialog2(p);
		HaiMessageBox mHaiMessage = null;
		mHaiMessage =pInstance.new HaiMessageBox(null);
		
		AlertDialog dialog = new AlertDialog.Builder(p)
		.setTitle(strTitle)
		.setMessage(strS)
		.setPositiveButton("OK", pInstance)
		.create();
		pInstance.SetBuilderNew(dialog);
		
		pInstance.SetOnDismissListener(mHaiMessage);
		
		return pInstance.show();
	}
	public static boolean showHaiDismiss(Context p, String strTitle, String strS, Dismiss2 f)
	{
		JAlertDialog2 pInstance = new JAlertDialog2(p);
		
		// HaiMessageBox gives f a null Bundle, so f learns only that the dialog closed.
		HaiMessageBox pHaiIIeMessageBox = pInstance.new HaiMessageBox(f);
		
		AlertDialog dialog = new AlertDialog.Builder(p)
		.setTitle(strTitle)
		.setMessage(strS)
		.setPositiveButton("OK", pInstance)
		.create();
		pInstance.SetBuilderNew(dialog);
		
		pInstance.SetOnDismissListener(pHaiIIeMessageBox);
		
		return pInstance.show();
	}
	
	
	/**
	 * strYes sets code 1 and strNo (a neutral button) sets code 2. Back or an outside touch goes
	 * through onCancel and sets -1.
	 */
	public static boolean showMessageType2Dismiss(Context p, String strTitle, String strS, String strYes,String strNo, Dismiss2 f)
	{
		JAlertDialog2 pInstance = new JAlertDialog2(p);
		TwoModeMessageBox pHaiIIeMessageBox = pInstance.new TwoModeMessageBox(f);
		
		AlertDialog dialog = new AlertDialog.Builder(p)
		.setTitle(strTitle)
		.setMessage(strS)
		.setPositiveButton(strYes, pInstance)
		.setNeutralButton(strNo, pInstance)
		.setOnCancelListener(pInstance)
		.create();
		pInstance.SetBuilderNew(dialog);
		pInstance.SetOnDismissListener(pHaiIIeMessageBox);
		
		return pInstance.show();
	}
	
	
	public JAlertDialog2(Context p)
	{
		m_pappPointa = p;
	}
	public View m_ChildDialog = null;
	protected AlertDialog m_alertDialogEX = null;
	public void SetBuilderNew(AlertDialog p)
	{
		m_alertDialogEX = p;
	}
	public void SetOnDismissListener(OnDismissListener p)
	{
		m_alertDialogEX.setOnDismissListener(p);
	}
	protected Context m_pappPointa = null;
	
	/**
	 * Starts at -1, so a dialog closed without any click is reported as cancel.
	 */
	protected int m_ReturnCode = -1; //1:positive 2:neutral -1:negative or cancel
	@Override
	public void onCancel(DialogInterface dialog) {
		m_ReturnCode = -1;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Android's BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2, and anything else falls to 2.
		// For example, the neutral button, which is -3, gives 2.
		int nErr = 2;
		
		if( which == -1 )
		{ //はい
			nErr = 1;
		}else if(which == -2){
			nErr = -1;
		}
		m_ReturnCode = nErr;
	}
	/**
	 * Returns true once the dialog is shown, and false if show threw, for example when no dialog
	 * was set.
	 */
	public boolean show()
	{
		boolean bError = false;
		try
		{
			m_alertDialogEX.show();
			bError= true;
		}catch(Exception eaijka){
			bError = false;
		}
		return bError;
	}	
	/**
	 * Like show, but a touch outside the dialog does not cancel it.
	 */
	public boolean showOutSideNoCancel()
	{
		boolean bError = false;
		try{
			m_alertDialogEX.setCanceledOnTouchOutside(false);
			
			m_alertDialogEX.show();
			bError = true;
		}catch(Exception eKi){
			bError = false;
		}
		return bError;
	}

}
