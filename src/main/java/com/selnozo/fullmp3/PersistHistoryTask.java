/*
 * Serializes the chooser model's usage records as XML into a private app file, one element per
 * record holding its component, time and weight. The run copies the list under the model's lock,
 * then opens and writes the file outside it, so records added during the write neither block it
 * nor appear in it. A failure to open or write is logged and ends the run, and once the file is
 * open its stream is closed on every path.
 */
package com.selnozo.fullmp3;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's history to its file on the model's executor, from a copy taken under the
 * model's lock.
 */
final class PersistHistoryTask implements Runnable {
    final ActivityChooserModel owner;

    PersistHistoryTask(ActivityChooserModel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        List records;
        synchronized (owner.activityLock) {
            // Writing from this copy lets the slow file work run without holding activityLock,
            // while other threads keep changing historicalRecords.
            records = new ArrayList(owner.historicalRecords);
        }
        FileOutputStream out;
        try {
            // MODE_PRIVATE replaces the earlier contents, so each run writes the whole history
            // anew.
            out = owner.context.openFileOutput(owner.historyFile, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error writing history file " + owner.historyFile, e);
            // Nothing has been written and nothing needs closing when the file cannot be opened.
            return;
        }
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(out, "UTF-8");
            // The true argument marks the XML declaration as standalone.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, ActivityChooserModel.TAG_HISTORICAL_RECORDS);
            int size = records.size();
            for (int i = 0; i < size; i++) {
                ActivityUsageRecord record = (ActivityUsageRecord) records.get(i);
                serializer.startTag(null, ActivityChooserModel.TAG_HISTORICAL_RECORD);
                // The component is kept as its flattened string form.
                serializer.attribute(null, ActivityChooserModel.ATTRIBUTE_ACTIVITY, record.component.flattenToString());
                // Time and weight go out as decimal text, the form Long.parseLong and
                // Float.parseFloat take back.
                serializer.attribute(null, ActivityChooserModel.ATTRIBUTE_TIME, String.valueOf(record.time));
                serializer.attribute(null, ActivityChooserModel.ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, ActivityChooserModel.TAG_HISTORICAL_RECORD);
            }
            serializer.endTag(null, ActivityChooserModel.TAG_HISTORICAL_RECORDS);
            // endDocument closes any tags left open and flushes the serializer into the stream
            // before it is closed below.
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error writing history file " + owner.historyFile, e);
        } catch (RuntimeException e) {
            // The serializer reports a bad state or argument this way.
            Log.e(ActivityChooserModel.LOG_TAG, "Error writing history file " + owner.historyFile, e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // The records written so far stay.
            }
        }
    }
}
