/*
 * Retrofit calls to the gym server, each given its whole relative address, query included, by the
 * caller: six GETs whose JSON Gson maps to a raw object or to the app's models, and one POST that
 * books.
 */
package com.norvinex.helper;

import com.google.gson.JsonObject;
import com.norvinex.model.BookingStatus;
import com.norvinex.model.CheckListHome;
import com.norvinex.model.InfoLocation;
import com.norvinex.model.Roster;
import com.norvinex.model.UserInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The gym server's calls. Each takes its address relative to the base address, query included.
 */
public interface APIService {
    @GET
    Call<JsonObject> getLogin(@Url String url);

    @GET
    Call<UserInfo> getUserInfo(@Url String url);

    @GET
    Call<List<InfoLocation>> getLocationInfo(@Url String url);

    @GET
    Call<List<Roster>> getRoster(@Url String url);

    @GET
    Call<CheckListHome> getCheckListHome(@Url String url);

    @GET
    Call<BookingStatus> getBookingStatus(@Url String url);

    /**
     * Sends no body, so everything the booking needs must travel in the query.
     */
    @POST
    Call<JsonObject> postBook(@Url String url);
}
