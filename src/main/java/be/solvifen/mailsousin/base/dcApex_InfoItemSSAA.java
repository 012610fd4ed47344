/*
 * Holds one vertex's coordinates and its measurements toward the next point, per the field
 * comments; the constructor calls Free, which zeroes every number and sets the name to an empty
 * string.
 */
package be.solvifen.mailsousin.base;

public class dcApex_InfoItemSSAA{
	public dcApex_InfoItemSSAA(){
		Free();	
	}

	public void Free(){
		 m_z = 0.0;
		 m_y = 0.0;
		 m_x = 0.0;
		 m_houi = 0.0;
		 m_zihoku = 0.0;
		 m_h_kyori = 0.0;
		 m_syakyori =0.0;
		 m_hitaka =0.0;
		m_TenName="";
	}
public double m_x ;//座標X
public double m_y ;//座標Ｙ
public double m_z ;//座標Ｚ
public double m_houi ;//次の点に向かう方位角
public double m_zihoku ;//次の点との直線角
public double m_h_kyori ;//次の点との水平距離
public double m_syakyori ;//傾斜距離
public double m_hitaka;//次の点との標高差
public String m_TenName="";//頂点名	
}
