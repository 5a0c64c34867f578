package com.selnozo.fullmp3;

/** The type of a screen's field for a request put off until later; no request uses it yet. */
final class PendingRequest {
}
