package com.selnozo.fullmp3;

/** The life of a playlist file or expander task, which a manager may cancel from another thread. */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
