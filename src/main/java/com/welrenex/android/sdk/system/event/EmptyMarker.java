/*
 * Package-private class declared with no fields or methods.
 */
package com.welrenex.android.sdk.system.event;

class EmptyMarker {
}
