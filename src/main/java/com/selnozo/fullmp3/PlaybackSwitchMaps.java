/*
 * Holds one int array per enum, indexed by each constant's ordinal and holding that constant's
 * case number from 1 upward. A switch can then branch on a fixed number rather than on the
 * ordinal. The arrays are filled once, when the class is first loaded. A constant missing at run
 * time throws NoSuchFieldError, which is caught, so its slot stays 0 and only that case is lost.
 */
package com.selnozo.fullmp3;

// Ordinal lookup tables for switch statements over the player enums.
final class PlaybackSwitchMaps
{
   /**
    * PlaybackState: SEQUENTIAL is 1 and SHUFFLE is 2; any other constant stays 0.
    */
   static final int[] $SwitchMap$com$selnozo$fullmp3$PlaybackState = new int[PlaybackState.values().length];
   /**
    * ErrorType: ERROR_SAVING is 1, ERROR_LOADING is 2 and ERROR_EXPANDING is 3.
    */
   static final int[] $SwitchMap$com$selnozo$fullmp3$ErrorType;
   /**
    * PlayerState: Preparing is 1, Stopped is 2, Playing is 3 and Paused is 4.
    */
   static final int[] $SwitchMap$com$selnozo$fullmp3$PlayerState;
   /**
    * RepeatMode: OFF is 1, ONE_TRACK is 2 and ALL_TRACKS is 3.
    */
   static final int[] $SwitchMap$com$selnozo$fullmp3$RepeatMode;

   /**
    * Each array is sized from values().length before its slots are written, so every ordinal has a
    * slot and a slot left at 0 matches no case.
    */
   static
   {
      try
      {
         $SwitchMap$com$selnozo$fullmp3$PlaybackState[PlaybackState.SEQUENTIAL.ordinal()] = 1;
      }
      catch (NoSuchFieldError e) {}
      try
      {
         $SwitchMap$com$selnozo$fullmp3$PlaybackState[PlaybackState.SHUFFLE.ordinal()] = 2;
      }
      catch (NoSuchFieldError e) {}
      
      $SwitchMap$com$selnozo$fullmp3$ErrorType = new int[ErrorType.values().length];
      try
      {
         $SwitchMap$com$selnozo$fullmp3$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
      }
      catch (NoSuchFieldError e) {}
      try
      {
         $SwitchMap$com$selnozo$fullmp3$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
      }
      catch (NoSuchFieldError e) {}
      try
      {
         $SwitchMap$com$selnozo$fullmp3$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
      }
      catch (NoSuchFieldError e) {}
      
      $SwitchMap$com$selnozo$fullmp3$PlayerState = new int[PlayerState.values().length];
      try
      {
         $SwitchMap$com$selnozo$fullmp3$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      }
      catch (NoSuchFieldError e) {}
      try
      {
         $SwitchMap$com$selnozo$fullmp3$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      }
      catch (NoSuchFieldError e) {}
      try
      {
         $SwitchMap$com$selnozo$fullmp3$PlayerState[PlayerState.Playing.ordinal()] = 3;
      }
      catch (NoSuchFieldError e) {}
      try
      {
         $SwitchMap$com$selnozo$fullmp3$PlayerState[PlayerState.Paused.ordinal()] = 4;
      }
      catch (NoSuchFieldError e) {}
      
      $SwitchMap$com$selnozo$fullmp3$RepeatMode = new int[RepeatMode.values().length];
      try
      {
         $SwitchMap$com$selnozo$fullmp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      }
      catch (NoSuchFieldError e) {}
      try
      {
         $SwitchMap$com$selnozo$fullmp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      }
      catch (NoSuchFieldError e) {}
      try
      {
         $SwitchMap$com$selnozo$fullmp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      }
      catch (NoSuchFieldError e) {}
   }
}
