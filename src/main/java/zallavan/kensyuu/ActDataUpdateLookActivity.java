/*
 * Shows the lines of a text file named in the launching intent and merges them into the
 * default.dnz attribute set, either appending to one matching item or replacing its values.
 * onCreate loads the existing set and builds the screen. It then defers scaling, decoding and list
 * binding to the first changed layout pass, using two posts on the UI handler. loadLines fills two
 * parallel lists: trimmed display lines and comma-split code pairs. bindListView shows the first
 * list, and runUpdate turns the second into a one-item DnzEditor, confirms, merges, saves and
 * closes with a result.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.control.ValueCallback;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.ValueTask;
import zallavan.kensyuu.data2.NumberCodec;

import java.util.ArrayList;

public class ActDataUpdateLookActivity extends Activity
        implements View.OnClickListener {

    // ハンドラを作成
    public static Handler ms_UiHandler = new Handler();

    // 変数
    boolean m_FirstLayout = true;
    /**
     * Filled from the "m_PathName" intent extra; stays empty when there is no intent.
     */
    String m_PathName = "";
    LinearLayout m_RootLayout = null;
    DnzEditor m_DataSet = null;
    Runnable m_LayoutWaiterProc = null;
    ArrayList<UpdateData> m_DataUpdate = new ArrayList<UpdateData>();
    ArrayList<String> m_UpdateLine = new ArrayList<String>();
    ArrayAdapter<String> m_Adapter = null;
    private ProgressDialog m_ProgressDialog;
    /**
     * 0 means the file is currently decoded as SJIS and 1 as UTF-8; the encode button flips it on
     * each press.
     */
    int m_EncodeNum = 0;

    /**
     * 0 appends and 1 replaces; set by runUpdate and read again later inside the confirmation
     * callback.
     */
    int m_UpdateMode = 0;
    /**
     * Index in m_DataSet.items of the item whose name matched the file's single item; the replace
     * branch clears that item's lists.
     */
    int m_HitNum = 0;

    /**
     * One parsed line: code1 holds the text before the first comma, code2 the text after it, and
     * both hold the whole line when there is no comma.
     */
    public static class UpdateData{
        public String code1 = "";
        public String code2 = "";
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // 引数である下記のファイルをテキストファイルとして読み込み、
        // default.dnzに追記あるいは上書きする。

        Intent iret = getIntent();
        if (iret != null) {
            // パラメータ取得
            m_PathName = iret.getStringExtra("m_PathName");
        }

        // 画面の倍率(スケーリング)用。別アプリから直接起動されたときもランチャーと同じく初期化する
        DeviceInfo.initDeviceInfo(this);
        // 既存のデータをまず読み込む
        m_DataSet =new DnzEditor();
        m_DataSet.generateDefault();
        // アクションバーを有効にする
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // The root layout hides itself on the first changed layout, applies device scaling, shows
        // itself again, and only then posts the decode and bind step, so the list is filled after
        // the scaled layout is visible.
        m_RootLayout = new LinearLayout(this) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                // The flag limits scaling and loading to the first changed layout; later layout
                // passes only run the normal layout.
                if(changed && m_FirstLayout){
                    m_FirstLayout = false;
                    m_RootLayout.setVisibility(View.INVISIBLE);
                    ms_UiHandler.post(new ValueTask(this){
                        public void run() {
                            // value is the LinearLayout passed to ValueTask, that is, the root
                            // layout itself.
                            LinearLayout baseLayout = (LinearLayout) value;

                            // フォントサイズの変更
                            NumberCodec fontRatio = new NumberCodec();
                            NumberCodec layoutRatio = new NumberCodec();
                            DeviceInfo.applyScale(fontRatio, layoutRatio);
                            CommonUtil.scaleTextSize(baseLayout, (float) fontRatio.getValue());
                            CommonUtil.scaleLayout(baseLayout, (float) layoutRatio.getValue());

                            // 準備完了通知
                            m_RootLayout.setVisibility(View.VISIBLE);

                            //データ解析
                            ms_UiHandler.post(new ValueTask(this){
                                public void run(){
                                    // The first decode uses SJIS, which matches the initial
                                    // m_EncodeNum of 0.
                                    loadLines("SJIS");

                                    bindListView();
                                }
                            });


                        }
                    });
                }
            }
        };
        try {
            getLayoutInflater().inflate(R.layout.dataupdate_lookview, m_RootLayout);
        }
        catch (Exception ex){

        }
        setContentView(m_RootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        //追加ボタンの処理
        View btn1 = m_RootLayout.findViewById(R.id.updated_btn1);
        btn1.setOnClickListener(this);

        //置換ボタンの処理
        View btn2 = m_RootLayout.findViewById(R.id.updated_btn2);
        btn2.setOnClickListener(this);

        //エンコードボタンの処理
        View btn3 = m_RootLayout.findViewById(R.id.updated_btn3);
        btn3.setOnClickListener(this);

        //終了ボタンの処理
        View btn4 = m_RootLayout.findViewById(R.id.updated_btn4);
        btn4.setOnClickListener(this);

        //ファイル名をヘッダに記録する
        TextView text1 = (TextView)(m_RootLayout.findViewById(R.id.updatePathName));
        text1.setText(CommonUtil.getPathPart(m_PathName, 3));
    }

    public void onClick(View v) {

        // Every button, including the close button, does nothing while the click debouncer rejects the click.
        if (!DebugLog.logger.shouldAccept()) {
            return;
        }

        int id = v.getId();

        // 追加ボタンの処理
        if ( id == R.id.updated_btn1) {
            runUpdate(0);
        }

        // 置換ボタンの処理
        if ( id == R.id.updated_btn2) {
            runUpdate(1);
        }

        // エンコードボタンの処理
        if ( id == R.id.updated_btn3) {
            // Example: with m_EncodeNum 0 the first press rereads the file as UTF-8 and sets 1;
            // the next press goes back to SJIS and 0.
            if(m_EncodeNum == 0) {
                loadLines("UTF-8");
                m_EncodeNum =1;
            }
            else{
                loadLines("SJIS");
                m_EncodeNum =0;
            }
            // loadLines refilled m_UpdateLine, so a fresh adapter is bound to show the new
            // decoding.
            bindListView();
        }

        // 終了ボタンの処理
        if ( id == R.id.updated_btn4) {

            finish();
        }
    }

    void runUpdate(final int mode){

        m_UpdateMode = mode;

        // The list is empty when the file had only blank or comment lines, or when decoding
        // failed.
        if (m_DataUpdate.size() == 0) {
            DialogHelper.showMessage(this, "確認", "データがありません");
            return;
        }

        // 読み込み
        DnzEditor newDnz = new DnzEditor();
        String fileName = CommonUtil.getPathPart(m_PathName, 1);

        // 各文字列のパラメータペアを取得する
        int nSize = m_DataUpdate.size();
        ArrayList<String> dataLine = new ArrayList<String>();
        for (int nLp = 0; nLp < nSize; nLp++) {
            // Rebuilds each pair joined by "&": "A,B" gives "A&B", "A,B,C" gives "A&B,C", and a
            // comma-free "X" gives "X&X".
            dataLine.add(m_DataUpdate.get(nLp).code1 + "&" + m_DataUpdate.get(nLp).code2);
        }
        // 読み込み
        newDnz.loadFromLines(fileName, dataLine);

        // データが正常か確認する
        boolean bOK = false;
        // The file must yield exactly one item, and its name must equal an existing item's name
        // exactly; the first match in m_DataSet.items is used.
        if ( newDnz.items.size() == 1 ) {
            nSize = m_DataSet.items.size();
            for (int nLp = 0; nLp < nSize; nLp++) {
                if (m_DataSet.items.get(nLp).name.compareTo( newDnz.items.get(0).name ) == 0){
                    // タイトルが同じ項目を対象にする
                    m_HitNum = nLp;
                    bOK = true;
                    break;
                }
            }
        }

        if (!bOK) {
            DialogHelper.showMessage(this, "確認",
                    "データが異常です(もしくは、その項目タイトルは受け付けられません)");
            return;
        }

        String sMessage = "";
        if(m_UpdateMode == 1){
            sMessage ="default.dnzの対象属性項目のデータをこのファイルに入れ替えます。よろしいですか？";
        }
        else{
            sMessage = "default.dnzの対象属性項目にデータを追加します。よろしいですか？";
        }
        DialogHelper.showTwoButtons(this, "属性定義情報確認", sMessage, "はい", "キャンセル",
                new ValueCallback(newDnz) {
                    // A null bundle means no answer was delivered, so nothing is changed.
                    public void DissmasFunction(Bundle params, boolean m_Cancel) {
                        if (params == null) {
                            return;
                        }
                        boolean isAnswerYes = params.getBoolean("result");
                        if (isAnswerYes) {
                            // 置換の場合は削除する
                            DnzEditor newDnz = (DnzEditor) value;

                            // In replace mode the matched item's values and displayValues are
                            // emptied before the merge, so afterwards it holds only the file's
                            // data.
                            if(m_UpdateMode == 1){
                                m_DataSet.items.get(m_HitNum).values.clear();
                                m_DataSet.items.get(m_HitNum).displayValues.clear();
                            }

                            // 属性項目を追加する
                            if ( ! DnzEditor.mergeItems(newDnz.items, m_DataSet.items)) {

                                // When the merge reports no material, the user is told that
                                // nothing changed, and the activity still closes with a result
                                // after the message is dismissed.
                                DialogHelper.showWithCallback(
                                        ActDataUpdateLookActivity.this,
                                        "属性定義情報確認",
                                        "更新材料がありませんでしたので、default.dnzに変更はありません。",
                                        new ResultCallback() {
                                            public void DissmasFunction(Bundle params, boolean m_Cancel) {
                                                ActDataUpdateLookActivity.this.closeWithResult();
                                            }
                                        });
                                return;
                            }
                            // 成功したので保存
                            String dnzFile = FilePaths.getStorageDocsDir() + "default.dnz";
                            // The merged set is written to default.dnz in the storage documents
                            // directory, and the media scanner is notified of the file.
                            m_DataSet.saveItems(dnzFile, m_DataSet.items);
                            CommonUtil.scanMediaFile(ActDataUpdateLookActivity.this, dnzFile);
                            m_ProgressDialog = new ProgressDialog(ActDataUpdateLookActivity.this);
                            m_ProgressDialog.show();
                            // The progress dialog stays up for 1000 ms before the activity closes;
                            // the toast below appears immediately.
                            ms_UiHandler.postDelayed(new Runnable() {
                                public void run() {
                                    m_ProgressDialog.dismiss();	//ダイアログ消去
                                    // 戻る
                                    ActDataUpdateLookActivity.this.closeWithResult();
                                }
                            }, 1000);
                            Toast.makeText(ActDataUpdateLookActivity.this, "保存終了", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

    }

    private void closeWithResult() {
        // -1 is the value of Activity.RESULT_OK.
        setResult(-1, null);
        finish();
    }

    /**
     * A new adapter over m_UpdateLine is built on every call, and list items are not selectable.
     */
    public void bindListView() {

        // アダプタを作成
        m_Adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, m_UpdateLine);
        ListView listView = (ListView) m_RootLayout.findViewById(R.id.updateListContents);
        listView.setAdapter(m_Adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

    }

    public void loadLines(String sEncode) {

        // Both lists are cleared first, so after a decode error they stay empty and runUpdate
        // reports that there is no data.
        m_DataUpdate.clear();
        m_UpdateLine.clear();

        ArrayList<String> sTextLines = new ArrayList<String>();
        try {
            StringBuilder ioFileStr = new StringBuilder();
            CommonUtil.readTextFileWithEncoding(m_PathName, ioFileStr, sEncode);
            String fullText = ioFileStr.toString();
            CommonUtil.splitLines(fullText, sTextLines, null);
        } catch (Throwable t) {
            DialogHelper.showMessage(this, "確認", "ファイルデコード中にエラーが発生しました。");
            return;
        }

        int nCnt = sTextLines.size();
        for (int nLp1 = 0; nLp1 < nCnt; nLp1++) {
            // Lines are trimmed, then blank lines and lines starting with ";" or "//" are skipped.
            String strLine = sTextLines.get(nLp1).trim();
            if(strLine.compareTo("") == 0){
                continue;
            }
            if(strLine.indexOf(";") == 0){
                continue;
            }
            if(strLine.indexOf("//") == 0){
                continue;
            }
            // The display line is stored before splitting, so the list shows the trimmed original
            // text.
            m_UpdateLine.add(strLine);

            //「,」で区切る
            int nPos1 = strLine.indexOf(",");
            int nLen = strLine.length();
            UpdateData uData = new UpdateData();
            if(nPos1 == -1){
                uData.code1 = strLine;
            }
            else{
                uData.code1 = strLine.substring(0, nPos1);
                strLine = strLine.substring(nPos1 + 1);
            }
            uData.code2 = strLine;
            m_DataUpdate.add(uData);
        }
    }
}
