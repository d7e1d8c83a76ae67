/*
 * Declares a Retrofit GET to the "geofence" path that returns a list of Coordinate.
 */
package com.fensavik.app.library.services;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiService {
    @GET("geofence")
    Call<List<Coordinate>> getCoordinates();
}
