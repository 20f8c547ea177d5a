/*
 * Declares an empty model class with no fields or methods.
 */
package com.elrebex.base.model;

public class LocalWorksModel
{
}
