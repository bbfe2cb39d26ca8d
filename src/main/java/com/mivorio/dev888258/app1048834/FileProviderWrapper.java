/*
 * A FileProvider subclass with no added code, so it can be declared as its own provider.
 */
package com.mivorio.dev888258.app1048834;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
