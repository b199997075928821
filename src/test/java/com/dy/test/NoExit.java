package com.dy.test;

import java.security.Permission;

/** Stops System.exit, so that the program's restart ends in an exception instead of the test JVM. */
public class NoExit extends SecurityManager {
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
        throw new SecurityException("exit " + status);
    }
}
