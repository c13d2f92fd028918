/*
 * Header for a SpringView list: an arrow that turns in onLimitDes, a spinner shown while loading
 * runs, and a title. Both turn animations are built once in the constructor. getView finds the
 * views and must run before any other callback touches them. onStartAnim and onFinishAnim swap the
 * arrow and the spinner.
 */
package findu.mk.findu.controls;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liaoinstan.springview.container.BaseHeader;

import findu.mk.findu.R;

public class LoadMoreHeader extends BaseHeader {
    private ImageView headerArrow;
    private ProgressBar headerProgressbar;

    /**
     * Duration in milliseconds of each arrow turn.
     */
    private final int ROTATE_ANIM_DURATION = 180;
    private RotateAnimation mRotateUpAnim;
    private RotateAnimation mRotateDownAnim;
    private long freshTime;

    private Context context;
    private int rotationSrc;
    private int arrowSrc;

    public LoadMoreHeader(Context context) {
        this(context, R.drawable.progress_small, R.drawable.arrow);
    }

    public LoadMoreHeader(Context context, int rotationSrc, int arrowSrc) {
        this.context = context;
        this.rotationSrc = rotationSrc;
        this.arrowSrc = arrowSrc;

        // Both rotations pivot on the arrow's own centre (0.5 of its width and height), and
        // fillAfter keeps the final angle. The arrow therefore stays at -180 degrees after the up
        // turn until the down turn takes it from -180 back to 0.
        mRotateUpAnim = new RotateAnimation(0.0f, -180f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.fragment_load_more_header, viewGroup, true);
        headerArrow = (ImageView) view.findViewById(R.id.fragment_loadMoreHeader_arrow);
        headerProgressbar = (ProgressBar) view.findViewById(R.id.fragment_loadMoreHeader_progressbar);
        headerProgressbar.setIndeterminateDrawable(ContextCompat.getDrawable(context, rotationSrc));

        headerArrow.setImageResource(arrowSrc);

        TextView tvTitle = (TextView) view.findViewById(R.id.fragment_loadMoreHeader_tvTitle);
        tvTitle.setText(getTitle());
        return view;
    }

    @Override
    public void onPreDrag(View rootView) {
        // Set only while still 0, so repeated drags keep the first time until onStartAnim
        // overwrites it.
        if (freshTime == 0) {
            freshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDropAnim(View rootView, int dy) {

    }

    @Override
    public void onLimitDes(View rootView, boolean upORdown) {
        // Either turn starts only while the arrow is visible; during loading the arrow is
        // invisible, so no turn plays.
        if (!upORdown) {
            //往上
            if (headerArrow.getVisibility() == View.VISIBLE) {
                headerArrow.startAnimation(mRotateUpAnim);
            }
        } else {
            //往下
            if (headerArrow.getVisibility() == View.VISIBLE) {
                headerArrow.startAnimation(mRotateDownAnim);
            }
        }
    }

    @Override
    public void onStartAnim() {
        freshTime = System.currentTimeMillis();
        headerArrow.setVisibility(View.INVISIBLE);
        // clearAnimation drops the kept rotation, so when onFinishAnim shows the arrow again it is
        // at its unrotated angle.
        headerArrow.clearAnimation();
        headerProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishAnim() {
        headerArrow.setVisibility(View.VISIBLE);
        headerProgressbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Fixed title text; a subclass can override it.
     */
    protected String getTitle() {
        return "Tải bình luận";
    }
}
