/*
 * Declares an empty model class with no fields or methods.
 */
package com.dalnevel.poster.model;

public class LocalWorksModel {

}
