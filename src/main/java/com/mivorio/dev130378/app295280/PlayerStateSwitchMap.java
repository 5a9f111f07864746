/*
 * Builds lookup tables that turn the ordinal of a PlaylistStatus, PlayerState or RepeatMode
 * constant into a small case number for switch statements, numbered from 1 upward in the order
 * listed. Constants that are not listed keep the default 0.
 */
package com.mivorio.dev130378.app295280;

final class PlayerStateSwitchMap
{
  static final int[] playlistResultMap = new int[PlaylistStatus.values().length];
  static final int[] playerStateMap;
  static final int[] repeatModeMap;
  
  static
  {
    // Each assignment sits in its own try, so a constant missing from the enum at run time leaves
    // only its own slot at 0 and the rest of the tables are still filled.
    try
    {
      playlistResultMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError1) {}
    try
    {
      playlistResultMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError2) {}
    try
    {
      playlistResultMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError3) {}
    playerStateMap = new int[PlayerState.values().length];
    try
    {
      // Example: whatever ordinal Preparing has, that slot holds 1, while Paused's slot holds 4.
      playerStateMap[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError4) {}
    try
    {
      playerStateMap[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError5) {}
    try
    {
      playerStateMap[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError6) {}
    try
    {
      playerStateMap[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError7) {}
    repeatModeMap = new int[RepeatMode.values().length];
    try
    {
      repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError8) {}
    try
    {
      repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError9) {}
    try
    {
      repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError10) {}
  }
}
