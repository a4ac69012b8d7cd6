/*
 * Maps integer error codes to fixed English messages and wraps them, with a domain and an optional
 * cause, in GamebaseException. Every factory takes its base text from newErrorMessage. The append
 * variants add the caller's detail after a space. Codes without a case get a generic message that
 * names the code. isSuccess treats only a null exception as success, whatever code an exception
 * carries.
 */
package com.pridalio.android.gamebase.base;

import androidx.annotation.Nullable;

/**
 * Builds {@link GamebaseException}s from the common error codes and their standard messages.
 */
public final class GamebaseError {
    private GamebaseError() {
    }

    public static boolean isSuccess(@Nullable GamebaseException exception) {
        return exception == null;
    }

    public static GamebaseException newError(String domain, int code) {
        return new GamebaseException(domain, code, newErrorMessage(code));
    }

    public static GamebaseException newError(String domain, int code, @Nullable Throwable cause) {
        return new GamebaseException(domain, code, newErrorMessage(code), cause);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, @Nullable String message) {
        return new GamebaseException(domain, code, appendMessage(code, message));
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, @Nullable String message, @Nullable Throwable cause) {
        return new GamebaseException(domain, code, appendMessage(code, message), cause);
    }

    /**
     * For example, code 3009 with "no gamebaseUrl" gives "IdP login failed. no gamebaseUrl". A
     * null or empty detail leaves only "IdP login failed.".
     */
    private static String appendMessage(int code, @Nullable String message) {
        String base = newErrorMessage(code);
        if (message == null || message.isEmpty()) {
            return base;
        }
        return base + " " + message;
    }

    /**
     * The standard message of a code.
     */
    public static String newErrorMessage(int code) {
        // The messages group the codes by range: single digits are general, 101 and 110 concern
        // the socket, 2001 to 2004 launching, and 3001 to 3999 authentication. 999 is the general
        // unknown error.
        switch (code) {
            case 0: return "Success.";
            case 1: return "The Gamebase SDK is not initialized.";
            case 2: return "The user is not logged in.";
            case 3: return "Invalid parameter.";
            case 4: return "Invalid JSON format.";
            case 5: return "The user did not grant the permission.";
            case 6: return "Invalid member.";
            case 7: return "Banned member.";
            case 8: return "The same requestor was called more than once.";
            case 9: return "Not a guest or host.";
            case 10: return "Not supported.";
            case 11: return "Not supported on Android below 21.";
            case 101: return "The server did not respond in time (socket response timeout).";
            case 110: return "The connection to the server failed (socket error).";
            case 2001: return "The launching server did not respond.";
            case 2002: return "The launching info is not valid.";
            case 2003: return "Invalid launching status.";
            case 2004: return "The launching request was rejected.";
            case 999: return "An unknown error occurred.";
            case 3001: return "The authentication token was not found.";
            case 3002: return "The authentication token is not valid.";
            case 3009: return "IdP login failed.";
            case 3011: return "The user was logged out.";
            case 3701: return "The game is not playable (launching status).";
            case 3999: return "An unknown authentication error occurred.";
            // An unlisted code still produces text; for example, 4242 gives "An error occurred
            // (code 4242).". This means no factory here builds an exception with an empty message.
            default: return "An error occurred (code " + code + ").";
        }
    }
}
