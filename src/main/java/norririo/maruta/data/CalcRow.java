package norririo.maruta.data;

/**
 * One line of the calculation table. A row made with the no-arg constructor keeps "" and
 * Double.MAX_VALUE, meaning unset.
 */
public class CalcRow {
	private String formula = "" ;
	private double area = Double.MAX_VALUE ;
	private double layer = Double.MAX_VALUE ;
	/**
	 * Holds the item's void rate passed in by CalcTable, not a value computed per row.
	 */
	private double voidRatio = Double.MAX_VALUE ;
	private double timber = Double.MAX_VALUE ;

	public CalcRow() {
		init();
	}

	public CalcRow(String formula, double area, double layer, double voidRatio, double timber) {
		this.formula = formula;
		this.area = area;
		this.layer = layer;
		this.voidRatio = voidRatio;
		this.timber = timber;
	}

	/**
	 * Does nothing, so the no-arg constructor keeps the field defaults.
	 */
	private void init() {  }

	/**
	 * @return formula
	 */
	public String getFormula() {
		return formula;
	}

	/**
	 * @param area セットする area
	 */
	public void setArea(double area) {
		this.area = area;
	}

	/**
	 * @param formula セットする formula
	 */
	public void setFormula(String formula) {
		this.formula = formula;
	}

	/**
	 * @return area
	 */
	public double getArea() {
		return area;
	}

	/**
	 * @param layer セットする layer
	 */
	public void setLayer(double layer) {
		this.layer = layer;
	}

	/**
	 * @return layer
	 */
	public double getLayer() {
		return layer;
	}

	/**
	 * @param voidRatio セットする voidRatio
	 */
	public void setVoidRatio(double voidRatio) {
		this.voidRatio = voidRatio;
	}

	/**
	 * @return voidRatio
	 */
	public double getVoidRatio() {
		return voidRatio;
	}

	/**
	 * @param timber セットする timber
	 */
	public void setTimber(double timber) {
		this.timber = timber;
	}

	/**
	 * @return timber
	 */
	public double getTimber() {
		return timber;
	}
}
