/*
 * Fills the same three ordinal-to-case tables for PlaylistStatus, PlayerState and RepeatMode, once
 * at class load, so switches can pick a branch by indexing an int array with a constant's ordinal.
 */
package com.mivorio.dev130378.app295280;

final class EnumSwitchMaps2 {

    static final int $SwitchMap$com$mivorio$dev130378$app295280$PlaylistError[];
    static final int $SwitchMap$com$mivorio$dev130378$app295280$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev130378$app295280$RepeatMode[];

    static 
    {
        // The table length follows values().length, and any constant not listed below keeps the
        // default 0, which selects none of the numbered cases.
        $SwitchMap$com$mivorio$dev130378$app295280$PlaylistError = new int[PlaylistStatus.values().length];
        // NoSuchFieldError is caught around each entry on its own, so a constant absent at run
        // time only leaves its own slot at 0 and the rest of the table is still built.
        try {
            $SwitchMap$com$mivorio$dev130378$app295280$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError _ex) { }
        try {
            $SwitchMap$com$mivorio$dev130378$app295280$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError _ex) { }
        try {
            $SwitchMap$com$mivorio$dev130378$app295280$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError _ex) { }
        $SwitchMap$com$mivorio$dev130378$app295280$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app295280$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError _ex) { }
        try {
            $SwitchMap$com$mivorio$dev130378$app295280$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError _ex) { }
        try {
            $SwitchMap$com$mivorio$dev130378$app295280$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError _ex) { }
        try {
            $SwitchMap$com$mivorio$dev130378$app295280$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError _ex) { }
        // Example: ALL_TRACKS yields 3 and OFF yields 1 regardless of where they sit in the enum's
        // declaration order.
        $SwitchMap$com$mivorio$dev130378$app295280$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app295280$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError _ex) { }
        try {
            $SwitchMap$com$mivorio$dev130378$app295280$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError _ex) { }
        try {
            $SwitchMap$com$mivorio$dev130378$app295280$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError _ex) { }
    }
}
