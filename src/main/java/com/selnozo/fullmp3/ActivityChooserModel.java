/*
 * Keeps one shared model per history file name. Each model lists the activities that can handle an
 * intent and orders them with a sorter fed from a list of weighted usage records. setIntent fills
 * the list from the package manager. chooseActivity and setDefaultActivity each add a usage
 * record; the history is then trimmed, a write is submitted to the single worker thread, and the
 * list is re-sorted. Observers registered on this DataSetObservable are notified after each sort,
 * or when a null intent empties the list.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable
{
  static final String LOG_TAG = ActivityChooserModel.class.getSimpleName();
  // Elements and attributes of the history file, written by PersistHistoryTask and read by
  // ReadHistoryTask.
  static final String TAG_HISTORICAL_RECORDS = "historical-records";
  static final String TAG_HISTORICAL_RECORD = "historical-record";
  static final String ATTRIBUTE_ACTIVITY = "activity";
  static final String ATTRIBUTE_TIME = "time";
  static final String ATTRIBUTE_WEIGHT = "weight";
  /**
   * Guards the activity list, the history list and the readPending, historyRead and historyDirty
   * flags in the methods below; it is a separate monitor from the static LOCK.
   */
  final Object activityLock = new Object();
  /**
   * Guards INSTANCES, so two callers with the same file name get the same model.
   */
  private static final Object LOCK = new Object();
  /**
   * ActivityRecord entries from the package-manager query in setIntent; index 0 is what
   * getDefaultActivity returns, so its order is whatever the sorter leaves.
   */
  private final List activities = new ArrayList();
  /**
   * Usage records in insertion order, oldest first, which is why trimHistory removes from the
   * front.
   */
  final List historicalRecords = new ArrayList();
  /**
   * Used by sortActivities; when null, sorting and the change notification are both skipped.
   */
  private ListsCallback activitySorter = new UsageRanker(this, (byte)0);
  /**
   * With 50, adding a 51st record drops the oldest one.
   */
  private int historySize = 50;
  private boolean readPending = true;
  /**
   * Must be true before addHistoricalRecord, which throws IllegalStateException otherwise;
   * getInstance sets it when it starts a read.
   */
  private boolean historyRead = false;
  boolean historyDirty = true;
  /**
   * new Handler() binds to the constructing thread's Looper, so the first getInstance for a name
   * must run on a thread that has one.
   */
  final Handler handler = new Handler();
  private ChooseActivityListener listener;
  final Context context;
  private Intent intent;
  /**
   * Keyed by the name exactly as passed, so "a" and "a.xml" get two models that both use the file
   * a.xml.
   */
  private static final Map INSTANCES = new HashMap();
  /**
   * One worker thread, so history reads and writes run one at a time in the order they are
   * submitted.
   */
  private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
  /**
   * Null or empty turns off reading and writing; any other name ends in .xml.
   */
  final String historyFile;

  private ActivityChooserModel(Context context, String fileName) {
    this.context = context.getApplicationContext();
    // A name such as history becomes history.xml; null or empty is kept as is.
    if ((TextUtils.isEmpty(fileName)) || (fileName.endsWith(".xml")))
      this.historyFile = fileName;
    else
      this.historyFile = (fileName + ".xml");
  }

  // Returns the shared model for the given history file, starting the history read on first use.
  public static ActivityChooserModel getInstance(Context context, String fileName) {
    ActivityChooserModel model;
    synchronized (LOCK)
    {
      model = (ActivityChooserModel)INSTANCES.get(fileName);
      if (model == null)
      {
        model = new ActivityChooserModel(context, fileName);
        INSTANCES.put(fileName, model);
      }
      // The model's lock is taken inside LOCK; with an empty file name the flags still change but
      // no task is submitted.
      synchronized (model.activityLock)
      {
        if (model.readPending)
          if (model.historyDirty)
          {
            model.readPending = false;
            model.historyRead = true;
            if (!TextUtils.isEmpty(model.historyFile))
              EXECUTOR.execute(new ReadHistoryTask(model));
          }
      }
    }
    return model;
  }

  /**
   * Appends a record, trims the history, submits a write and re-sorts; it returns the result of
   * ArrayList.add, which is always true.
   */
  private boolean addHistoricalRecord(ActivityUsageRecord record)
  {
    synchronized (activityLock)
    {
      boolean added = historicalRecords.add(record);
      if (added)
      {
        historyDirty = true;
        trimHistory();
        synchronized (activityLock)
        {
          if (!historyRead)
            throw new IllegalStateException("No preceding call to #readHistoricalData");

          // historyDirty was just set above, so every added record submits one write and sets
          // readPending again.
          if (historyDirty)
          {
            historyDirty = false;
            readPending = true;
            if (!TextUtils.isEmpty(historyFile))
              EXECUTOR.execute(new PersistHistoryTask(this));
          }
        }
        // Sorting after the trim lets the sorter see at most historySize records.
        sortActivities();
      }
      return added;
    }
  }

  final void sortActivities() {
    synchronized (activityLock)
    {
      if ((activitySorter == null) || (activities.isEmpty()))
        return;

      ListsCallback listsCallback = activitySorter;
      // The history is passed as a read-only view, so the sorter cannot change it through that
      // list.
      listsCallback.updateLists(activities, Collections.unmodifiableList(historicalRecords));
      notifyChanged();
    }
  }

  // Drops the oldest records that exceed the history size.
  final void trimHistory()
  {
    // Takes no lock itself; addHistoricalRecord calls it while holding activityLock. With 53
    // records and a size of 50, excess is 3.
    List historicalRecords = this.historicalRecords;
    int excess = historicalRecords.size() - historySize;
    if (excess <= 0)
      return;
    historyDirty = true;
    for (int i = 0; i < excess; i += 1)
    {
      // Removing index 0 repeatedly drops the oldest records, since new ones are appended at the
      // end.
      historicalRecords.remove(0);
    }
  }

  public final int getActivityCount()
  {
    synchronized (activityLock)
    {
      return activities.size();
    }
  }

  public final int findActivityIndex(ResolveInfo resolveInfo)
  {
    // Matches by reference with ==, so only the ResolveInfo objects this model handed out are
    // found; anything else gives -1.
    List activities = this.activities;
    int size = activities.size();
    for (int i = 0; i < size; i += 1)
    {
      if (((ActivityRecord)activities.get(i)).resolveInfo == resolveInfo)
        return i;
    }
    return -1;
  }

  public final ResolveInfo getActivity(int index)
  {
    synchronized (activityLock)
    {
      // Throws IndexOutOfBoundsException for an index outside 0 to getActivityCount() - 1.
      ResolveInfo resolveInfo = ((ActivityRecord)activities.get(index)).resolveInfo;
      return resolveInfo;
    }
  }

  public final void setIntent(Intent newIntent)
  {
    synchronized (activityLock)
    {
      // The list is rebuilt only when a different intent object is passed; passing the same
      // instance again does nothing.
      if (intent != newIntent)
      {
        intent = newIntent;
        activities.clear();
        if (intent != null)
        {
          Iterator iterator = context.getPackageManager().queryIntentActivities(intent, 0).iterator();
          while (iterator.hasNext())
          {
            ResolveInfo resolveInfo = (ResolveInfo)iterator.next();
            activities.add(new ActivityRecord(this, resolveInfo));
          }
          sortActivities();
        }
        else
        {
          // Notifies directly because sortActivities returns early on an empty list.
          notifyChanged();
        }
      }
      return;
    }
  }

  public final void setChooseListener(ChooseActivityListener listener)
  {
    this.listener = listener;
  }

  public final Intent chooseActivity(int index)
  {
    // Builds an explicit intent from a copy of the current intent; if the listener returns true,
    // null is returned and no usage is recorded.
    ActivityRecord record = (ActivityRecord)activities.get(index);
    ComponentName componentName = new ComponentName(record.resolveInfo.activityInfo.packageName, record.resolveInfo.activityInfo.name);
    Intent chosenIntent = new Intent(intent);
    chosenIntent.setComponent(componentName);
    if (listener != null)
    {
      new Intent(chosenIntent);
      if (listener.onChooseActivity())
        return null;
    }
    // Each normal choice adds a record of weight 1.0, which also re-sorts the list.
    ActivityUsageRecord usageRecord = new ActivityUsageRecord(componentName, System.currentTimeMillis(), 1.0F);
    addHistoricalRecord(usageRecord);
    return chosenIntent;
  }

  public final ResolveInfo getDefaultActivity()
  {
    synchronized (activityLock)
    {
      // Null when no activity matches the intent.
      if (activities.isEmpty())
        return null;
      return ((ActivityRecord)activities.get(0)).resolveInfo;
    }
  }

  public final void setDefaultActivity(int index)
  {
    ActivityRecord newDefault = (ActivityRecord)activities.get(index);
    // Reading index 0 throws IndexOutOfBoundsException when the list is empty.
    ActivityRecord oldDefault = (ActivityRecord)activities.get(0);
    float weight;
    if (oldDefault != null)
      weight = oldDefault.weight - newDefault.weight + 5.0F;
    else
      weight = 1.0F;

    ComponentName componentName = new ComponentName(newDefault.resolveInfo.activityInfo.packageName, newDefault.resolveInfo.activityInfo.name);
    ActivityUsageRecord activityUsageRecord = new ActivityUsageRecord(componentName, System.currentTimeMillis(), weight);
    addHistoricalRecord(activityUsageRecord);
  }
}
