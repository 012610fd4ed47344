/*
 * Keeps device facts in static fields for the whole process: battery state, display metrics, model
 * name, requested orientation and a padded Android ID. It also offers dp/pixel conversions, a
 * screen-size ratio and recursive scaling of a view tree's text, sizes, margins and padding. A
 * BATTERY_CHANGED broadcast delivered to mBroadcastReceiver fills the battery fields under a
 * shared lock, and the getters read them under the same lock. isHardInitInfo fills the metrics,
 * model name, orientation and ID from an Activity. Until it runs, GetResolutionRatio returns false
 * and the conversions use whatever the fresh DisplayMetrics holds.
 */
package be.solvifen.time.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class JTerminalEnviron
{
	/**
	 * Zero-padded to 16 characters by SetAndroidID; empty until isHardInitInfo runs.
	 */
	static String			m_AndroidID;
	static public String	m_SERIAL;
	static public String	m_ModelName;
	/**
	 * Requested orientation captured by isHardInitInfo; GetResolutionRatio handles the value 0
	 * separately by deriving the width from the screen height.
	 */
	static  int				m_OrientMode;
	static public int		m_Os_Version;
	/**
	 * Set true only by isCameraStack after a camera opened and was released; nothing here resets
	 * it to false.
	 */
	static public boolean	m_CameraCarryingEnable;
	
	/**
	 * Filled in place by isHardInitInfo; the dp/pixel conversions and GetResolutionRatio read its
	 * density and pixel sizes, so they match the display only after that call.
	 */
	static public DisplayMetrics	m_metrics;
	
	static
	{
		m_metrics = new DisplayMetrics();
		m_AndroidID = "";
		m_SERIAL = "";
		m_ModelName = "";
	}
	
	//////////////////////////////
	//バッテリー状態
	//////////////////////////////
	static StringBuilder	_____m_BatteryLevel_lock=new StringBuilder();
	/**
	 * Guarded, together with m_BatteryChargeFlag, by the StringBuilder above, which serves only as
	 * a monitor; -1 means mBroadcastReceiver has not yet received a battery broadcast.
	 */
	static private int		m_BatteryLevel=-1;
	/**
	 * Battery status code taken from the broadcast's status extra; it starts at 1, which
	 * GetBatteryChargeState reports as unknown.
	 */
	static private int		m_BatteryChargeFlag=1;
	
	static public BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals("android.intent.action.BATTERY_CHANGED"))
			{
				// Level and status are written inside one lock so a reader never pairs a new level
				// with an old status. The level is the raw extra and is not divided by scale; a
				// missing extra gives 0 for level and 1 for status.
				synchronized(JTerminalEnviron._____m_BatteryLevel_lock)
				{
					JTerminalEnviron.m_BatteryLevel=intent.getIntExtra("level", 0);
					JTerminalEnviron.m_BatteryChargeFlag=intent.getIntExtra("status", 1);
				}
				int		status=intent.getIntExtra("status", 0);
				int		health=intent.getIntExtra("health", 0);
				boolean	present=intent.getBooleanExtra("present", false);
				int		scale=intent.getIntExtra("scale", 0);
				int		icon_small=intent.getIntExtra("icon-small", 0);
				int		plugged=intent.getIntExtra("plugged", 0);
				int		voltage=intent.getIntExtra("voltage", 0);
				int		temperature=intent.getIntExtra("temperature", 0);
				String	statusString=intent.getStringExtra("status");
			}
		}
	};
	
	static public boolean GetBatteryCharge()
	{
		synchronized(_____m_BatteryLevel_lock)
		{
			// Only status 2 counts as charging, so a full battery (5) or any other code returns
			// false.
			if(m_BatteryChargeFlag==2)
			{
				return(true);
			}
			return(false);
		}
	}
	
	static public String GetBatteryChargeState()
	{
		synchronized(_____m_BatteryLevel_lock)
		{
			// Maps the platform battery status codes 1 to 5 to names; any other stored value falls
			// to the default "humei".
			switch(m_BatteryChargeFlag)
			{
			case 1:
				return("BATTERY_STATUS_UNKNOWN");
			case 2:
				return("BATTERY_STATUS_CHARGING");
			case 3:
				return("BATTERY_STATUS_DISCHARGING");
			case 4:
				return("BATTERY_STATUS_NOT_CHARGING");
			case 5:
				return("BATTERY_STATUS_FULL");
			default:
				return("humei");
			}
		}
	}
	
	static public int GetBatteryLevel()
	{
		synchronized(_____m_BatteryLevel_lock)
		{
			return(m_BatteryLevel);
		}
	}
	
	/**
	 * Truncates toward zero after scaling: with density 1.5, 5 dp gives 7.5 and then 7 px.
	 */
	static public int DpToPixcel(int i_dp)
	{
		float scale = m_metrics.density;
		return (int) (i_dp * scale);
	}
	static public float DpToPixcelF(float i_dp)
	{
		float scale = m_metrics.density;
		return (float) (i_dp * scale);
	}
	/**
	 * Truncates the quotient: 15 px at density 2.0 gives 7.5 and then 7 dp.
	 */
	static public int PixcelToDp(int i_pixcel)
	{
		float scale = m_metrics.density;
		return (int) (i_pixcel / scale);
	}
	static public float PixcelToDpF(float i_pixcel)
	{
		float scale = m_metrics.density;
		return (float) (i_pixcel / scale);
	}

	/**
	 * Walks the tree depth-first and scales each child before the view itself, so a GridView's
	 * children are scaled by the loop before the GridView returns early. Text size is read in
	 * pixels and written back with COMPLEX_UNIT_PX, so Ratio applies directly: 24 px with Ratio
	 * 1.5 becomes 36 px. A size of 0 is left alone, and calling this twice compounds the scaling.
	 */
	static public void GetAllViewsOfResizeingFontsize(View iVu,float Ratio)
	{
		try
		{
			if(Class.forName("android.view.ViewGroup").isInstance(iVu))
			{
				final ViewGroup gp=(ViewGroup)iVu;
				int Cnt=gp.getChildCount();
				for(int ii=0;ii<Cnt;ii++)
				{
					View tmpVu=gp.getChildAt(ii);
					GetAllViewsOfResizeingFontsize(tmpVu,Ratio);
				}
			}
			
			if(Class.forName("android.widget.GridView").isInstance(iVu))
			{
				return;
			}
		}
		catch(ClassNotFoundException e1)
		{
		}
		
		
		//////////////////////////////////////////////////////////////////////
		//2.TextViewのサイズ変更
		try
		{
			if(Class.forName("android.widget.RadioButton").isInstance(iVu))
			{
				TextView RBtn=(TextView)iVu;
				String  KS=RBtn.getText().toString();
			}
			if(Class.forName("android.widget.TextView").isInstance(iVu))
			{
				TextView TView=(TextView)iVu;
				float fTextSize=TView.getTextSize();
				if(fTextSize>0)
				{
					TView.setTextSize(TypedValue.COMPLEX_UNIT_PX,fTextSize*Ratio);
					
				}
			}
		}
		catch(ClassNotFoundException e1)
		{
			e1.printStackTrace();
		}
	}


	/**
	 * Scales sizes, margins, absolute positions and padding of a view tree, children before
	 * parent, with the same GridView early return as the font version. A view with null layout
	 * params is left entirely unchanged.
	 */
	static public void GetAllViewsOfResizeingWH(View iVu,float Ratio)
	{
		boolean	bDontChangePadding=true;
		boolean	bNotStateList=false;
		
		//////////////////////////////////////////////////////////////////////
		//1.ボタンの文字列の確認
		try
		{
			if(Class.forName("android.widget.Button").isInstance(iVu))
			{
				TextView Btn=(TextView)iVu;
				String  KS=Btn.getText().toString();
				KS.compareTo("樹種");
				KS.compareTo("材長");
			}
		}
		catch(ClassNotFoundException e1)
		{
		}
		
		//////////////////////////////////////////////////////////////////////
		//2.子に対して
		try
		{
			if(Class.forName("android.view.ViewGroup").isInstance(iVu))
			{
				final ViewGroup gp=(ViewGroup)iVu;
				int Cnt=gp.getChildCount();
				for(int ii=0;ii<Cnt;ii++)
				{
					View tmpVu=gp.getChildAt(ii);
					GetAllViewsOfResizeingWH(tmpVu,Ratio);
				}
			}
			
			if(Class.forName("android.widget.GridView").isInstance(iVu))
			{
				return;
			}
		}
		catch(ClassNotFoundException e1)
		{
			e1.printStackTrace();
			return;
		}
		
		
		//////////////////////////////////////////////////////////////////////
		float fW=iVu.getWidth();
		float fH=iVu.getHeight();
		
		ViewGroup.LayoutParams lp = iVu.getLayoutParams();
		if(lp!=null)
		{
			// Only fixed sizes are scaled, since MATCH_PARENT and WRAP_CONTENT are negative. The
			// new size comes from the laid-out width rather than lp.width, so a view not yet
			// measured (width 0) keeps its size, while one laid out at 100 px with Ratio 1.5
			// becomes 150.
			if(lp.width>0)
			{
				if(fW!=0)
				{
					lp.width=(int)(fW*Ratio);
				}
			}
			if(lp.height>0)
			{
				if(fH!=0)
				{
					lp.height=(int)(fH*Ratio);
				}
			}
			iVu.setLayoutParams(lp);

			// Decides bDontChangePadding. A failed lookup in the margin block scales padding. A
			// CheckBox keeps the initial true and its padding is untouched. A RadioButton is
			// padded only when its background's toString starts with the StateListDrawable class
			// name. Every other view is padded, because bNotStateList stays false for it.
			PaddingCheck:
			{
				boolean bRadio=false;
				
				//3.ビューマージンのサイズ変更
				try
				{
					if(Class.forName("android.view.ViewGroup$MarginLayoutParams").isInstance(lp))
					{
						ViewGroup.MarginLayoutParams	mlp=(ViewGroup.MarginLayoutParams)iVu.getLayoutParams();
						if(mlp!=null)
						{
							mlp.leftMargin=(int)(mlp.leftMargin*Ratio);
							mlp.topMargin=(int)(mlp.topMargin*Ratio);
							mlp.rightMargin=(int)(mlp.rightMargin*Ratio);
							mlp.bottomMargin=(int)(mlp.bottomMargin*Ratio);
							iVu.setLayoutParams(mlp);
						}
					}
					if(Class.forName("android.widget.AbsoluteLayout$LayoutParams").isInstance(lp))
					{
						AbsoluteLayout.LayoutParams	mlp=(AbsoluteLayout.LayoutParams)iVu.getLayoutParams();
						mlp.x=(int)(mlp.x*Ratio);
						mlp.y=(int)(mlp.y*Ratio);
						iVu.setLayoutParams(mlp);
					}
					
					bRadio=Class.forName("android.widget.RadioButton").isInstance(iVu);
					if(bRadio)
					{
						RadioButton RBtn=(RadioButton)iVu;
						String  KS=RBtn.getText().toString();
					}
				}
				catch(Throwable e1)
				{
					//エラー時はパッディングを変更する
					bDontChangePadding=false;
					break PaddingCheck;
				}
				
				//4.ビュー・パッディングのサイズ変更判定
				if(bRadio)
				{
					//RadioButtonは背景がstatelistドロワブルでなければいじらない
					try
					{
						Drawable dr=iVu.getBackground();
						// Detection relies on toString beginning with the class name; a null
						// background counts as not a state list.
						if(dr==null || dr.toString().indexOf("android.graphics.drawable.StateListDrawable")!=0)
						{
							bNotStateList=true;
						}
					}
					catch(Throwable e1)
					{
						// A failure here leaves bDontChangePadding true, so padding is not
						// touched.
						break PaddingCheck;
					}
				}
				
				//CheckBoxのパッディングはいじらない
				try
				{
					if(!Class.forName("android.widget.CheckBox").isInstance(iVu))
					{
						bDontChangePadding=bNotStateList;
					}
				}
				catch(Throwable e1)
				{
					bDontChangePadding=bNotStateList;
				}
			}
			
			// Each side is scaled and truncated on its own: 10 px with Ratio 1.25 becomes 12.
			if(bDontChangePadding==false)
			{
				float	fpadTop=iVu.getPaddingTop();
				iVu.setPadding
				(
					(int)((float)iVu.getPaddingLeft()*Ratio)
					,
					(int)(fpadTop*Ratio)
					,
					(int)((float)iVu.getPaddingRight()*Ratio) ,
					(int)((float)iVu.getPaddingBottom()*Ratio) );
			}
		}
	}


	/**
	 * Returns false and leaves RX and RY untouched while no model name is stored. Otherwise the
	 * width in dp is divided by a 600 dp reference: 1200 px at density 2.0 gives 600 dp and a
	 * ratio of 1.0. When m_OrientMode is 0 the width is taken as 0.625 of the height, so 1920 px
	 * tall at density 2.0 also gives 1.0. Both outputs receive the same value.
	 */
	static public boolean GetResolutionRatio(EnJDouble	RX,EnJDouble	RY)
	{
		if(m_ModelName.compareTo("")==0)
		{
			return false;
		}
		int REF_CellPixcels=600;
		
		int		RX_Pixcels=m_metrics.widthPixels;

		//1.縦向きの場合は高さの0.625倍を基準の幅とする
		{
			if(m_OrientMode==0)
			{
				RX_Pixcels=(int)((float)m_metrics.heightPixels*(float)0.625);
			}
		}
		
		//2.解像度比の正規化
		{
			int	vx;
			vx=(int)((float)RX_Pixcels/(float)(m_metrics.density));

			double dRatio=(double)((float)vx/(float)REF_CellPixcels);
			RX.SetValue(dRatio);
			RY.SetValue(dRatio);
		}

		return true;
	}
	/**
	 * Converts Val from dp to whole pixels, then scales by the ratio: at density 2.0 and ratio
	 * 1.5, 10 dp gives 20 and then 30.0. If GetResolutionRatio returns false, RY keeps its initial
	 * 0 and the result is 0.
	 */
	static public double  GetResolutionRatioKantan(int Val)
	{
		double dRet;
		dRet=DpToPixcel(Val);

        EnJDouble RX,RY;
        RX=new EnJDouble();
        RY=new EnJDouble();
        GetResolutionRatio(RX,RY);
        dRet=dRet*RY.getValue();
        return(dRet);
	}
	/**
	 * Same as GetResolutionRatioKantan, except the pixel value is not truncated before scaling.
	 */
	static public float   GetResolutionRatioKantanF(float Val)
	{
        float sendai=DpToPixcelF(Val);

        EnJDouble RX,RY;
        RX=new EnJDouble();
        RY=new EnJDouble();
        GetResolutionRatio(RX,RY);
        sendai=sendai*(float)RY.getValue();
        return(sendai);
	}
	/**
	 * Left-pads with '0' to 16 characters, so "abc" becomes thirteen zeros followed by "abc".
	 * Input of 16 or more characters is stored unchanged because the loop count is zero or
	 * negative, and a null argument throws on length().
	 */
	static public void  SetAndroidID(String emp)
    {
       int wale=16;
       int karu=emp.length();
       int amari=wale-karu;
       String	koumoku="";
       for(int iii=0;iii<amari;iii++)
       {
    	   koumoku+="0";
       }
       
       koumoku+=emp;
       
       m_AndroidID=koumoku; 
    }
	static public void  SetAndroidSerial(String serial)
    {
    }
	static public void SetModelName(String ModelName)
	{
		m_ModelName=ModelName;
	}
	
	//////////////////////////////
	//Device properties
	//////////////////////////////
	
	static public void isHardInitInfo(final Activity iActivity)
	{
		//////////////////////////////////////////////////////////////////////
		//1.フレームワークバージョン
		m_Os_Version=Build.VERSION.SDK_INT;
		
		
		//////////////////////////////////////////////////////////////////////
		//2.自分のアンドロイドＩＤ
		{
		    // The metrics, model name and ID statics are filled only in this method, so it must
		    // run before other code here reads them.
		    String android_id = Settings.Secure.getString(iActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
			SetAndroidID(android_id);
	    }

		//////////////////////////////////////////////////////////////////////
		//3.シリアル番号
		String strSerial;
		// The SDK version is stored first because this branch depends on it: Build.SERIAL is read
		// only above API level 8.
		if(m_Os_Version>8)
        {
            strSerial=Build.SERIAL;
        }
        else
        {
            strSerial="unknown";
        }
        SetAndroidSerial(strSerial);
        
		//4.機種名
        String	model=Build.MODEL;
		// A non-empty model name is what lets GetResolutionRatio proceed, so this must precede any
		// ratio lookup.
		SetModelName(model);
		
		
		//7.画面の分解能
		iActivity.getWindowManager().getDefaultDisplay().getMetrics( m_metrics );
		int width = m_metrics.widthPixels;
		int height = m_metrics.heightPixels;
		
		//8.現在の画面モード（ポート・ランドscape）
		m_OrientMode=iActivity.getRequestedOrientation();
	}
	
	//カメラが使用可能か確認する
	static private void isCameraStack()
	{
		// Opens the default camera and releases it at once so other code can still open it; a null
		// result or any exception leaves m_CameraCarryingEnable as it was.
		Camera W_CramObjForTest;
		try
		{
			W_CramObjForTest = Camera.open();
			if(W_CramObjForTest!=null)
			{
				W_CramObjForTest.release();
				m_CameraCarryingEnable=true;
			}
		}
		catch(Exception e)
		{
			return;
		}
		
		return;
	}
	
	/**
	 * Mutable double holder used as an out-parameter: GetResolutionRatio writes its ratio into two
	 * of them, and a new instance holds 0.
	 */
	public static class EnJDouble	//doubleデータのラッパークラス
	{
		private double		m_value;
		public	static	final	int	S_LITTLE=1;
		public static final int S_BIG=2;
		
		public EnJDouble()
		{
			m_value=0;
		}
	
		public EnJDouble(double i_value)
		{
			m_value=i_value;
		}
		public void	SetValue(double value)
		{
			m_value=value;
		}
		public double getValue()
		{
			return(m_value);
		}
	}
}
