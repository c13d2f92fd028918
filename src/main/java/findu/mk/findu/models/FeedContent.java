package findu.mk.findu.models;

import java.util.List;

/**
 * The body of a feed post or of a comment: its text and, for posts, its image links.
 */
public class FeedContent {
    private String text;
    private List<String> images;

    public String getText() {
        return text;
    }

    public List<String> getImages() {
        return images;
    }
}
