/*
 * Keeps one request's parameter map, locale, home MCC and transaction id in inheritable thread
 * locals. setAll and setTransactionId fill them, the getters read them, and unsetAll clears all
 * four. Threads started after the values are set inherit them.
 */
package com.evririo.start.server.recommender.common;

import java.util.Map;

public class ThreadLocalRequestParams {
    private static final ThreadLocal<String> threadLocalHomeMcc = new InheritableThreadLocal<>();
    private static final ThreadLocal<String> threadLocalLocale = new InheritableThreadLocal<>();
    private static final ThreadLocal<Long> threadLocalTransactionId = new InheritableThreadLocal<>();
    private static final ThreadLocal<Map<String, String>> threadLocalUserParams = new InheritableThreadLocal<>();

    static public String getHomeMcc() {
        return threadLocalHomeMcc.get();
    }

    static public String getLocale() {
        return threadLocalLocale.get();
    }

    static public Long getTransactionId() {
        return threadLocalTransactionId.get();
    }

    /**
     * Needs setAll to have run on this thread, or on its parent before the thread started.
     * Otherwise the map is null and this call throws NullPointerException.
     */
    static public String getUserParameter(String parameterName) {
        return threadLocalUserParams.get().get(parameterName);
    }

    static public void setAll(Map<String, String> requestParms) {
        threadLocalUserParams.set(requestParms);
        // "locale" wins over "local". With neither key present, the locale this thread already
        // holds stays.
        if (requestParms.containsKey("locale"))
            threadLocalLocale.set(requestParms.get("locale"));
        else if (requestParms.containsKey("local"))
            threadLocalLocale.set(requestParms.get("local"));

        if (requestParms.containsKey("home_mcc"))
            threadLocalHomeMcc.set(requestParms.get("home_mcc"));
    }

    static public void setTransactionId(long transactionId) {
        threadLocalTransactionId.set(transactionId);
    }

    /**
     * Without this, a reused thread keeps the last request's values.
     */
    static public void unsetAll() {
        threadLocalLocale.remove();
        threadLocalHomeMcc.remove();
        threadLocalTransactionId.remove();
        threadLocalUserParams.remove();
    }
}
