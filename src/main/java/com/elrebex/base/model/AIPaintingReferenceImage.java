/*
 * Serializable holder for one reference image URL.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class AIPaintingReferenceImage implements Serializable
{
    /**
     * 参考图[URL]
     */
    public String referenceImageUrl;
}
