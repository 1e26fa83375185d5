/*
 * Resolves a named file in a "datastore" folder under the application's private files directory,
 * rejecting null arguments first.
 */
package datastore;

import android.content.Context;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public abstract class DataStoreFiles {
    public static final File datastoreFile(Context c, String fileName) {
        Intrinsics.checkNotNullParameter(c, "<this>");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        return new File(c.getApplicationContext().getFilesDir(), Intrinsics.stringPlus("datastore/", fileName));
    }
}
