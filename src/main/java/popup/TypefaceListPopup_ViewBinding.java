/*
 * Assigns the typeface popup's RecyclerView field and routes the confirm button to onConfirmClick;
 * unbind undoes both.
 */
package popup;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.base.R;

public class TypefaceListPopup_ViewBinding implements Unbinder {
  private TypefaceListPopup target;

  private View confirmView;

  @UiThread
  public TypefaceListPopup_ViewBinding(final TypefaceListPopup target, View source) {
    this.target = target;

    View view;
    // Runs inside the popup's constructor, so the field is set before setupRecyclerView uses it; a
    // missing or mistyped view throws.
    target.mTypefaceRecyView = Utils.findRequiredViewAsType(source, R.id.recy_view, "field 'mTypefaceRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.confirm_btn, "method 'onConfirmClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call throws; the local copy lets the field be cleared after this.target is nulled.
    TypefaceListPopup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTypefaceRecyView = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
