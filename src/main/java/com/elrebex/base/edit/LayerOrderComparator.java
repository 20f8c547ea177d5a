/*
 * Sorts render layers by ascending order value, so lower-order layers are drawn first.
 */
package com.elrebex.base.edit;

import java.util.Comparator;

class LayerOrderComparator implements Comparator<CanvasRenderer.RenderLayer>
{
    @Override
    public int compare(CanvasRenderer.RenderLayer layer1, CanvasRenderer.RenderLayer layer2)
    {
        return layer1.order - layer2.order;
    }
}
