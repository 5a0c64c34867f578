/*
 * Receives two lists, activities and historical records, together in a single updateLists call.
 */
package com.selnozo.fullmp3;

import java.util.List;

public abstract interface ListsCallback
{
  public abstract void updateLists(List activities, List historicalRecords);
}
