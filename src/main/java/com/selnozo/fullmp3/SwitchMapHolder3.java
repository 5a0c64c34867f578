/*
 * Holds lookup tables from the constants of four enums to switch case numbers. PlayOrder gets 1
 * and 2, PlaylistStatus and RepeatMode get 1 to 3, and PlayerState gets 1 to 4, so a switch does
 * not depend on declaration order. Each array has one slot per constant and is filled once, on the
 * class's first use. Unlisted constants stay 0, which a switch treats as its default. A
 * NoSuchFieldError for one constant is swallowed and leaves only that slot unset.
 */
package com.selnozo.fullmp3;

final class SwitchMapHolder3
{
  static final int[] $SwitchMap$com$selnozo$fullmp3$PlayOrder = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$selnozo$fullmp3$PlaylistStatus;
  static final int[] $SwitchMap$com$selnozo$fullmp3$PlayerState;
  static final int[] $SwitchMap$com$selnozo$fullmp3$RepeatMode;

  static
  {
    try
    {
      $SwitchMap$com$selnozo$fullmp3$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$selnozo$fullmp3$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    // Only the three error statuses get numbers; any other PlaylistStatus constant reads 0.
    $SwitchMap$com$selnozo$fullmp3$PlaylistStatus = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$selnozo$fullmp3$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$selnozo$fullmp3$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$selnozo$fullmp3$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    $SwitchMap$com$selnozo$fullmp3$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$selnozo$fullmp3$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$selnozo$fullmp3$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$selnozo$fullmp3$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$selnozo$fullmp3$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    // OFF is 1, ONE_TRACK is 2 and ALL_TRACKS is 3, whatever their ordinals are.
    $SwitchMap$com$selnozo$fullmp3$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$selnozo$fullmp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$selnozo$fullmp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$selnozo$fullmp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {}
  }
}
