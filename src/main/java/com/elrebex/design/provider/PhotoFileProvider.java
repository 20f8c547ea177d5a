/*
 * Inherits all FileProvider behavior unchanged and adds no members.
 */
package com.elrebex.design.provider;

import androidx.core.content.FileProvider;

public class PhotoFileProvider extends FileProvider {
}
