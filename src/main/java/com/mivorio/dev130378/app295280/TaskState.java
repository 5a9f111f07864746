package com.mivorio.dev130378.app295280;

/**
 * The progress of a playlist task (store or builder); CANCELLED may be set from another thread.
 */
public enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED;
}
