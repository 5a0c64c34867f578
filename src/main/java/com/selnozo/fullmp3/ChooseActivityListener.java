package com.selnozo.fullmp3;

/**
 * Told when a share target is chosen, before the model records the choice.
 */
public abstract interface ChooseActivityListener
{
  /**
   * Returns true when the listener has handled the launch itself; the model then records no
   * history and hands back no intent.
   */
  public abstract boolean onChooseActivity();
}
