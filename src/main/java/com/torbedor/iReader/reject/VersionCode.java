package com.torbedor.iReader.reject;

import java.lang.annotation.Documented;

/** The app version from which plugins may use the member. */
@Documented
public @interface VersionCode {
    int value();
}
