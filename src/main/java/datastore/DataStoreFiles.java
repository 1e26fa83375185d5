package datastore;

import util.Checks;

import android.content.Context;

import java.io.File;

public abstract class DataStoreFiles {
    public static final File datastoreFile(Context c, String fileName) {
        // The files directory comes from the application context, so every Context of the app
        // resolves to the same file.
        Checks.checkParameterNotNull(c, "<this>");
        Checks.checkParameterNotNull(fileName, "fileName");
        return new File(c.getApplicationContext().getFilesDir(), Checks.concat("datastore/", fileName));
    }
}
