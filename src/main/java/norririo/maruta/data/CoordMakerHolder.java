/*
 * Creates one manual and one automatic coordinate maker, both bound to the application context, at
 * construction, and hands out those same instances on every call.
 */
package norririo.maruta.data;

import android.content.Context;

import norririo.maruta.SousekiApplication;

public class CoordMakerHolder {
	/**
	 * All fields are transient, so Java serialization of the holder skips them.
	 */
	private transient SousekiApplication activity;
	private transient CCoordMakeManual coordMakeManual = null;
	private transient CCoordMakeAuto coordMakeAuto = null;

	public CoordMakerHolder(Context context) {
		this.activity = (SousekiApplication) context;
		initCoordMakers();
	}
	private void initCoordMakers(){
		this.coordMakeManual = new CCoordMakeManual(this.activity);
		this.coordMakeAuto = new CCoordMakeAuto(this.activity);
	}

	public CCoordMakeManual getCoordMakeManual() {
		return coordMakeManual;
	}

	public CCoordMakeAuto getCoordMakeAuto() {
		return coordMakeAuto;
	}
}
