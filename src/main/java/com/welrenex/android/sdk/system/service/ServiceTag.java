/*
 * Empty package-private class with no fields, methods or constructor.
 */
package com.welrenex.android.sdk.system.service;

class ServiceTag {
}
