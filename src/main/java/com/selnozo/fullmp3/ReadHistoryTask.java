package com.selnozo.fullmp3;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the model's history file on the model's executor, puts the records it holds before the
 * records added meanwhile, and posts a DelayedRefreshTask to rank the activities again.
 */
final class ReadHistoryTask implements Runnable {
    final ActivityChooserModel owner;

    ReadHistoryTask(ActivityChooserModel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FileInputStream in;
        try {
            in = owner.context.openFileInput(owner.historyFile);
        } catch (FileNotFoundException e) {
            // No history yet: nothing was chosen with this file name.
            return;
        }
        try {
            // Parsed outside the lock, so adding records is not held up by file I/O.
            List records = read(in);
            synchronized (owner.activityLock) {
                // The file's records are older than those chosen since; a record both read and
                // held (after a persist and a new read) is kept once.
                Set merged = new LinkedHashSet(records);
                merged.addAll(owner.historicalRecords);
                owner.historicalRecords.clear();
                owner.historicalRecords.addAll(merged);
                owner.historyDirty = true;
            }
            // Posted only after a successful merge and after the lock is released. A failed read
            // leaves the held records as they were.
            owner.handler.post(new DelayedRefreshTask(this));
        } catch (XmlPullParserException e) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error reading history file " + owner.historyFile, e);
        } catch (IOException e) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error reading history file " + owner.historyFile, e);
        } catch (RuntimeException e) {
            // A time or weight that is not a number.
            Log.e(ActivityChooserModel.LOG_TAG, "Error reading history file " + owner.historyFile, e);
        } finally {
            try {
                // Closed whether the read succeeded or failed.
                in.close();
            } catch (IOException e) {
                // Nothing more to read.
            }
        }
    }

    private static List read(FileInputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int type = parser.getEventType();
        // Skips the XML declaration, comments and whitespace up to the first tag.
        while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
            type = parser.next();
        }
        // An empty file reaches END_DOCUMENT and is rejected here, just like a file whose root tag
        // has another name.
        if (type != XmlPullParser.START_TAG
                || !ActivityChooserModel.TAG_HISTORICAL_RECORDS.equals(parser.getName())) {
            throw new XmlPullParserException("Share records file does not start with "
                    + ActivityChooserModel.TAG_HISTORICAL_RECORDS);
        }
        List records = new ArrayList();
        // End tags and text are skipped. Any start tag other than a record rejects the whole file,
        // including the records read before it.
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            if (!ActivityChooserModel.TAG_HISTORICAL_RECORD.equals(parser.getName())) {
                throw new XmlPullParserException("Share records file not well-formed.");
            }
            ActivityUsageRecord record = new ActivityUsageRecord(
                    parser.getAttributeValue(null, ActivityChooserModel.ATTRIBUTE_ACTIVITY),
                    Long.parseLong(parser.getAttributeValue(null, ActivityChooserModel.ATTRIBUTE_TIME)),
                    Float.parseFloat(parser.getAttributeValue(null, ActivityChooserModel.ATTRIBUTE_WEIGHT)));
            // A component that cannot be unflattened names no activity, so it cannot be ranked.
            if (record.component != null) {
                records.add(record);
            }
        }
        return records;
    }
}
