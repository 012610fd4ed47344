/*
 * Fills an XML spreadsheet template from the app's assets with values from the current inspection
 * record and settings, then writes it to a file name not yet used in the output folder. The
 * constructor creates the output folder when absent and fills fieldValues in advance. drawPage
 * later reads the template, replaces each TAG_name@ placeholder through replaceTags, and saves the
 * result. The activity must be an ActKensyuuSystemActivity, since both steps cast it.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.Log;

import zallavan.kensyuu.form.FormView;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

/** 帳票テンプレートにデータを埋め込んで XML ファイルを出力するクラス */
public class XmlExporter extends FormView {
    private final String outputSubdir = CsvExporter.exportDirName;
	// 出力する Xml タグの値を保持する
	HashMap<String, String> fieldValues = new HashMap<String, String>();
	// true once drawPage has written the file
	boolean written = false;
	
	/**
	 * 初期化
	 * @param activity ActKensyuuSystemActivity
	 */
	public XmlExporter(Activity activity) {
		super();
		this.activity = activity;
		File dr = new File(FilePaths.getStorageDocsDir() + outputSubdir);
		if(dr.exists()==false){
			try {
				// mkdir creates only the last folder level, so the documents folder from
				// getStorageDocsDir must already exist.
				dr.mkdir();
			}catch (Exception ex){
			}
		}
		fillFieldValues();
	}
	
	/**
	 * XML のタグに格納するための値を用意する
	 */
	private void fillFieldValues() {
		// Any failure is swallowed, leaving only the keys stored before it. replaceTags then
		// writes empty strings for the keys that are missing.
		try {
			// 画面のデータを取得
			InspectionRecord report = ((ActKensyuuSystemActivity) activity).dataStore;
			fieldValues.put("NO", report.lotNumber);
			fieldValues.put("JIGYOUSHA", AppKensyuuApplication.configStore2.getValue("帳票事業者名"));
			String yy = report.examDate;
			if(!yy.equals("")){
				CalendarDate cdate = CalendarDate.parse(CommonUtil.removeDateMarkers(yy));
				
				// 調査年度
				String relk = cdate.formatJapanese(0);
				// Keeps the Japanese-formatted date up to and including the first 年. If 年 is
				// absent, indexOf gives -1 and substring(0, 0) yields the empty string.
				relk=relk.substring(0,relk.indexOf("年")+1);
				fieldValues.put("YEAR", relk);
				
				// 調査日
				String nk = cdate.year + "-" + String.format("%02d", cdate.month) + "-" +
													String.format("%02d", cdate.day)+"T00:00:00.000";
				// The yyyy-MM-ddT00:00:00.000 form is what replaceTags types as DateTime; for
				// example, month 4 and day 9 give ...-04-09T00:00:00.000.
				fieldValues.put("DAY", nk);
			}
			
			// 受付日
			if(report.receiptDate.equals("")==false){
			
				CalendarDate cdate = CalendarDate.parse(CommonUtil.removeDateMarkers(report.receiptDate));
				String nk = cdate.year + "-" + String.format("%02d", cdate.month) + "-" +
						String.format("%02d", cdate.day)+"T00:00:00.000";
				fieldValues.put("UKETUKEDATE", nk);
			}
			
			fieldValues.put("SHUKKASHA", report.shipper);
			String ss=AppKensyuuApplication.configStore2.getValue("タップ個別1");
			fieldValues.put("NISHU", ss);
			fieldValues.put("GENBANAME", report.siteName);
			// 設定 - 全体設定
			ss=AppKensyuuApplication.configStore2.getValue("販売単価");
			// An empty or missing setting falls back to 8500, and the fee below to 1000.
			if(ss==null || ss.equals(""))ss="8500";
			fieldValues.put("HANBAITANKA", ss);
			ss=AppKensyuuApplication.configStore2.getValue("手数料単価");
			if(ss==null || ss.equals(""))ss="1000";
			fieldValues.put("TESUURYOU", ss);
			
			// 本数の集計と、フィールド値への格納
			ForestData fdata = new ForestData(report);
			fdata.addRows(report.getStore().toExportRows());
			ForestData.Ledger fl = fdata.applyRowsOrdered(new ForestData.Ledger());
			
			int recu = fl.species.size();
			HashMap mpp = new HashMap<String,Integer>();
			// Counts are summed into mpp under the key "diameter_grade", only for diameters 2 to 4
			// and grades 5 to 25. For example, two diameter-3 grade-10 entries of 4 and 2 trees
			// give "3_10" = 6.
			for(int plx = 0; plx < recu; plx++){
				int plen = fl.species.get(plx).tiers.size();
				for(int xlx = 0; xlx < plen; xlx++){
					ForestData.Tier dc = fl.species.get(plx).tiers.get(xlx);
					for(int xtx=2; xtx < 5; xtx++){
						if(dc.diameter == xtx){
                            int incCnt = dc.grades.size();
							for(int ctx = 0; ctx < incCnt; ctx++){
								if(dc.grades.get(ctx).grade >= 5 && dc.grades.get(ctx).grade <= 25){
									// 区分・径ごとの本数集計
									Integer xgh = (Integer) mpp.get(xtx+"_"+dc.grades.get(ctx).grade);
	                                int zaiki = 0;
									if(xgh != null){
										zaiki = xgh.intValue() + dc.grades.get(ctx).count();
									}
									else zaiki = dc.grades.get(ctx).count();
	                                xgh = new Integer(zaiki);
									mpp.put(xtx+"_"+dc.grades.get(ctx).grade, xgh);
								}}
						}}
				}}
			// フィールドへ入れる
			for(int ix = 2; ix < 5; ix ++){
				// Every key from 2_5 to 4_25 is stored, 63 in all, with "" where nothing was
				// counted, so each tally placeholder in the template gets a value.
				for(int lx = 5; lx < 26; lx ++){
					Integer inn = (Integer) mpp.get(ix+"_"+lx);
					if(inn==null){
						fieldValues.put(ix+"_"+lx, "");
					}else{
						fieldValues.put(ix+"_"+lx, inn.toString());
					}}}
		} catch(Throwable ex){
		}
	}
	
	/**
	 * XML として出力すべき行のリストに含まれるタグ表記をデータに置き換える
	 * @param lines 出力すべきXMLのフォーマット行のリスト(置き換え後の内容で上書きされる)
	 */
	private void replaceTags(ArrayList<String> lines) {
		// XML のタグをデータに置き換える
		// 数値タグの場合は Number、 日付型の場合は DateTime で型を保持されること
		for(int ox = 0, zn = lines.size(); ox < zn; ox++){
			String lineStr = lines.get(ox);
			// Only the first placeholder on a line is handled, and its name runs up to the next
			// "@" after "TAG_".
			int atx =lineStr.indexOf("TAG_");
			if(atx!=-1){
				int tx=lineStr.indexOf("@",atx);
				
				String itemTag = lineStr.substring(atx+4,tx);
				String value = fieldValues.get(itemTag);
				
				if(value==null)value="";
				
				// A tag name containing "_" is a tally cell and becomes a Number; when it is
				// empty, its Data wrapper is removed so the cell stays blank. DAY and UKETUKEDATE
				// become DateTime, the two unit prices become Number, and NO and all other tags
				// stay String. replaceFirst changes the first "String" on the line.
				if(itemTag.indexOf("_")!=-1){
					// Number
					if(value.equals("")){
						lineStr=lineStr.replaceFirst("<Data ss:Type=\"String\">", "");
						lineStr=lineStr.replaceFirst("</Data>", "");
					}else{
						lineStr=lineStr.replaceFirst("String", "Number");
					}
				}else if(itemTag.equals("DAY") || itemTag.equals("UKETUKEDATE")){
					// Datetime
					lineStr=lineStr.replaceFirst("String", "DateTime");
				}else if(!itemTag.equals("NO")){
					if(itemTag.equals("TESUURYOU") || itemTag.equals("HANBAITANKA")){
						// Number型
						lineStr=lineStr.replaceFirst("String", "Number");
					}
				}
				// &, < and > are escaped for XML, and quoteReplacement makes any $ or \ in the
				// value literal for replaceFirst.
				lines.set(ox, lineStr.replaceFirst("TAG_"+itemTag+"@",Matcher.quoteReplacement(
						value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;"))));
			}
		}
	}
	
	/**
	 * アセットのテンプレートを読み込み、データを埋め込んだ XML ファイルを出力する
	 */
	@Override
	public void drawPage(Canvas canvas) {
		// The canvas is not used; any failure is only logged, and written then stays false.
		try {
			BufferedReader pp = new BufferedReader(new InputStreamReader(
						AppKensyuuApplication.appContext.getAssets().open("kyoutanba_2003_Ed.xml")));
			
			ArrayList<String> array = new ArrayList<String>();
			String strLine = "";
			while ((strLine = pp.readLine()) != null) {
				array.add(strLine);
			}
			pp.close();
			
			// XMLフォーマットに合う形にデータを編集し、配列にセット
			replaceTags(array);
			
			String day = CommonUtil.nowFields().formatJapanese(0);
			String progName = ((ActKensyuuSystemActivity) activity).dataStore.siteName;

			if(progName==null || progName.equals(""))progName="現場名なし";	// 現場名
			progName = progName.replace("/", "_").replace("\\", "_");
			
			HashMap<String,Boolean> mp = new HashMap<String,Boolean>();
			File fd = new File(FilePaths.getStorageDocsDir()+outputSubdir);
			File[] fds = fd.listFiles();
			// The names already in the output folder are collected so the next step can pick one
			// not yet used.
			for(File fx : fds){
				mp.put(fx.getName(), true);
			}
			
			// 同名ファイルがあれば _2, _3 ... と番号を付ける
			int xdm = 2;
			String appendName = day+"_サンプル事業体_"+progName+".xml";
			// The name without a suffix is tried first, then _2, _3 and so on. For example, if the
			// base name and _2 both exist, _3 is used.
			if(mp.get(appendName)!=null){
				while(true){
					appendName=day+"_サンプル事業体_"+progName+"_"+xdm+".xml";
					if(mp.get(appendName)==null)break;
					xdm++;
				}
			}

			String peath = FilePaths.getStorageDocsDir()+outputSubdir+"/"+appendName;
			// written takes writeLines' result, and the media scan runs whatever that result is.
			written = CommonUtil.writeLines(peath,array);
			
			CommonUtil.scanMediaFile(activity
					,peath
			);
			
		} catch (Throwable e) {
			String strx = e.toString();
			Log.e("XmlExporter", strx, e);
		}
		return;
	}


}
