/*
 * Groups a list of dcApex_InfoItemSSAA vertices with area and total-distance sums; Free zeroes the
 * sums and empties the list, which the field initializer creates before the constructor runs.
 */
package be.solvifen.mailsousin.base;

import java.util.ArrayList;

public class dcLine_InfoItemsSSBB{
	public dcLine_InfoItemsSSBB(){
		Free();	
	}

	public void Free(){
		 m_menseki = 0.0;
		 m_totak_kyori =0.0;
		 m_total_syakyori = 0.0;
		m_Apex.clear();
	}


public ArrayList<dcApex_InfoItemSSAA> m_Apex=new ArrayList<dcApex_InfoItemSSAA>();//次の端点情報ベクター

public double m_menseki;//ライン始点までの面積
public double m_totak_kyori;
public double m_total_syakyori;

}
