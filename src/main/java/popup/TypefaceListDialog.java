package popup;

import android.content.Context;
import android.view.View;

/**
 * The typeface list as the text editor opens it: the same bottom list, shown over the given view.
 */
public class TypefaceListDialog extends TypefaceListPopup {

    public TypefaceListDialog(Context context) {
        super(context);
    }

    public void showAt(View parent) {
        showAtBottom(parent);
    }
}
