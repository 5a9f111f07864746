/*
 * Token type that can be created only within this package, through its byte-argument constructor.
 */
package com.mivorio.dev130378.app295280;

public final class AltConstructorToken {
    private AltConstructorToken() {
    }

    AltConstructorToken(byte b) {
        this();
    }
}
