/*
 * Retrofit lookups for reference data: the tag list and the address hierarchy of provinces,
 * districts, streets and wards, each sent with the API token header. Callers walk down from
 * provinces: a province code lists districts, and a district code lists streets or wards.
 */
package findu.mk.findu.services;

import findu.mk.findu.models.District;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Province;
import findu.mk.findu.models.Street;
import findu.mk.findu.models.Tag;
import findu.mk.findu.models.Ward;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface MetaAPI {
    @GET("meta/tags/list")
    Call<FdResponse<List<Tag>>> listTag(@Header("x-access-token") String apiToken);

    @GET("meta/address/provinces/list")
    Call<FdResponse<List<Province>>> listProvince(@Header("x-access-token") String apiToken);

    @GET("meta/address/provinces/{provinceCode}/districts/list")
    Call<FdResponse<List<District>>> listDistrict(@Header("x-access-token") String apiToken, @Path("provinceCode") String provinceCode);

    /**
     * Streets and wards use the same district code; the province is not part of these paths.
     */
    @GET("meta/address/provinces/districts/{districtCode}/streets/list")
    Call<FdResponse<List<Street>>> listStreet(@Header("x-access-token") String apiToken, @Path("districtCode") String districtCode);

    @GET("meta/address/provinces/districts/{districtCode}/wards/list")
    Call<FdResponse<List<Ward>>> listWard(@Header("x-access-token") String apiToken, @Path("districtCode") String districtCode);
}
