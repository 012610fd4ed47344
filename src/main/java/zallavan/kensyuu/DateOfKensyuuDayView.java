/*
 * Shows a calendar for picking one day, mirrors the chosen day as yyyy/MM/dd text in a label, and
 * on OK passes that text to a registered DateSelectedCallback after finishing the host activity.
 * The first layout pass hides the view and posts a task that scales its text and layout to the
 * screen. That task then posts refreshDate, which points the calendar at stDate or at the current
 * time. onSelectedDayChange keeps the label in step with the calendar, and onClick reads back only
 * the label, so the label alone carries the returned date.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CalendarView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.CommonUtil;

/// <summary>
/// 研修日をカレンダーから選択する画面。
/// </summary>
public class DateOfKensyuuDayView extends RelativeLayout implements View.OnClickListener, CalendarView.OnDateChangeListener
{

	public ActKensyuuSystemActivity act = null;
	private Callback.DateSelectedCallback _dateSelectListener = null;

	/**
	 * True until the first onLayout, so the scaling and the first refreshDate are posted only once
	 * per view.
	 */
	boolean _firstLayoutPending = true;

    /**
     * Initial date for refreshDate; it must be set before the first layout, because refreshDate
     * runs from the task posted by that layout pass.
     */
    public String stDate ="";

    /// <summary>
    /// コンストラクタ。
    /// </summary>
    /// <param name="context">ActKensyuuSystemActivity であること。</param>
    public DateOfKensyuuDayView(Context context) {
		super(context);

		// The cast is outside the try, so a Context of any other type makes the constructor throw
		// instead of being swallowed.
		act = (ActKensyuuSystemActivity) context;

		try {
			LayoutInflater inflater = act.getLayoutInflater();
            inflater.inflate(R.layout.br_dateof_kensyuuday_editview, this);
			CalendarView calendarView = (CalendarView) findViewById(R.id.br_dateof_calendarView);
			calendarView.setOnDateChangeListener(this);
            TextView textView = (TextView) findViewById(R.id.br_dateof_calendeaday);
			textView.setText("");

			findViewById(R.id.idok).setOnClickListener(this);

		} catch (Throwable th) {
		}

	}

	protected void refreshDate()
	{
		CalendarDate ymd = null;

        long curTimeInMilis = CalendarDate.nowMillis();

        // stDate が2013年以降の日付なら、その日を初期表示にする。
        String seiDate = CommonUtil.removeDateMarkers(stDate);

        // Anything that is not eight characters long, cannot be parsed, or has a year before 2013
        // keeps the current time as the starting date.
        if (seiDate.length() == 8)
        {
            ymd = CalendarDate.parse(seiDate);
            if (ymd != null && ymd.year >= 2013)
            {
                curTimeInMilis = ymd.toMillis();
            }
        }

        CalendarView calendarView = (CalendarView) findViewById(R.id.br_dateof_calendarView);
		calendarView.setDate(curTimeInMilis);

        // The label is rebuilt from the final millis, so it always shows the same day the calendar
        // was just set to.
        ymd = CalendarDate.fromMillis(curTimeInMilis);
        String stdt2 = ymd.format(Character.valueOf('/'));
        TextView textView = (TextView) findViewById(R.id.br_dateof_calendeaday);
		textView.setText(stdt2);

		findViewById(R.id.idok).setOnClickListener(this);
	}

    public void setDateSelectListener(Callback.DateSelectedCallback lis)
    {
        _dateSelectListener = lis;
    }

    /// <summary>
    /// ボタンクリックイベント。
    /// </summary>
    /// <param name="view">実行されたビューのインスタンス。</param>
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.idok:
                String stdt2 = ((TextView) findViewById(R.id.br_dateof_calendeaday)).getText().toString();
                // finish() does not end this method, so the callback still runs afterwards with
                // the text read above.
                act.finish();
                if (_dateSelectListener != null)
                {
                    _dateSelectListener.onSelected(stdt2);
                }
                break;
        }
    }
    /// <summary>
    /// 初回レイアウト時に画面のスケールに合わせて調整し、その後日付を表示する。
    /// </summary>
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        if (_firstLayoutPending) {
            // Kept invisible until the posted task has scaled it, so the unscaled layout is never
            // shown.
            setVisibility(View.INVISIBLE);

            ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    NumberCodec screen_width = new NumberCodec();
                    NumberCodec screen_height = new NumberCodec();
                    DeviceInfo.applyScale(screen_width, screen_height);

                    CommonUtil.scaleTextSize(DateOfKensyuuDayView.this, (float) screen_width.getValue());
                    CommonUtil.scaleLayout(DateOfKensyuuDayView.this, (float) screen_height.getValue());

                    setVisibility(View.VISIBLE);

                    ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            refreshDate();
                        }
                    });
                }
            });
            _firstLayoutPending = false;
        }

    }

    /// <summary>
    /// 日付変更時に呼び出される。選択された日付を表示する。
    /// </summary>
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        if (view.isEnabled()) {
            // CalendarView months are zero-based, so year 2014, month 0, day 5 becomes
            // "2014/01/05"; changes from a disabled calendar leave the label as it was.
            String stdt2 = String.format("%04d/%02d/%02d", year, month + 1, dayOfMonth);
            TextView textView = (TextView) findViewById(R.id.br_dateof_calendeaday);
            textView.setText(stdt2);
        }
    }
}
