/*
 * Mutable double box plus static helpers for map-to-list conversion, sorting key/value pairs by
 * value, checking for extreme or NaN values, and writing or reading doubles in a chosen byte
 * order. HashMapToDoubleOfAll turns a map into a list of pairs that SortFromHshmapResult then
 * reorders in place.
 */
package be.solvifen.mailsousin.primitive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class JDouble {
	public static final int S_LITTLE  = 0x0001;
	public static final int S_BIG     = 0x0002;

	private double	m_value;

	/**
	 * Its own compare always returns 0; SortFromHshmapResult supplies an overriding subclass and
	 * uses only m_mode from here.
	 */
	static class CompareTest implements Comparator<HshmapResult> {
		boolean m_mode = false;
		public CompareTest( boolean flag ) {
		
			m_mode = flag;
		}
		public int compare(HshmapResult pKEYVAL1, HshmapResult pKEYVAL2) {
			return 0;
		}
	}

	public static class HshmapResult {
		public    double					m_key;
		public	  double					m_value;
	}

	public	JDouble(  ) {
	}
	public	JDouble( double value ) {
		this.m_value = value;
	}
	
	public void SetValue( double value ) {
		m_value = value;
	}
	public double getValue() {
		return m_value;
	}

	/**
	 * True only for plus or minus Double.MAX_VALUE and for NaN; infinities and all other values
	 * return false.
	 */
	static public boolean DoubleDanger( double val ) {

		if( val == Double.MAX_VALUE || val == -Double.MAX_VALUE)
			return true;
		else if(Double.isNaN( val ) )		//NAN for
			return true;
		else
			return false;

	}
	/**
	 * Returns null for a null map and an empty list for an empty one; pair order follows the map's
	 * key iteration, which HashMap does not define.
	 */
	static public ArrayList<HshmapResult> HashMapToDoubleOfAll( HashMap<Double,Double> papset ) {
		if( papset == null ) return null;

		ArrayList<HshmapResult> set = new ArrayList<HshmapResult>();

		double[] pkey = new double[0];
		// A zero-length array makes toArray allocate one of the right size.
		Double[] pkey2 = papset.keySet().toArray( new Double[pkey.length]);
		int		count=0;
		for( double key : pkey2 ) {
			Double val = papset.get( key  );
			HshmapResult dby = new HshmapResult() ;
		   	dby.m_key = pkey2[count].doubleValue();
		  	dby.m_value = (Double)val;
		  	set.add( dby );
		  	count++;
		}
		return set;
	}

	/**
	 * Sorts by m_value, not key: mode true gives ascending order, false descending. Arrays.sort on
	 * objects is stable, so equal values keep their input order, and the list is refilled in
	 * place.
	 */
	public static void    SortFromHshmapResult( ArrayList<HshmapResult> papset, boolean mode ) {

		HshmapResult[]
			boardroom =  papset.toArray(new HshmapResult[0]);
		Comparator<HshmapResult> comparator = new CompareTest( mode ) {
			/*
			 This method returns 
			          0 if o1 equal o2, 
				 -1 if o1 less than o2 , 
				 1 if o1 greater than o2.
				 (m_mode == false の場合は逆順)
			 */
			@Override
			public int compare(HshmapResult pKEYVAL1, HshmapResult pKEYVAL2) {
				double c1 = pKEYVAL1.m_value;
				double c2 = pKEYVAL2.m_value;

				if( c1==c2 ) {	return 0; }
				else if( m_mode == true ) {
					if( c1 > c2 ) { return 1; }
					else          { return -1; }
				} else {//reverse
					if( c1 < c2 ) { return 1; }
					else          { return -1;}
				}
			}
		};

			Arrays.sort(boardroom,comparator);
			List<HshmapResult> samatkensupio = Arrays.asList(boardroom);
			papset.clear();
			papset.addAll(samatkensupio);
	}

	/**
	 * S_BIG uses DataOutputStream's big-endian writeDouble; any other value reverses the bytes, so
	 * 1.0 is written as 00 00 00 00 00 00 F0 3F.
	 */
	public static void WriteOfReverseIO( DataOutputStream stream, double vaload, int endian) throws IOException {
		if( endian == S_BIG ) {
			stream.writeDouble( vaload);
		} else {
			long bitssss = Double.doubleToLongBits(vaload);
			long bitsR = Long.reverseBytes(bitssss);
			stream.writeLong( bitsR );
			double wa = Double.longBitsToDouble(Long.reverseBytes(bitsR));
		}
	}
	/**
	 * Reverses the bytes of the read long, undoing the little-endian form written above.
	 */
	public static double ReadDoubleOfReverse(DataInputStream din) throws IOException {
		return Double.longBitsToDouble(Long.reverseBytes(din.readLong()));
	}

}
