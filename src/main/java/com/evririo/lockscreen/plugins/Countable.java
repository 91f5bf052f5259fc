/*
 * Anything that reports one integer count, as plugin notifications do.
 */
package com.evririo.lockscreen.plugins;

public interface Countable {

    int getCount();
}
