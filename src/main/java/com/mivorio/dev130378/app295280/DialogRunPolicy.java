/*
 * Enumerates five run-policy values; this enum gives them no behavior.
 */
package com.mivorio.dev130378.app295280;

public enum DialogRunPolicy {
    RUN_BEFORE_SHOWING,

    RUN_AFTER_SHOWING,

    RUN_ON_CLOSED,

    RUN_ON_CLOSED_OR_FAILED,

    HANDLED_BY_SUBCLASS;
}
