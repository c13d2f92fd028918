package findu.mk.findu.models;

import java.util.Date;

/**
 * A comment on a feed post, with its author and text.
 */
public class Comment {
    private User user;
    private FeedContent content;
    private Date createdDate;

    public User getUser() {
        return user;
    }

    public FeedContent getContent() {
        return content;
    }

    public Date getCreatedDate() {
        return createdDate;
    }
}
