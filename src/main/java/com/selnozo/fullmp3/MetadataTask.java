package com.selnozo.fullmp3;

import android.os.AsyncTask;

/**
 * A screen's track-info lookup in flight ({@link MetadataFetchTask}, {@link AssetDownloadTask} or
 * {@link RemoteDownloadTask}), held so that it can be cancelled. Each does its I/O in the
 * background and tells its listener on the main thread, unless cancelled first.
 */
abstract class MetadataTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
