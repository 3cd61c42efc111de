package com.valsatra.distributor;

import androidx.core.content.FileProvider;

/**
 * FileProvider subclass for sharing files with other applications.
 */

public class GenericFileProvider extends FileProvider {
}
