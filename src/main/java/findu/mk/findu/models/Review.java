package findu.mk.findu.models;

import java.util.Date;

/**
 * A review of a shop or shop item. When posting, user carries only the author's id.
 */
public class Review {
    private User user;
    private String content;
    private int noStar;
    private Date lastUpdated;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNoStar(int noStar) {
        this.noStar = noStar;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }
}
