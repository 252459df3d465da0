/*
 * Runs the app's home screen: a tab bar whose four tabs show or hide frame containers holding
 * fragments, above an auto-advancing image slider and a list of today's classes the user can still
 * book. Loading happens in two stages. getListHome fetches today's schedule into arrRoster, then
 * calls checkListHome once per class to fetch that class's roster. Each roster answer may add one
 * BookHome to arrBookHome, after which the list is re-sorted by start time and redrawn. Views,
 * lists and the adapter are static so these static callbacks can reach them, which means initUI
 * and getData must run before the first getListHome.
 */
package com.norvinex;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvinex.adapter.List_Home;
import com.norvinex.fragment.Classes;
import com.norvinex.fragment.More;
import com.norvinex.fragment.My_Schedule;
import com.norvinex.helper.APIUtils;
import com.norvinex.helper.QTSConstrains;
import com.norvinex.helper.QTSHelp;
import com.norvinex.model.BookHome;
import com.norvinex.model.CheckListHome;
import com.norvinex.model.Roster;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class Home extends AppCompatActivity {
    /**
     * Static so the static network callbacks can rebind it to a fresh adapter.
     */
    private static ListView lv_home;
    ViewPager vpg_home;
    CustomPagerAdapter mCustomPagerAdapter;
    ImageView img_more, img_my_schedule, img_classes, img_home;
    LinearLayout ln_more, ln_my_schedule, ln_classes, ln_home;
    TextView tv_hi_user, tv_more, tv_my_schedule, tv_classes, tv_home, tv_upcoming, tv_date;
    /**
     * Today's date as yyyy-MM-dd, set by getData. getListHome sends it as both FromDate and
     * ToDate, so only one day's classes are fetched.
     */
    public static String dateNow;
    public static FrameLayout flo_container2, flo_container, flo_container3, flo_container4;
    /**
     * True for two seconds after a first back press; see onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Which tab is selected: 1 home, 2 classes, 3 schedule, 4 more. Set by onCreate and the tab
     * click handlers.
     */
    public int checkScreen = -1;
    private static TextView tv_no_home;
    /**
     * Today's classes from the last successful schedule response. An index into this list is the
     * pos passed to checkListHome and stored in each BookHome.
     */
    public static ArrayList<Roster> arrRoster = new ArrayList<>();
    /**
     * Classes shown in the home list. Roster answers arrive in any order and append here, which is
     * why the list is sorted after each one.
     */
    private static ArrayList<BookHome> arrBookHome = new ArrayList<>();
    /**
     * Replaced by a new List_Home each time a roster answer leaves arrBookHome non-empty.
     */
    private static List_Home adapter;
    Timer timer;
    private static SwipeRefreshLayout reshLayout;
    /**
     * Loading overlay, hidden by whichever callback settles the list.
     */
    public static RelativeLayout rl_load;
    /**
     * One slide per drawable. The pager's page count and its wrap-around both use this length.
     */
    int[] mResources = {
            R.drawable.slide1,
            R.drawable.slide2,
            R.drawable.slide3
    };

    /**
     * The view must be inflated before initUI looks views up, and initUI (through getData) must
     * set dateNow before getListHome builds its query. Classes and My_Schedule are committed into
     * containers 2 and 3 here, so switching to those tabs later only changes visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);

        checkScreen = 1;

        initUI();
        FragmentManager manager = getSupportFragmentManager();
        Classes classes = new Classes();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.flo_container2, classes);
        transaction.addToBackStack("flo_container1");
        transaction.commit();

        My_Schedule mySchedule = new My_Schedule();
        FragmentTransaction transaction3 = manager.beginTransaction();
        transaction3.replace(R.id.flo_container3, mySchedule);
        transaction3.addToBackStack("flo_container1");
        transaction3.commit();

        getListHome(this);

        img_home.setImageResource(R.mipmap.tab_home1);
        tv_home.setTextColor(Color.parseColor("#25B2B4"));

        // Slider spans the full device width and one third of its height, e.g. 1080 x 1920 gives
        // 1080 x 640.
        QTSHelp.setLayoutView(vpg_home, QTSHelp.GetWidthDevice(this), QTSHelp.GetHeightDevice(this)/3);
    }

    private void initUI() {
        tv_no_home = findViewById(R.id.tv_no_home);
        reshLayout = findViewById(R.id.reshLayout);
        rl_load = findViewById(R.id.rl_load);
        flo_container3 = findViewById(R.id.flo_container3);
        flo_container4 = findViewById(R.id.flo_container4);
        flo_container2 = findViewById(R.id.flo_container2);
        tv_date = findViewById(R.id.tv_date);
        tv_upcoming = findViewById(R.id.tv_upcoming);
        tv_hi_user = findViewById(R.id.tv_hi_user);
        lv_home = findViewById(R.id.lv_home);
        flo_container = findViewById(R.id.flo_container);
        tv_more = findViewById(R.id.tv_more);
        img_more = findViewById(R.id.img_more);
        ln_more = findViewById(R.id.ln_more);
        tv_my_schedule = findViewById(R.id.tv_my_schedule);
        img_my_schedule = findViewById(R.id.img_my_schedule);
        ln_my_schedule = findViewById(R.id.ln_my_schedule);
        tv_classes = findViewById(R.id.tv_classes);
        img_classes = findViewById(R.id.img_classes);
        ln_home = findViewById(R.id.ln_home);
        img_home = findViewById(R.id.img_home);
        tv_home = findViewById(R.id.tv_home);
        vpg_home = findViewById(R.id.vpg_home);
        ln_classes = findViewById(R.id.ln_classes);

        mCustomPagerAdapter = new CustomPagerAdapter(this);
        vpg_home.setAdapter(mCustomPagerAdapter);

        QTSHelp.setFontTV(this, tv_hi_user, QTSConstrains.ProximaNova_Semibold);
        QTSHelp.setFontTV(this, tv_upcoming, QTSConstrains.ProximaNova_Semibold);

        QTSHelp.setFontTV(this, tv_home, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(this, tv_classes, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(this, tv_my_schedule, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(this, tv_more, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(this, tv_date, QTSConstrains.ProximaNova_Regular);

        // The Timer fires on its own thread, so the page change is posted to the pager to run on
        // the UI thread. From page 2, the last of three, (2 + 1) % 3 = 0, and the jump is made
        // without animation so it does not scroll back through page 1.
        final Runnable Update = new Runnable() {
            public void run() {
                vpg_home.post(new Runnable() {
                    @Override
                    public void run() {
                        if (vpg_home.getCurrentItem() != 2)
                            vpg_home.setCurrentItem((vpg_home.getCurrentItem() + 1) % mResources.length);
                        else
                            vpg_home.setCurrentItem((vpg_home.getCurrentItem() + 1) % mResources.length, false);
                    }
                });
            }
        };
        // First tick after 3000 ms, then every 3000 ms, until onDestroy cancels it.
        timer = new Timer(); // This will create a new Thread
        timer.schedule(new TimerTask() { // task to be scheduled

            @Override
            public void run() {
                Update.run();
            }
        }, 3000, 3000);

        // The home tab hides all four containers, leaving only the activity's own layout visible.
        ln_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkScreen = 1;

                img_home.setImageResource(R.mipmap.tab_home1);
                tv_home.setTextColor(Color.parseColor("#25B2B4"));

                img_classes.setImageResource(R.mipmap.tab_classes);
                tv_classes.setTextColor(Color.parseColor("#818181"));

                img_my_schedule.setImageResource(R.mipmap.tab_myschedule);
                tv_my_schedule.setTextColor(Color.parseColor("#818181"));

                img_more.setImageResource(R.mipmap.tab_more);
                tv_more.setTextColor(Color.parseColor("#818181"));

                flo_container.setVisibility(View.GONE);
                flo_container2.setVisibility(View.GONE);
                flo_container3.setVisibility(View.GONE);
                flo_container4.setVisibility(View.GONE);
            }
        });

        ln_classes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkScreen = 2;

                img_classes.setImageResource(R.mipmap.tab_classes1);
                tv_classes.setTextColor(Color.parseColor("#25B2B4"));

                img_home.setImageResource(R.mipmap.tab_home);
                tv_home.setTextColor(Color.parseColor("#818181"));

                img_my_schedule.setImageResource(R.mipmap.tab_myschedule);
                tv_my_schedule.setTextColor(Color.parseColor("#818181"));

                img_more.setImageResource(R.mipmap.tab_more);
                tv_more.setTextColor(Color.parseColor("#818181"));

                flo_container.setVisibility(View.GONE);
                flo_container2.setVisibility(View.VISIBLE);
                flo_container3.setVisibility(View.GONE);
                flo_container4.setVisibility(View.GONE);
            }
        });

        ln_my_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkScreen = 3;

                img_my_schedule.setImageResource(R.mipmap.tab_myschedule1);
                tv_my_schedule.setTextColor(Color.parseColor("#25B2B4"));

                img_home.setImageResource(R.mipmap.tab_home);
                tv_home.setTextColor(Color.parseColor("#818181"));

                img_classes.setImageResource(R.mipmap.tab_classes);
                tv_classes.setTextColor(Color.parseColor("#818181"));

                img_more.setImageResource(R.mipmap.tab_more);
                tv_more.setTextColor(Color.parseColor("#818181"));

                flo_container.setVisibility(View.GONE);
                flo_container2.setVisibility(View.GONE);
                flo_container3.setVisibility(View.VISIBLE);
                flo_container4.setVisibility(View.GONE);
            }
        });

        // Unlike the other tabs, More builds a new fragment on every click and replaces whatever
        // container 4 held.
        ln_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkScreen = 4;

                FragmentManager manager4 = getSupportFragmentManager();
                More more = new More();
                FragmentTransaction transaction4 = manager4.beginTransaction();
                transaction4.replace(R.id.flo_container4, more);
                transaction4.addToBackStack("flo_container1");
                transaction4.commit();

                img_more.setImageResource(R.mipmap.tab_more1);
                tv_more.setTextColor(Color.parseColor("#25B2B4"));

                img_home.setImageResource(R.mipmap.tab_home);
                tv_home.setTextColor(Color.parseColor("#818181"));

                img_classes.setImageResource(R.mipmap.tab_classes);
                tv_classes.setTextColor(Color.parseColor("#818181"));

                img_my_schedule.setImageResource(R.mipmap.tab_myschedule);
                tv_my_schedule.setTextColor(Color.parseColor("#818181"));

                flo_container.setVisibility(View.GONE);
                flo_container2.setVisibility(View.GONE);
                flo_container3.setVisibility(View.GONE);
                flo_container4.setVisibility(View.VISIBLE);
            }
        });

        getData();

        // Pull-to-refresh reruns the whole two-stage load. On success, getListHome clears both
        // lists first.
        reshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListHome(Home.this);
            }
        });
    }

    /**
     * The greeting is set only when a first name is known; otherwise the layout's text stays. The
     * visible date uses the default locale (full weekday, full month name, two-digit day,
     * four-digit year).
     */
    private void getData() {
        if (QTSConstrains.userInfo != null && QTSConstrains.userInfo.getFirstName() != null) {
            tv_hi_user.setText("Hi " + QTSConstrains.userInfo.getFirstName() + "!");
        }

        String date = new SimpleDateFormat("EEEE, MMMM dd, yyyy").format(new Date());
        tv_date.setText(date);

        dateNow = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Pages are inflated from img_vpg, whose root must be a LinearLayout, because isViewFromObject
     * and destroyItem cast the page object to that type.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added by hand. The returned view is the key the
            // pager later passes to isViewFromObject and destroyItem.
            View itemView = mLayoutInflater.inflate(R.layout.img_vpg, container, false);
            ImageView imageView = itemView.findViewById(R.id.image);
            imageView.setImageResource(mResources[position]);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Fetches the home store's classes for dateNow, filtered by FilterByCategoryId. A non-success
     * response is routed to onFailure with a null throwable, so both paths hide the loader, stop
     * the refresh spinners on this screen and on Classes, and show a toast.
     */
    public static void getListHome(final Context context) {
        APIUtils.getAPIService()
                .getRoster("scheduling/class-schedule?ApiKey=" + QTSConstrains.APIkey + "&StoreID=" + QTSConstrains.userLogin.getHomeStoreId() + "&FromDate=" + dateNow + "&ToDate=" + dateNow + "&FilterByCategoryId=" + QTSConstrains.FilterByCategoryId)
                .enqueue(new retrofit2.Callback<List<Roster>>() {
                    @Override
                    public void onResponse(Call<List<Roster>> call, Response<List<Roster>> response) {
                        Log.e("reponse ListHome Home", response.toString());

                        if (response.isSuccessful()) {
                            arrRoster.clear();
                            arrBookHome.clear();

                            arrRoster.addAll(response.body());

                            // One roster request per class, each carrying the class's index in
                            // arrRoster.
                            for (int k = 0; k <= arrRoster.size() - 1; k++) {
                                checkListHome(arrRoster.get(k).getScheduleId(), k, context);
                            }
                            // With no classes today no roster request runs, so the list is
                            // settled here.
                            if (arrRoster.isEmpty()) {
                                rl_load.setVisibility(View.GONE);
                                tv_no_home.setVisibility(View.VISIBLE);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            // Spinners stop as soon as the schedule arrives, before any roster
                            // answers come back.
                            reshLayout.setRefreshing(false);
                            Classes.reshLayout.setRefreshing(false);
                        } else {
                            onFailure(call, null);
                        }

                    }

                    @Override
                    public void onFailure(Call<List<Roster>> call, Throwable t) {
                        rl_load.setVisibility(View.GONE);
                        reshLayout.setRefreshing(false);
                        Classes.reshLayout.setRefreshing(false);
                        QTSHelp.showToast(context, "Could not load the classes, please try again.");
                    }
                });
    }

    /**
     * Checks one class's roster and, if the user is not already booked and the class starts later
     * than now, adds it to arrBookHome. The current time is captured when the request is sent,
     * formatted like "02:30 PM".
     */
    public static void checkListHome(Integer id, final Integer pos, final Context context) {
        String timesServer = new SimpleDateFormat("hh:mm a", Locale.US).format(new Date());

        // The class asked about. A reload of the list meanwhile replaces it, and the answer is
        // then left out.
        final Roster roster = arrRoster.get(pos);
        APIUtils.getAPIService()
                .getCheckListHome("scheduling/class-roster?ApiKey=" + QTSConstrains.APIkey + "&StoreId=" + QTSConstrains.userLogin.getHomeStoreId() + "&ChainId=" + QTSConstrains.ChainId + "&ClassScheduleId=" + id).enqueue(new retrofit2.Callback<CheckListHome>() {
            @Override
            public void onResponse(Call<CheckListHome> call, Response<CheckListHome> response) {
                Log.e("reponse checkListHome Home", response.toString());
                // Drops answers that no longer match. For example, a request sent for pos 3 is
                // discarded if a reload shrank the list to two classes, or put a different Roster
                // object at index 3.
                if (pos >= arrRoster.size() || arrRoster.get(pos) != roster) {
                    return;
                }
                // If any roster entry's user id equals the logged-in user's id, the class counts
                // as booked and is skipped. An empty roster only needs the time check. Entries
                // without a successful answer are not added, but the display update below still
                // runs.
                if (response.isSuccessful() && response.body().getSuccess() == true) {
                    if (response.body().getClassRoster().size() > 0) {
                        boolean booked = false;
                        for (int j = 0; j <= response.body().getClassRoster().size() - 1; j++) {
                            Log.e("id:", response.body().getClassRoster().get(j).getUserId() + " - " + QTSConstrains.userLogin.getUserId());

                            // the current user is already booked into this class
                            if (response.body().getClassRoster().get(j).getUserId().equals(QTSConstrains.userLogin.getUserId())){
                                booked = true;
                            }
                        }
                        // checktimings(now, start) is true only when now is strictly earlier. With
                        // now "02:30 PM", a "03:00 PM" class is kept, while a "02:30 PM" class or
                        // an unparsable start time is dropped.
                        if (!booked && checktimings(timesServer, arrRoster.get(pos).getStartTime())) {
                            arrBookHome.add(new BookHome(pos, response.body().getFreeSpots(), response.body().getMaxSpots(), arrRoster.get(pos).getTitle() + " " + arrRoster.get(pos).getAltTitle(), "with " + arrRoster.get(pos).getInstructorFirstName(), arrRoster.get(pos).getInstructorLastName(), QTSConstrains.arrLocationName.get(0), arrRoster.get(pos).getStartTime()));
                        }

                    } else {
                        if (checktimings(timesServer, arrRoster.get(pos).getStartTime())) {
                            arrBookHome.add(new BookHome(pos, response.body().getFreeSpots(), response.body().getMaxSpots(), arrRoster.get(pos).getTitle() + " " + arrRoster.get(pos).getAltTitle(), "with " + arrRoster.get(pos).getInstructorFirstName(), arrRoster.get(pos).getInstructorLastName(), QTSConstrains.arrLocationName.get(0), arrRoster.get(pos).getStartTime()));
                        }
                    }

                }

                // A non-empty list gets a fresh adapter, and the loader and empty text are hidden
                // after one second.
                if (arrBookHome.size() > 0) {
                    adapter = new List_Home(arrBookHome, context);
                    lv_home.setAdapter(adapter);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            rl_load.setVisibility(View.GONE);
                            tv_no_home.setVisibility(View.GONE);
                            Log.e("gone", "gone");
                        }
                    }, 1000);

                } else {
                    // After two seconds the list is checked again, since answers for other classes
                    // may have filled it in the meantime. The empty text is shown only if the list
                    // is still empty.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            rl_load.setVisibility(View.GONE);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            if (arrBookHome.size() == 0) {
                                tv_no_home.setVisibility(View.VISIBLE);
                                Log.e("gone", "visible");
                            } else {
                                tv_no_home.setVisibility(View.GONE);
                                Log.e("gone", "gone");
                            }
                        }
                    }, 2000);
                }

                // Sorting parses the "hh:mm a" strings, so "09:00 AM" sorts before "01:00 PM",
                // which a plain string comparison would reverse. Pairs that fail to parse compare
                // as equal.
                if (adapter != null) {
                    Collections.sort(arrBookHome, new Comparator<BookHome>() {
                        @Override
                        public int compare(BookHome p1, BookHome p2) {
                            try {
                                return new SimpleDateFormat("hh:mm a", Locale.US).parse(p1.getTimeSort()).compareTo(new SimpleDateFormat("hh:mm a", Locale.US).parse(p2.getTimeSort()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });

                    adapter.notifyDataSetChanged();
                }
            }

            // A failed roster request only hides the loader; that class is simply absent from the
            // list.
            @Override
            public void onFailure(Call<CheckListHome> call, Throwable t) {
                rl_load.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Stops the slider ticks so nothing is posted to the pager after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * The first press arms the flag and shows a toast. A second press within 2000 ms finishes the
     * activity, and the posted runnable disarms the flag after that.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }
        doubleBackToExitPressedOnce = true;

        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Both strings are parsed with the same time-only pattern, so both dates fall on the same day
     * and only the time of day is compared. A parse failure on either string returns false.
     */
    public static boolean checktimings(String starttime, String compatime) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        Date start = null;
        try {
            start = sdf.parse(starttime);
            Date compare = sdf.parse(compatime);
            if (start.before(compare)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return false;
    }
}
