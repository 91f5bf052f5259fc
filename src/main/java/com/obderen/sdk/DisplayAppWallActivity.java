package com.obderen.sdk;

/**
 * App wall screen with its close button (AppWallCloseListener finishes it); it shows the wall the
 * way the full-screen one does.
 */
public class DisplayAppWallActivity extends DisplayFullscreenAppWallActivity {
}
