/*
 * Marker type that makes each implementing response model Serializable and adds no methods.
 */
package com.elrebex.base.response.ICommon;

import java.io.Serializable;

public interface IModel extends Serializable
{

}
