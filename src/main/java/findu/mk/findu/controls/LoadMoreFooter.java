/*
 * Footer for a SpringView list: a title and a progress spinner that are shown while loading runs
 * and hidden once it finishes. getView must run before onStartAnim or onFinishAnim, because it is
 * what finds both views; the drag callbacks do nothing.
 */
package findu.mk.findu.controls;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liaoinstan.springview.container.BaseFooter;

import findu.mk.findu.R;

public class LoadMoreFooter extends BaseFooter {
    private Context context;
    /**
     * Drawable resource used as the spinner's indeterminate drawable; the one-argument constructor
     * uses progress_small.
     */
    private int rotationSrc;

    private TextView footerTitle;
    private ProgressBar footerProgressbar;

    public LoadMoreFooter(Context context) {
        this(context, R.drawable.progress_small);
    }


    public LoadMoreFooter(Context context, int rotationSrc) {
        this.context = context;
        this.rotationSrc = rotationSrc;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Inflated with attachToRoot true, so the returned view is the container, and the title
        // and spinner are looked up inside it.
        View view = inflater.inflate(R.layout.fragment_load_more_footer, viewGroup, true);
        footerTitle = view.findViewById(R.id.fragment_loadMoreFooter_tvTitle);
        footerTitle.setText(getTitle());
        footerProgressbar = view.findViewById(R.id.fragment_loadMoreFooter_progressbar);
        footerProgressbar.setIndeterminateDrawable(ContextCompat.getDrawable(context, rotationSrc));

        return view;
    }

    @Override
    public void onPreDrag(View rootView) {
    }

    @Override
    public void onDropAnim(View rootView, int dy) {
    }

    @Override
    public void onLimitDes(View rootView, boolean upORdown) {
    }

    @Override
    public void onStartAnim() {
        footerTitle.setVisibility(View.VISIBLE);
        footerProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishAnim() {
        footerTitle.setVisibility(View.INVISIBLE);
        footerProgressbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Fixed title text; a subclass can override it to change the label.
     */
    protected String getTitle() {
        return "Tải thêm bình luận";
    }
}
