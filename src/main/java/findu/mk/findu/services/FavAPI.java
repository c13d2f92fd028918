/*
 * Retrofit calls for a user's favourites: list favourite shops, add one, delete one by item ID,
 * and ask whether an item is a favourite. Each sends the API token in the x-access-token header
 * and puts the user ID into the path. Nothing is sent until the returned Call is executed or
 * enqueued.
 */
package findu.mk.findu.services;

import findu.mk.findu.models.Favorite;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Shop;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface FavAPI {
    @GET("users/{userId}/myFavourites/shop")
    Call<FdResponse<List<Shop>>> listShop(@Header("x-access-token") String apiToken, @Path("userId") String userId);

    /**
     * Delete and the membership check both take the item ID as a second path segment; add instead
     * sends a Favorite as the body.
     */
    @DELETE("users/{userId}/myFavourites/delete/{itemId}")
    Call<FdResponse<String>> deleteFav(@Header("x-access-token") String apiToken, @Path("userId") String userId, @Path("itemId") String itemId);

    @POST("users/{userId}/myFavourites/add")
    Call<FdResponse<Favorite>> addFav(@Header("x-access-token") String apiToken, @Path("userId") String userId, @Body Favorite favorite);

    @GET("users/{userId}/myFavourites/has/{itemId}")
    Call<FdResponse<Boolean>> hasItem(@Header("x-access-token") String apiToken, @Path("userId") String userId, @Path("itemId") String itemId);
}
