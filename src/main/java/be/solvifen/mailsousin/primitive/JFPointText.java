/*
 * JFPoint carrying an optional text label, null by default.
 */
package be.solvifen.mailsousin.primitive;

public class JFPointText extends JFPoint {

  public String m_Text = null;
  
  public JFPointText() {
    super();
  }

  public JFPointText( float ax, float ay, String papText) {
    super( ax,ay );
    m_Text = papText;
  }

  /**
   * Copies the coordinates and shares the label String reference.
   */
  public JFPointText( JFPointText papOther ) {
    super( papOther.x, papOther.y );
    this.m_Text = papOther.m_Text;
  }
  public void SetText( String papText ) {
    m_Text = papText;
  }

}
