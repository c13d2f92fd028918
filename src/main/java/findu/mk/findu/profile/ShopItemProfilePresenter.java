/*
 * Loads a shop's items from the server for ShopItemProfileFragment. start builds the ShopItemAPI
 * service from ApiClient's Retrofit client, and populateShopItems, which must come after it, sends
 * an asynchronous list request with the access token and the shop id. The callback passes the
 * response content to showShopItems or a message to showErrorConnection.
 */
package findu.mk.findu.profile;

import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Shop;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.services.ShopItemAPI;
import findu.mk.findu.utils.ApiClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopItemProfilePresenter implements ShopItemProfileContract.Presenter {
    private final String mAccessToken;
    private final Shop mShop;
    private final ShopItemProfileContract.View mView;

    /**
     * Null until start runs; populateShopItems depends on it.
     */
    private ShopItemAPI mShopItemApiService;

    public ShopItemProfilePresenter(String accessToken, Shop shop, ShopItemProfileContract.View view) {
        mAccessToken = accessToken;
        mShop = shop;
        mView = view;
    }

    @Override
    public void start() {
        mShopItemApiService = ApiClient.getClient().create(ShopItemAPI.class);
    }

    @Override
    public void populateShopItems() {
        Call<FdResponse<List<ShopItem>>> call = mShopItemApiService.list(mAccessToken, mShop.get_id());
        // enqueue runs the request off the calling thread, and Retrofit delivers callbacks on the
        // Android main thread, so the view can be updated directly.
        call.enqueue(new Callback<FdResponse<List<ShopItem>>>() {
            @Override
            public void onResponse(Call<FdResponse<List<ShopItem>>> call, Response<FdResponse<List<ShopItem>>> response) {
                // Only a 2xx status counts as success; its body content goes to the view as it
                // stands.
                if (response.isSuccessful())
                    mView.showShopItems(response.body().getContent());
                else
                    // Retrofit leaves the body empty on error responses
                    mView.showErrorConnection(response.body() != null
                            ? response.body().getMessage() : response.message());
            }

            @Override
            public void onFailure(Call<FdResponse<List<ShopItem>>> call, Throwable t) {
                // Network and parsing failures land here with the exception's message, which can
                // be null.
                mView.showErrorConnection(t.getMessage());
            }
        });
    }
}
