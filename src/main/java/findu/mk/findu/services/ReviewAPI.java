/*
 * Retrofit calls to list the reviews for an ID and to add one, posting the Review as the body.
 * Both send the API token header and put the ID into the path.
 */
package findu.mk.findu.services;

import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Review;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ReviewAPI {
    @GET("reviews/{id}/list")
    Call<FdResponse<List<Review>>> list(@Header("x-access-token") String apiToken, @Path("id") String id);

    @POST("reviews/{id}/add")
    Call<FdResponse<Review>> add(@Header("x-access-token") String apiToken, @Path("id") String id,  @Body Review review);
}
