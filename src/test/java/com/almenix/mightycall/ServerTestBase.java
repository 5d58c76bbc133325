package com.almenix.mightycall;

import org.junit.Before;
import org.junit.BeforeClass;

import java.io.IOException;

import stubs.server.StandInServer;

/** Tests against the stand-in server: the one shared server, and before each test its seed again and Device.setUp. */
public abstract class ServerTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startSharedServer() throws IOException {
        server = StandInServer.shared();
    }

    @Before
    public void resetServerAndDevice() throws IOException {
        server.reset();
        Device.setUp();
    }
}
