/*
 * Base type for edits that can set one canvas element to either of two states; subclasses
 * implement applyEnd and applyStart against the stored element.
 */
package app.animation;

import android.content.Context;

import com.elrebex.base.edit.EditElement;

public abstract class ElementAnimation {
    protected Context context;
    protected EditElement element;

    public ElementAnimation(Context context, EditElement element) {
        this.context = context;
        this.element = element;
    }

    public EditElement getElement() {
        return element;
    }

    public abstract void applyEnd();

    public abstract void applyStart();
}
