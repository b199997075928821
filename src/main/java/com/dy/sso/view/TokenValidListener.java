package com.dy.sso.view;

/**
 * The answer of a token check.
 */
public interface TokenValidListener {
    void isOk();

    void notOk();
}
