package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;

/**
 * Stand-in for the sign-in service: the app always runs as one local user, whose lists the local book-list
 * server (stub/BookListServer) holds under the same name.
 */
public class Account {
    public static final String LOCAL_USER = "reader01";
    private static final Account INSTANCE = new Account();

    public static Account getInstance() {
        return INSTANCE;
    }

    public String getUserName() {
        return LOCAL_USER;
    }

    /** The local user is always signed in. */
    public boolean isLoggedIn() {
        return true;
    }

    public String getUserId() {
        return LOCAL_USER;
    }

    /** The signed-in user's p1 parameter of the server's requests: the user id. */
    public String getP1() {
        return LOCAL_USER;
    }

    public String getNickName() {
        return LOCAL_USER;
    }

    /** The avatar's address: the server's picture of the user. */
    public String getUserAvatar() {
        return URL.URL_COVER_DOWNLOAD + LOCAL_USER;
    }
}
