/*
 * Pairs the shop-items view and presenter: the presenter fetches the items, and the view receives
 * either the list or an error message text.
 */
package findu.mk.findu.profile;

import findu.mk.findu.BasePresenter;
import findu.mk.findu.BaseView;
import findu.mk.findu.models.ShopItem;

import java.util.List;

public interface ShopItemProfileContract {

    interface View extends BaseView<Presenter> {

        void showShopItems(List<ShopItem> mItems);
        void showErrorConnection(String message);
    }

    interface Presenter extends BasePresenter {

        void populateShopItems();
    }
}
