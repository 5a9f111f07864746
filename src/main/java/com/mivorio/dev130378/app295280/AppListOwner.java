package com.mivorio.dev130378.app295280;

/**
 * The owner of a share chooser's list of apps (ScoredItem) and of its share history
 * (ComponentWeight).
 */
final class AppListOwner {
}
