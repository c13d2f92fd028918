/*
 * Retrofit calls for users: log in, register, look up by a token, read or update a profile, and
 * page through a user's feeds. login, register and getByToken send no access-token header; the
 * other calls send the API token in x-access-token.
 */
package findu.mk.findu.services;

import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Feed;
import findu.mk.findu.models.LoginResponse;
import findu.mk.findu.models.Pagination;
import findu.mk.findu.models.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserAPI {

    @POST("users/login")
    Call<FdResponse<LoginResponse>> login(@Body User user);

    @GET("users/{userId}")
    Call<FdResponse<User>> get(@Header("x-access-token") String apiToken, @Path("userId") String userId);

    /**
     * The token travels in the URL path, percent-encoded by Retrofit, and the answer has the same
     * LoginResponse type as login.
     */
    @GET("users/getByFbToken/{token}")
    Call<FdResponse<LoginResponse>> getByToken(@Path("token") String token);

    @POST("users/create")
    Call<FdResponse<User>> register(@Body User user);

    @PUT("users/{userId}/update")
    Call<FdResponse<User>> putEdit(@Header("x-access-token") String apiToken, @Path("userId") String userId, @Body User user);

    // Same request as putEdit
    @PUT("users/{userId}/update")
    Call<FdResponse<User>> putEditv2(@Header("x-access-token") String apiToken, @Path("userId") String userId, @Body User user);

    /**
     * page is sent as a query parameter, as in the other feed lists.
     */
    @GET("users/{userId}/feeds")
    Call<FdResponse<Pagination<Feed>>> getFeeds(@Header("x-access-token") String apiToken, @Path("userId") String userId, @Query("page") int page);

}
