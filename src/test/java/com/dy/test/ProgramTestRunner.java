/*
 * Gives Robolectric a build-system configuration chosen per program, so tests of P1 and P2 share
 * one test tree but load different manifests and resources. A subclass names the program,
 * getBuildSystemApiProperties loads the properties file in the folder of that name, and a test
 * class picks its program through @RunWith.
 */
package com.dy.test;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Runs a test against one program's manifest and resource apk: those named in /&lt;program&gt;/test_config.properties.
 */
public abstract class ProgramTestRunner extends RobolectricTestRunner {

    protected ProgramTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * The folder on the test classpath that holds this program's test_config.properties.
     */
    protected abstract String program();

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        try (InputStream in = ProgramTestRunner.class.getResourceAsStream("/" + program() + "/test_config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // A file that can't be read stops the run instead of leaving Robolectric with empty
            // properties.
            throw new IllegalStateException(e);
        }
        return properties;
    }

    /** P1 aikexue's tests. */
    public static class Aikexue extends ProgramTestRunner {
        public Aikexue(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected String program() {
            return "aikexue";
        }
    }

    /** P2 kuxiao's tests. */
    public static class Kuxiao extends ProgramTestRunner {
        public Kuxiao(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected String program() {
            return "kuxiao";
        }
    }
}
