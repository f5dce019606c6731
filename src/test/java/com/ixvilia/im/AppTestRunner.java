/*
 * Extends RobolectricTestRunner only to change class loading: classes of the standin.server
 * package come from the parent class loader rather than the sandbox's, so every sandbox sees the
 * same static server.
 */
package com.ixvilia.im;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the stand-in server's classes shared by every sandbox (one server a JVM). Every
 * test class runs with it: a sandbox that a plain RobolectricTestRunner made first is reused, and
 * would load a second server that a sandbox of another graphics mode cannot share.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage stops the sandbox loader from loading and instrumenting this package
        // itself.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.server")
                .build();
    }
}
