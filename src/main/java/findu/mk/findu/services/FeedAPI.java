/*
 * Retrofit calls for the feed: page through feeds and a feed's comments, like or unlike a feed,
 * post a comment, and create a feed with images as a multipart upload. Every call carries the API
 * token in the x-access-token header.
 */
package findu.mk.findu.services;

import findu.mk.findu.models.Comment;
import findu.mk.findu.models.CommentBodyContent;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Feed;
import findu.mk.findu.models.Pagination;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FeedAPI {
    /**
     * page is sent as a query parameter; for example, page 2 gives feeds/list?page=2, relative to
     * the base URL.
     */
    @GET("feeds/list")
    Call<FdResponse<Pagination<Feed>>> getFeeds(@Header("x-access-token") String apiToken, @Query("page") int page);

    /**
     * Like and unlike are separate POST paths with no body, and both answer with a Feed.
     */
    @POST("feeds/{feedId}/likes")
    Call<FdResponse<Feed>> like(@Header("x-access-token") String apiToken, @Path("feedId") String feedId);

    @POST("feeds/{feedId}/unlikes")
    Call<FdResponse<Feed>> unlike(@Header("x-access-token") String apiToken, @Path("feedId") String feedId);

    /**
     * The text and the image array go as separate parts of one multipart request. The
     * annotations give no part name, so each Part must carry its own.
     */
    @Multipart
    @POST("feeds")
    Call<FdResponse<Feed>> createFeed(@Header("x-access-token") String apiToken, @Part MultipartBody.Part content, @Part MultipartBody.Part[] images);

    /**
     * Comments page like feeds, with the feed ID in the path and the page in the query.
     */
    @GET("feeds/{feedId}/comments")
    Call<FdResponse<Pagination<Comment>>> getComments(@Header("x-access-token") String apiToken, @Path("feedId") String feedId, @Query ("page") int page);

    @POST("feeds/{feedId}/comments")
    Call<FdResponse<Comment>> sendComment(@Header("x-access-token") String apiToken, @Path("feedId") String feedId, @Body CommentBodyContent content);
}
