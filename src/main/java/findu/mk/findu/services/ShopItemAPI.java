/*
 * Retrofit calls for a shop's items: list them, create one or many under a shop ID, get, update or
 * delete one by item ID, and search by key near a point. Every call sends the API token header.
 */
package findu.mk.findu.services;

import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Shop;
import findu.mk.findu.models.ShopItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ShopItemAPI {
    /**
     * The trailing slash is kept in the request path.
     */
    @GET("shops/{shopId}/items/")
    Call<FdResponse<List<ShopItem>>> list(@Header("x-access-token") String apiToken, @Path("shopId") String shopId);

    @POST("shops/{shopId}/items/create")
    Call<FdResponse<ShopItem>> create(@Header("x-access-token") String apiToken, @Path("shopId") String shopId, @Body ShopItem item);

    /**
     * addList posts the whole list in one request body.
     */
    @POST("shops/{shopId}/items/addList")
    Call<FdResponse<List<ShopItem>>> addList(@Header("x-access-token") String apiToken, @Path("shopId") String shopId, @Body List<ShopItem> items);

    @DELETE("shops/items/{itemId}")
    Call<FdResponse<String>> delete(@Header("x-access-token") String apiToken, @Path("itemId") String itemId);

    @PUT("shops/items/{itemId}/update")
    Call<FdResponse<ShopItem>> update(@Header("x-access-token") String apiToken, @Path("itemId") String itemId, @Body ShopItem item);

    @GET("shops/items/{itemId}")
    Call<FdResponse<ShopItem>> get(@Header("x-access-token") String apiToken, @Path("itemId") String itemId);

    /**
     * lat, long and radius go as query parameters, for example ?lat=10.5&long=106.7&radius=2.0,
     * and the answer is a list of Shop records.
     */
    @GET("shops/items/searchByKey/{key}")
    Call<FdResponse<List<Shop>>> searchByKey(@Header("x-access-token") String apiToken, @Path("key") String key, @Query("lat") double lat, @Query("long") double lng, @Query("radius") double radius);
}
