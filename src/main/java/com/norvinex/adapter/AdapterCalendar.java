/*
 * Builds the day cells of a one-month calendar grid and renders each cell. The constructor pins
 * the given calendar to day 1 and calls refreshDays, which fills the static days array with
 * encoded strings. Leading previous-month days are padded with spaces, this month's days are "N.",
 * a day number equal to today's is "N.d", and trailing next-month days are bare numbers. getCount
 * and getView read that shared array, so a later adapter or refreshDays call replaces the cells
 * every instance shows. getView decodes each string to grey out other months, mark today and
 * highlight the selected position.
 */
package com.norvinex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinex.R;
import com.norvinex.helper.QTSConstrains;
import com.norvinex.helper.QTSHelp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AdapterCalendar extends BaseAdapter {
	/**
	 * The caller's Calendar itself, not a copy; the constructor sets its day to 1, and the caller
	 * sees that change too.
	 */
	private Calendar month;
	private Context mContext;
	Typeface Regular;
	private Calendar prevMonth;
	public static String[] days;
	static final int FIRST_DAY_OF_WEEK = 0;
	private Calendar selectedDate;
	String currentMonthTitle, currentYearMonth;
	private View v;
	/**
	 * Grid index of the selected cell; -1 leaves every cell unselected.
	 */
	private int pos = 0;

	public AdapterCalendar(Context mContext, Calendar monthCalendar, int pos) {
		this.month = monthCalendar;
		selectedDate = (Calendar) monthCalendar.clone();
		this.mContext = mContext;
		this.month.set(Calendar.DATE, 1);
		this.pos = pos;
		refreshDays();
		setFont(mContext);
		// Both are taken once, at construction; getView compares the displayed month against them,
		// so they stay fixed while the adapter lives.
		currentMonthTitle = new SimpleDateFormat("MMMM yyyy")
				.format(new Date());
		currentYearMonth = new SimpleDateFormat("yyyyMM").format(new Date());
	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, null);
			// Fixes each cell's height at 70 pixels, the same height later passed to
			// setLayoutView.
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 70));
		}
		TextView dayView = v.findViewById(R.id.date);
		dayView.setTypeface(Regular);
		ImageView img_boder2 = v.findViewById(R.id.img_boder2);
		ImageView img_boder = v.findViewById(R.id.img_boder);
		// A recycled cell may carry another day's marks and colour.
		img_boder2.setVisibility(View.GONE);
		img_boder.setVisibility(View.GONE);
		dayView.setTextColor(mContext.getResources().getColor(R.color.text));

		// The width is one seventh of the device width less the margin5 dimension, so seven cells
		// fit across a row.
		QTSHelp.setLayoutView(
				dayView,
				QTSHelp.GetWidthDevice(mContext)/7 - (int) mContext.getResources().getDimension(R.dimen.margin5),
				70);
		// Only this month's cells contain ".". split drops trailing empty strings, so "5." gives
		// one part and "5.d" gives two; the today mark needs both the "d" and the displayed month
		// being the current one.
		if (days[position].contains(".")) {
			String[] separatedTime = days[position].split("\\.");
			dayView.setText(separatedTime[0]);
			if (separatedTime.length == 2)
				if (DateFormat.format("MMMM yyyy", month)
						.equals(currentMonthTitle)) {
					img_boder2.setVisibility(View.VISIBLE);
				}
		} else {
			dayView.setTextColor(Color.GRAY);
			dayView.setText(days[position]);
		}
		String today = new SimpleDateFormat("dd").format(new Date());
		String[] separatedTime = days[position].split("\\.");
		// The selected cell is marked only from today onward in the current month, or in any month
		// not before the current one, compared by year and month.
		if (this.pos != -1) {
			if (this.pos == position) {
				if (days[position].contains(".")) {
					if (DateFormat.format("MMMM yyyy", month).equals(
							currentMonthTitle)) {
						if (Integer.parseInt(separatedTime[0]) >= Integer
								.parseInt(today)) {
							img_boder.setVisibility(View.VISIBLE);
							dayView.setTextColor(Color.WHITE);
						}
					} else if(Integer
							.parseInt(DateFormat.format("yyyyMM", month).toString()) >= Integer
							.parseInt(currentYearMonth)){
						img_boder.setVisibility(View.VISIBLE);
						dayView.setTextColor(Color.WHITE);
					}
				}
			}
		}
		return v;
	}

	public void refreshDays() {
		prevMonth = (Calendar) month.clone();
		prevMonth.roll(Calendar.MONTH, false);
		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int firstDay = month.get(Calendar.DAY_OF_WEEK);
		// Weeks of the Sunday-first grid: the leading cells and the month's days, in rows of 7.
		int maxWeeksInCurrentMonth = (firstDay - 1 + lastDay + 6) / 7;
		Log.d("CalendarAdapter",
				String.valueOf(maxWeeksInCurrentMonth));
		int gridcellcount = 7 * maxWeeksInCurrentMonth;
		days = new String[gridcellcount];
		int j = 1;
		int daysOfLastMonth;
		if (firstDay > 1) {
			// With FIRST_DAY_OF_WEEK at 0 this steps back firstDay days from day 1 of the previous
			// month; roll wraps inside that month, so the first step lands on its last day.
			for (j = 0; j < firstDay - FIRST_DAY_OF_WEEK; j++) {
				prevMonth.roll(Calendar.DAY_OF_MONTH, false);
				Log.d("CalendarAdapter", "roll block: " + prevMonth.get(Calendar.DAY_OF_MONTH));
			}

			// Steps forward again and writes firstDay cells; for firstDay 4 and a 30-day previous
			// month they read 28, 29, 30, 1.
			for (j = 0; j < firstDay - FIRST_DAY_OF_WEEK; j++) {
				prevMonth.roll(Calendar.DAY_OF_MONTH, true);
				daysOfLastMonth = prevMonth.get(Calendar.DAY_OF_MONTH);
				days[j] = " " + String.valueOf(daysOfLastMonth) + " ";
				Log.d("CalendarAdapter", "calculation:J if firstDay>1 -- " + j
						+ " roll gives:" + daysOfLastMonth);

			}
		}
		String today = new SimpleDateFormat("d").format(new Date());
		int currentDay = 1;
		// days after the last day of this month belong to the next month and get no "."
		boolean nextMonth = false;
		// Starting at j - 1 overwrites the last leading cell (the wrapped 1) with this month's day
		// 1, leaving firstDay - 1 leading cells, e.g. 28, 29, 30 before a Wednesday 1st. When
		// firstDay is 1, j stays 1 and filling starts at cell 0.
		for (int i = j - 1; i < days.length; i++) {
			days[i] = String.valueOf(currentDay).trim() + ".";
			if (nextMonth) {
				days[i] = String.valueOf(currentDay).trim();
			}
			if (today.trim().equals(String.valueOf(currentDay).trim())) {
				days[i] = String.valueOf(currentDay).trim() + ".d";
			}
			// Restarting the counter at 0 and then incrementing numbers the cells after the last
			// day 1, 2, ... as next month's days.
			if (currentDay == lastDay) {
				currentDay = 0;
				nextMonth = true;
			}
			currentDay++;
		}
	}

	private void setFont(Context context) {
		Regular = Typeface.createFromAsset(context.getAssets(),
				QTSConstrains.ProximaNova_Regular);
	}

}
