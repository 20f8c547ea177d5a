/*
 * Subclasses FileProvider without adding code, so all behavior is inherited.
 */
package com.dalnevel.poster.provider;

import androidx.core.content.FileProvider;

public class PhotoFileProvider extends FileProvider {
}
