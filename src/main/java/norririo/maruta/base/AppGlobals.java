/*
 * Keeps app-wide static settings, writes log lines and funnels every click-throttle entry point to
 * the one shared ClickGuard.instance. logMessage offers each line to the registered ReportHandler
 * first and appends it to logFile only when no handler takes it.
 */
package norririo.maruta.base;

import android.content.Context;

/**
 * アプリ全体で共有する値(コンテキスト、アプリ名、ログファイル)と、ログ出力、ボタンの連打防止です.
 */
public class AppGlobals {

	/**
	 * ログ出力を受け取ります. trueを返すとAppGlobalsはファイルへ書きません.
	 */
	public interface ReportHandler {
		/**
		 * logMessage calls handleReport only, not handleReportAlt.
		 */
		boolean handleReport(StringBuilder report);

		boolean handleReportAlt(StringBuilder report);
	}

	/**
	 * リソース参照用のコンテキストを保持します.
	 */
	public static class ResIds {
		public Context context = null;
	}

	public static Context appContext = null;
	public static String appCode = "";
	public static String logFile = "";
	public static String appName = "";
	public static ResIds resIds = new ResIds();

	/**
	 * While null, every report goes to logFile when one is set.
	 */
	private static ReportHandler reporter = null;

	public static void setReporter(ReportHandler handler) {
		reporter = handler;
	}

	/**
	 * "日時:呼び出し元,#メッセージ" をログファイルに追記します. 失敗は無視します.
	 */
	public static void logMessage(String message) {
		// Any failure, including one thrown by the handler or the file write, is swallowed so
		// logging never throws into the caller.
		try {
			// Frame 0 is logMessage itself, so frames 1 to 3 name the callers: a stack
			// [logMessage, save, onClick, run, ...] appends "save,onClick,run,".
			StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			int limit = stackTrace.length > 4 ? 4 : stackTrace.length;
			StringBuilder report = new StringBuilder();
			report.append(FileUtil.formatNow()).append(":");
			for (int frame = 1; frame < limit; frame++) {
				report.append(stackTrace[frame].getMethodName()).append(",");
			}
			report.append("#").append(message);
			if (reporter != null && reporter.handleReport(report)) {
				return;
			}
			// A null or empty logFile turns file logging off.
			if (logFile != null && !logFile.equals("")) {
				FileUtil.appendTextLine(logFile, report.toString());
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * ボタンの連打防止(ClickGuard.instance)を初期状態に戻し、次の操作を受け付けるようにします.
	 */
	public static void checkDebugBuild() {
		// Fully qualified because the nested ClickGuard class below hides the top-level one inside
		// AppGlobals.
		norririo.maruta.base.ClickGuard.instance.reset();
	}

	/**
	 * ボタンの連打防止です. すべての呼び方が ClickGuard.instance を共有します.
	 *
	 * @return 操作を受け付ける場合true(前回の受付から300ms超)
	 */
	private static boolean allowClick() {
		return norririo.maruta.base.ClickGuard.instance.allow();
	}

	/**
	 * Every wrapper, static or on Guard, uses the same 300 ms window, so an accepted call through
	 * one blocks the others for that time.
	 */
	public static class ClickGuard {
		public static boolean canClick() {
			return allowClick();
		}

		public static boolean isAllowed() {
			return allowClick();
		}
	}

	public static class BuildCheck {
		public static boolean checkDebugBuild() {
			return allowClick();
		}
	}

	/**
	 * 連打防止をインスタンスで使う呼び出し元(globalClickGuard.canClick(), throttle.checkDebugBuild())用です.
	 */
	public static class Guard {
		public boolean canClick() {
			return allowClick();
		}

		public boolean checkDebugBuild() {
			return allowClick();
		}
	}

	public static Guard globalClickGuard = new Guard();
	public static Guard throttle = new Guard();
}
