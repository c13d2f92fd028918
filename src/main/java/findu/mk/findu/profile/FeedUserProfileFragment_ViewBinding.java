/*
 * Connects the fragment's mRecyclerView field to the fragment_profileFeed_rcv view on construction
 * and clears it on unbind. findRequiredViewAsType fails if that view is missing or of another
 * type, and a second unbind throws because the target has already been cleared.
 */
package findu.mk.findu.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import findu.mk.findu.R;

public class FeedUserProfileFragment_ViewBinding implements Unbinder {
  private FeedUserProfileFragment target;

  @UiThread
  public FeedUserProfileFragment_ViewBinding(FeedUserProfileFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_profileFeed_rcv, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedUserProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
