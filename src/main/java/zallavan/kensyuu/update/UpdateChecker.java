/*
 * Downloads a version list over HTTP, saves it to a temporary file and looks up one named entry in
 * it. checkUpdate starts downloadAndApply, which uses Downloader.downloadWithDialog;
 * onDownloadFinished then writes the text lines to tmp_path, and onVersionFetched rereads and
 * parses that file and passes the match or null to the caller. Entries are groups of three lines:
 * a name, a url optionally followed by #alias, and a line starting with http that is stored as
 * path. findVersion applies the same parsing to a local file.
 */
package zallavan.kensyuu.update;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import zallavan.kensyuu.DebugLog;
import zallavan.kensyuu.geodesy.Callback;

import java.util.ArrayList;

import norririo.maruta.base.FileUtil;

public class UpdateChecker
{
	Handler handler = null;
	public UpdateChecker(Handler handler)
	{
		this.handler = handler;
	}

	public static class VersionInfo
	{
		public String name = "";
		public String url = "";
		public String alias = "";
		public String path;
	}

	/**
	 * Returns null if the file cannot be read, parsing fails or no entry has that name.
	 */
	public static VersionInfo findVersion(String ini_path, String name)
	{
		ArrayList<VersionInfo> vis = new ArrayList<VersionInfo>();
		ArrayList<String> all = new ArrayList<String>();
		boolean res1 = FileUtil.readLines(ini_path, all);
		if (res1)
		{
			boolean res2 = parseVersions(all, vis);
			if (res2)
			{
				VersionInfo rval = findByName(vis, name);
				return rval;
			}
		}
		return null;
	}

	/**
	 * The match is exact and case-sensitive, and the first of any duplicate names wins.
	 */
	public static VersionInfo findByName(ArrayList<VersionInfo> vis, String name)
	{
		for (int cmp = 0; cmp < vis.size(); ++cmp)
		{
			if (vis.get(cmp).name.compareTo(name) == 0)
			{
				return vis.get(cmp);
			}
		}
		return null;
	}

	public static boolean parseVersions(ArrayList<String> all, ArrayList<VersionInfo> vis)
	{
		try
		{
			vis.clear();
			for (int i = 0; i < all.size(); ++i)
			{
				if (all.get(i).indexOf("http") == 0)
					if (i - 2 >= 0)
					{
						VersionInfo v = new VersionInfo();
						v.name = all.get(i - 2);
						if (all.get(i - 1).indexOf("#") != -1)
						{
							// The limit of -1 keeps empty parts, so "u#" gives alias "". Text
							// after a second # is dropped.
							String[] lines = all.get(i - 1).split("#", -1);
							v.url = lines[0];
							v.alias = lines[1];
						} else {
							v.url = all.get(i - 1);
						}
						v.path = all.get(i);
						vis.add(v);
					}
			}
			return true;
		}
		catch (Throwable e)
		{
			DebugLog.showAndLog(e.toString());
			return false;
		}
	}

	/**
	 * cb always gets true as its flag, together with a VersionInfo or null; an empty entryName
	 * skips parsing. An exception while starting is only logged, and cb is then not called.
	 */
	public void checkUpdate(Activity activity, String versionUrl
			, String tmpfile
			, String entryName
			, boolean visible
			, Callback.ResultCallback2 cb)
	{
		try
		{
			String tmp_path = tmpfile;
			// Removes the old file first so that nothing from an earlier run is parsed.
			FileUtil.deleteFile(tmp_path);
			boolean res = downloadAndApply(activity, handler, versionUrl, tmpfile, visible,
					(re)->onVersionFetched(entryName, cb, tmp_path, activity, re));
			return;
		}
		catch (Throwable e)
		{
			DebugLog.showAndLog(e.toString());
		}
	}

	private static void onVersionFetched(String entryName, Callback.ResultCallback2 cb, String tmp_path, Activity activity, int re)
	{
		if (re == 1)
		{
			if (entryName.compareTo("") == 0)
			{
				cb.onResult(true, (Object[])null);
				return;
			}
			ArrayList<VersionInfo> vis = new ArrayList<VersionInfo>();
			ArrayList<String> all = new ArrayList<String>();
			boolean res1 = FileUtil.readLines(tmp_path, all);
			if (res1)
			{
				boolean res2 = parseVersions(all, vis);
				if (res2)
				{
					VersionInfo rval = findByName(vis, entryName);
					cb.onResult(true, rval);
				} else
				{
					Toast.makeText(activity, "version情報解析エラー",
							Toast.LENGTH_SHORT).show();
					cb.onResult(true, (Object[])null);
				}
			} else
			{
				cb.onResult(true, (Object[])null);
			}
		} else
		{
			cb.onResult(true, (Object[])null);
		}
	}

	public boolean downloadAndApply(Activity activity, Handler handler, String urlstr,
									String tmp_path, boolean visible,
									Callback cb)
	{
		try
		{
			// versionファイルをダウンロードにいく
			Downloader ktf = new Downloader(handler);
			StringBuilder ret = new StringBuilder();
			// Returns true once the download has started, not when it finishes; the outcome
			// arrives later through cb.
			ktf.downloadWithDialog(activity, urlstr, ret, visible,
					(re)->onDownloadFinished(ret, tmp_path, activity, cb, re));
			return true;
		}
		catch (Throwable e)
		{
			DebugLog.showAndLog(e.toString());
			Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private static void onDownloadFinished(StringBuilder ret, String tmp_path
			, Activity activity, Callback cb, int re)
	{
		// cb gets -2 when the download worked but writing the file failed, and -1 when the
		// download failed. A cancel is passed on as 0 and also shows a toast.
		int res = -1;
		if (re == 1)
		{
			ArrayList<String> lines = new ArrayList<String>();
			FileUtil.splitLinesAfterMarker(ret.toString(), lines, null);
			boolean walk = FileUtil.writeLines(tmp_path, lines);
			if (walk)
			{
				FileUtil.scanMediaFile(activity, tmp_path);
				cb.CallbackJump(1);
				return;
			} else {
				res = -2;
			}
		}
		else if (re == 0)
		{
			cb.CallbackJump(0);
			Toast.makeText(activity, "キャンセルしました", Toast.LENGTH_SHORT).show();
			return;
		}
		cb.CallbackJump(res);
	}

}
