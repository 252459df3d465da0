/*
 * Shows a month calendar grid and, under it, the classes the logged-in user is on the roster for
 * on one chosen day. Day taps, the month buttons and pull-to-refresh set strSearch and call
 * getListClasses. That method fetches the day's class schedule into arrRoster and then calls
 * checkListHome once per class. Each roster answer may add a BookHome to arrBookClasses, and the
 * sorted result is shown in lv_my_schedule. The lists, strSearch, checkLoad and the views are
 * static and shared by these callbacks, so onCreateView must assign the views before any load is
 * started.
 */
package com.norvinex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvinex.Home;
import com.norvinex.R;
import com.norvinex.adapter.AdapterCalendar;
import com.norvinex.adapter.List_My_Schedule;
import com.norvinex.helper.APIUtils;
import com.norvinex.helper.QTSConstrains;
import com.norvinex.helper.QTSHelp;
import com.norvinex.model.BookHome;
import com.norvinex.model.CheckListHome;
import com.norvinex.model.Roster;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class My_Schedule extends Fragment {
    /**
     * The shown month. The previous and next buttons change it in place, and each new
     * AdapterCalendar is built from it.
     */
    public Calendar month;
    public AdapterCalendar adapter;
    public Handler handler;
    GridView gridview;
    /**
     * Day whose classes are loaded, sent as both FromDate and ToDate. A day tap sets it as
     * year-month-day with a two-digit month and day, for example "2024-03-07".
     */
    public static String strSearch = "";
    /**
     * True from the start of a load until it settles; day taps are ignored while it is true.
     */
    public static boolean checkLoad = false;
    private TextView lbMonthyear;
    private TextView lbMon, lbSun, lbThu, lbWed, lbTue, lbFri, lbSat, tv_my_schedule;
    public static ListView lv_my_schedule;
    public static TextView tv_no_claases;
    /**
     * Classes returned for strSearch, in server order. Each BookHome keeps its index into this
     * list.
     */
    public static ArrayList<Roster> arrRoster = new ArrayList<>();
    /**
     * Classes from arrRoster whose roster holds the logged-in user; this is the list the schedule
     * adapter shows.
     */
    public static ArrayList<BookHome> arrBookClasses = new ArrayList<>();
    public static List_My_Schedule adapter_list;
    public static RelativeLayout rl_load;
    public static SwipeRefreshLayout reshLayout;
    /**
     * Grid position of the last tapped day, or -1 before any tap. It is passed to the adapter
     * again only when the shown month equals checkMonth.
     */
    int pos = -1;
    // month and year (MMyyyy) of the last selected day
    String checkMonth = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frm_my_schedule, container, false);
        month = Calendar.getInstance();
        // The -1 here is the same no-selection value that pos starts with.
        adapter = new AdapterCalendar(getActivity(), month, -1);
        tv_my_schedule = v.findViewById(R.id.tv_my_schedule);
        lbMon = v.findViewById(R.id.lbMon);
        lbSun = v.findViewById(R.id.lbSun);
        lbThu = v.findViewById(R.id.lbThu);
        lbWed = v.findViewById(R.id.lbWed);
        lbTue = v.findViewById(R.id.lbTue);
        lbFri = v.findViewById(R.id.lbFri);
        lbSat = v.findViewById(R.id.lbSat);
        lv_my_schedule = v.findViewById(R.id.lv_my_schedule);
        rl_load = v.findViewById(R.id.rl_load);
        reshLayout = v.findViewById(R.id.reshLayout);
        tv_no_claases = v.findViewById(R.id.tv_no_claases);
        lbMonthyear = v.findViewById(R.id.lbMonthyear);


        // Each weekday label is one seventh of the device width minus margin5 wide and margin40
        // high. For example, a 1080 px screen with a 10 px margin5 gives 1080 / 7 = 154 (integer
        // division), minus 10, which is 144 px.
        QTSHelp.setLayoutView(lbMon, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));
        QTSHelp.setLayoutView(lbSun, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));
        QTSHelp.setLayoutView(lbThu, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));
        QTSHelp.setLayoutView(lbWed, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));
        QTSHelp.setLayoutView(lbTue, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));
        QTSHelp.setLayoutView(lbFri, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));
        QTSHelp.setLayoutView(lbSat, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));

        QTSHelp.setFontTV(getContext(), tv_my_schedule, QTSConstrains.ProximaNova_Semibold);
        QTSHelp.setFontTV(getContext(), lbMon, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), lbSun, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), lbThu, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), lbWed, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), lbTue, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), lbFri, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), lbSat, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), tv_no_claases, QTSConstrains.ProximaNova_Light);
        QTSHelp.setFontTV(getContext(), lbMonthyear, QTSConstrains.ProximaNova_Regular);


        gridview = v.findViewById(R.id.gridview);
        gridview.setAdapter(adapter);

        handler = new Handler();
        // Posted rather than run directly, so the first notifyDataSetChanged runs on a later turn
        // of the handler's looper, after the grid has its adapter.
        handler.post(calendarUpdater);

        lbMonthyear.setText(DateFormat.format("MMMM yyyy", month));

        // Current year and month, for example "202403". The navigation and tap checks below
        // compare it to the shown month.
        String currentYearMonth = new SimpleDateFormat("yyyyMM").format(new Date());

        TextView previous = v.findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // January steps back to December of the year before, on day 1; any other month
                // only steps its month field back by one.
                if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
                    month.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);
                } else {
                    month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
                }

                // Builds the MMyyyy key. For example, month index 1 becomes "2", then "02", then
                // "022024". The tapped cell is marked again only when this key matches checkMonth.
                String monthOfYear = month.get(Calendar.MONTH) + 1 + "";
                String mon = monthOfYear.length() < 2 ? "0" + monthOfYear : monthOfYear;
                if (checkMonth.equals(mon + month.get(Calendar.YEAR))) {
                    adapter = new AdapterCalendar(getActivity(), month, pos);
                } else {
                    adapter = new AdapterCalendar(getActivity(), month, -1);
                }
                gridview.setAdapter(adapter);

                refreshCalendar();

                // When the shown month reaches the current month, the previous button is hidden,
                // so this button cannot go to earlier months.
                String currentMonthTitle = new SimpleDateFormat("MMMM yyyy").format(new Date());
                if (DateFormat.format("MMMM yyyy", month).equals(currentMonthTitle)) {
                    previous.setVisibility(View.GONE);
                }
            }
        });

        TextView next = v.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // December rolls forward to January of the next year, on day 1.
                if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
                    month.set((month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), 1);
                } else {
                    month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
                }

                String monthOfYear = month.get(Calendar.MONTH) + 1 + "";
                String mon = monthOfYear.length() < 2 ? "0" + monthOfYear : monthOfYear;
                if (checkMonth.equals(mon + month.get(Calendar.YEAR))) {
                    adapter = new AdapterCalendar(getActivity(), month, pos);
                } else {
                    adapter = new AdapterCalendar(getActivity(), month, -1);
                }
                gridview.setAdapter(adapter);
                refreshCalendar();

                // Previous becomes visible again when the shown month is later than the current
                // month.
                if ((Integer
                        .parseInt(DateFormat.format("yyyyMM", month).toString()) > Integer
                        .parseInt(currentYearMonth))) {
                    // Compared as numbers, for example 202405 > 202404. Moving forward from the
                    // current month shows previous again.
                    previous.setVisibility(View.VISIBLE);
                }
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Taps are dropped while a load is in flight, so strSearch and the selection
                // cannot change under the pending callbacks.
                if (!checkLoad) {
                    view.setTag(position);
                    // The position goes through the view tag and back into pos; pos marks the
                    // selection when the grid is rebuilt.
                    pos = (int) view.getTag();
                    String date = ((TextView) view.findViewById(R.id.date)).getText().toString();
                    // The cell's day text is padded to two digits, so "7" becomes "07" and
                    // strSearch stays in year-month-day form.
                    if (date.length() < 2)
                        date = "0" + date;
                    String monthOfYear = month.get(Calendar.MONTH) + 1 + "";
                    String mon = monthOfYear.length() < 2 ? "0" + monthOfYear : monthOfYear;
                    // Remembers which month holds the selection, for example "032024", so the
                    // month buttons can mark the cell again when that month is shown.
                    checkMonth = mon + month.get(Calendar.YEAR);
                    strSearch = month.get(Calendar.YEAR) + "-" + mon + "-" + date;
                    // A new adapter is built with pos so that the tapped cell shows as selected.
                    adapter = new AdapterCalendar(getActivity(), month, pos);
                    gridview.setAdapter(adapter);
                    refreshCalendar();

                    String currentDay = new SimpleDateFormat("dd").format(new Date());

                    // strSearch is already changed at this point, even when no load starts below.
                    // The part of the days entry before the first dot is read as the day number.
                    String[] arrDate = AdapterCalendar.days[position].split("\\.");

                    // only load classes for today or later days
                    if (AdapterCalendar.days[position].contains(".")) {
                        // In the current month, only today or later days load classes. In other
                        // months, the shown month must not be before the current one.
                        if (DateFormat.format("yyyyMM", month).equals(currentYearMonth)) {
                            // With today as the 15th, tapping the 15th or a later day loads
                            // classes; tapping the 14th only moves the selection.
                            if (Integer.parseInt(arrDate[0]) >= Integer.parseInt(currentDay)) {
                                getListClasses(getContext());
                                rl_load.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any month after the current one loads every dotted day; months
                            // before it load nothing.
                            if (Integer.parseInt(DateFormat.format("yyyyMM", month).toString()) >= Integer.parseInt(currentYearMonth)) {
                                getListClasses(getContext());
                                rl_load.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });


        // The first load covers Home.dateNow, with the loading overlay shown until a callback
        // hides it.
        strSearch = Home.dateNow;
        rl_load.setVisibility(View.VISIBLE);

        getListClasses(getContext());

        reshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the same strSearch day; it does not check checkLoad.
                getListClasses(getContext());
            }
        });
        return v;
    }

    /**
     * Recomputes the days of the current adapter and redraws it. Callers swap in a new adapter
     * before calling this, so the new adapter is the one refreshed.
     */
    public void refreshCalendar() {
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        handler.post(calendarUpdater);

        lbMonthyear.setText(DateFormat.format("MMMM yyyy", month));

    }

    /**
     * Only notifies the current adapter; it is posted so that the redraw happens on the handler's
     * looper.
     */
    public Runnable calendarUpdater = new Runnable() {

        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Requests the class schedule for the single day in strSearch (FromDate equals ToDate). It
     * then checks each class's roster separately. checkLoad is set here and cleared on an HTTP
     * error, on failure, on a day without classes, or by checkListHome.
     */
    public static void getListClasses(final Context context) {
        // Set before the request, so day taps are blocked until a callback clears it.
        checkLoad = true;
        APIUtils.getAPIService().getRoster("scheduling/class-schedule?ApiKey=" + QTSConstrains.APIkey +
                "&StoreID=" + QTSConstrains.userLogin.getHomeStoreId() +
                "&FromDate=" + strSearch + "&ToDate=" + strSearch + "&FilterByCategoryId=" + QTSConstrains.FilterByCategoryId
        ).enqueue(new Callback<List<Roster>>() {
            @Override
            public void onResponse(Call<List<Roster>> call, Response<List<Roster>> response) {
                Log.e("reponse ListHome Schedule", String.valueOf(response.code()));
                if (response.isSuccessful()) {
                    // Both lists are emptied before the new schedule arrives, so bookings from the
                    // day shown before are dropped.
                    arrBookClasses.clear();
                    arrRoster.clear();
                    arrRoster.addAll(response.body());
                    for (int i = 0; i <= arrRoster.size() - 1; i++) {
                        // Each roster check is asynchronous and keyed by index i, so the answers
                        // may arrive and add classes in any order.
                        checkListHome(arrRoster.get(i).getScheduleId(), i, context);
                    }
                    // A day without classes starts no roster check, so the list is settled here.
                    if (arrRoster.isEmpty()) {
                        rl_load.setVisibility(View.GONE);
                        tv_no_claases.setVisibility(View.VISIBLE);
                        if (adapter_list != null)
                            adapter_list.notifyDataSetChanged();
                        checkLoad = false;
                    }
                    // The pull-to-refresh spinner stops once the schedule arrives, while the
                    // roster checks may still be running.
                    reshLayout.setRefreshing(false);
                } else {
                    // A non-2xx answer takes the failure path with a null throwable, which that
                    // path does not read.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<Roster>> call, Throwable t) {
                checkLoad = false;
                rl_load.setVisibility(View.GONE);
                reshLayout.setRefreshing(false);
                QTSHelp.showToast(context, "Could not load the classes, please try again.");
            }
        });
    }

    /**
     * Fetches the roster of one class. If the logged-in user appears in it, this adds a BookHome
     * for arrRoster index pos, then shows the list sorted by time and clears checkLoad after a
     * delay.
     */
    public static void checkListHome(final Integer ScheduleId, final Integer pos, final Context context) {

        // Time when the request was made, for example "02:30 PM"; for today's date it is passed to
        // Home.checktimings with the class start time.
        String dateTimeNow = new SimpleDateFormat("hh:mm a", Locale.US).format(new Date());
        // The class asked about. A reload of the list meanwhile replaces it, and the answer is
        // then left out.
        final Roster roster = arrRoster.get(pos);

        APIUtils.getAPIService().getCheckListHome("scheduling/class-roster?ApiKey=" + QTSConstrains.APIkey +
                "&StoreId=" + QTSConstrains.userLogin.getHomeStoreId() +
                "&ChainId=" + QTSConstrains.ChainId +
                "&ClassScheduleId=" + ScheduleId
        ).enqueue(new Callback<CheckListHome>() {
            @Override
            public void onResponse(Call<CheckListHome> call, Response<CheckListHome> response) {
                Log.e("reponse checkListHome Schedule", String.valueOf(response.code()));
                // Leaves out answers for a list that a newer load has cleared or replaced, checked
                // by index range and by the identity of the saved entry.
                if (pos >= arrRoster.size() || arrRoster.get(pos) != roster) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Needs both the success flag and a non-empty roster. The loop stops at the
                    // first entry whose user id matches, so one answer adds the class at most
                    // once.
                    if (response.body().getSuccess()) {
                        if (response.body().getClassRoster().size() > 0) {

                            for (int i = 0; i <= response.body().getClassRoster().size() - 1; i++) {
                                if (response.body().getClassRoster().get(i).getUserId().equals(QTSConstrains.userLogin.getUserId())) {
                                    // For today's date the class is added only when
                                    // Home.checktimings accepts the request time and the start
                                    // time; other days add it directly.
                                    if (strSearch.equals(Home.dateNow)) {
                                        // for today only classes that have not started yet
                                        if (Home.checktimings(dateTimeNow, arrRoster.get(pos).getStartTime())) {
                                            // The BookHome keeps the index, the free and maximum
                                            // spots, the title joined with the alt title, "with "
                                            // plus the instructor's first name, the last name, the
                                            // first location name and the start time.
                                            arrBookClasses.add(new BookHome(pos,
                                                    response.body().getFreeSpots(),
                                                    response.body().getMaxSpots(),
                                                    arrRoster.get(pos).getTitle() + " " + arrRoster.get(pos).getAltTitle(),
                                                    "with " + arrRoster.get(pos).getInstructorFirstName(),
                                                    arrRoster.get(pos).getInstructorLastName(),
                                                    QTSConstrains.arrLocationName.get(0),
                                                    arrRoster.get(pos).getStartTime()
                                            ));
                                        }
                                    } else {
                                        arrBookClasses.add(new BookHome(pos,
                                                response.body().getFreeSpots(),
                                                response.body().getMaxSpots(),
                                                arrRoster.get(pos).getTitle() + " " + arrRoster.get(pos).getAltTitle(),
                                                "with " + arrRoster.get(pos).getInstructorFirstName(),
                                                arrRoster.get(pos).getInstructorLastName(),
                                                QTSConstrains.arrLocationName.get(0),
                                                arrRoster.get(pos).getStartTime()
                                        ));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // Every roster answer that finds bookings builds a new list adapter over
                // arrBookClasses and hides the loader after one second.
                if (arrBookClasses.size() > 0) {
                    adapter_list = new List_My_Schedule(arrBookClasses, context);
                    lv_my_schedule.setAdapter(adapter_list);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rl_load.setVisibility(View.GONE);
                            tv_no_claases.setVisibility(View.GONE);
                            checkLoad = false;

                        }
                    }, 1000);
                } else {
                    // Every roster answer posts its own delayed runnable, so the first one to run
                    // clears checkLoad and hides the loader, even while other checks are still
                    // pending.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rl_load.setVisibility(View.GONE);

                            if (adapter_list != null)
                                adapter_list.notifyDataSetChanged();
                            // The count is checked again after the two-second delay, because other
                            // roster answers may have added classes in the meantime.
                            if (arrBookClasses.size() == 0) {
                                tv_no_claases.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_claases.setVisibility(View.GONE);
                            }

                            checkLoad = false;
                        }
                    }, 2000);

                }
                if (adapter_list != null) {
                    // Sorts by getTimeSort parsed as "hh:mm a" in the US locale, so "09:00 AM"
                    // comes before "01:15 PM". If either value does not parse, the pair compares
                    // as equal.
                    Collections.sort(arrBookClasses, new Comparator<BookHome>() {
                        public int compare(BookHome s1, BookHome s2) {

                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                            int compareResult = 0;
                            try {
                                compareResult = sdf.parse(s1.getTimeSort()).compareTo(sdf.parse(s2.getTimeSort()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return compareResult;
                        }
                    });

                    // Redraws the list after each roster answer; this runs only once some adapter
                    // exists.
                    adapter_list.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<CheckListHome> call, Throwable t) {
                // A failed roster check hides the loader and clears checkLoad; checks for the
                // other classes still run and can add their classes.
                rl_load.setVisibility(View.GONE);
                checkLoad = false;
            }
        });
    }
}
