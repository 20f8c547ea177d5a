package com.elrebex.base.edit;

import java.util.Comparator;

/**
 * Orders ascending by order. Subtraction is safe for the small non-negative orders set in
 * applyEffects.
 */
class LayerOrderComparator implements Comparator<CanvasRenderer.RenderLayer>
{
    @Override
    public int compare(CanvasRenderer.RenderLayer colourLayer, CanvasRenderer.RenderLayer t1)
    {
        return colourLayer.order - t1.order;
    }
}
