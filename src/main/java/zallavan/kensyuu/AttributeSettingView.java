/*
 * Edits the per-attribute choice lists from activity.config.items on a settings screen, and saves
 * them to a file only when an OK button is pressed. The constructor hides a fixed set of attribute
 * rows chosen by AppKensyuuApplication.pendingCount, wires every add, delete and OK button to
 * onClick, deep-copies the item list and fills the spinners. Each click first stores the attribute
 * name of its row in currentAttribute. Add buttons open an input dialog whose result reaches
 * addItem, and delete buttons pass the spinner's selected index to removeItem; both then rebuild
 * every spinner from the private copy. The first layout pass rescales text and layout once.
 */
package zallavan.kensyuu;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.CopyUtil;

import java.util.ArrayList;

/**
 * Every button registered in the constructor is handled by the single onClick below, which tells
 * buttons apart by view id.
 */
public class AttributeSettingView extends LinearLayout implements View.OnClickListener
{
  /**
   * Set from the constructor's Context, so that Context must be an ActKensyuuSystemActivity or the
   * cast throws; its config supplies the item list and receives the edited list on OK.
   */
  ActKensyuuSystemActivity activity = null ;
  /**
   * Shared by addItem, removeItem and the OK path, each of which replaces it with a new dialog;
   * the delayed runnable dismisses whatever the field holds when it runs, not necessarily the
   * dialog created alongside it.
   */
  private ProgressDialog progressDialog = null ;
  /**
   * True until the first onLayout call clears it, so the scaling runnable is posted only once.
   */
  boolean doLayoutInitializer = true ;

  public AttributeSettingView(Context context)
  {
    super(context) ;

    this.activity = (ActKensyuuSystemActivity)context ;
    activity.getLayoutInflater() ;
    View.inflate(context,R.layout.submain,this) ;

    // Each mode hides its rows with GONE so they take no space, while their buttons still get
    // listeners below. With 20, rows 3 to 6 and 15 to 18 go; with 10, rows 1, 7 to 9, 11, 12, 17
    // to 21, zoku4 and kobetuzoku3 go; any other value hides 16 rows, including 1 to 6.
    if( AppKensyuuApplication.pendingCount == 20 )
    {
      findViewById(R.id.zokusetview_3Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_4Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_5Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_6Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_15Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_16Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_17Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_18Layout).setVisibility(View.GONE) ;
    }
    else if( AppKensyuuApplication.pendingCount == 10 )
    {
      findViewById(R.id.zokusetview_1Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_7Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_8Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_9Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_11Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_12Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_17Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_18Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_19Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_20Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_21Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_zoku4Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_kobetuzoku3Layout).setVisibility(View.GONE) ;
    }
    else
    {
      findViewById(R.id.zokusetview_1Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_2Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_3Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_4Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_5Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_6Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_10Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_12Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_13Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_15Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_16Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_19Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_20Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_21Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_zoku4Layout).setVisibility(View.GONE) ;
      findViewById(R.id.zokusetview_kobetuzoku3Layout).setVisibility(View.GONE) ;
    }

    // Each add button shares a case with the delete button of the same row in onClick's first
    // switch, so both map to the same attribute name.
    findViewById(R.id.zoksettei_add1).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add2).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add3).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add4).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add5).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add6).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add7).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add8).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add9).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add10).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add11).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add12).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add13).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add14).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add15).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add16).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add17).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add18).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add19).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add20).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_add21).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_zoku4add).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_kobetuzoku3add).setOnClickListener(this) ;

    findViewById(R.id.zoksettei_del1).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del2).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del3).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del4).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del5).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del6).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del7).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del8).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del9).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del10).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del11).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del12).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del13).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del14).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del15).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del16).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del17).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del18).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del19).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del20).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_del21).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_zoku4del).setOnClickListener(this) ;
    findViewById(R.id.zoksettei_kobetuzoku3del).setOnClickListener(this) ;

    // Both OK buttons take the same save path at the end of onClick.
    findViewById(R.id.idok).setOnClickListener(this) ;
    findViewById(R.id.idok2).setOnClickListener(this) ;

    // Deep copy, so edits made here leave activity.config.items untouched until OK replaces
    // it. Leaving the screen without OK drops every change.
    this.items = (ArrayList<DataItem>)CopyUtil.deepCopy(activity.config.items) ;

    // The spinners have no entries until this first fill from the copy, which must happen before
    // any delete reads a selected position.
    this.refreshSpinners() ;
  }

  /**
   * The working copy that all spinners, adds and deletes operate on; only the OK path hands it to
   * activity.config.
   */
  private ArrayList<DataItem> items = null ;

  /**
   * Rebuilds the adapter of each spinner whose item name equals one of the fixed attribute names.
   * Items with other names are skipped, and a spinner with no matching item keeps its adapter.
   * Called after every add and remove, so the displayed list and the positions used for deletion
   * follow values.
   */
  private void refreshSpinners()
  {
    ArrayList<DataItem> itemsc = this.items ;

    int itemssize = itemsc.size() ;
    for( int j=0;j<itemssize;j++ )
    {
      Spinner spinner = null ;

      try{
        // The names tested are all distinct, so at most one of these tests sets spinner for a
        // given item.
        if( itemsc.get(j).name.compareTo("出材者") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp1) ;
        }
        if( itemsc.get(j).name.compareTo("検収実施者") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp2) ;
        }
        if( itemsc.get(j).name.compareTo("作業名") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp3) ;
        }
        if( itemsc.get(j).name.compareTo("樹高") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp4) ;
        }
        if( itemsc.get(j).name.compareTo("所有者") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp5) ;
        }
        if( itemsc.get(j).name.compareTo("森林属性") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp6) ;
        }
        if( itemsc.get(j).name.compareTo("属性1") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp7) ;
        }
        if( itemsc.get(j).name.compareTo("属性2") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp8) ;
        }
        if( itemsc.get(j).name.compareTo("属性3") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp9) ;
        }
        if( itemsc.get(j).name.compareTo("樹種") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp10) ;
        }
        if( itemsc.get(j).name.compareTo("材長") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp11) ;
        }
        if( itemsc.get(j).name.compareTo("径級") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp12) ;
        }
        if( itemsc.get(j).name.compareTo("品等") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp13) ;
        }
        if( itemsc.get(j).name.compareTo("備考") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp14) ;
        }
        if( itemsc.get(j).name.compareTo("胸高直径") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp15) ;
        }
        if( itemsc.get(j).name.compareTo("テープ色") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp16) ;
        }
        if( itemsc.get(j).name.compareTo("備考２") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp17) ;
        }
        if( itemsc.get(j).name.compareTo("直径") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp18) ;
        }
        if( itemsc.get(j).name.compareTo("現場名") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp19) ;
        }
        if( itemsc.get(j).name.compareTo("個別属性1") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp20) ;
        }
        if( itemsc.get(j).name.compareTo("個別属性2") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_sp21) ;
        }
        if( itemsc.get(j).name.compareTo("属性4") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_zoku4sp) ;
        }
        if( itemsc.get(j).name.compareTo("個別属性3") == 0 ){
          spinner = (Spinner)findViewById(R.id.zoksettei_kobetuzoku3sp) ;
        }

        if( spinner != null )
        {
          ArrayAdapter<String> adapter ;
          // A new adapter is built on every call instead of updating the old one, so the spinner
          // always shows exactly the current lists.
          adapter = new ArrayAdapter<String>(activity,R.drawable.spinner) ;
          adapter.setDropDownViewResource(R.drawable.spinner_dropdown) ;

          // An item with a null or empty values list still gets the empty adapter set below, with
          // its spinner disabled.
          if( itemsc.get(j).values == null || itemsc.get(j).values.size() == 0 ){
            spinner.setEnabled(false) ;
          }
          else
          {
            int sellasize = itemsc.get(j).values.size() ;
            for( int k=0;k<sellasize;k++ )
            {
              // Entries follow values order, so spinner position k is index k in values and
              // displayValues, which removeItem relies on. A blank display value shows the raw
              // value: values "A","B" with display values "", "b1" show as "A" and "B(b1)". If
              // displayValues is shorter than values, get throws, the catch skips this item and
              // its spinner keeps its previous adapter.
              String A4 = itemsc.get(j).displayValues.get(k) ;

              if( A4 == null || A4.compareTo("") == 0 )
                adapter.add(itemsc.get(j).values.get(k)) ;
              else
                adapter.add(itemsc.get(j).values.get(k)+"("+A4+")") ;
            }
            spinner.setEnabled(true) ;
          }
          spinner.setAdapter(adapter) ;
        }
      }
      catch (Throwable ignored){}
    }

  }

  /**
   * The target item is found by currentAttribute, set by the click that opened the dialog. Values
   * must be unique within one item, while display texts may repeat.
   */
  private void addItem(String rowName,String name,String name2)
  {
    try{
      ////データセット確認
      DataItem ret = DataItem.findByName(items,currentAttribute) ;
      // Both lists are created together so they stay the same length.
      if( ret.values == null ){
        ret.values = new ArrayList<String>() ;
        ret.displayValues = new ArrayList<String>() ;
      }

      int retdsize = ret.values.size() ;
      // Only the stored value is compared, exactly; a match shows the rejection toast and returns
      // with nothing changed.
      for( int j=0;j<retdsize;j++ )
      {
        if( ret.values.get(j).compareTo(name) == 0 ){
          Toast.makeText(activity,"すでに存在しますので、登録できません",Toast.LENGTH_LONG).show() ;
          return ;
        }
      }

      ////登録行名
      ret.values.add(name) ;
      // An empty display text becomes a copy of the value, so adding "X" with no display text
      // later shows as "X(X)", because the display entry is no longer blank.
      if( name2.length() == 0 ) name2 = new String(name) ;
      ret.displayValues.add(name2) ;

      // The refresh comes before the progress dialog, so the new entry is already listed when the
      // dialog appears.
      refreshSpinners() ;

      ////ＰｒｏｇｒｅｓｓＤｉａｌｏｇ表示
      this.progressDialog = new ProgressDialog(activity);
      this.progressDialog.show() ;
      ActKensyuuSystemActivity.uiHandler.postDelayed(new Runnable(){
        public void run(){
          progressDialog.dismiss() ;
        }
      },1000);
    }
    catch (Throwable e){
      Toast.makeText(activity,"失敗しました",Toast.LENGTH_LONG).show() ;
    }
  }

  /**
   * Removes the entry at del_pos from both lists of the current item, keeping values and
   * displayValues aligned index for index. del_pos is a spinner position, which equals the list
   * index because refreshSpinners adds entries in values order.
   */
  public void removeItem(int del_pos)
  {
    try{
      DataItem ret = DataItem.findByName(items,currentAttribute) ;

      ////登録行名
      ret.values.remove(del_pos) ;
      ret.displayValues.remove(del_pos) ;

      refreshSpinners() ;

      ////ＰｒｏｇｒｅｓｓＤｉａｌｏｇ表示
      this.progressDialog = new ProgressDialog(activity);
      this.progressDialog.show() ;
      ActKensyuuSystemActivity.uiHandler.postDelayed(new Runnable(){
        public void run(){
          progressDialog.dismiss() ;
        }
      },1000);
    }
    catch (Throwable e){
      Toast.makeText(activity,"失敗しました",Toast.LENGTH_LONG).show() ;
    }
  }

  /**
   * Opens the value-entry dialog for currentAttribute with the given bundle: an empty one for a
   * fresh add, or the returned one when an entry was rejected. The boolean handed to the dialog
   * starts as the item's selected field, and is forced true for a set of attribute names that
   * depends on pendingCount.
   */
  public void showInputDialog(final Bundle bundle)
  {
    DataItem ret = DataItem.findByName(items,currentAttribute) ;
    boolean f = ret.selected ;

    // For these attributes the dialog flag is always set, depending on the application mode
    if( AppKensyuuApplication.pendingCount == 20 )
    {
      if( currentAttribute.compareTo("検収実施者") == 0 || currentAttribute.compareTo("出材者") == 0 ||
          currentAttribute.compareTo("属性1") == 0 || currentAttribute.compareTo("属性2") == 0 ||
          currentAttribute.compareTo("属性3") == 0 || currentAttribute.compareTo("現場名") == 0 ||
          currentAttribute.compareTo("個別属性1") == 0 || currentAttribute.compareTo("個別属性2") == 0 ||
          currentAttribute.compareTo("属性4") == 0 || currentAttribute.compareTo("個別属性3") == 0 )
        f = true ;
    }
    else if( AppKensyuuApplication.pendingCount == 10 )
    {
      if( currentAttribute.compareTo("作業名") == 0 || currentAttribute.compareTo("所有者") == 0 ||
          currentAttribute.compareTo("森林属性") == 0 || currentAttribute.compareTo("検収実施者") == 0 ||
          currentAttribute.compareTo("テープ色") == 0 )
        f = true ;
    }
    else
    {
      if( currentAttribute.compareTo("属性1") == 0 || currentAttribute.compareTo("属性2") == 0 ||
          currentAttribute.compareTo("属性3") == 0 )
        f = true ;
    }

    DialogHelper dlg = new DialogHelper(activity) ;
    boolean ff = f ;

    dlg.new PropertyNameDismissListener(new ResultCallback(){
      @Override
      public void DissmasFunction(Bundle returnBundle,boolean isCancel)
      {
        // A null bundle ends the callback. A cancel result reopens the dialog with the returned
        // bundle and shows its errmessage text; otherwise the two entered strings go to addItem.
        if( returnBundle == null ) return ;
        if( isCancel )
        {
          showInputDialog(returnBundle) ;

          DialogHelper.showMessage(activity,"入力確認",returnBundle.getString("errmessage")) ;
        }
        else
        {
          String editOfString1 = returnBundle.getString("editOfString1") ;
          String editOfString2 = returnBundle.getString("editOfString2") ;

          // currentAttribute is read when the callback runs, so the value goes to whichever
          // attribute the latest click selected.
          addItem(currentAttribute,editOfString1,editOfString2) ;
        }
      }
    },bundle,ff) ;
    dlg.show() ;
  }

  /**
   * Written by the first switch in onClick and read later by addItem, removeItem and
   * showInputDialog; OK clicks leave it unchanged.
   */
  private String currentAttribute = "" ;
  /**
   * Blocks re-entry into onClick while a click is handled; it is cleared at the end even after a
   * failure, because the catch swallows every Throwable.
   */
  boolean clickBusy = false ;
  @Override
  public void onClick(View v)
  {

    // Without the click debouncer's consent, clicks do nothing at all, and clickBusy is not touched.
    if(!DebugLog.logger.shouldAccept()) return;


    if( clickBusy ) return ;
    clickBusy = true ;

    int id = v.getId() ;

    try{
      // Each attribute name here must equal the string that refreshSpinners maps to the same row's
      // spinner, so an edit shows up in the row that was clicked. OK buttons match no case.
      switch( id )
      {
        case R.id.zoksettei_add1:
        case R.id.zoksettei_del1:
            currentAttribute = "出材者" ;
            break ;

        case R.id.zoksettei_add2:
        case R.id.zoksettei_del2:
            currentAttribute = "検収実施者" ;
            break ;

        case R.id.zoksettei_add3:
        case R.id.zoksettei_del3:
            currentAttribute = "作業名" ;
            break ;

        case R.id.zoksettei_add4:
        case R.id.zoksettei_del4:
            currentAttribute = "樹高" ;
            break ;

        case R.id.zoksettei_add5:
        case R.id.zoksettei_del5:
            currentAttribute = "所有者" ;
            break ;

        case R.id.zoksettei_add6:
        case R.id.zoksettei_del6:
            currentAttribute = "森林属性" ;
            break ;

        case R.id.zoksettei_add7:
        case R.id.zoksettei_del7:
            currentAttribute = "属性1" ;
            break ;

        case R.id.zoksettei_add8:
        case R.id.zoksettei_del8:
            currentAttribute = "属性2" ;
            break ;

        case R.id.zoksettei_add9:
        case R.id.zoksettei_del9:
            currentAttribute = "属性3" ;
            break ;

        case R.id.zoksettei_add10:
        case R.id.zoksettei_del10:
            currentAttribute = "樹種" ;
            break ;

        case R.id.zoksettei_add11:
        case R.id.zoksettei_del11:
            currentAttribute = "材長" ;
            break ;

        case R.id.zoksettei_add12:
        case R.id.zoksettei_del12:
            currentAttribute = "径級" ;
            break ;

        case R.id.zoksettei_add13:
        case R.id.zoksettei_del13:
            currentAttribute = "品等" ;
            break ;

        case R.id.zoksettei_add14:
        case R.id.zoksettei_del14:
            currentAttribute = "備考" ;
            break ;
            
        case R.id.zoksettei_add15:
        case R.id.zoksettei_del15:
            currentAttribute = "胸高直径" ;
            break ;
        case R.id.zoksettei_add16:
        case R.id.zoksettei_del16:
            currentAttribute = "テープ色" ;
            break ;
        case R.id.zoksettei_add17:
        case R.id.zoksettei_del17:
            currentAttribute = "備考２" ;
            break ;
        case R.id.zoksettei_add18:
        case R.id.zoksettei_del18:
            currentAttribute = "直径" ;
            break ;
        case R.id.zoksettei_add19:
        case R.id.zoksettei_del19:
            currentAttribute = "現場名" ;
            break ;
        case R.id.zoksettei_add20:
        case R.id.zoksettei_del20:
            currentAttribute = "個別属性1" ;
            break ;
        case R.id.zoksettei_add21:
        case R.id.zoksettei_del21:
            currentAttribute = "個別属性2" ;
            break ;

        case R.id.zoksettei_zoku4add:
        case R.id.zoksettei_zoku4del:
            currentAttribute = "属性4" ;
            break ;

        case R.id.zoksettei_kobetuzoku3add:
        case R.id.zoksettei_kobetuzoku3del:
            currentAttribute = "個別属性3" ;
            break ;

      }

      switch( id )
      {
        case R.id.zoksettei_add1:
        case R.id.zoksettei_add2:
        case R.id.zoksettei_add3:
        case R.id.zoksettei_add4:
        case R.id.zoksettei_add5:
        case R.id.zoksettei_add6:
        case R.id.zoksettei_add7:
        case R.id.zoksettei_add8:
        case R.id.zoksettei_add9:
        case R.id.zoksettei_add10:
        case R.id.zoksettei_add11:
        case R.id.zoksettei_add12:
        case R.id.zoksettei_add13:
        case R.id.zoksettei_add14:
        case R.id.zoksettei_add15:
        case R.id.zoksettei_add16:
        case R.id.zoksettei_add17:
        case R.id.zoksettei_add18:
        case R.id.zoksettei_add19:
        case R.id.zoksettei_add20:
        case R.id.zoksettei_add21:
        case R.id.zoksettei_zoku4add:
        case R.id.zoksettei_kobetuzoku3add:
            // An empty Bundle starts the dialog with no prior input.
            showInputDialog(new Bundle()) ;
            break ;

        case R.id.zoksettei_del1:
        case R.id.zoksettei_del2:
        case R.id.zoksettei_del3:
        case R.id.zoksettei_del4:
        case R.id.zoksettei_del5:
        case R.id.zoksettei_del6:
        case R.id.zoksettei_del7:
        case R.id.zoksettei_del8:
        case R.id.zoksettei_del9:
        case R.id.zoksettei_del10:
        case R.id.zoksettei_del11:
        case R.id.zoksettei_del12:
        case R.id.zoksettei_del13:
        case R.id.zoksettei_del14:
        case R.id.zoksettei_del15:
        case R.id.zoksettei_del16:
        case R.id.zoksettei_del17:
        case R.id.zoksettei_del18:
        case R.id.zoksettei_del19:
        case R.id.zoksettei_del20:
        case R.id.zoksettei_del21:
        case R.id.zoksettei_zoku4del:
        case R.id.zoksettei_kobetuzoku3del:
        {
          Spinner sp = null ;

          // Each delete button reads the spinner in its own row.
          if( id == R.id.zoksettei_del1 ) sp = (Spinner)findViewById(R.id.zoksettei_sp1) ;
          if( id == R.id.zoksettei_del2 ) sp = (Spinner)findViewById(R.id.zoksettei_sp2) ;
          if( id == R.id.zoksettei_del3 ) sp = (Spinner)findViewById(R.id.zoksettei_sp3) ;
          if( id == R.id.zoksettei_del4 ) sp = (Spinner)findViewById(R.id.zoksettei_sp4) ;
          if( id == R.id.zoksettei_del5 ) sp = (Spinner)findViewById(R.id.zoksettei_sp5) ;
          if( id == R.id.zoksettei_del6 ) sp = (Spinner)findViewById(R.id.zoksettei_sp6) ;
          if( id == R.id.zoksettei_del7 ) sp = (Spinner)findViewById(R.id.zoksettei_sp7) ;
          if( id == R.id.zoksettei_del8 ) sp = (Spinner)findViewById(R.id.zoksettei_sp8) ;
          if( id == R.id.zoksettei_del9 ) sp = (Spinner)findViewById(R.id.zoksettei_sp9) ;
          if( id == R.id.zoksettei_del10 ) sp = (Spinner)findViewById(R.id.zoksettei_sp10) ;
          if( id == R.id.zoksettei_del11 ) sp = (Spinner)findViewById(R.id.zoksettei_sp11) ;
          if( id == R.id.zoksettei_del12 ) sp = (Spinner)findViewById(R.id.zoksettei_sp12) ;
          if( id == R.id.zoksettei_del13 ) sp = (Spinner)findViewById(R.id.zoksettei_sp13) ;
          if( id == R.id.zoksettei_del14 ) sp = (Spinner)findViewById(R.id.zoksettei_sp14) ;
          if( id == R.id.zoksettei_del15 ) sp = (Spinner)findViewById(R.id.zoksettei_sp15) ;
          if( id == R.id.zoksettei_del16 ) sp = (Spinner)findViewById(R.id.zoksettei_sp16) ;
          if( id == R.id.zoksettei_del17 ) sp = (Spinner)findViewById(R.id.zoksettei_sp17) ;
          if( id == R.id.zoksettei_del18 ) sp = (Spinner)findViewById(R.id.zoksettei_sp18) ;
          if( id == R.id.zoksettei_del19 ) sp = (Spinner)findViewById(R.id.zoksettei_sp19) ;
          if( id == R.id.zoksettei_del20 ) sp = (Spinner)findViewById(R.id.zoksettei_sp20) ;
          if( id == R.id.zoksettei_del21 ) sp = (Spinner)findViewById(R.id.zoksettei_sp21) ;
          if( id == R.id.zoksettei_zoku4del ) sp = (Spinner)findViewById(R.id.zoksettei_zoku4sp) ;
          if( id == R.id.zoksettei_kobetuzoku3del ) sp = (Spinner)findViewById(R.id.zoksettei_kobetuzoku3sp) ;

          // With an empty or disabled spinner the position is -1 (AdapterView.INVALID_POSITION),
          // so removeItem's remove throws into its own catch and only the failure toast appears.
          removeItem(sp.getSelectedItemPosition()) ;
          break ;
        }
      }

      // Save order: write the file first, then swap in the edited list. If saveItems throws,
      // config keeps its old groups and the view stays open.
      if( id == R.id.idok || id == R.id.idok2 )
      {
        String filename = FilePaths.getStorageDocsDir()+"default.dnz" ;
        // A throw here skips the swap, the rescan and the view change, and the outer catch shows
        // the failure toast.
        activity.config.saveItems(filename,items) ;

        // From here the config and this view hold the same list object, no longer a copy.
        activity.config.items = items ;

        // These calls run only after saveItems and the swap have both succeeded.
        CommonUtil.scanMediaFile(activity,filename) ;
        activity.config.writeDnzFile("default.dnz",true) ;

        ////ＰｒｏｇｒｅｓｓＤｉａｌｏｇ表示

        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.show() ;
        ActKensyuuSystemActivity.uiHandler.postDelayed(new Runnable(){
          public void run(){
            progressDialog.dismiss() ;
          }
        },1000);

        // Runs last, so the view mode changes only when every save step above completed without
        // throwing.
        activity.setViewMode(-1) ;
      }
    }
    catch (Throwable e){
      Toast.makeText(activity,"失敗しました",Toast.LENGTH_LONG).show() ;
    }

    // Reached after both success and failure, since every throw above is caught.
    clickBusy = false ;
  }

  /**
   * On the first layout only, hides the view and posts a runnable that gets two scale factors from
   * DeviceInfo.applyScale, scales text by the first and the layout by the second, then shows the
   * view. Posting moves the scaling out of the current layout pass, and keeping the view invisible
   * keeps the unscaled layout off screen.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    if( doLayoutInitializer ) {
      setVisibility(View.INVISIBLE);
      ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
        public void run() {
          NumberCodec xxs = new NumberCodec();
          NumberCodec yys = new NumberCodec();

          DeviceInfo.applyScale(xxs, yys);

          CommonUtil.scaleTextSize(AttributeSettingView.this, (float) xxs.getValue());
          CommonUtil.scaleLayout(AttributeSettingView.this, (float) yys.getValue());

          setVisibility(View.VISIBLE);
        }
      });

      // Cleared right after posting, not inside the runnable, so layout passes that run before the
      // runnable cannot post it again.
      doLayoutInitializer = false;
    }
  }

}
