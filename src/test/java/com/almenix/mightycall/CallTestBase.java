package com.almenix.mightycall;

import org.junit.After;
import org.junit.Before;

import stubs.sipengine.VoipEngine;

/** Tests that place or take calls: the engine stand-in fresh before each test, and its calls ended with it (the call state is process-wide). */
public abstract class CallTestBase extends ServerTestBase {
    protected final VoipEngine engine = VoipEngine.getInstance();

    @Before
    public void resetEngine() {
        engine.reset();
    }

    @After
    public void endCalls() {
        MightyCallApplication.getInstance().getSIPManager().hangupAllLines();
    }
}
