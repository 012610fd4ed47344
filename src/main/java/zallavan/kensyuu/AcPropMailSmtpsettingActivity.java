/*
 * Activity for editing eight mail-server settings held in AppKensyuuApplication.configStore2.
 * onCreate fills the text fields from the store and registers the activity as the click listener.
 * The three load buttons replace field contents from mail.config files under
 * CommonUtil.getSdcardPath, and the gm button fills the SMTP fields for a gmail.com sender. Either
 * OK button writes every field back under the keys onCreate reads, saves the store to
 * ConfigStore.basePath, sets RESULT_OK and finishes. The store is written only on that path.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.util.ArrayList;

public class AcPropMailSmtpsettingActivity extends Activity implements View.OnClickListener{

	/**
	 * Lines are skipped until one equals exactly "#". The lines after it fill, in order,
	 * sousinsaki, sousinmotoaddres, account, password, pop3server, pop3port, smtpserver and port,
	 * and any line past the eighth is ignored. For the lines "note", "#", "a", "b", only the first
	 * two fields change and the rest keep their text. A file that cannot be read shows a dialog
	 * and changes nothing.
	 */
	protected void loadMailConfig( final String path ) {
		ArrayList<String> lines = new ArrayList<String>();
		boolean ret = CommonUtil.readLinesSjis( path , lines );
		if( ret == false ) {
			DialogHelper.showMessage(AcPropMailSmtpsettingActivity.this , "確認" ,path + "がありません" );
			return;
		}
		int maxLine = lines.size();
		int mode = 0; // 0:読み飛ばし
		int linesCnt = 0;
		for( int i=0;i<maxLine;i++ ) {
			if( mode == 0 ) {
				// ヘッダが出てくるはず
				if( lines.get( i ).compareTo( "#" )== 0 ) {
					// in
					mode = 1;
				}
			}else {
				// データをつっこむ
				if( linesCnt == 0 ) {
					((EditText)findViewById(R.id.prop_mailsmtp_sousinsaki)).setText( lines.get( i ) );
				}
				if( linesCnt == 1 ) {
					((EditText)findViewById(R.id.prop_mailsmtp_sousinmotoaddres)).setText( lines.get( i ) );
				}
				if( linesCnt == 2 ) {
					((EditText)findViewById(R.id.prop_mailsmtp_account)).setText( lines.get( i ));
				}
				if( linesCnt == 3 ) {
					((EditText)findViewById(R.id.prop_mailsmtp_password)).setText( lines.get( i ));
				}
				if( linesCnt == 4 ) {
					((EditText)findViewById(R.id.prop_mailsmtp_pop3server)).setText( lines.get( i ));
				}
				if( linesCnt == 5 ) {
					((EditText)findViewById(R.id.prop_mailpop3port)).setText( lines.get( i ));
				}
				if( linesCnt == 6 ) {
					((EditText)findViewById(R.id.prop_mailsmtp_smtpserver)).setText( lines.get( i ));
				}
				if( linesCnt == 7 ) {
					((EditText)findViewById(R.id.prop_mailsmtp_port)).setText( lines.get( i ));
				}
				linesCnt++;
			}
		}
		
	}

	@Override
	public void onClick( View arg0 ) {
		// Each check is a separate if on the view id, so only the branch for the clicked button
		// runs.
		if( arg0.getId() == R.id.prop_mailsmtp_ConfigLoad ) {
			this.loadMailConfig( CommonUtil.getSdcardPath()+"mail.config");
		}
		if( arg0.getId() == R.id.prop_mailsmtp_ConfigLoad2 ) {
			this.loadMailConfig( CommonUtil.getSdcardPath()+"mail.config2");
		}
		if( arg0.getId() == R.id.prop_mailsmtp_ConfigLoad3 ) {
			this.loadMailConfig( CommonUtil.getSdcardPath()+"mail.config3");
		}
		
		if( arg0.getId() == R.id.idok || arg0.getId() == R.id.idok2) {
			
			// These keys must match the ones onCreate reads, or saved values will not reappear
			// when the screen reopens.
			ConfigStore cs = AppKensyuuApplication.configStore2;
			cs.setString( "p送信先MAIL", ((EditText)findViewById( R.id.prop_mailsmtp_sousinsaki)).getText().toString() );
			cs.setString( "pSMTP_PORT", ((EditText)findViewById( R.id.prop_mailsmtp_port)).getText().toString() );
			cs.setString( "pSMTP_SERVER", ((EditText)findViewById( R.id.prop_mailsmtp_smtpserver)).getText().toString() );
			cs.setString( "pSMTP_FROMMAIL", ((EditText)findViewById( R.id.prop_mailsmtp_sousinmotoaddres)).getText().toString() );
			cs.setString( "pSMTP_ACCOUNT", ((EditText)findViewById( R.id.prop_mailsmtp_account)).getText().toString() );
			cs.setString( "pSMTP_PASSWORD", ((EditText)findViewById( R.id.prop_mailsmtp_password)).getText().toString() );
			cs.setString( "pPop_PORT", ((EditText)findViewById( R.id.prop_mailpop3port)).getText().toString() );
			cs.setString( "pPop_SERVER", ((EditText)findViewById( R.id.prop_mailsmtp_pop3server)).getText().toString() );
			
			
	        final Intent intent = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putString( "result", "success" );
            intent.putExtras( bundle );
            // The result is set before finish so that the caller receives RESULT_OK with "result"
            // set to "success".
            setResult( RESULT_OK, intent );
			

			// The store is saved to ConfigStore.basePath with a null Context, and that same path
			// is then passed to scanMediaFile.
			AppKensyuuApplication.configStore2.save( ConfigStore.basePath ,(Context) null );
			CommonUtil.scanMediaFile(this, ConfigStore.basePath );

			finish();
		}
		if( arg0.getId() == R.id.prop_mailsmtp_gm ) {
			EditText et = (EditText)findViewById( R.id.prop_mailsmtp_sousinmotoaddres); 
			// A from address that contains "@gmail.com" anywhere sets the SMTP server to
			// smtp.gmail.com, the account to that address and the port to 465. The POP fields and
			// the password keep what was typed. Any other address only shows a toast.
			if( et.getText().toString().indexOf("@gmail.com") != -1 ) {
				((EditText)findViewById(R.id.prop_mailsmtp_smtpserver)).setText( "smtp.gmail.com" );
				((EditText)findViewById(R.id.prop_mailsmtp_account)).setText( et.getText().toString());
				((EditText)findViewById(R.id.prop_mailsmtp_port)).setText( "465" );
			}else {
				Toast.makeText( AcPropMailSmtpsettingActivity.this, "xxx@gmail.com で使用します", Toast.LENGTH_SHORT).show();
			}			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen runs full screen, with the soft keyboard kept hidden when it opens.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView( R.layout.prop_mailsmtpsetting_view );
		
		((Button) findViewById(R.id.idok)).setOnClickListener( this );
		((Button) findViewById(R.id.idok2)).setOnClickListener( this );
		((Button) findViewById(R.id.prop_mailsmtp_ConfigLoad)).setOnClickListener( this );
		findViewById(R.id.prop_mailsmtp_ConfigLoad2).setOnClickListener( this );
		findViewById(R.id.prop_mailsmtp_ConfigLoad3).setOnClickListener( this );
		
		
		((EditText) findViewById(R.id.prop_mailsmtp_sousinsaki)).setText(String.format("%s", AppKensyuuApplication.configStore2.getStringOrEmpty("p送信先MAIL")));
		((EditText) findViewById(R.id.prop_mailsmtp_port)).setText(String.format("%s", AppKensyuuApplication.configStore2.getStringOrEmpty("pSMTP_PORT")));
		((EditText) findViewById(R.id.prop_mailsmtp_smtpserver)).setText(String.format("%s", AppKensyuuApplication.configStore2.getStringOrEmpty("pSMTP_SERVER")));
		((EditText) findViewById(R.id.prop_mailsmtp_sousinmotoaddres)).setText(String.format("%s", AppKensyuuApplication.configStore2.getStringOrEmpty("pSMTP_FROMMAIL")));
		((EditText) findViewById(R.id.prop_mailsmtp_account)).setText(String.format("%s", AppKensyuuApplication.configStore2.getStringOrEmpty("pSMTP_ACCOUNT")));
		((EditText) findViewById(R.id.prop_mailsmtp_password)).setText(String.format("%s", AppKensyuuApplication.configStore2.getStringOrEmpty("pSMTP_PASSWORD")));
		((EditText) findViewById(R.id.prop_mailpop3port)).setText(String.format("%s", AppKensyuuApplication.configStore2.getStringOrEmpty("pPop_PORT")));
		((EditText) findViewById(R.id.prop_mailsmtp_pop3server)).setText(String.format("%s", AppKensyuuApplication.configStore2.getStringOrEmpty("pPop_SERVER")));
		
		findViewById( R.id.prop_mailsmtp_gm).setOnClickListener(this);
	}
	

}
