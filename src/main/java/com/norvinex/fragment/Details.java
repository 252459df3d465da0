/*
 * Shows the details of one class chosen elsewhere, checks with the server whether the logged-in
 * member has booked it, and lets them book, check in, cancel, phone the home store or start
 * navigation to it. onCreateView picks the roster entry and the home-store location from shared
 * static state, initUI binds views and listeners and fills the text through getData, and
 * getBokingStatus then decides which control appears. Every action hides its control, shows the
 * rl_load overlay and sends an asynchronous request. Its callback fades the overlay out and
 * reveals the matching control, or calls showAgain on an error. A successful booking or
 * cancellation also reloads the lists in Home, My_Schedule and Classes.
 */
package com.norvinex.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.norvinex.Home;
import com.norvinex.R;
import com.norvinex.helper.APIUtils;
import com.norvinex.model.BookingStatus;
import com.norvinex.model.CheckListHome;
import com.norvinex.model.Roster;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.norvinex.helper.QTSConstrains.APIkey;
import static com.norvinex.helper.QTSConstrains.ChainId;
import static com.norvinex.helper.QTSConstrains.IdArr;
import static com.norvinex.helper.QTSConstrains.ProximaNova_Bold;
import static com.norvinex.helper.QTSConstrains.ProximaNova_Light;
import static com.norvinex.helper.QTSConstrains.ProximaNova_Regular;
import static com.norvinex.helper.QTSConstrains.ProximaNova_Semibold;
import static com.norvinex.helper.QTSConstrains.arrLocation;
import static com.norvinex.helper.QTSConstrains.arrLocationName;
import static com.norvinex.helper.QTSConstrains.infoLocation;
import static com.norvinex.helper.QTSConstrains.userLogin;
import static com.norvinex.helper.QTSHelp.GetHeightDevice;
import static com.norvinex.helper.QTSHelp.GetWidthDevice;
import static com.norvinex.helper.QTSHelp.setFontTV;
import static com.norvinex.helper.QTSHelp.setLayoutView;
import static com.norvinex.helper.QTSHelp.showToast;

/**
 * Reads the selected index IdArr, the logged-in user and the location list from QTSConstrains
 * statics, and writes the chosen location back to infoLocation, so it depends on those being
 * filled before it is created.
 */
public class Details extends Fragment {
    ImageView img_back, img_details;
    TextView tv_name1, tv_name2, tv_title, tv_current;
    TextView tv_location, tv_location2, tv_location3, tv_location4;
    TextView tv_date, tv_book;
    RelativeLayout rl_load;
    /**
     * tv_book and the ln_check row take turns: the book button is shown for an unbooked class, and
     * the row holding check-in and cancel for a booked one.
     */
    TextView tv_get, tv_phone, tv_check_in, tv_cancel_book, tv_call_now;
    LinearLayout ln_check;
    /**
     * Starts as a new Roster so the field is never null, even when the lookup in onCreateView
     * throws or checkScreen is none of 1, 2 or 3. In that case every request uses whatever a fresh
     * Roster returns for its schedule id.
     */
    Roster roster = new Roster();
    /**
     * Loaded once in initUI and reused by every fade-out of the overlay and fade-in of a control.
     */
    Animation animFadeOut, animFadeIn;
    /**
     * Set only by a successful booking-status response. The book button's click handler reads
     * getCanBook from it.
     */
    BookingStatus bookingStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frm_details, container, false);

        try {
            // checkScreen on the hosting Home activity says which list the class was picked from:
            // 1 is Home's list, 2 is Classes and 3 is My_Schedule. The same IdArr index is used in
            // each list.
            if (((Home) getActivity()).checkScreen == 1) {
                roster = Home.arrRoster.get(IdArr);
            } else if (((Home) getActivity()).checkScreen == 2) {
                roster = Classes.arrRoster.get(IdArr);
            } else if (((Home) getActivity()).checkScreen == 3) {
                roster = My_Schedule.arrRoster.get(IdArr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loop has no break, so if several locations share the home store id, the last one
        // wins. If none match, infoLocation keeps whatever value it already held.
        for (int i = 0; i <= arrLocation.size() - 1; i++) {
            if (arrLocation.get(i).getId().equals(userLogin.getHomeStoreId())) {
                infoLocation = arrLocation.get(i);
            }
        }
        initUI(view);
        getBokingStatus();

        // Only possible after initUI has bound tv_location4. For example, street "12 Main St",
        // city "Springfield", state "IL" and postal code "62701" give "12 Main St, Springfield, IL
        // 62701". tv_get sends the same string to navigation.
        tv_location4.setText(infoLocation.getAddress().getStreet() + ", " + infoLocation.getAddress().getCity() + ", " + infoLocation.getAddress().getStateProv() + " " + infoLocation.getAddress().getPostalCode());
        return view;
    }

    /**
     * Passes the endpoint path and its query string as one concatenated string to the service
     * method. The overlay is shown first and stays up until one of the callbacks decides what to
     * reveal.
     */
    private void getBokingStatus() {
        rl_load.setVisibility(View.VISIBLE);
        APIUtils.getAPIService().getBookingStatus("scheduling/booking-status-check?" +
                "ApiKey=" + APIkey +
                "&ChainId=" + ChainId +
                "&StoreId=" + userLogin.getHomeStoreId() +
                "&ClassScheduleId=" + roster.getScheduleId() +
                "&UserId=" + userLogin.getUserId()).enqueue(new Callback<BookingStatus>() {
            @Override
            public void onResponse(Call<BookingStatus> call, Response<BookingStatus> response) {
                Log.e("response check booking", response.toString());
                // After a non-success response or a failure neither the book button nor the
                // check-in row appears, and the overlay is hidden so the member can go back.
                if (response.isSuccessful()) {
                    bookingStatus = response.body();
                    // false means the member has no booking yet, so the book button appears. true
                    // brings up the check-in/cancel row instead.
                    if (!response.body().getIsBooked()) {
                        rl_load.startAnimation(animFadeOut);
                        tv_book.setVisibility(View.VISIBLE);
                        tv_book.startAnimation(animFadeIn);
                        // The overlay is removed only after 500 ms, so the fade-out animation can
                        // run before the view becomes GONE. The same pattern repeats after every
                        // successful response below.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rl_load.setVisibility(View.GONE);
                            }
                        }, 500);
                    } else {
                        rl_load.startAnimation(animFadeOut);
                        ln_check.setVisibility(View.VISIBLE);
                        ln_check.startAnimation(animFadeIn);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rl_load.setVisibility(View.GONE);
                            }
                        }, 500);
                    }
                } else {
                    showAgain(null);
                }
            }

            @Override
            public void onFailure(Call<BookingStatus> call, Throwable t) {
                showAgain(null);
            }
        });
    }

    /**
     * Binds every view, sets fonts and sizes, loads both animations and attaches all click
     * handlers before calling getData. The animations must exist before the status callback in
     * onCreateView can run.
     */
    private void initUI(View view) {
        rl_load = view.findViewById(R.id.rl_load);
        tv_check_in = view.findViewById(R.id.tv_check_in);
        tv_cancel_book = view.findViewById(R.id.tv_cancel_book);
        tv_call_now = view.findViewById(R.id.tv_call_now);
        tv_get = view.findViewById(R.id.tv_get);
        tv_phone = view.findViewById(R.id.tv_phone);
        tv_location3 = view.findViewById(R.id.tv_location3);
        tv_location4 = view.findViewById(R.id.tv_location4);
        tv_current = view.findViewById(R.id.tv_current);
        tv_location = view.findViewById(R.id.tv_location);
        tv_location2 = view.findViewById(R.id.tv_location2);
        tv_date = view.findViewById(R.id.tv_date);
        tv_name1 = view.findViewById(R.id.tv_name1);
        tv_name2 = view.findViewById(R.id.tv_name2);
        tv_title = view.findViewById(R.id.tv_title);
        ln_check = view.findViewById(R.id.ln_check);
        tv_book = view.findViewById(R.id.tv_book);
        img_back = view.findViewById(R.id.img_back);
        img_details = view.findViewById(R.id.img_details);
        setFontTV(getContext(), tv_title, ProximaNova_Semibold);
        setFontTV(getContext(), tv_name1, ProximaNova_Semibold);
        setFontTV(getContext(), tv_date, ProximaNova_Semibold);
        setFontTV(getContext(), tv_current, ProximaNova_Bold);
        setFontTV(getContext(), tv_phone, ProximaNova_Semibold);
        setFontTV(getContext(), tv_name2, ProximaNova_Light);
        setFontTV(getContext(), tv_location, ProximaNova_Regular);
        setFontTV(getContext(), tv_location2, ProximaNova_Regular);
        setFontTV(getContext(), tv_location3, ProximaNova_Regular);
        setFontTV(getContext(), tv_location4, ProximaNova_Regular);
        setFontTV(getContext(), tv_call_now, ProximaNova_Regular);
        setFontTV(getContext(), tv_get, ProximaNova_Light);
        setFontTV(getContext(), tv_book, ProximaNova_Light);
        setFontTV(getContext(), tv_check_in, ProximaNova_Light);
        setFontTV(getContext(), tv_cancel_book, ProximaNova_Light);
        // The header image is as wide as the device and a third of its height; for example, a 1080
        // × 1920 screen gives 1080 × 640.
        setLayoutView(img_details, GetWidthDevice(getContext()), GetHeightDevice(getContext()) / 3);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only hides the shared container view in Home. The fragment itself is not
                // removed or replaced here.
                Home.flo_container.setVisibility(View.GONE);
            }
        });
        animFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha);
        animFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha2);
        tv_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When booking is not allowed, the button stays visible and only a toast explains
                // why. Otherwise the button is hidden, so it cannot be tapped again while postBook
                // is pending.
                if (bookingStatus.getCanBook()) {
                    rl_load.setVisibility(View.VISIBLE);
                    tv_book.setVisibility(View.GONE);
                    postBook();
                } else {
                    showToast(getActivity(), "You are not set up to book at this location, please contact support.");
                }
            }
        });
        tv_cancel_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is hidden before the request so that neither check-in nor cancel can be
                // tapped while this lookup and the cancel that follows are in flight.
                rl_load.setVisibility(View.VISIBLE);
                ln_check.setVisibility(View.GONE);
                // This fragment does not hold a booking id, so cancelling first fetches the class
                // roster for this schedule and finds the member's own entry in it.
                APIUtils.getAPIService().getCheckListHome("scheduling/class-roster?" +
                        "ApiKey=" + APIkey +
                        "&StoreId=" + userLogin.getHomeStoreId() +
                        "&ChainId=" + ChainId +
                        "&ClassScheduleId=" + roster.getScheduleId()).enqueue(new Callback<CheckListHome>() {
                    @Override
                    public void onResponse(Call<CheckListHome> call, Response<CheckListHome> response) {
                        boolean found = false;
                        if (response.isSuccessful()) {
                            for (int i = 0; i <= response.body().getClassRoster().size() - 1; i++) {
                                // Every roster entry whose user id matches gets its own cancel
                                // request, so duplicate entries would each be cancelled. If
                                // nothing matches, no request is sent and the row comes back.
                                if (response.body().getClassRoster().get(i).getUserId().equals(userLogin.getUserId())) {
                                    postCancel(response.body().getClassRoster().get(i).getBookingId());
                                    found = true;
                                }
                            }
                        }
                        // A non-success roster response also leaves found false, so it too ends in
                        // the error toast with the row shown again.
                        if (!found) {
                            showAgain(ln_check);
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckListHome> call, Throwable t) {
                        showAgain(ln_check);
                    }
                });
            }
        });
        tv_call_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always dials the phone number of the home-store location chosen in onCreateView,
                // which is also the number shown in tv_phone.
                onCall(infoLocation.getPhone());
            }
        });

        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the address text to the navigation app as a google.navigation query rather
                // than as coordinates.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q=" + infoLocation.getAddress().getStreet() + ", " + infoLocation.getAddress().getCity() + ", " + infoLocation.getAddress().getStateProv() + " " + infoLocation.getAddress().getPostalCode()));
                startActivity(intent);
            }
        });

        tv_check_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follows the same lookup as cancel: it fetches the class roster, finds the
                // member's entries by user id and sends one postCheckIn per match. No match or a
                // failure brings the row back with the error toast.
                rl_load.setVisibility(View.VISIBLE);
                ln_check.setVisibility(View.GONE);
                APIUtils.getAPIService().getCheckListHome("scheduling/class-roster?" +
                        "ApiKey=" + APIkey +
                        "&StoreId=" + userLogin.getHomeStoreId() +
                        "&ChainId=" + ChainId +
                        "&ClassScheduleId=" + roster.getScheduleId()).enqueue(new Callback<CheckListHome>() {
                    @Override
                    public void onResponse(Call<CheckListHome> call, Response<CheckListHome> response) {
                        boolean found = false;
                        if (response.isSuccessful()) {
                            for (int i = 0; i <= response.body().getClassRoster().size() - 1; i++) {
                                if (response.body().getClassRoster().get(i).getUserId().equals(userLogin.getUserId())) {
                                    postCheckIn(response.body().getClassRoster().get(i).getBookingId());
                                    found = true;
                                }
                            }
                        }
                        if (!found) {
                            showAgain(ln_check);
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckListHome> call, Throwable t) {
                        showAgain(ln_check);
                    }
                });
            }
        });
        // Runs last, after every text view it fills has been bound.
        getData();
    }

    /**
     * Sends StatusId 5 for the given booking to the same booking-status-update endpoint that
     * postCancel uses with StatusId 3. The id values alone set the two requests apart.
     */
    private void postCheckIn(Integer bookingId) {
        APIUtils.getAPIService().postBook("scheduling/booking-status-update?" +
                "ApiKey=" + APIkey +
                "&StoreId=" + userLogin.getHomeStoreId() +
                "&UserId=" + userLogin.getUserId() +
                "&StatusId=5" +
                "&BookingId=" + bookingId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("reponse postCheckIn", response.toString());
                if (response.isSuccessful()) {
                    try {
                        // The Gson body is turned back into text and parsed again with org.json.
                        // getString renders a boolean true as "true", so a boolean or a string
                        // Success field both match. A missing Success or Message key throws a
                        // JSONException and ends in showAgain.
                        JSONObject object = new JSONObject(String.valueOf(response.body()));
                        // Whether the server accepts or refuses the check-in, its Message is
                        // toasted and the check-in/cancel row returns, because the booking still
                        // exists in either case.
                        if (object.getString("Success").equals("true")) {
                            String message = object.getString("Message");
                            showToast(getActivity(), message);
                            rl_load.startAnimation(animFadeOut);
                            ln_check.setVisibility(View.VISIBLE);
                            ln_check.startAnimation(animFadeIn);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rl_load.setVisibility(View.GONE);
                                }
                            }, 500);
                        } else {
                            String message = object.getString("Message");
                            showToast(getActivity(), message);
                            rl_load.startAnimation(animFadeOut);
                            ln_check.setVisibility(View.VISIBLE);
                            ln_check.startAnimation(animFadeIn);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rl_load.setVisibility(View.GONE);
                                }
                            }, 500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAgain(ln_check);
                    }
                } else {
                    showAgain(ln_check);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showAgain(ln_check);
            }
        });
    }

    /**
     * Changes the booking to StatusId 3. Success swaps the row for the book button, while a
     * refusal from the server puts the row back with the server's message.
     */
    private void postCancel(Integer bookingId) {
        APIUtils.getAPIService().postBook("scheduling/booking-status-update?" +
                "ApiKey=" + APIkey +
                "&StoreId=" + userLogin.getHomeStoreId() +
                "&UserId=" + userLogin.getUserId() +
                "&StatusId=3" +
                "&BookingId=" + bookingId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("reponse postCancel", response.toString());
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(String.valueOf(response.body()));
                        if (object.getString("Success").equals("true")) {
                            String message = object.getString("Message");
                            showToast(getActivity(), message);
                            rl_load.startAnimation(animFadeOut);
                            // The class is no longer booked, so the book button replaces the
                            // check-in/cancel row, as getBokingStatus would show.
                            tv_book.setVisibility(View.VISIBLE);
                            tv_book.startAnimation(animFadeIn);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rl_load.setVisibility(View.GONE);
                                }
                            }, 500);
                            // Reloads the three lists through their static loaders so that each
                            // reflects the cancellation. Each is given this fragment's activity.
                            Home.getListHome(getActivity());
                            My_Schedule.getListClasses(getActivity());
                            Classes.getListClasses(getActivity());
                        } else {
                            String message = object.getString("Message");
                            showToast(getActivity(), message);
                            rl_load.startAnimation(animFadeOut);
                            ln_check.setVisibility(View.VISIBLE);
                            ln_check.startAnimation(animFadeIn);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rl_load.setVisibility(View.GONE);
                                }
                            }, 500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAgain(ln_check);
                    }
                } else {
                    showAgain(ln_check);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showAgain(ln_check);
            }
        });
    }

    /**
     * Posts to the class-booking endpoint with ScheduleId rather than a booking id. Unlike the
     * other handlers, it does not test isSuccessful and parses whatever body arrives.
     */
    private void postBook() {
        APIUtils.getAPIService().postBook("scheduling/class-booking?" +
                "ApiKey=" + APIkey +
                "&UserId=" + userLogin.getUserId() +
                "&StoreId=" + userLogin.getHomeStoreId() +
                "&ScheduleId=" + roster.getScheduleId()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("reponse postBook", response.toString());
                try {
                    // With a null body, String.valueOf produces "null", which fails to parse as an
                    // object. The JSONException brings the book button back.
                    JSONObject object = new JSONObject(String.valueOf(response.body()));
                    // A positive BookingId counts as a booking. For example, 0 or -1 takes the
                    // else branch, which toasts Message and brings the book button back. A missing
                    // BookingId key throws and goes to showAgain(tv_book).
                    if (object.getInt("BookingId") > 0) {
                        showToast(getActivity(), "Success!");
                        rl_load.startAnimation(animFadeOut);
                        // Once booked, the check-in/cancel row replaces the book button, the same
                        // state getBokingStatus shows for a booked class.
                        ln_check.setVisibility(View.VISIBLE);
                        ln_check.startAnimation(animFadeIn);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rl_load.setVisibility(View.GONE);
                            }
                        }, 500);
                        Home.getListHome(getActivity());
                        My_Schedule.getListClasses(getActivity());
                        Classes.getListClasses(getActivity());
                    } else {
                        String message = object.getString("Message");
                        showToast(getActivity(), message);
                        rl_load.startAnimation(animFadeOut);
                        tv_book.setVisibility(View.VISIBLE);
                        tv_book.startAnimation(animFadeIn);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rl_load.setVisibility(View.GONE);
                            }
                        }, 500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAgain(tv_book);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showAgain(tv_book);
            }
        });
    }

    /**
     * A request failed: says so, hides the overlay and shows again the button or row (if any)
     * that was hidden for it, so the member can try again.
     */
    private void showAgain(View button) {
        showToast(getActivity(), "Something went wrong, please try again.");
        // The overlay is hidden at once, without the fade used on the success paths.
        rl_load.setVisibility(View.GONE);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the class name, instructor, location, phone and date synchronously, and starts a
     * separate roster request that fills in availability later.
     */
    private void getData() {
        tv_name1.setText(roster.getTitle() + " " + roster.getAltTitle());
        try {
            // Only the instructor's last initial is shown; for example, "Jane" and "Doe" give
            // "with Jane D". An empty or null last name throws, which is caught and only logged,
            // so tv_name2 keeps its layout text.
            tv_name2.setText("with " + roster.getInstructorFirstName() + " " + roster.getInstructorLastName().charAt(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always shows the first name in arrLocationName, whichever location was matched to the
        // home store.
        tv_location2.setText(arrLocationName.get(0));
        APIUtils.getAPIService().getCheckListHome("scheduling/class-roster?" +
                "ApiKey=" + APIkey +
                "&StoreId=" + userLogin.getHomeStoreId() +
                "&ChainId=" + ChainId +
                "&ClassScheduleId=" + roster.getScheduleId()).enqueue(new Callback<CheckListHome>() {
            @Override
            public void onResponse(Call<CheckListHome> call, Response<CheckListHome> response) {
                if (response.isSuccessful()) {
                    // For example, 3 free spots out of 20 reads "current availability: 3 open slot
                    // of 20". On a non-success response or a failure, tv_current keeps its layout
                    // text.
                    tv_current.setText("current availability: " + response.body().getFreeSpots() + " open slot of " + response.body().getMaxSpots());
                }
            }

            @Override
            public void onFailure(Call<CheckListHome> call, Throwable t) {

            }
        });
        tv_phone.setText(infoLocation.getPhone());

        SimpleDateFormat formater = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
        SimpleDateFormat formater2 = new SimpleDateFormat("yyyy-MM-dd");

        // Starts with today's date. Screens 2 and 3 then replace it with their search date, parsed
        // from yyyy-MM-dd and shown as weekday, month name, day and year. A value that fails to
        // parse leaves today's date in place.
        String dateStr = formater.format(new Date());
        tv_date.setText(dateStr);
        Calendar calendar = Calendar.getInstance();
        if (((Home) getActivity()).checkScreen == 2) {
            try {
                calendar.setTime(formater2.parse(Classes.strSearch));
                tv_date.setText(formater.format(calendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (((Home) getActivity()).checkScreen == 3) {
            try {
                calendar.setTime(formater2.parse(My_Schedule.strSearch));
                tv_date.setText(formater.format(calendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void onCall(String phone) {
        // Without CALL_PHONE, the tap only asks for the permission with request code 123 and
        // places no call. The member has to tap again once it is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 123);
        } else {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone));
            startActivity(callIntent);
        }
    }

    /**
     * Geocodes the text into at most five matches and keeps the first. A null list returns null.
     * An empty list makes get(0) throw, and that exception, like any geocoder error, is caught, so
     * null is returned as well.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress) {
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;
        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            Address location = address.get(0);
            p1 = new LatLng(location.getLatitude(), location.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p1;
    }
}
