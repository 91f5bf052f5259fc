package com.evririo.lockscreen;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * A test class whose servers a LocalServer plays: one server for the class, started before its
 * first test and stopped after its last, its answers and requests forgotten before each test.
 */
public abstract class WithLocalServer {
    protected static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Before
    public void resetServer() {
        server.reset();
    }
}
