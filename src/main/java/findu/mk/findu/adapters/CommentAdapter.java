/*
 * Feeds a RecyclerView with a list of comments and shows a single placeholder row while that list
 * is empty. getItemCount reports at least one item, and getItemViewType picks the placeholder type
 * when the list is empty. onCreateViewHolder then inflates the non-comment layout, and
 * onBindViewHolder leaves that row unbound. Otherwise each row's ViewHolder fills in the author
 * name, text, avatar and relative time from its Comment. The list is held by reference from the
 * constructor, and the mutators change it in place without notifying the RecyclerView.
 */
package findu.mk.findu.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import findu.mk.findu.R;
import findu.mk.findu.models.Comment;
import findu.mk.findu.utils.MomentUtils;
import findu.mk.findu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for the placeholder row shown while the list is empty; it has no data, so
     * onBindViewHolder never binds it.
     */
    public static class NonCommentViewHolder extends RecyclerView.ViewHolder {
        public NonCommentViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks the views up on every call and fills them from the comment. A null or empty avatar
         * link falls back to the bundled pet icon; any other link goes through Utils.fixImageLink
         * before loading.
         */
        public void updateComment(Comment comment) {
            TextView name = itemView.findViewById(R.id.fragment_itemComment_tvName);
            name.setText(comment.getUser().getFullname());

            TextView content = itemView.findViewById(R.id.fragment_itemComment_tvContent);
            content.setText(comment.getContent().getText());

            SimpleDraweeView avatar = itemView.findViewById(R.id.fragment_itemComment_imgAvatar);
            String link = comment.getUser().getAvatar();
            if (link == null || link.isEmpty()) {
                avatar.setActualImageResource(R.drawable.ic_pets_32dp);
            } else {
                avatar.setImageURI(Utils.fixImageLink(link));
            }

            TextView moment = itemView.findViewById(R.id.fragment_itemComment_tvMoment);
            // Shows the creation date relative to now, as MomentUtils renders it with the view's
            // resources.
            moment.setText(MomentUtils.momentFromNow(itemView.getResources(), comment.getCreatedDate()));
        }
    }

    /**
     * The numbers are the view-type ids handed to RecyclerView; ofViewType maps 0 back to
     * NONE_COMMENT and every other number to COMMENT.
     */
    public enum CommentViewType {
        NONE_COMMENT(0),
        COMMENT(1);

        private final int viewType;

        CommentViewType(int viewType) {
            this.viewType = viewType;
        }

        public int getViewType() {
            return viewType;
        }

        public static CommentViewType ofViewType(int viewType) {
            if (viewType == NONE_COMMENT.getViewType()) {
                return NONE_COMMENT;
            }

            return COMMENT;
        }
    }

    private List<Comment> comments;

    public CommentAdapter(List<Comment> comments) {
        this.comments = comments;
    }

    /**
     * While the list is empty, every position (in practice only position 0) gets the placeholder
     * type; otherwise every position is a comment.
     */
    @Override
    public int getItemViewType(int position) {
        if (comments.isEmpty()) {
            return CommentViewType.NONE_COMMENT.getViewType();
        }

        return CommentViewType.COMMENT.getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (CommentViewType.ofViewType(viewType)) {
            case NONE_COMMENT: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item_non_comment, parent, false);
                return new NonCommentViewHolder(view);
            }
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item_comment, parent, false);
                return new ViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The instanceof check keeps the placeholder holder away from comments.get, which would be
        // called on an empty list at position 0.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).updateComment(this.comments.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Never below 1, so an empty list still yields the one placeholder row; three comments
        // give 3.
        return Math.max(comments.size(), 1);
    }

    /**
     * Changes the shared list without notifying the RecyclerView, so the caller has to call a
     * notify method afterwards; the same holds for addComments and addNewComment.
     */
    public void clearComments() {
        this.comments.clear();
    }

    public void addComments(List<Comment> comments) {
        this.comments.addAll(new ArrayList<>(comments));
    }

    /**
     * A new comment goes to index 0 so it is shown first. On an empty list it becomes the only
     * element either way, and row 0 switches from the placeholder type to the comment type.
     */
    public void addNewComment(Comment comment) {
        if (this.comments.size() > 0) {
            this.comments.add(0, comment);
        }else {
            this.comments.add(comment);
        }
    }

    /**
     * Returns -1 when the comment is not in the list; the match uses Comment.equals.
     */
    public int getIndexOfElement(Comment comment) {
        return this.comments.indexOf(comment);
    }
}
