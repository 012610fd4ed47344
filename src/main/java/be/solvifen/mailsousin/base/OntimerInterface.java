/*
 * Runs timers keyed by an int id on an Android Handler. SetTimer posts a Runnable2 that carries
 * the id and, when it fires, calls OnTimerBase, which reposts the same runnable with the stored
 * delay whenever OnTimer returns true. OnTimer returns false here, so a timer fires once unless a
 * subclass overrides it. KillTimer and clear remove pending posts.
 */
package be.solvifen.mailsousin.base;

import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;

public class OntimerInterface {
	public OntimerInterface() {
	}

	public void KillTimer(int pTimerID) {
		Runnable run = m_runArray.get(pTimerID);
		if( run != null ) {
			m_handler.removeCallbacks(run);
		}
	}
	/**
	 * timersec goes straight to postDelayed, so it is in milliseconds. Reusing an id replaces the
	 * stored runnable, and an earlier post for that id stays pending.
	 */
	public void SetTimer(int pTimerID,int timersec) {
		Runnable run = new Runnable2(pTimerID) {
			@Override
			public void run() {
				int pspare1 = (Integer)m_HolderObject;
				OnTimerBase(pspare1);
			}
		};
		m_runArray.put(pTimerID, run);
		m_runArrayTimersec.put(pTimerID, timersec);
		m_handler.postDelayed(run, timersec);
	}
	public void OnTimerBase(int timerid) {
		if( OnTimer(timerid) == true ) {
			Runnable run = m_runArray.get(timerid);
			int ii = m_runArrayTimersec.get(timerid);
			m_handler.postDelayed(run, ii);
		}
	}
	public boolean OnTimer(int timerid) {
		return false;
	}
	public void clear() {
		Iterator<Runnable> it = m_runArray.values().iterator();
		while( it.hasNext() ) {
			Runnable rr = it.next();
			m_handler.removeCallbacks(rr);
		}
		m_runArray.clear();
		m_runArrayTimersec.clear();
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates this
	 * object.
	 */
	private Handler m_handler = new Handler();
	private HashMap< Integer, Runnable >	 m_runArray	= new HashMap< Integer, Runnable >();
	private HashMap< Integer, Integer >	 m_runArrayTimersec	= new HashMap< Integer, Integer >();
}
