package com.mivorio.dev130378.app295280;

/**
 * Holds one shared ConstructorToken, built once when this class initializes.
 */
final class ConstructorTokenHolder {
    public static final ConstructorToken token = new ConstructorToken((byte) 0);
}
