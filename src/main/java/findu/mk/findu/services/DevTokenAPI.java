/*
 * Retrofit endpoint that POSTs a DevToken as the request body, without the access-token header,
 * and returns a DevToken wrapped in an FdResponse.
 */
package findu.mk.findu.services;

import findu.mk.findu.models.DevToken;
import findu.mk.findu.models.FdResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DevTokenAPI {

    @POST("devTokens/create")
    Call<FdResponse<DevToken>> create(@Body DevToken token);

}
