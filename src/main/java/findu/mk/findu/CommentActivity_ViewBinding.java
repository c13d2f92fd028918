/*
 * Connects CommentActivity's annotated fields and click methods to views looked up by id under a
 * root view. The one-argument constructor uses the activity window's decor view as that root. Each
 * required lookup fails at once if the id is missing or has another type. Both click listeners are
 * debounced and call straight into the activity. unbind clears the fields and the listeners and
 * may run only once.
 */
package findu.mk.findu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.liaoinstan.springview.widget.SpringView;

public class CommentActivity_ViewBinding implements Unbinder {
  private CommentActivity target;

  /**
   * Kept so that unbind can remove the send button's listener.
   */
  private View view7f090020;

  /**
   * Kept so that unbind can remove the back button's listener.
   */
  private View view7f09001f;

  @UiThread
  public CommentActivity_ViewBinding(CommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentActivity_ViewBinding(final CommentActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_feedDetails_rcv, "field 'mRecyclerView'", RecyclerView.class);
    target.mSpringView = Utils.findRequiredViewAsType(source, R.id.activity_feedDetails_swipe, "field 'mSpringView'", SpringView.class);
    target.mEditTxtComment = Utils.findRequiredViewAsType(source, R.id.activity_feedDetails_editTxtComment, "field 'mEditTxtComment'", EditText.class);
    // The send view serves as both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.activity_feedDetails_btnSend, "field 'mBtnSend' and method 'onSendPressed'");
    target.mBtnSend = Utils.castView(view, R.id.activity_feedDetails_btnSend, "field 'mBtnSend'", ImageButton.class);
    view7f090020 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSendPressed();
      }
    });
    // The back button has only a click method and no field.
    view = Utils.findRequiredView(source, R.id.activity_feedDetails_btnBack, "method 'back'");
    view7f09001f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentActivity target = this.target;
    // A second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so that the check above catches any repeated call.
    this.target = null;

    target.mRecyclerView = null;
    target.mSpringView = null;
    target.mEditTxtComment = null;
    target.mBtnSend = null;

    view7f090020.setOnClickListener(null);
    view7f090020 = null;
    view7f09001f.setOnClickListener(null);
    view7f09001f = null;
  }
}
