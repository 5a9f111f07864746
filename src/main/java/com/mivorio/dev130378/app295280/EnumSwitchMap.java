/*
 * Builds lookup tables that turn the ordinals of PlaylistStatus, PlayerState and RepeatMode into
 * small case numbers starting at 1, so that a switch over one of these enums can branch on a plain
 * int. Each table is sized to its enum's full value count and filled once, in the static
 * initializer, when the class first loads.
 */
package com.mivorio.dev130378.app295280;

final class EnumSwitchMap
{

    EnumSwitchMap()
    {
    }

    /**
     * Constants not listed below keep the default 0, which matches no case; for example,
     * ERROR_SAVING maps to 1, and any PlaylistStatus other than the three named maps to 0.
     */
    static final int playlistErrorMap[] = new int[PlaylistStatus.values().length];
    static final int playerStateMap[];
    static final int repeatModeMap[];

    static 
    {
        // Each store sits in its own try block, so a NoSuchFieldError for a constant absent from
        // the loaded enum leaves only that entry at 0 while the rest still fill.
        try
        {
            playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        playerStateMap = new int[PlayerState.values().length];
        try
        {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        repeatModeMap = new int[RepeatMode.values().length];
        try
        {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
    }
}
