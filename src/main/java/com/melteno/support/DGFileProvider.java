/*
 * Empty FileProvider subclass through which DGDownloadManagerEx builds content URIs.
 */
package com.melteno.support;

import androidx.core.content.FileProvider;

public class DGFileProvider extends FileProvider {
    public DGFileProvider() {
    }
}
