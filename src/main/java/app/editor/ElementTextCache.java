/*
 * Caches the effect style JSON that a canvas page reports for each of its photo and text elements,
 * so getText can return it per element. setPage rebuilds the map from the page's element list,
 * track adds single elements later, and release empties it. The static accessor returns the most
 * recently constructed instance until release clears it.
 */
package app.editor;

import java.util.HashMap;
import java.util.Map;

import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.PhotoEditElement;

public class ElementTextCache{
    /**
     * Overwritten by every constructor call, so the last instance created wins.
     */
    private static ElementTextCache instance;

    private final Map<EditElement, String> textCache = new HashMap<>();
    private CanvasEditController page;
    public ElementTextCache() {
        instance = this;
    }

    public void track(EditElement element) {
        // An element already in the map keeps its first JSON and is not refreshed. This calls
        // page, so setPage must have been given a non-null page first.
        if ((element instanceof PhotoEditElement || element instanceof CanvasTextElement) && !textCache.containsKey(element)) {
            textCache.put(element, page.getEffectStyleJson(element));
        }
    }



    public void release() {
        instance = null;
        textCache.clear();
    }
    public void setPage(CanvasEditController page) {
        // A null page is ignored, and the current page and cache stay as they are.
        if (page == null) {
            return;
        }
        if (page != this.page) {
            if (this.page != null) {
                textCache.clear();
            }
        }
        this.page = page;
        // The map is cleared even when the same page is passed again, so every call rebuilds it
        // from scratch.
        textCache.clear();
        if (page.getElements() == null) {
            return;
        }
        for (EditElement element : page.getElements()) {
            if (element instanceof PhotoEditElement || element instanceof CanvasTextElement) {
                textCache.put(element, page.getEffectStyleJson(element));
            }
        }
    }



    public static ElementTextCache getInstance() {
        return instance;
    }

    public String getText(EditElement element) {
       return textCache.get(element);
    }


}
