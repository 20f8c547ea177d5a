/*
 * Gson type token that lets SpliceDetectCallback parse a splice JSON file into an ArrayList of
 * DesignDetectItem.
 */
package app.editor;

import com.elrebex.base.model.DesignDetectItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class DetectItemListToken extends TypeToken<ArrayList<DesignDetectItem>> {
    final SpliceDetectCallback parent;

    DetectItemListToken(SpliceDetectCallback parent) {
        this.parent = parent;
    }
}
