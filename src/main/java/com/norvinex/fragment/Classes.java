/*
 * Shows a month calendar grid and, under it, the bookable classes for one chosen day, loaded from
 * the scheduling service. onCreateView sets up the grid, the month navigation and
 * swipe-to-refresh, then loads the day in Home.dateNow through getListClasses. getListClasses
 * fetches that day's schedule into arrRoster and starts one checkListHome request per entry. Each
 * reply may add a BookHome to arrBookClasses, rebuilds or refreshes the list view, and later
 * clears checkLoad. Views, lists, the search date and checkLoad sit in static fields so the static
 * loaders can reach them, which means onCreateView must run before either loader.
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
import com.norvinex.adapter.List_Home;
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

/**
 * Static view fields are overwritten by each onCreateView, so the static loaders always update the
 * most recently created view.
 */
public class Classes extends Fragment {
    /**
     * Replaced with a new instance on every month change and grid click; refreshCalendar and
     * calendarUpdater act on whichever instance is current.
     */
    public AdapterCalendar adapter;
    public Handler handler;
    public Calendar month;
    public static ListView lv_classes;
    public static List_Home adapter_list;
    GridView gridview;
    /**
     * Grid index of the last clicked cell, or -1 for none. It is passed to a new calendar adapter
     * only while the shown month equals checkMonth.
     */
    int pos = -1;
    /**
     * Zero-padded month followed by the year ("MMyyyy") of the last clicked cell; empty until the
     * first click, so no month matches it before then.
     */
    String checkMonth = "";
    private TextView lbMonthyear, lbMon, lbSun, lbThu, lbWed, lbTue, lbFri,
            lbSat, tv_upcoming;
    /**
     * Posted through handler, so the notify runs on a later pass of the message loop rather than
     * inside the current call.
     */
    public Runnable calendarUpdater = new Runnable() {

        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Filled by getListClasses with the day's schedule; its indexes are what checkListHome
     * receives as position.
     */
    public static ArrayList<Roster> arrRoster = new ArrayList<>();
    /**
     * Classes that pass the roster and time checks; the list view's adapter is built over this
     * same list.
     */
    public static ArrayList<BookHome> arrBookClasses = new ArrayList<>();
    public static SwipeRefreshLayout reshLayout;
    /**
     * Set true when a schedule request starts and cleared by the empty-day branch, a failure or
     * the delayed runnable after a roster reply. While it is true, grid clicks are ignored.
     */
    public static boolean checkLoad = false;
    public static RelativeLayout rl_load;
    public static TextView tv_no_claases;
    /**
     * Date sent as both FromDate and ToDate, so each request covers exactly one day.
     */
    public static String strSearch = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frm_classes, container, false);
        month = Calendar.getInstance();
        adapter = new AdapterCalendar(getActivity(), month, -1);

        tv_upcoming = view.findViewById(R.id.tv_upcoming);
        lbMon = view.findViewById(R.id.lbMon);
        lbSun = view.findViewById(R.id.lbSun);
        lbThu = view.findViewById(R.id.lbThu);
        lbWed = view.findViewById(R.id.lbWed);
        lbTue = view.findViewById(R.id.lbTue);
        lbFri = view.findViewById(R.id.lbFri);
        lbSat = view.findViewById(R.id.lbSat);
        lv_classes = view.findViewById(R.id.lv_classes);
        rl_load = view.findViewById(R.id.rl_load);
        reshLayout = view.findViewById(R.id.reshLayout);
        tv_no_claases = view.findViewById(R.id.tv_no_claases);
        lbMonthyear = view.findViewById(R.id.lbMonthyear);

        reshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads whatever strSearch currently holds, which may be a date
                // that was clicked but never loaded.
                getListClasses(getContext());
            }
        });

        // Each weekday label gets one seventh of the device width minus the margin5 dimension,
        // using integer division. For example, 1080 px wide with a 15 px margin gives 1080 / 7 =
        // 154, then 154 - 15 = 139.
        QTSHelp.setLayoutView(lbMon, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));
        QTSHelp.setLayoutView(lbSun, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));
        QTSHelp.setLayoutView(lbThu, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));
        QTSHelp.setLayoutView(lbWed, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));
        QTSHelp.setLayoutView(lbTue, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));
        QTSHelp.setLayoutView(lbFri, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));
        QTSHelp.setLayoutView(lbSat, QTSHelp.GetWidthDevice(getActivity()) / 7 - (int) getActivity().getResources().getDimension(R.dimen.margin5), (int) getActivity().getResources().getDimension(R.dimen.margin40));

        QTSHelp.setFontTV(getContext(), tv_upcoming, QTSConstrains.ProximaNova_Semibold);
        QTSHelp.setFontTV(getContext(), lbMon, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), lbSun, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), lbThu, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), lbWed, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), lbTue, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), lbFri, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), lbSat, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), lbMonthyear, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), tv_no_claases, QTSConstrains.ProximaNova_Light);

        // Hides the loader one second after creation, whether or not the first load started at the
        // bottom of this method has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rl_load.setVisibility(View.GONE);
            }
        }, 1000);

        gridview = view.findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
        handler = new Handler();
        // The month title is set directly here because refreshCalendar is not called for the first
        // month.
        handler.post(calendarUpdater);
        lbMonthyear.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
        // The current year and month as "yyyyMM" are captured once. Later checks use this value, not the live
        // date.
        String currentYearMonth = new SimpleDateFormat("yyyyMM").format(new Date());

        final TextView previous = view.findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When the shown month is the first one (index 0 in this calendar), this moves to
                // the last month of the previous year, on day 1.
                if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
                    month.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);
                } else {
                    month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
                }
                String mon;
                // The month is zero-padded to two digits, so month index 2 gives "03" and the
                // comparison value becomes "03" followed by the year.
                int monthOfYear = month.get(Calendar.MONTH) + 1;
                if (monthOfYear < 10) {
                    mon = "0" + monthOfYear;
                } else {
                    mon = String.valueOf(monthOfYear);
                }
                // The previous selection is passed to the new adapter only when the user navigates
                // back to the month where that cell was clicked.
                if (checkMonth.equals(mon + month.get(Calendar.YEAR))) {
                    adapter = new AdapterCalendar(getActivity(), month, pos);
                } else {
                    adapter = new AdapterCalendar(getActivity(), month, -1);
                }
                gridview.setAdapter(adapter);
                refreshCalendar();

                // Once the current month is reached, previous hides itself, so navigation cannot
                // move to months before it; next shows it again.
                String currentMonthTitle = new SimpleDateFormat("MMMM yyyy").format(new Date());
                if (android.text.format.DateFormat.format("MMMM yyyy", month).equals(currentMonthTitle)) {
                    previous.setVisibility(View.GONE);
                }
            }
        });

        final TextView next = view.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mirror of previous: from the last month of a year, this moves to the first month
                // of the next year, on day 1.
                if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
                    month.set((month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), 1);
                } else {
                    month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
                }
                String mon;
                int monthOfYear = month.get(Calendar.MONTH) + 1;
                if (monthOfYear < 10) {
                    mon = "0" + monthOfYear;
                } else {
                    mon = String.valueOf(monthOfYear);
                }
                // Same "MMyyyy" comparison as in previous, restoring the selected cell only in the
                // month it was clicked in.
                if (checkMonth.equals(mon + month.get(Calendar.YEAR))) {
                    adapter = new AdapterCalendar(getActivity(), month, pos);
                } else {
                    adapter = new AdapterCalendar(getActivity(), month, -1);
                }
                gridview.setAdapter(adapter);
                refreshCalendar();
                // previous reappears when the shown month is later than the current one. This is
                // compared against currentYearMonth, which is captured once when the view is
                // created.
                int shownYearMonth = Integer.parseInt(android.text.format.DateFormat.format("yyyyMM", month).toString());
                int thisYearMonth = Integer.parseInt(currentYearMonth);
                if (shownYearMonth > thisYearMonth) {
                    previous.setVisibility(View.VISIBLE);
                }
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // The tag is written and read straight back, so pos ends up equal to position.
                view.setTag(position);
                // Clicks made while a load is in flight do nothing, including changing the
                // selection.
                if (!checkLoad) {
                    pos = (Integer) view.getTag();
                    // The day number comes from the cell's label and is padded to two digits, e.g.
                    // "7" becomes "07".
                    String date = ((TextView) view.findViewById(R.id.date))
                            .getText().toString();
                    if (date.length() < 2) {
                        date = "0" + date;
                    }
                    String mon;
                    int monthOfYear = month.get(Calendar.MONTH) + 1;
                    if (monthOfYear < 10) {
                        mon = "0" + monthOfYear;
                    } else {
                        mon = String.valueOf(monthOfYear);
                    }
                    // For month index 10 and day "07", checkMonth becomes "11" plus the year, and
                    // strSearch becomes year + "-11-07".
                    checkMonth = mon + month.get(Calendar.YEAR);
                    // strSearch is updated even when the checks below start no load, so a later
                    // swipe-refresh searches this date.
                    strSearch = month.get(Calendar.YEAR) + "-" + mon + "-" + date;
                    Log.e("date", strSearch);

                    // A fresh adapter receives pos, so the grid is rebuilt around the newly
                    // selected cell.
                    adapter = new AdapterCalendar(getActivity(), month, pos);
                    gridview.setAdapter(adapter);
                    refreshCalendar();

                    // Today's day of the month as two digits; it is parsed to an int before
                    // comparing.
                    String currentDay = new SimpleDateFormat("dd").format(new Date());
                    // The regex escape splits on a literal dot; arrDate[0] is the text before the
                    // first dot.
                    String[] arrDate = AdapterCalendar.days[position].split("\\.");
                    // Only cells whose days entry contains a dot can start a load; clicks on any
                    // other cell only change the selection.
                    if (AdapterCalendar.days[position].contains(".")) {
                        // current month: only today or later days
                        if (android.text.format.DateFormat.format("yyyyMM", month).equals(currentYearMonth)) {
                            // Both sides are compared as ints, so a day part of "9" and a today
                            // value of "09" are equal and the load runs.
                            if (Integer.parseInt(arrDate[0]) >= Integer
                                    .parseInt(currentDay)) {
                                getListClasses(getContext());
                                // The loader is shown after the request is queued. The callback
                                // arrives later on the main thread, so this order is not a
                                // problem.
                                rl_load.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Other months load only when they are not before the current month,
                            // compared by year and month.
                            int shownYearMonth = Integer.parseInt(android.text.format.DateFormat.format("yyyyMM", month).toString());
                            int thisYearMonth = Integer.parseInt(currentYearMonth);
                            if (shownYearMonth >= thisYearMonth) {
                                getListClasses(getContext());
                                rl_load.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });

        // checkListHome applies its time-of-day filter only while strSearch equals Home.dateNow as
        // strings.
        strSearch = Home.dateNow;
        rl_load.setVisibility(View.VISIBLE);
        getListClasses(getContext());

        return view;
    }

    /**
     * Rebuilds the day cells for month in the current adapter, notifies it now and again through
     * calendarUpdater, then updates the title.
     */
    public void refreshCalendar() {
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        handler.post(calendarUpdater);

        lbMonthyear.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
    }

    /**
     * Starts a one-day schedule request and, on success, fans out one roster request per class;
     * the Context is used for the list adapter and the toast.
     */
    public static void getListClasses(final Context mAct) {
        checkLoad = true;
        APIUtils.getAPIService().getRoster("scheduling/class-schedule?ApiKey=" + QTSConstrains.APIkey + "&StoreID=" + QTSConstrains.userLogin.getHomeStoreId() + "&FromDate=" + strSearch + "&ToDate=" + strSearch + "&FilterByCategoryId=" + QTSConstrains.FilterByCategoryId).enqueue(new Callback<List<Roster>>() {
            @Override
            public void onResponse(Call<List<Roster>> call, Response<List<Roster>> response) {
                Log.e("reponse ListHome", response.toString());
                if (response.isSuccessful()) {
                    arrBookClasses.clear();
                    arrRoster.clear();
                    // The lists are cleared only on success, so a failed request leaves the
                    // previous day's list on screen.
                    arrRoster.addAll(response.body());
                    // Replies to these requests can arrive in any order; each one carries its own
                    // index into arrRoster.
                    for (int k = 0; k <= arrRoster.size() - 1; k++) {
                        checkListHome(arrRoster.get(k).getScheduleId(), k, mAct);
                    }
                    // A day without classes starts no roster check, so the list is settled here.
                    if (arrRoster.isEmpty()) {
                        rl_load.setVisibility(View.GONE);
                        tv_no_claases.setVisibility(View.VISIBLE);
                        if (adapter_list != null) {
                            adapter_list.notifyDataSetChanged();
                        }
                        checkLoad = false;
                    }
                    // The refresh spinner stops as soon as the schedule arrives, before the
                    // per-class roster replies come in.
                    reshLayout.setRefreshing(false);
                } else {
                    // An unsuccessful HTTP status goes through the same cleanup and toast as a
                    // network error, with a null Throwable.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<Roster>> call, Throwable t) {
                checkLoad = false;
                rl_load.setVisibility(View.GONE);
                reshLayout.setRefreshing(false);
                QTSHelp.showToast(mAct, "Could not load the classes, please try again.");
            }
        });
    }

    /**
     * Adds one roster entry to arrBookClasses unless the logged-in user already appears in its
     * class roster. For today's date it also requires Home.checktimings to accept the current
     * "hh:mm a" time against the start time. Every response, even an unsuccessful one, rebuilds or
     * refreshes the list and schedules checkLoad to clear. position indexes arrRoster; a reply for
     * a list that has been reloaded since is left out.
     */
    public static void checkListHome(Integer scheduleId, final Integer position, final Context mAct) {
        // The time is taken when the request is sent, not when the reply arrives. Locale.US keeps
        // the AM/PM markers in English for Home.checktimings.
        String timeNow = new SimpleDateFormat("hh:mm a", Locale.US).format(new Date());
        // The class asked about. A reload of the list meanwhile replaces it, and the answer is
        // then left out.
        final Roster roster = arrRoster.get(position);
        APIUtils.getAPIService().getCheckListHome("scheduling/class-roster?ApiKey=" + QTSConstrains.APIkey + "&StoreId=" + QTSConstrains.userLogin.getHomeStoreId() + "&ChainId=" + QTSConstrains.ChainId + "&ClassScheduleId=" + scheduleId).enqueue(new Callback<CheckListHome>() {
            @Override
            public void onResponse(Call<CheckListHome> call, Response<CheckListHome> response) {
                Log.e("reponse checkListHome", response.toString());
                if (position >= arrRoster.size() || arrRoster.get(position) != roster) {
                    return;
                }
                if (response.isSuccessful()) {
                    // A reply whose body reports no success adds nothing, but the list update
                    // below still runs for it.
                    if (response.body().getSuccess()) {
                        if (response.body().getClassRoster().size() > 0) {
                            boolean booked = false;
                            // skip classes the user is already booked into
                            for (int i = 0; i <= response.body().getClassRoster().size() - 1; i++) {
                                if (response.body().getClassRoster().get(i).getUserId().equals(QTSConstrains.userLogin.getUserId())) {
                                    booked = true;
                                }
                            }

                            if (booked) {
                                // not offered again; the list update below still runs
                            } else if (strSearch.equals(Home.dateNow)) {
                                // check time
                                if (Home.checktimings(timeNow, arrRoster.get(position).getStartTime())) {
                                    // Built from the roster entry plus the reply's free and
                                    // maximum spots. The title and alternate title are joined with
                                    // a space, and the location is always the first entry of
                                    // arrLocationName.
                                    arrBookClasses.add(new BookHome(position, response.body().getFreeSpots(), response.body().getMaxSpots(), arrRoster.get(position).getTitle() + " " + arrRoster.get(position).getAltTitle(), "with " + arrRoster.get(position).getInstructorFirstName(), arrRoster.get(position).getInstructorLastName(), QTSConstrains.arrLocationName.get(0), arrRoster.get(position).getStartTime()));
                                }
                            } else {
                                arrBookClasses.add(new BookHome(position, response.body().getFreeSpots(), response.body().getMaxSpots(), arrRoster.get(position).getTitle() + " " + arrRoster.get(position).getAltTitle(), "with " + arrRoster.get(position).getInstructorFirstName(), arrRoster.get(position).getInstructorLastName(), QTSConstrains.arrLocationName.get(0), arrRoster.get(position).getStartTime()));
                            }
                        } else {
                            // With an empty class roster nobody can be booked yet, so only today's
                            // time check decides.
                            if (strSearch.equals(Home.dateNow)) {
                                // check time
                                if (Home.checktimings(timeNow, arrRoster.get(position).getStartTime())) {
                                    arrBookClasses.add(new BookHome(position, response.body().getFreeSpots(), response.body().getMaxSpots(), arrRoster.get(position).getTitle() + " " + arrRoster.get(position).getAltTitle(), "with " + arrRoster.get(position).getInstructorFirstName(), arrRoster.get(position).getInstructorLastName(), QTSConstrains.arrLocationName.get(0), arrRoster.get(position).getStartTime()));
                                }
                            } else {
                                arrBookClasses.add(new BookHome(position, response.body().getFreeSpots(), response.body().getMaxSpots(), arrRoster.get(position).getTitle() + " " + arrRoster.get(position).getAltTitle(), "with " + arrRoster.get(position).getInstructorFirstName(), arrRoster.get(position).getInstructorLastName(), QTSConstrains.arrLocationName.get(0), arrRoster.get(position).getStartTime()));
                            }
                        }
                    }
                }
                // Each reply that finds entries builds a new List_Home over the same
                // arrBookClasses and sets it on the list view.
                if (arrBookClasses.size() > 0) {
                    adapter_list = new List_Home(arrBookClasses, mAct);
                    lv_classes.setAdapter(adapter_list);

                    // The loader and the "no classes" text are hidden one second later, and
                    // checkLoad is cleared then, even if other replies are still pending.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rl_load.setVisibility(View.GONE);
                            tv_no_claases.setVisibility(View.GONE);
                            checkLoad = false;
                        }
                    }, 1000);
                } else {
                    // After two seconds, the "no classes" text is decided from the list size at
                    // that moment, since another reply may have added entries in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rl_load.setVisibility(View.GONE);

                            if (adapter_list != null) {
                                adapter_list.notifyDataSetChanged();
                            }

                            if (arrBookClasses.size() == 0) {
                                tv_no_claases.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_claases.setVisibility(View.GONE);
                            }
                            checkLoad = false;
                        }
                    }, 2000);
                }

                // Sorting runs after every reply, so the list stays ordered by time as entries
                // arrive.
                if (adapter_list != null) {
                    Collections.sort(arrBookClasses, new Comparator<BookHome>() {
                        @Override
                        public int compare(BookHome o1, BookHome o2) {
                            try {
                                // Times are parsed with "hh:mm a", so "09:30 AM" sorts before
                                // "01:15 PM" (9:30 against 13:15). A pair that fails to parse
                                // compares as equal, and the stable sort keeps its current order.
                                return new SimpleDateFormat("hh:mm a", Locale.US).parse(o1.getTimeSort()).compareTo(new SimpleDateFormat("hh:mm a", Locale.US).parse(o2.getTimeSort()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });

                    adapter_list.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<CheckListHome> call, Throwable t) {
                // A failed roster request hides the loader and clears checkLoad but leaves the
                // list and the "no classes" text unchanged.
                rl_load.setVisibility(View.GONE);
                checkLoad = false;
            }
        });
    }
}
