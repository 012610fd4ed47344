package be.solvifen.mailsousin.base;

// 逆コンパス用のデーターセット
public class dcGyakuCompassData
{
	public dcGyakuCompassData()
	{
		clear();
	}
	public void clear()
	{
		z1 = 0;//入力された座標
		y1 = 0;
		x1 = 0;
		z2 = 0;//入力された座標
		y2 = 0;
		x2 = 0;
		// The results start at Double.MAX_VALUE, so an unset result can be told apart from a
		// computed zero.
		houi = Double.MAX_VALUE;// 水平方位
		koutei = Double.MAX_VALUE;// 斜否角
		syakyori = Double.MAX_VALUE;// 斜距離
		suihei = Double.MAX_VALUE;// 水平距離
	}
	public	double x1;//入力された座標
	public	double y1;
	public	double z1;//標高

	public	double x2;//入力された座標
	public	double y2;
	public	double z2;//標高

	public double houi;// 水平方位
	public double koutei;// 斜否角
	public double syakyori;// 斜距離
	public double suihei;// 水平距離

}
