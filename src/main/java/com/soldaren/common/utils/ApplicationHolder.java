/*
 * Holds the process's Application in a volatile static field, so a value set on one thread is seen
 * on others. setApplication must run before getAppContext, because getAppContext dereferences the
 * field and throws NullPointerException while it is unset.
 */
package com.soldaren.common.utils;

import android.app.Application;
import android.content.Context;

public class ApplicationHolder {

    private static volatile Application application;

    public static Application getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return getApplication().getApplicationContext();
    }

    public static void setApplication(Application application) {
        ApplicationHolder.application = application;
    }
}
