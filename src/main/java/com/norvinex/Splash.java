/*
 * Pauses a launch screen for about a second, records the screen size, then chooses between Login
 * and Home. Home is chosen only when a finished sign-in was saved with nonzero store and user ids.
 * Those ids are then copied into QTSConstrains.userLogin, and member info and clubs load in
 * parallel. Each success sets its own flag, and whichever reply comes second opens Home. Any
 * failed or unsuccessful reply goes to Login through openLogin.
 */
package com.norvinex;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.norvinex.helper.APIUtils;
import com.norvinex.helper.QTSConstrains;
import com.norvinex.helper.QTSHelp;
import com.norvinex.model.InfoLocation;
import com.norvinex.model.UserInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Splash extends AppCompatActivity {


    /**
     * Launch delay in milliseconds, passed to wait.
     */
    private int splash_bg = 1000 ;
    /**
     * Set only by the club success callback; read with checkUser so Home opens just once both
     * loads have landed.
     */
    boolean checkLoca = false;
    boolean checkUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);

        getWidthHeight();


        Thread splash = new Thread(){

            @Override
            public void run() {
                try {
                    synchronized (this){
                        // wait needs the monitor held, hence the synchronized block; nothing else
                        // holds this thread object, so the call acts as a 1000 ms pause. An
                        // interrupt skips navigation entirely.
                        wait(splash_bg);

                        // Navigation and the requests start from the UI thread rather than this
                        // background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if(QTSHelp.getIsFLogin(Splash.this)){

                                    Log.e("location: " , QTSHelp.getStoreID(Splash.this) + " - " + QTSHelp.getUserID(Splash.this));

                                    // Zero counts as no saved id; either id being 0 sends the
                                    // member to Login even when the flag is set.
                                    if(QTSHelp.getStoreID(Splash.this)!=0 && QTSHelp.getUserID(Splash.this)!=0){

                                        QTSConstrains.userLogin.setHomeStoreId( QTSHelp.getStoreID(Splash.this));
                                        QTSConstrains.userLogin.setUserId( QTSHelp.getUserID(Splash.this));
                                        // Both requests start together, so either may answer
                                        // first; that is why each success callback checks both
                                        // flags.
                                        getUserInfo();
                                        getLocationName();

                                    }else{
                                        startActivity(new Intent(Splash.this,Login.class));
                                        finish();
                                    }

                                }else{
                                    startActivity(new Intent(Splash.this,Login.class));
                                    finish();
                                }
                            }
                        });


                    }
                } catch (InterruptedException e) {
                }
            }
        };
        splash.start();

    }

    private  void getUserInfo(){

        APIUtils.getAPIService().getUserInfo("users/{UserId}?ApiKey="+QTSConstrains.APIkey+"&UserId="+ QTSConstrains.userLogin.getUserId() +
                "&StoreId="+QTSConstrains.userLogin.getHomeStoreId()+"&ChainId="+QTSConstrains.ChainId+"&") .enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                Log.e("reponse UserInfo",response.toString());

                if(response.isSuccessful()){

                    checkUser = true;

                    QTSConstrains.userInfo = response.body();
                    Log.e("user info" , "PrimaryStoreId: " + QTSConstrains.userInfo.getPrimaryStoreId() + " - UserId: " + QTSConstrains.userInfo.getUserId());


                    // Example: the clubs answer first, so checkLoca is true and checkUser false
                    // and nothing opens. When the member reply arrives, both are true and Home
                    // starts.
                    if(checkUser && checkLoca){
                        startActivity(new Intent(Splash.this,Home.class));
                        finish();
                    }
                }else{
                    // A non-success status is treated like a network error.
                    openLogin();
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                openLogin();
            }
        });

    }

    private  void getLocationName(){

        APIUtils.getAPIService().getLocationInfo("corp/{chainId}/clubs?ApiKey="+QTSConstrains.APIkey+"&ChainId="+QTSConstrains.ChainId)
                .enqueue(new Callback<List<InfoLocation>>() {
                    @Override
                    public void onResponse(Call<List<InfoLocation>> call, Response<List<InfoLocation>> response) {

                        Log.e("reponse LocationInfo",response.toString());
                        if(response.isSuccessful()){

                            // Set before the lists are filled; the flag means the request
                            // succeeded, not that the home club was found.
                            checkLoca = true;

                            QTSConstrains.arrLocationName.clear();
                            QTSConstrains.arrLocation.clear();

                            for (int i = 0; i <= response.body().size()-1; i++) {
                                QTSConstrains.arrLocation.add(response.body().get(i));

                                // Only the saved home store's club is named and kept in
                                // infoLocation. An empty list still counts as success and lets
                                // Home open.
                                if(response.body().get(i).getId().equals(QTSConstrains.userLogin.getHomeStoreId())){
                                    QTSConstrains.arrLocationName.add(response.body().get(i).getLocationName()) ;
                                    QTSConstrains.infoLocation = response.body().get(i);

                                }

                            }
                            for (int i = 0; i <= QTSConstrains.arrLocationName.size()-1; i++) {
                                Log.e("location name: " ,  i+ " :"  +QTSConstrains.arrLocationName.get(i));
                            }


                            if(checkUser && checkLoca){
                                startActivity(new Intent(Splash.this,Home.class));
                                finish();
                            }
                        }else{
                            openLogin();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<InfoLocation>> call, Throwable t) {
                        openLogin();
                    }
                });


    }

    // Without the member or the clubs the saved login can't be used here: the member signs in
    // again. Both loads may fail, and Login is opened once.
    private void openLogin(){
        // Works because each path that leaves this screen calls finish(), so a second failing
        // reply finds the activity already finishing.
        if(!isFinishing()){
            startActivity(new Intent(Splash.this,Login.class));
            finish();
        }
    }

    /**
     * Stores the current display's pixel height and width through QTSHelp before any navigation
     * happens.
     */
    private  void getWidthHeight(){

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels; // height
        int width = displayMetrics.widthPixels;


        QTSHelp.SetHeightDevice(this,height);
        QTSHelp.SetWidthDevice(this,width);



    }
}
