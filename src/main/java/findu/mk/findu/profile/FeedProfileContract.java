/*
 * Pairs the feed-list view and presenter: the presenter fetches one page of feeds and hands the
 * result either to showFeeds or, as a message, to showErrorConnection.
 */
package findu.mk.findu.profile;

import findu.mk.findu.BasePresenter;
import findu.mk.findu.BaseView;
import findu.mk.findu.models.Feed;

import java.util.List;

public interface FeedProfileContract {
    interface View extends BaseView<Presenter> {
        void showFeeds(List<Feed> feeds);

        void showErrorConnection(String message);
    }

    interface Presenter extends BasePresenter {
        void populateFeeds(int page);
    }
}
