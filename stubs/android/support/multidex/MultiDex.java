// Stand-in for the legacy support-library MultiDex: the JVM loads every class from the classpath,
// so there are no secondary dex files to install.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
