/*
 * Builds the rows of a five-column tally table and turns each row into a horizontal LinearLayout
 * of text views for a list. addSpeciesRows and addTreeRows append rows to the shared rows list,
 * grouped by distinct length values. Each group has a length heading, a column heading, data rows,
 * a subtotal and a blank spacer, and a final total row comes after all groups. addSpeciesRows
 * calls buildDiameterRows once per species and length, and that method sorts the species entries
 * by the label field before adding them. Rows accumulate across calls, so clearRows must run
 * before building a fresh table; buildRowView then reads rows by position and picks a layout from
 * each row's kind.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zallavan.kensyuu.ForestData.Tier;
import zallavan.kensyuu.ForestData.Species;
import zallavan.kensyuu.ForestData.Spec;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.GeoMath;
import zallavan.kensyuu.geodesy.OrderComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ForestAdapter {

	// 並べ替えの基準となる項目名を表します。
	public String label = "";
	
	/**
	 * Only its resources are used, to load cell border drawables in buildRowView. It must be set
	 * before any row other than kind 0 is drawn, as it is dereferenced without a null check.
	 */
	public View anchorView = null;
	/**
	 * 表示内容一行分を表します。
	 * 
	 */
	static class Row {
		/**
		 * All text columns start empty, so a row only needs to set the columns its kind shows.
		 */
		public Row() {
			title = "";
			countText = "";
			valueText = "";
			unitText = "";
			noteText = "";
		}

		/**
		 * Layout selector read by buildRowView: 0 blank spacer, 1 length heading, 2 column
		 * heading, 9 first data row of a group, 10 following data row, 12 subtotal or total row.
		 */
		int kind;

		/**
		 * 表示内容一行分の１カラム目の文字列を表します。
		 * 
		 */
		String title;

		/**
		 * 表示内容一行分の２カラム目の文字列を表します。
		 * 
		 */
		String countText;

		/**
		 * 表示内容一行分の３カラム目の文字列を表します。
		 * 
		 */
		String valueText;

		/**
		 * 表示内容一行分の４カラム目の文字列を表します。
		 * 
		 */
		String unitText;

		/**
		 * 表示内容一行分の５カラム目の文字列を表します。
		 * 
		 */
		String noteText;
	}

	/**
	 * Output of every add method and input of getRowCount and buildRowView. Rows are appended in
	 * display order and emptied only by clearRows.
	 */
	ArrayList<Row> rows=new ArrayList<Row>();
	

	/**
	 * ソートします。
	 * 
	 */
	private void sortRows(ArrayList<Spec> src) {

		// Sorting happens on an array copy, then the list is cleared and refilled, so the caller's
		// own list ends up reordered.
		Spec[] a = (Spec[]) src.toArray(new Spec[] {});
		OrderComparator oc;
		// label picks the key: 末口 compares count alone, 属性１ note, 属性２ memo, and any other value,
		// including the empty default, uses tag. The three string keys fall back to count on ties.
		if (label.compareTo("末口") == 0) {
			oc = new OrderComparator(true) {
				public int compare(Object o1, Object o2) {
					Spec a = (Spec) o1;
					Spec b = (Spec) o2;
					if (a.count == b.count)
						return 0;
					// With ascending set, a larger count sorts later, so counts 30, 24, 28 become
					// 24, 28, 30; otherwise the order is reversed. Equal counts return 0, and
					// Arrays.sort on objects is stable, so such entries keep their input order.
					if (ascending) {
						if (a.count > b.count) {
							return +1;
						} else {
							return -1;
						}
					} else {
						if (a.count < b.count) {
							return +1;
						} else {
							return -1;
						}

					}
				}
			};
		} else {
			if (label.compareTo("属性１") == 0) {
				oc = new OrderComparator(true) {
					public int compare(Object o1, Object o2) {
						Spec a = (Spec) o1;
						Spec b = (Spec) o2;
						// b is compared against a and the result is negated again when ascending,
						// so ascending yields natural String order of note, for example "A" before
						// "B".
						final int com = b.note.compareTo(a.note);
						if (com == 0) {
							if (a.count == b.count)
								return 0;
							if (ascending) {
								if (a.count > b.count) {
									return +1;
								} else {
									return -1;
								}
							} else {
								if (a.count < b.count) {
									return +1;
								} else {
									return -1;
								}

							}
						} else {
							return ascending? -com:com;
						}

					}
				};
			} else if (label.compareTo("属性２") == 0) {
				oc = new OrderComparator(true) {
					public int compare(Object o1, Object o2) {
						Spec a = (Spec) o1;
						Spec b = (Spec) o2;

						// Same scheme as the note comparator, keyed on memo.
						final int com = b.memo.compareTo(a.memo);
						if (com == 0) {
							if (a.count == b.count)
								return 0;
							if (ascending) {
								if (a.count > b.count) {
									return +1;
								} else {
									return -1;
								}
							} else {
								if (a.count < b.count) {
									return +1;
								} else {
									return -1;
								}

							}
						} else {
							return ascending? -com:com;
						}

					}
				};
			} else {
				oc = new OrderComparator(true) {
					public int compare(Object o1, Object o2) {
						Spec a = (Spec) o1;
						Spec b = (Spec) o2;

						// Same scheme again, keyed on tag.
						final int com = b.tag.compareTo(a.tag);
						if (com == 0) {
							if (a.count == b.count)
								return 0;
							if (ascending) {
								if (a.count > b.count) {
									return +1;
								} else {
									return -1;
								}
							} else {
								if (a.count < b.count) {
									return +1;
								} else {
									return -1;
								}

							}
						} else {
							return ascending? -com:com;
						}

					}
				};
			}
		}

		Arrays.sort(a, oc);

		src.clear();
		for (Spec s : a) {
			src.add(s);
		}
	}

	static class Totals
	{
		/* 材積合計　*/
		double volume=0.0;
		/* 本数合計 */
		int count=0;
	}

	/**
	 * 指定直径の樹種ごとの集計結果に各行表示内容を追加します。
	 * 
	 */
	public Totals buildDiameterRows(Species b, double diameter) {
		Totals result = new Totals();
		ArrayList<Spec> lists = new ArrayList<Spec>();

		int count = b.tiers.size();

		final String dname = b.name;
		// 指定直径の行を対象とする。
		Tier a = null;
		// The loop does not stop at the first match, so if two tiers carry the same diameter the
		// last one is used. Equality is exact, so the argument must be one of the stored diameter
		// values.
		for (int k = 0; k < count; k++) {
			if (b.tiers.get(k).diameter == diameter) {
				a = b.tiers.get(k);
			}
		}

		// With no tier at this diameter, no rows are added and zero totals are returned.
		if (a == null)
			return result;

		final int gcount = a.grades.size();
		for (int k = 0; k < gcount; k++) {
			final int vcount = a.grades.get(k).entries.size();
			for (int j = 0; j < vcount; j++) {
				int g = a.grades.get(k).grade;
				int gc = a.grades.get(k).entries.get(j).count;
				// This is the slot 0 value for this grade and entry index j; it is rounded and
				// formatted to become the first Spec constructor argument.
				double lp = a.valueAtSlot(0, g, j);
				double kut_len = lp;
				kut_len = GeoMath.roundWithMode(kut_len, 4, 1);
				// The value gets four decimals with one trailing zero dropped: 1.2340 becomes
				// "1.234", 1.2345 stays, and 1.2300 becomes "1.230", since only one digit is
				// trimmed.
				String kut_test = String.format("%.4f", kut_len);
				if (kut_test.substring(kut_test.length() - 1).compareTo("0") == 0) {
					kut_test = String.format("%.3f", kut_len);
				}

				String memo1 = "";
				// The place text is passed only when the config value 個別属３表示 is 1; otherwise an
				// empty string goes in.
				if (AppKensyuuApplication.configStore2.getIntValue("個別属３表示") == 1) {
					memo1 = a.grades.get(k).entries.get(j).place;
				}
				lists.add(new Spec(kut_test, a.grades.get(k).grade, gc, a.grades.get(k).entries.get(j).name, a.grades.get(k).entries.get(j).kind, memo1));
			}
		}

		// Sorting happens before any row is appended, so rows appear in label order.
		sortRows(lists);

		int countData = lists.size();
		int tcount = 0;
		for (int i = 0; i < countData; i++) {
			Row newData = new Row();
			newData.kind = 10;
			// Only the first sorted row of a species is kind 9 and carries the species name; later
			// rows are kind 10 with an empty title.
			if (i == 0) {
				newData.kind = 9;
				newData.title = new String(dname);
			}
			newData.countText = String.format("%4d", lists.get(i).count);
			newData.valueText = String.format("%4d", lists.get(i).level);
			// The count total sums the value shown in the 本数 column, not the value in the 末口
			// column.
			tcount += lists.get(i).level;
			newData.unitText = lists.get(i).label;

			if (AppKensyuuApplication.configStore2.getIntValue("個別属３表示") == 1) {
				// Note lines are joined with CRLF, so the fifth column shows two lines, or three
				// when 個別属３表示 is on.
				newData.noteText = lists.get(i).note + "\r\n" + lists.get(i).memo + "\r\n" + lists.get(i).tag;
			} else {
				newData.noteText = lists.get(i).note + "\r\n" + lists.get(i).memo;
			}
			rows.add(newData);
		}
		// Volume comes from ForestData for the whole species and diameter, not from the rows listed
		// here.
		result.volume=ForestData.totalAt(b, diameter);
		result.count=tcount;
		return result;
	}

	/**
	 * 各行に関係する表示内容を全て削除します。
	 * 
	 */
	public void clearRows() {
		rows.clear();
	}

	/**
	 * 樹種等に応じた各行表示内容を追加します。
	 * 
	 */
	public void addSpeciesRows(
			ArrayList<Species> aryTree,String title) {

		// The map serves as a set, with key and value both the diameter, so each distinct value
		// yields one group; tiers 3.65, 4.0, 3.65 give two groups.
		HashMap<Double, Double> hm = new HashMap<Double, Double>();

		int count = aryTree.size();
		// すべて gathers diameters from every species. Any other title uses only the first species
		// with that exact name, so an unknown name leaves the map empty and only the final total
		// row, with "   0" and "0.0000", is added.
		if (title.compareTo("すべて") == 0) {
			for (int i = 0; i < count; i++) {
				final int ccount = aryTree.get(i).tiers.size();
				for (int j = 0; j < ccount; j++) {
					double dval = aryTree.get(i).tiers.get(j).diameter;
					hm.put(dval, dval);
				}
			}
		} 
		else {
			for (int i = 0; i < count; i++) {
				if (aryTree.get(i).name.compareTo(title) == 0) {
					final int ccount = aryTree.get(i).tiers.size();
					for (int j = 0; j < ccount; j++) {
						double dval = aryTree.get(i).tiers.get(j).diameter;
						hm.put(dval, dval);
					}
					break;
				}
			}
		}

		ArrayList<NumberCodec.KeyValue> dlist = NumberCodec.toKeyValueList(hm);
		NumberCodec.sortKeyValues(dlist, true);
		count = dlist.size();

		double ttv = 0.0;
		int tctv = 0;

		for (int k = 0; k < count; k++) {
			Row newSlope = new Row();
			newSlope.kind = 1;
			newSlope.title = "樹";
			newSlope.countText = "長さ";

			newSlope.valueText = String.format("%6.2f", dlist.get(k).value) + "　Ｍ";

			rows.add(newSlope);

			Row newSlope2 = new Row();
			newSlope2.kind = 2;
			newSlope2.title = "樹種";
			newSlope2.countText = "末口";
			newSlope2.valueText = "本数";
			newSlope2.unitText = "㎥";
			newSlope2.noteText = "個別属性";
			rows.add(newSlope2);

			double tmpv = 0.0;
			int tmpc = 0;

			// Each species adds its own rows for this diameter, and the volume and count subtotals
			// add up the Totals each call returns.
			if (title.compareTo("すべて") == 0) {
				int tcount = aryTree.size();
				for (int t = 0; t < tcount; t++) {
					
					Totals ttemp =buildDiameterRows(aryTree.get(t),dlist.get(k).value);
					tmpv+=ttemp.volume;
					tmpc+=ttemp.count;
				}
			} else {
				final int tcount = aryTree.size();
				int t;
				for (t = 0; t < tcount; t++) {
					if (aryTree.get(t).name.compareTo(title) == 0) {
						Totals ttemp =buildDiameterRows(aryTree.get(t),dlist.get(k).value);
						tmpv+=ttemp.volume;
						tmpc+=ttemp.count;
						break;
					}
				}
				// 指定の樹種が見つからない場合は合計行を追加せずに終了する。
				if (t == tcount) {
					return;
				}
			}

			Row colRow = new Row();
			colRow.kind = 12;
			colRow.title = "計";
			double kut_len = tmpv;
			// The subtotal goes through the same rounding and single trailing-zero trim as the
			// entry values.
			kut_len = GeoMath.roundWithMode(kut_len, 4, 1);
			String kut_test = String.format("%.4f", kut_len);
			if (kut_test.substring(kut_test.length() - 1).compareTo("0") == 0) {
				kut_test = String.format("%.3f", kut_len);
			}

			colRow.countText = String.format("%4d", tmpc);
			colRow.valueText = kut_test;
			rows.add(colRow);

			Row empty = new Row();
			empty.kind = 0;
			rows.add(empty);

			// The grand total adds the rounded subtotals rather than the raw sums, and is later
			// printed with a fixed four decimals and no trim.
			ttv += kut_len;
			tctv += tmpc;
		}

		// The final total row is titled with the selected name or すべて and is appended even when no
		// groups were built.
		Row tcolRow = new Row();
		tcolRow.title = title;

		tcolRow.countText = String.format("%4d", tctv);
		tcolRow.valueText = String.format("%.4f", ttv);
		tcolRow.kind = 12;
		rows.add(tcolRow);
	}

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * 層積データに応じた各行表示内容を追加します。
	 */
	public void addTreeRows(ArrayList<PillarReport> aryPl, String title) {
		// Reports are grouped by their getWidth value, and the map keeps each width once.
		HashMap<Double, Double> hm = new HashMap<Double, Double>();

		int count = aryPl.size();

		for (int i = 0; i < count; i++) {
			double dval = aryPl.get(i).getWidth();
			hm.put(dval, dval);
		}

		ArrayList<NumberCodec.KeyValue> dlist = NumberCodec.toKeyValueList(hm);
		NumberCodec.sortKeyValues(dlist, true);
		count = dlist.size();

		// 各樹種合計
		double ttv = 0.0;

		for (int z = 0; z < count; z++) {

			Row newSlope = new Row();
			newSlope.kind = 1;
			newSlope.title = "樹";
			newSlope.countText = "長さ";

			newSlope.valueText = String.format("%6.2f", dlist.get(z).value) + "　Ｍ";

			rows.add(newSlope);

			Row newSlope2 = new Row();
			newSlope2.kind = 2;
			newSlope2.title = "樹種";
			newSlope2.countText = "末口";
			newSlope2.valueText = "本数";
			newSlope2.unitText = "㎥";
			newSlope2.noteText = "個別属性";
			rows.add(newSlope2);

			double tmpv = 0.0;

			int pcount = aryPl.size();
			for (int k = 0; k < pcount; k++) {
				// An exact double match works here because both sides come from getWidth of the
				// same reports.
				if (aryPl.get(k).getWidth() == dlist.get(z).value) {
					// Reports of make type MAKETYPE_AUTO_TANBOKU list one row per measured pillar.
					// Every other make type becomes a single row for the whole report.
					if (aryPl.get(k).getMakeType()==PillarReport.MakeType.MAKETYPE_AUTO_TANBOKU) {
						ArrayList<PillarMeasurement> ary = aryPl.get(k).getPillars();
						int cc = ary.size();
						for (int n = 0; n < cc; n++) {
							final PillarMeasurement pmt = ary.get(n);
							Row tmpsv = new Row();
							tmpsv.title = new String(aryPl.get(k).getSiteName());
							tmpsv.kind = 9;
							tmpsv.countText = String.format("%d", pmt.getNumber());
							tmpsv.valueText = "";

							// A quantity of zero or less leaves the 本数 cell blank rather than
							// showing 0.
							if (pmt.getQuantity() > 0) {
								tmpsv.valueText = String.format("%d", pmt.getQuantity());
							}

							// Each pillar's getLength fills the ㎥ column and is what the subtotal
							// adds.
							tmpsv.unitText = String.format("%.3f", pmt.getLength());

							String str1 = String.format("%s(層積単木自動認識)", aryPl.get(k).getShortTitle());
							String str2 = String.format("空隙率 %.3f", aryPl.get(k).getHeight());
							tmpsv.noteText = str1 + "\r\n" + str2;

							rows.add(tmpsv);

							tmpv += pmt.getLength();
						}
					} else {
						Row tmpsv = new Row();
						tmpsv.title = new String(aryPl.get(k).getSiteName());
						tmpsv.kind = 9;
						tmpsv.countText = String.format("");
						tmpsv.valueText = "";
						if (aryPl.get(k).getCount() > 0) {
							tmpsv.valueText = String.format("%d", aryPl.get(k).getCount());
						}

						// Here the report's getVolume fills the ㎥ column and feeds the subtotal.
						tmpsv.unitText = String.format("%.3f", aryPl.get(k).getVolume());

						String str1 = aryPl.get(k).getShortTitle();

						// MANUAL and AUTO_GAISHUU get a suffix; other make types keep the bare
						// short title.
						switch(aryPl.get(k).getMakeType()){
						case MAKETYPE_MANUAL:
							str1=String.format("%s(層積機能使用)", str1);
							break;
						case MAKETYPE_AUTO_GAISHUU:
							str1=String.format("%s(層積外周自動認識)", str1);
							break;
						default:
							break;
						}

						// With an empty label the middle note line stays blank, so the note always
						// has three lines.
						String str1b = "";
						if (aryPl.get(k).getLabel().compareTo("") != 0) {
							str1b = String.format("%s ㎡", aryPl.get(k).getLabel());
						}

						String str2 = String.format("空隙率 %.3f", aryPl.get(k).getHeight());
						tmpsv.noteText = str1 + "\r\n" + str1b + "\r\n" + str2;

						rows.add(tmpsv);

						tmpv += aryPl.get(k).getVolume();
					}
				}
			}
			// The subtotal shows only the summed ㎥ value to three decimals; no count is totalled
			// for these rows.
			Row colRow = new Row();
			colRow.kind = 12;
			colRow.title = "計";
			colRow.countText = "";
			colRow.valueText = String.format("%.3f", tmpv);

			rows.add(colRow);

			Row empty = new Row();
			empty.kind = 0;
			rows.add(empty);

			ttv += tmpv;
		}

		// The final total row has no count, only the sum of the unrounded subtotals.
		Row tcolRow = new Row();
		tcolRow.title = title;

		tcolRow.valueText = String.format("%.3f", ttv);
		tcolRow.kind = 12;
		rows.add(tcolRow);
	}

	public View buildRowView(Context context, int position, View convertView, ViewGroup parent) {

		View para;

		int kind = rows.get(position).kind;

		// A recycled view is cast to LinearLayout, so it must have come from this method. Its old
		// children are removed and fresh TextViews are built each time.
		if (convertView == null) {
			para = new LinearLayout(context);
		} else {
			para = convertView;
			ViewGroup g = (ViewGroup) convertView;

			g.getChildCount();
			((ViewGroup) convertView).removeAllViews();
		}
		NumberCodec textsize = new NumberCodec();
		NumberCodec textsize2 = new NumberCodec();
		// applyScale fills the two NumberCodec holders. Only the first is used, to scale text once
		// the cells are added.
		DeviceInfo.applyScale(textsize, textsize2);

		LinearLayout baseLin = (LinearLayout) para;

		baseLin.setOrientation(LinearLayout.HORIZONTAL);

		// The five cells match the heading columns. The first four are monospace so digits line
		// up, while the note cell uses the default face.
		TextView tv1 = new TextView(context);
		tv1.setTextColor(Color.WHITE);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv1.setTypeface(Typeface.MONOSPACE);

		TextView tv2 = new TextView(context);
		tv2.setTextColor(Color.WHITE);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv2.setTypeface(Typeface.MONOSPACE);

		TextView tv3 = new TextView(context);
		tv3.setTextColor(Color.WHITE);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv3.setTypeface(Typeface.MONOSPACE);

		TextView tv4 = new TextView(context);
		tv4.setTextColor(Color.WHITE);
		tv4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv4.setTypeface(Typeface.MONOSPACE);

		TextView tv5 = new TextView(context);
		tv5.setTextColor(Color.WHITE);
		tv5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv5.setTypeface(Typeface.DEFAULT);

		DeviceInfo.toScaledPx(60);

		// Widths are 1 px with weights, so space is shared by weight. The weights of kinds 1, 2,
		// 12 and the data rows each add up to 6.0 so their columns line up, e.g.
		// 0.8+0.8+0.8+1.1+2.5.
		if (kind == 0) {

			baseLin.addView(tv1, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		} else if (kind == 1) {
			// The first cell is added but hidden. The third cell's weight of 5.2 spans the four
			// columns to the right of the second.
			baseLin.addView(tv1, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
			tv1.setVisibility(View.GONE);
			baseLin.addView(tv2, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));
			baseLin.addView(tv3, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 5.2f));
		} else if (kind == 2) {
			baseLin.addView(tv1, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));
			baseLin.addView(tv2, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));
			baseLin.addView(tv3, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));
			baseLin.addView(tv4, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 1.1f));
			baseLin.addView(tv5, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 2.5f));
		} else if (kind == 12) {
			// Totals rows leave out the second cell: the title takes weight 1.6, two columns wide,
			// and the next three children line up with the 本数, ㎥ and note columns.
			baseLin.addView(tv1, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 1.6f));
			baseLin.addView(tv3, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));
			baseLin.addView(tv4, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 1.1f));
			baseLin.addView(tv5, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 2.5f));
		} else {
			// Data rows (kinds 9, 10 and any other value) stretch the first four cells to the row
			// height, so their borders match the possibly multi-line note cell.
			baseLin.addView(tv1, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 0.8f));
			baseLin.addView(tv2, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 0.8f));
			baseLin.addView(tv3, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 0.8f));
			baseLin.addView(tv4, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 1.1f));
			baseLin.addView(tv5, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 2.5f));
		}

		// The row position is stored as the layout's tag.
		baseLin.setTag(position);

		CommonUtil.scaleTextSize(baseLin, (float) textsize.getValue());

		/* 追加した各TextViewへアクセスする */
		TextView utv1 = (TextView) baseLin.getChildAt(0);
		// Children are read back by index, so for rows with fewer than five cells the trailing
		// ones are null; each kind below touches only the cells it added. For a totals row utv2 is
		// the third TextView, so countText lands in the 本数 column and valueText in the ㎥ column.
		TextView utv2 = (TextView) baseLin.getChildAt(1);
		TextView utv3 = (TextView) baseLin.getChildAt(2);
		TextView utv4 = (TextView) baseLin.getChildAt(3);
		TextView utv5 = (TextView) baseLin.getChildAt(4);

		if (kind == 0) {
			utv1.setText("");
		} else if (kind == 1) {
			// For a length heading utv1 is the hidden cell, so the title is set but not displayed.
			utv1.setText(rows.get(position).title);
			utv2.setText(rows.get(position).countText);
			utv3.setText(rows.get(position).valueText);
		} else if (kind == 2) {
			utv1.setText(rows.get(position).title);
			utv2.setText(rows.get(position).countText);
			utv3.setText(rows.get(position).valueText);
			utv4.setText(rows.get(position).unitText);
			utv5.setText(rows.get(position).noteText);
		} else if (kind == 12) {
			utv1.setText(rows.get(position).title);
			utv2.setText(rows.get(position).countText);
			utv3.setText(rows.get(position).valueText);
		} else {
			utv1.setText(rows.get(position).title);
			utv2.setText(rows.get(position).countText);
			utv3.setText(rows.get(position).valueText);
			utv4.setText(rows.get(position).unitText);
			utv5.setText(rows.get(position).noteText);
		}

		{
			if (kind == 0) {

			} else if (kind == 1) {

				// Heading cells get border_recttopleft, and the last visible cell gets
				// border_recttopleftright to close the right edge.
				utv1.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.border_recttopleft));
				utv2.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.border_recttopleft));
				utv3.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.border_recttopleftright));
			} else if (kind == 2) {

				utv1.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.border_recttopleft));

				utv2.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.border_recttopleft));
				utv3.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.border_recttopleft));
				utv4.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.border_recttopleft));
				utv5.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.border_recttopleftright));
			} else if (kind == 12) {

				// The totals cells use border_recttopbottomleft, and the note cell, here utv4,
				// gets border_rect.
				utv1.setBackgroundDrawable(
						anchorView.getResources().getDrawable(R.drawable.border_recttopbottomleft));
				utv2.setBackgroundDrawable(
						anchorView.getResources().getDrawable(R.drawable.border_recttopbottomleft));
				utv3.setBackgroundDrawable(
						anchorView.getResources().getDrawable(R.drawable.border_recttopbottomleft));
				utv4.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.border_rect));
			} else {
				Drawable dw;
				// Only a group's first row (kind 9) uses border_recttopleft in the first column;
				// other data rows use border_rectleft there.
				if (kind == 9) {
					dw = anchorView.getResources().getDrawable(R.drawable.border_recttopleft);
				} else {
					dw = anchorView.getResources().getDrawable(R.drawable.border_rectleft);
				}

				utv1.setBackgroundDrawable(dw);
				utv2.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.border_recttopleft));
				utv3.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.border_recttopleft));
				utv4.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.border_recttopleft));
				utv5.setBackgroundDrawable(anchorView.getResources().getDrawable(R.drawable.border_recttopleftright));
			}
		}

		return para;
	}

}
