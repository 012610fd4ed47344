package zallavan.kensyuu.geodesy;

import zallavan.kensyuu.ActKensyuuSystemActivity;
import zallavan.kensyuu.AppKensyuuApplication;

public interface Callback
{
	public void CallbackJump( int aiType );

	public static class JumpCallback implements Callback
	{
		public Object value = null;

		public JumpCallback( Object ajParam )
		{
			this.value = ajParam;
		}

		@Override
		public void CallbackJump( int aiType ) {}
	}

	public static class FtpCallback
	{
		public Object tag = null;

		public FtpCallback( Object ajParam )
		{
			this.tag = ajParam;
		}

		public void onResult( Object... datas ) { onFinished( datas ); }

		public void onComplete( Object... datas ) { onFinished( datas ); }

		/**
		 * Every result, from onResult or onComplete, arrives here; subclasses override it.
		 */
		public void onFinished( Object... datas ) {}
	}

	public interface ResultCallback
	{
		public void onResult( Object ajResult );
	}

	public interface ResultCallback2
	{
		public void onResult( boolean bSuccess, Object... datas );
	}

	public static class DefaultResultCallback2 implements ResultCallback2
	{

		@Override
		public void onResult( boolean bSuccess, Object... datas )
		{
			// A result delivered off the main thread is posted to the UI handler;
			// main-thread calls run handle immediately on the caller's thread.
			if ( AppKensyuuApplication.isMainThread() == false )
				ActKensyuuSystemActivity.uiHandler.post( new ValueTask( datas )
				{
					@Override
					public void run()
					{
						DefaultResultCallback2.this.handle( datas );
					}
				} );
			else this.handle( datas );
		}

		/**
		 * Does nothing by default; subclasses override it to use the result data.
		 */
		public void handle( Object[] datas )
		{

		}
	}

	/**
	 * A DefaultResultCallback2 whose data arrive in onResult(Object[]).
	 */
	public static abstract class ResultListener extends DefaultResultCallback2
	{
		@Override
		public void handle( Object[] datas )
		{
			onResult( datas );
		}

		public abstract void onResult( Object[] datas );
	}

	public interface DateSelectedCallback
	{
		public void onSelected( String dateStr );
	}
}
