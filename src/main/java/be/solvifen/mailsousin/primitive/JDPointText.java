/*
 * JDPoint that also carries a text label, which may be null.
 */
package be.solvifen.mailsousin.primitive;

public class JDPointText extends JDPoint {

	public String m_Text = null;
  
  public JDPointText() {
    super();
  }

  public JDPointText( double ax, double ay, String papText) {
    super( ax,ay );
    m_Text = papText;
  }

  /**
   * Copies the coordinates and shares the same String reference, which is immutable.
   */
  public JDPointText( JDPointText papOther ) {
    super( papOther.x, papOther.y );
    this.m_Text = papOther.m_Text;
  }
  public void SetText( String papText ) {
    m_Text = papText;
  }

}
