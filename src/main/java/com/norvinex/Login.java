/*
 * Signs a member in and then loads what Home needs. Tapping the login text checks that both fields
 * are filled and sends the encoded name and password. On a "Success" of "true", the returned store
 * and user ids are stored both through QTSHelp and in the shared QTSConstrains.userLogin. A strict
 * chain follows: getLocationName fills the shared club lists, then getUserInfo reads the stored
 * ids, saves the member and opens Home. The progress dialog shown at the tap stays up through the
 * whole chain and is cancelled on each failure path or just before Home starts.
 */
package com.norvinex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.norvinex.helper.APIUtils;
import com.norvinex.helper.QTSConstrains;
import com.norvinex.helper.QTSHelp;
import com.norvinex.model.InfoLocation;
import com.norvinex.model.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends AppCompatActivity {

    /**
     * Form fields read only when the login text is tapped; the email field holds whatever user
     * name the member types.
     */
    EditText edt_email,edt_password;
    TextView tv_login;
    /**
     * One non-cancellable dialog shared by all three network callbacks, so each ending path must
     * cancel it or the screen stays blocked.
     */
    ProgressDialog myProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        // Built before initUI so the click listener can show it; setCancelable(false) keeps the
        // member from tapping again while a request is in flight.
        myProgress = new ProgressDialog(this);
        myProgress.setMessage("Loading...");
        myProgress.setCancelable(false);
        initUI();
    }

    private  void initUI(){

        edt_email = findViewById(R.id.edt_email);
        edt_password = findViewById(R.id.edt_password);
        tv_login = findViewById(R.id.tv_login);

        QTSHelp.setFontEDT(this,edt_email, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontEDT(this,edt_password, QTSConstrains.ProximaNova_Regular);
        QTSHelp.setFontTV(this,tv_login, QTSConstrains.ProximaNova_Semibold);

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only emptiness is checked; the name is trimmed when sent but the password is
                // sent as typed, so a password of spaces passes.
                if(edt_email.getText().length()==0){
                    QTSHelp.showToast(Login.this,"Please enter User");
                }else if(edt_password.getText().length() ==0){
                    QTSHelp.showToast(Login.this,"Please enter Password");
                }else {

                    myProgress.show();

                    // Uri.encode keeps characters such as & or = in the credentials from splitting
                    // the query string.
                    APIUtils.getAPIService().getLogin("users/find/login-details?ApiKey="+QTSConstrains.APIkey+"&ChainId="+QTSConstrains.ChainId+"&UserName="+Uri.encode(edt_email.getText().toString().trim())+"&Password="+Uri.encode(edt_password.getText().toString()))
                            .enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                                    Log.e("reponse login", String.valueOf(response.code()));

                                    JSONObject jsonObject;

                                    try {

                                        // A null body becomes the text "null", which does not
                                        // parse as an object, so the catch below shows the generic
                                        // failure toast.
                                        jsonObject = new JSONObject(String.valueOf(response.body()));

                                        // Success is read as text, so a missing key throws into
                                        // the catch rather than counting as a failure message.
                                        if(jsonObject.getString("Success").equals("true")){

                                            // Persisted so Splash can restore the session on the
                                            // next launch; the copies in userLogin below are what
                                            // the follow-up requests read.
                                            QTSHelp.setStoreID(Login.this,jsonObject.getInt("HomeStoreId"));
                                            QTSHelp.setUserID(Login.this,jsonObject.getInt("UserId"));

                                            QTSConstrains.userLogin.setHomeStoreId(jsonObject.getInt("HomeStoreId"));
                                            QTSConstrains.userLogin.setUserId(jsonObject.getInt("UserId"));

                                            // The clubs come first: Home needs them, and the member's info follows.
                                            getLocationName();

                                            // Runs right after the club request is queued, not
                                            // after it answers, because enqueue returns at once.
                                            Log.e("user login" ,"HomeStoreId: "+QTSConstrains.userLogin.getHomeStoreId() +" - UserId: " +QTSConstrains.userLogin.getUserId());

                                        }else{
                                            // The server's Message is shown as is; a missing
                                            // Message key throws into the catch, which cancels
                                            // again and shows the generic toast.
                                            myProgress.cancel();
                                            String mess = jsonObject.getString("Message");
                                            QTSHelp.showToast(Login.this,mess);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        myProgress.cancel();
                                        QTSHelp.showToast(Login.this,"Login failed, please try again.");
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    // Network errors only hide the dialog; no message is shown and
                                    // the form stays as it was.
                                    myProgress.cancel();
                                }
                            });
                }
            }
        });

    }

    /**
     * Second step of the chain, called only from the club callback, so userLogin already holds the
     * ids from the login reply.
     */
    private  void getUserInfo(){

        APIUtils.getAPIService().getUserInfo("users/{UserId}?ApiKey="+QTSConstrains.APIkey+"&UserId="+ QTSConstrains.userLogin.getUserId() +
                "&StoreId="+QTSConstrains.userLogin.getHomeStoreId()+"&ChainId="+QTSConstrains.ChainId+"&") .enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                Log.e("reponse UserInfo",response.toString());

                // A non-success reply only drops the dialog; the member stays on this screen with
                // no message and can tap again.
                if(response.isSuccessful()){
                    QTSConstrains.userInfo = response.body();
                    Log.e("user info" , "PrimaryStoreId: " + QTSConstrains.userInfo.getPrimaryStoreId() + " - UserId: " + QTSConstrains.userInfo.getUserId());

                    // Marks a completed sign-in; Splash checks this flag together with the saved
                    // ids to skip this screen next time.
                    QTSHelp.setIsFLogin(Login.this,true);
                    myProgress.cancel();
                    startActivity(new Intent(Login.this,Home.class));
                    // Finishing removes Login from the back stack, so Back from Home leaves the
                    // app instead of returning here.
                    finish();

                }else{
                    myProgress.cancel();
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                myProgress.cancel();
            }
        });

    }

    /**
     * First step after a successful login; it replaces the shared club lists and then starts
     * getUserInfo.
     */
    private  void getLocationName(){

        APIUtils.getAPIService().getLocationInfo("corp/{chainId}/clubs?ApiKey="+QTSConstrains.APIkey+"&ChainId="+QTSConstrains.ChainId)
                .enqueue(new Callback<List<InfoLocation>>() {
                    @Override
                    public void onResponse(Call<List<InfoLocation>> call, Response<List<InfoLocation>> response) {

                        Log.e("reponse LocationInfo",response.toString());
                        if(response.isSuccessful()){

                            // Both lists are cleared before filling, so repeated logins do not
                            // pile up duplicates.
                            QTSConstrains.arrLocationName.clear();
                            QTSConstrains.arrLocation.clear();

                            // Runs from 0 to size-1; an empty list gives no passes and leaves
                            // arrLocationName empty.
                            for (int i = 0; i <= response.body().size()-1; i++) {
                                QTSConstrains.arrLocation.add(response.body().get(i));

                               // Every club goes into arrLocation, but only clubs whose id equals
                               // the home store id are named. If two match, both names are kept
                               // and infoLocation ends on the later one; if none match,
                               // infoLocation keeps its earlier value.
                               if(response.body().get(i).getId().equals(QTSConstrains.userLogin.getHomeStoreId())){
                                   QTSConstrains.arrLocationName.add(response.body().get(i).getLocationName()) ;
                                   QTSConstrains.infoLocation = response.body().get(i);
                               }

                            }
                            for (int i = 0; i <= QTSConstrains.arrLocationName.size()-1; i++) {
                                Log.e("location name: " ,  i+ " :"  +QTSConstrains.arrLocationName.get(i));
                            }

                            // Member info is fetched only after the clubs are in place, so Home
                            // never opens with empty club lists from this path.
                            getUserInfo();
                        }else{
                            // Reuses the failure path so a bad status hides the dialog and shows
                            // the same toast; the null throwable is never read there.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<InfoLocation>> call, Throwable t) {
                        myProgress.cancel();
                        QTSHelp.showToast(Login.this,"Login failed, please try again.");
                    }
                });


    }
}
