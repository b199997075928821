package com.dy.sso.view;

/**
 * Called once logged out, with the server's message.
 */
public interface LogoutListener {
    void onLogout(String msg);
}
