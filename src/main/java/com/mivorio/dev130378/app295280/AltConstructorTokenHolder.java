package com.mivorio.dev130378.app295280;

/**
 * Holds one shared AltConstructorToken, built once when this class initializes.
 */
final class AltConstructorTokenHolder {
    public static final AltConstructorToken altToken = new AltConstructorToken((byte) 0);
}
