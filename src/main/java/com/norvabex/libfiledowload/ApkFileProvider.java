package com.norvabex.libfiledowload;

import android.support.v4.content.FileProvider;

/**
 * Content Provider that shares files.
 */
public class ApkFileProvider extends FileProvider {
}
