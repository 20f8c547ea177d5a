// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview, not served), with only the members EditActivity calls.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: the item's distance from the centre in item widths, clamped to -1..1 (0 is the centred item). */
    void transformItem(View item, float position);
}
