package com.zaldera.speedifysdk;

import unnamed.FileProviderBase;

/**
 * Provide a file provider for access restricted -- files (modern android access)
 */
public class LogFileProvider extends FileProviderBase {
}
