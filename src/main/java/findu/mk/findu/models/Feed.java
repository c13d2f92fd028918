package findu.mk.findu.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A feed post by a user, or by a shop when shop is set. likes holds the users who liked it and
 * comments the ids of its comments.
 */
public class Feed {
    @SerializedName("_id")
    private String id;
    private User user;
    private Shop shop;
    private FeedContent content;
    private List<User> likes;
    private List<String> comments;
    private Date updatedDate;

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public Shop getShop() {
        return shop;
    }

    public FeedContent getContent() {
        return content;
    }

    public List<User> getLikes() {
        return likes;
    }

    public List<String> getComments() {
        return comments;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }
}
