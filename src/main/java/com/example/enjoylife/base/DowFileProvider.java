/*
 * An empty FileProvider subclass; all of its behaviour comes from FileProvider.
 */
package com.example.enjoylife.base;

import androidx.core.content.FileProvider;

public class DowFileProvider extends FileProvider {
}
