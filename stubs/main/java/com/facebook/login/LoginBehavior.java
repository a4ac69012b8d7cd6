// Stand-in for the Facebook SDK (com.facebook.login.LoginBehavior): how the login screen logs in.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    WEB_ONLY
}
