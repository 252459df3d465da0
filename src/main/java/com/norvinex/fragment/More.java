/*
 * Builds the account screen: it binds the layout's views, sets their fonts, fills in the signed-in
 * user's name, email and the app version, and wires every tappable item. Most taps hand a fixed
 * web address, email address or phone number to another app through an intent. Logout asks for
 * confirmation, then restarts at Login in a fresh task. The location picker writes shared static
 * state in QTSConstrains (positionMore, the login's home store id, arrLocationName), then makes
 * the rl_load views of Home, Classes and My_Schedule visible and calls their list loaders, so
 * those classes see the new location.
 */
package com.norvinex.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norvinex.Home;
import com.norvinex.Login;
import com.norvinex.R;
import com.norvinex.helper.QTSConstrains;
import com.norvinex.helper.QTSHelp;

import java.util.Objects;

public class More extends Fragment {
    
    LinearLayout ln_location, ln_logout;
    /**
     * Each view field is assigned in initUI, so each stays null until onCreateView has run.
     */
    TextView tv_version, tv_events, tv_support, tv_bodyscan, tv_location, tv_my_primary, tv_logout,
            tv_my_infomation, tv_user, tv_need, tv_please, tv_follow, tv_title, tv_email, tv_resources,
            tv_nutrition, tv_videos_seminars;
    ImageView img_call, img_instagram, img_tt, img_fa, img_email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.frm_more, container, false);

        // initUI must run before getData, because getData writes into tv_user and tv_email, which
        // initUI looks up.
        initUI(rootView);
        getData();
        return rootView;
    }

    private void getData() {
        // The name is written only when the user info and both name parts are present; with a
        // first name but a null last name, the layout's own text stays.
        if (QTSConstrains.userInfo != null && QTSConstrains.userInfo.getFirstName() != null && QTSConstrains.userInfo.getLastName() != null) {
            tv_user.setText(QTSConstrains.userInfo.getFirstName()+" "+QTSConstrains.userInfo.getLastName());
        }
        // The email is checked on its own, so it can appear even when the name check above fails.
        if (QTSConstrains.userInfo != null && QTSConstrains.userInfo.getEmail() != null) {
            tv_email.setText(QTSConstrains.userInfo.getEmail());
        }
    }

    private void initUI(View v) {
        tv_version = v.findViewById(R.id.tv_version);
        tv_support = v.findViewById(R.id.tv_support);
        tv_events = v.findViewById(R.id.tv_events);
        tv_bodyscan = v.findViewById(R.id.tv_bodyscan);
        ln_location = v.findViewById(R.id.ln_location);
        tv_location = v.findViewById(R.id.tv_location);
        tv_my_primary = v.findViewById(R.id.tv_my_primary);
        ln_logout = v.findViewById(R.id.ln_logout);
        img_call = v.findViewById(R.id.img_call);
        img_instagram = v.findViewById(R.id.img_instagram);
        img_tt = v.findViewById(R.id.img_tt);
        img_fa = v.findViewById(R.id.img_fa);
        img_email = v.findViewById(R.id.img_email);
        tv_logout = v.findViewById(R.id.tv_logout);
        tv_user = v.findViewById(R.id.tv_user);
        tv_please = v.findViewById(R.id.tv_please);
        tv_my_infomation = v.findViewById(R.id.tv_my_infomation);
        tv_title = v.findViewById(R.id.tv_title);
        tv_follow = v.findViewById(R.id.tv_follow);
        tv_need = v.findViewById(R.id.tv_need);
        tv_email = v.findViewById(R.id.tv_email);
        tv_resources = v.findViewById(R.id.tv_resources);
        tv_nutrition = v.findViewById(R.id.tv_nutrition);
        tv_videos_seminars = v.findViewById(R.id.tv_videos_seminars);

        // Each listed view gets its typeface through QTSHelp.setFontTV, using a font constant from
        // QTSConstrains and this fragment's context.
        QTSHelp.setFontTV(getContext(), tv_my_primary, QTSConstrains.ProximaNova_Semibold);
        QTSHelp.setFontTV(getContext(), tv_title, QTSConstrains.ProximaNova_Semibold);
        QTSHelp.setFontTV(getContext(), tv_bodyscan, QTSConstrains.ProximaNova_Bold);
        QTSHelp.setFontTV(getContext(), tv_events, QTSConstrains.ProximaNova_Bold);
        QTSHelp.setFontTV(getContext(), tv_support, QTSConstrains.ProximaNova_Bold);
        QTSHelp.setFontTV(getContext(), tv_resources, QTSConstrains.ProximaNova_Bold);
        QTSHelp.setFontTV(getContext(), tv_nutrition, QTSConstrains.ProximaNova_Bold);
        QTSHelp.setFontTV(getContext(), tv_videos_seminars, QTSConstrains.ProximaNova_Bold);
        QTSHelp.setFontTV(getContext(), tv_my_infomation, QTSConstrains.ProximaNova_Bold);
        QTSHelp.setFontTV(getContext(), tv_need, QTSConstrains.ProximaNova_Bold);
        QTSHelp.setFontTV(getContext(), tv_follow, QTSConstrains.ProximaNova_Bold);
        QTSHelp.setFontTV(getContext(), tv_email, QTSConstrains.ProximaNova_Bold);
        QTSHelp.setFontTV(getContext(), tv_please, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), tv_user, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), tv_logout, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(getContext(), tv_location, QTSConstrains.ProximaNova_Light);
        QTSHelp.setFontTV(getContext(), tv_version, QTSConstrains.ProximaNova_Regular);

        try {
            // Flags 0 asks the package manager for basic package data only; versionName is read
            // from this app's own package entry.
            PackageInfo pInfo = Objects.requireNonNull(getActivity()).getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            tv_version.setText("Version: " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        img_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the handlers to apps that accept email messages.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
                // Wrapping in a chooser makes the system show a picker each time rather than
                // reusing a default app.
                startActivity(Intent.createChooser(intent, "send mail using"));
            }
        });

        // This and the following link handlers each build an ACTION_VIEW intent for one fixed
        // address; startActivity hands it to whatever app handles that link.
        img_fa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/socialmedia/page.php"));
                startActivity(intent);
            }
        });
        img_tt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplestudio"));
                startActivity(intent);
            }
        });
        img_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplestudio/"));
                startActivity(intent);
            }
        });
        img_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call goes through onCall so the CALL_PHONE permission is checked first.
                onCall();
            }
        });
        tv_bodyscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/members/bodyscan/"));
                startActivity(intent);
            }
        });
        tv_resources.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/members/resources.php"));
                startActivity(intent);
            }
        });
        tv_nutrition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/members/nutrition.php"));
                startActivity(intent);
            }
        });
        tv_videos_seminars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/members/seminars.php"));
                startActivity(intent);
            }
        });
        tv_events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/members/#upcomingEvents"));
                startActivity(intent);
            }
        });
        tv_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/support"));
                startActivity(intent);
            }
        });
        ln_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only changes state on Yes; No just closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure you want to Logout?");

                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The login flag is stored as false before leaving.
                                QTSHelp.setIsFLogin(getContext(), false);
                                // NEW_TASK with CLEAR_TASK wipes the current back stack, so Login
                                // becomes the only activity and Back cannot return here.
                                startActivity(new Intent(getActivity(), Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                // Finishing the host activity also ends this fragment, so nothing
                                // runs on this screen after logout.
                                getActivity().finish();
                            }
                        });

                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing leaves the user logged in with no stored value
                                // changed.
                                dialog.dismiss();
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        ln_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of these labels matters: the tapped index is saved as positionMore and
                // read back against the array of the same order further down.
                final CharSequence[] itemLocation = {"Riverside Gym - Carrollwood", "Riverside Gym - Land O'Lakes", "Riverside Gym - Palm Harbor", "Riverside Gym - Westchase", "Riverside Gym - Wesley Chapel"};
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                mBuilder.setItems(itemLocation, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // The raw index is stored; for example, tapping the third entry stores 2.
                        QTSConstrains.positionMore = i;
                        tv_location.setText(itemLocation[i]);
                        // The branch is chosen by matching text in the shown label, not by index.
                        // Each matching branch sets a fixed home store id on userLogin and
                        // replaces arrLocationName with just the chosen label. A label matching no
                        // branch leaves both unchanged, but the reloads below still run.
                        if (tv_location.getText().toString().contains("Carrollwood")) {
                            QTSConstrains.userLogin.setHomeStoreId(6901);
                            QTSConstrains.arrLocationName.clear();
                            QTSConstrains.arrLocationName.add(itemLocation[i].toString());
                        } else if (tv_location.getText().toString().contains("Land O'Lakes")) {
                            QTSConstrains.userLogin.setHomeStoreId(6899);
                            QTSConstrains.arrLocationName.clear();
                            QTSConstrains.arrLocationName.add(itemLocation[i].toString());
                        } else if (tv_location.getText().toString().contains("Palm Harbor")) {
                            QTSConstrains.userLogin.setHomeStoreId(6903);
                            QTSConstrains.arrLocationName.clear();
                            QTSConstrains.arrLocationName.add(itemLocation[i].toString());
                        } else if (tv_location.getText().toString().contains("Westchase")) {
                            QTSConstrains.userLogin.setHomeStoreId(6902);
                            QTSConstrains.arrLocationName.clear();
                            QTSConstrains.arrLocationName.add(itemLocation[i].toString());
                        } else if (tv_location.getText().toString().contains("Wesley Chapel")) {
                            QTSConstrains.userLogin.setHomeStoreId(6925);
                            QTSConstrains.arrLocationName.clear();
                            QTSConstrains.arrLocationName.add(itemLocation[i].toString());
                        }
                        // All three rl_load views are made visible before their loaders are
                        // called, so each screen shows them while it refreshes for the new
                        // location.
                        Home.rl_load.setVisibility(View.VISIBLE);
                        Classes.rl_load.setVisibility(View.VISIBLE);
                        My_Schedule.rl_load.setVisibility(View.VISIBLE);
                        Home.getListHome(getActivity());
                        Classes.getListClasses(getContext());
                        My_Schedule.getListClasses(getContext());
                        // The toast appears right after the loaders are called, without waiting
                        // for them to finish.
                        QTSHelp.showToast(getContext(), "Location updated!");
                    }
                });
                mBuilder.show();
            }
        });

        // -1 means no location has been picked yet. Because positionMore is static, a pick
        // survives this fragment being rebuilt, and the label is restored from it here; the array
        // below must match the picker's array entry for entry.
        if (QTSConstrains.positionMore != -1) {
            final CharSequence[] itemLocation = {"Riverside Gym - Carrollwood", "Riverside Gym - Land O'Lakes", "Riverside Gym - Palm Harbor", "Riverside Gym - Westchase", "Riverside Gym - Wesley Chapel"};
            tv_location.setText(itemLocation[QTSConstrains.positionMore]);
        }
    }

    /**
     * Places a direct call to the fixed support number, but only once CALL_PHONE is granted.
     */
    public void onCall() {
        // When the permission is not yet granted, this tap only requests it with code 123. The
        // call is placed on a later tap, once the check passes.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 123);
        } else {
            // ACTION_CALL starts the call straight away rather than opening the dialer, which is
            // why the permission check above comes first.
            startActivity(new Intent(Intent.ACTION_CALL)
                    .setData(Uri.parse("tel:555-010-0123")));
        }
    }
}
