package findu.mk.findu.models;

/**
 * Request body of a new comment: the comment text under "content".
 */
public class CommentBodyContent {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
