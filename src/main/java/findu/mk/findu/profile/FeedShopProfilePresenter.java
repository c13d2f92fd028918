/*
 * Loads one page of a shop's feed posts through ShopAPI and reports the result to its view. The
 * token, shop and view are fixed at construction, and start creates the API service. populateFeeds
 * then queues an asynchronous call whose callback passes the page's docs list to showFeeds or an
 * error text to showErrorConnection.
 */
package findu.mk.findu.profile;

import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Feed;
import findu.mk.findu.models.Pagination;
import findu.mk.findu.models.Shop;
import findu.mk.findu.services.ShopAPI;
import findu.mk.findu.utils.ApiClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedShopProfilePresenter implements FeedProfileContract.Presenter {
    private final FeedProfileContract.View mView;
    private final String mAccessToken;
    private final Shop mShop;
    private ShopAPI mShopAPI;

    public FeedShopProfilePresenter(String accessToken, Shop shop, FeedProfileContract.View view) {
        mAccessToken = accessToken;
        mShop = shop;
        mView = view;
    }

    @Override
    public void start() {
        // Must run before populateFeeds; until then mShopAPI is null.
        mShopAPI = ApiClient.getClient().create(ShopAPI.class);
    }

    @Override
    public void populateFeeds(final int page) {
        // The request uses the shop's get_id value and the page number as given; the fragment asks
        // for page 1.
        Call<FdResponse<Pagination<Feed>>> call = mShopAPI.getFeeds(mAccessToken, mShop.get_id(), page);
        call.enqueue(new Callback<FdResponse<Pagination<Feed>>>() {
            @Override
            public void onResponse(Call<FdResponse<Pagination<Feed>>> call, Response<FdResponse<Pagination<Feed>>> response) {
                if (response.isSuccessful()) {
                    // Only the docs list inside the paginated content is passed on to the view.
                    List<Feed> feeds = response.body().getContent().getDocs();
                    mView.showFeeds(feeds);
                } else {
                    // error responses carry no parsed body
                    mView.showErrorConnection(response.body() != null ? response.body().getMessage() : response.message());
                }
            }

            @Override
            public void onFailure(Call<FdResponse<Pagination<Feed>>> call, Throwable t) {
                // Reached when no HTTP response is obtained or it cannot be processed; the
                // throwable's message is shown as is.
                mView.showErrorConnection(t.getMessage());
            }
        });
    }
}
