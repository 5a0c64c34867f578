package com.selnozo.fullmp3;

/**
 * Holds the ordinal mappings used by switch statements over the player enums.
 */
final class SwitchMapHolder2
{
    /**
     * Maps enum ordinals to case numbers starting at 1; an unmapped ordinal stays 0 and matches no
     * case.
     */
    static final int[] $SwitchMap$com$selnozo$fullmp3$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$selnozo$fullmp3$PlaylistError;
    static final int[] $SwitchMap$com$selnozo$fullmp3$PlayerState;
    static final int[] $SwitchMap$com$selnozo$fullmp3$RepeatMode;

    /**
     * Separate try blocks mean a constant missing at run time only loses its own case, not the
     * whole initialiser.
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

        // Sized with values() so that every ordinal indexes safely, including constants not mapped
        // below.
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

        // 1 to 4 are case labels independent of declaration order, so reordering PlayerState does
        // not break switches.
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

        // A RepeatMode constant without a mapping keeps 0 and takes a switch's default branch.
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
