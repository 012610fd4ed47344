/*
 * TextView that sets its own size and padding on creation, scaled through DeviceInfo.
 */
package zallavan.kensyuu.control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import zallavan.kensyuu.DeviceInfo;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CommonUtil;

public class TextViewCustum extends TextView{
    Context context;

    public TextViewCustum(Context pcontext){
          super(pcontext);
          init(pcontext);
     }

     public TextViewCustum(Context pcontext, AttributeSet attrs) {
          super(pcontext, attrs);
          init(pcontext);
     }

     public TextViewCustum(Context pcontext, AttributeSet attrs, int defStyle) {
          super(pcontext, attrs, defStyle);
          init(pcontext);
     }

     /**
      * Runs after the superclass has read any XML attributes, so it replaces text size and padding
      * given there; text is set to TEST only when none was given.
      */
     private void init(Context pcontext){
          this.context = pcontext;
          if (getText().length() == 0) {
               setText("TEST");
          }
          NumberCodec par = new NumberCodec();
          DeviceInfo.applyScale(par, new NumberCodec());
          setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
          // The 30-dip base is set first and then scaled by the value DeviceInfo.applyScale put
          // into par.
          CommonUtil.scaleTextSize(this, (float)par.getValue());
          int pad =  (int)DeviceInfo.toScaledPx(13);
          setPadding(pad, pad, pad, pad);
     }
}
