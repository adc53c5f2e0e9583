/*
 * Declares the two GET calls to the app's API. It builds one Retrofit client for them, rooted at
 * AppConfig.API_URL, with Gson turning the JSON replies into ConfigResp or PayStatusResp. Callers
 * reach it only through getInstance().
 */
package net.velrinix.express.api;

import net.velrinix.express.AppConfig;
import net.velrinix.express.model.ConfigResp;
import net.velrinix.express.model.PayStatusResp;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("config")
    Call<ConfigResp> getConfig(@Query("uid") String uid, @Query("version") String version, @Query("channel") String channel);

    @GET("payStatus")
    Call<PayStatusResp> getPayStatus(@Query("uid") String uid);

    static ApiService getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder is initialized only when getInstance() first reads INSTANCE. The client is therefore
     * built lazily and once, and the JVM's class initialization keeps two threads from both
     * building it.
     */
    class Holder {
        static final ApiService INSTANCE = new Retrofit.Builder()
                .baseUrl(AppConfig.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
