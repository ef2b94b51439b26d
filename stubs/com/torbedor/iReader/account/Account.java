package com.torbedor.iReader.account;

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
}
