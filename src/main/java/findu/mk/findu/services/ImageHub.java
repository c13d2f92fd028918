/*
 * Retrofit multipart uploads of a single image part, either on its own or to the shop named in the
 * path. Each sends the API token header and gets a string back. The part must carry its own name,
 * since @Part gives none.
 */
package findu.mk.findu.services;

import findu.mk.findu.models.FdResponse;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ImageHub {

    @Multipart
    @POST("imageHub/upOne")
    Call<FdResponse<String>> uploadOne(@Header("x-access-token") String apiToken, @Part MultipartBody.Part image);

    @Multipart
    @POST("imageHub/addImageToShop/{shopId}")
    Call<FdResponse<String>> addImageToShop(@Header("x-access-token") String apiToken, @Path("shopId") String shopId, @Part MultipartBody.Part image);

}
