/*
 * Binds FeedFragment's list, refresh container and post button from a root view and sends button
 * clicks to onCreatePostClick. unbind reverses this once, clearing the fields and the listener; a
 * second call throws.
 */
package findu.mk.findu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import at.markushi.ui.CircleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.liaoinstan.springview.widget.SpringView;

public class FeedFragment_ViewBinding implements Unbinder {
  private FeedFragment target;

  private View createPostBtnView;

  @UiThread
  public FeedFragment_ViewBinding(final FeedFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_feed_rcv, "field 'mRecyclerView'", RecyclerView.class);
    target.mSpringView = Utils.findRequiredViewAsType(source, R.id.fragment_feed_springView, "field 'mSpringView'", SpringView.class);
    // One lookup serves both the field and the click handler; the description string appears in
    // the error if the view is missing.
    view = Utils.findRequiredView(source, R.id.fragment_feed_btnCreatePost, "field 'mCreatePostBtn' and method 'onCreatePostClick'");
    target.mCreatePostBtn = Utils.castView(view, R.id.fragment_feed_btnCreatePost, "field 'mCreatePostBtn'", CircleButton.class);
    // Kept so unbind can remove the listener from this exact view.
    createPostBtnView = view;
    // The debouncing listener drops clicks that follow too soon after another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCreatePostClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedFragment target = this.target;
    // Nulling target makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSpringView = null;
    target.mCreatePostBtn = null;

    createPostBtnView.setOnClickListener(null);
    createPostBtnView = null;
  }
}
