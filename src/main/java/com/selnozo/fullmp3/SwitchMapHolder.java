package com.selnozo.fullmp3;

/**
 * Holds the ordinal mappings used by switch statements over the player enums.
 */
final class SwitchMapHolder
{
    /**
     * Each array maps an enum ordinal to a fixed case number starting at 1; a slot left at 0
     * matches no case.
     */
    static final int[] $SwitchMap$com$selnozo$fullmp3$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$selnozo$fullmp3$PlaylistError;
    static final int[] $SwitchMap$com$selnozo$fullmp3$PlayerState;
    static final int[] $SwitchMap$com$selnozo$fullmp3$RepeatMode;

    /**
     * Each entry is filled in its own try block so that a constant missing at run time loses only
     * its own case instead of failing the whole class initialiser.
     */
    static
    {
        try
        {
            $SwitchMap$com$selnozo$fullmp3$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
            // Ignore - just means that switch statement will default to nothing
        }

        try
        {
            $SwitchMap$com$selnozo$fullmp3$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
            // Ignore - just means that switch statement will default to nothing
        }

        // Sized from values() so that every ordinal is a valid index, even for constants not
        // listed below.
        $SwitchMap$com$selnozo$fullmp3$PlaylistError = new int[PlaylistError.values().length];

        try
        {
            $SwitchMap$com$selnozo$fullmp3$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
            // Ignore - just means that switch statement will default to nothing
        }

        try
        {
            $SwitchMap$com$selnozo$fullmp3$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
            // Ignore - just means that switch statement will default to nothing
        }

        try
        {
            $SwitchMap$com$selnozo$fullmp3$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
            // Ignore - just means that switch statement will default to nothing
        }

        // The numbers 1 to 4 are case labels, not the enum's ordinals, so reordering PlayerState
        // leaves switches working.
        $SwitchMap$com$selnozo$fullmp3$PlayerState = new int[PlayerState.values().length];

        try
        {
            $SwitchMap$com$selnozo$fullmp3$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
            // Ignore - just means that switch statement will default to nothing
        }

        try
        {
            $SwitchMap$com$selnozo$fullmp3$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
            // Ignore - just means that switch statement will default to nothing
        }

        try
        {
            $SwitchMap$com$selnozo$fullmp3$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
            // Ignore - just means that switch statement will default to nothing
        }

        try
        {
            $SwitchMap$com$selnozo$fullmp3$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
            // Ignore - just means that switch statement will default to nothing
        }

        // A RepeatMode constant added later gets 0 and falls to the default branch of any switch
        // that uses this map.
        $SwitchMap$com$selnozo$fullmp3$RepeatMode = new int[RepeatMode.values().length];

        try
        {
            $SwitchMap$com$selnozo$fullmp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
            // Ignore - just means that switch statement will default to nothing
        }

        try
        {
            $SwitchMap$com$selnozo$fullmp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
            // Ignore - just means that switch statement will default to nothing
        }

        try
        {
            $SwitchMap$com$selnozo$fullmp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
            // Ignore - just means that switch statement will default to nothing
        }
    }
}
