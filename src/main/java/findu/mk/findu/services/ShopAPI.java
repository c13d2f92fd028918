/*
 * Retrofit calls for shops: fetch by owner user or by shop ID, create and update with the Shop as
 * the body, search by key, page through a shop's feeds, and set the day's door state. Every call
 * sends the API token in the x-access-token header.
 */
package findu.mk.findu.services;

import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Feed;
import findu.mk.findu.models.Pagination;
import findu.mk.findu.models.Shop;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ShopAPI {
    @GET("shops/byUser/{userId}")
    Call<FdResponse<Shop>> getByUser(@Header("x-access-token") String apiToken, @Path("userId") String userId);

    @GET("shops/byId/{shopId}")
    Call<FdResponse<Shop>> getById(@Header("x-access-token") String apiToken, @Path("shopId") String shopId);

    /**
     * Update and create are keyed by user ID, not shop ID.
     */
    @PUT("shops/update/{userId}")
    Call<FdResponse<Shop>> update(@Header("x-access-token") String apiToken, @Path("userId") String userId, @Body Shop shop);

    @POST("shops/create/{userId}")
    Call<FdResponse<Shop>> create(@Header("x-access-token") String apiToken, @Path("userId") String userId, @Body Shop shop);

    /**
     * Retrofit percent-encodes the key, so spaces or slashes stay inside one path segment, and it
     * rejects a null key.
     */
    @GET("shops/searchByKey/{key}")
    Call<FdResponse<List<Shop>>> searchByKey(@Header("x-access-token") String apiToken, @Path("key") String key);

    @GET("shops/{shopId}/feeds")
    Call<FdResponse<Pagination<Feed>>> getFeeds(@Header("x-access-token") String apiToken, @Path("shopId") String shopId, @Query("page") int page);

    /**
     * Sends a whole Shop as the body and answers with a Boolean.
     */
    @POST("shops/{shopId}/setTodayDoorState")
    Call<FdResponse<Boolean>> setTodayDoorState(@Header("x-access-token") String apiToken, @Path("shopId") String shopId, @Body Shop shop);
}
