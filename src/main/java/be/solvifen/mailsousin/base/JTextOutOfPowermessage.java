/*
 * Buffers text lines in memory and writes the whole buffer through jbase.SaveTextFileAll to a
 * named file in a "tempo" folder under the path from jbase.CheckSDCard. Buffer changes and saves
 * lock the instance, and AddTextSave appends and saves in one locked step.
 */
package be.solvifen.mailsousin.base;

import java.io.File;
import java.util.ArrayList;

public class JTextOutOfPowermessage {

	protected String m_FileName;
	protected ArrayList<String> m_text_outer = new ArrayList<String>();
	boolean m_err_stop = false;

	public JTextOutOfPowermessage(String filepath_backup_base) {
		String sdCard = jbase.CheckSDCard();
		File ss = new File( sdCard + "tempo" );
		if( ss.exists() == false ) ss.mkdir();
		else if(ss.isDirectory() == false){ m_err_stop = true;return; }
		m_FileName = ss + "/" + filepath_backup_base;
	}
	
	public void AddText(String cc) {
		synchronized (this) {
			m_text_outer.add(cc);
		}
	}

	public void AddTextSave(String cc) {
		synchronized (this) {
			m_text_outer.add(cc);
			SavingMessage();
		}
	}

	public int GetCount() {
		return m_text_outer.size();
	}

	public void Reset() {
		synchronized (this) {
			m_text_outer.clear();
		}
	}
	
	public void SavingMessage() {
		synchronized (this) {
			if(m_text_outer.size() == 0) return;
			if(m_err_stop == true) return;
			jbase.SaveTextFileAll(m_FileName, m_text_outer);
		}
	}
}
