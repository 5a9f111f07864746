package com.mivorio.dev130378.app295280;

/**
 * The holder an ad strategy shows its ad for when it is given a view group.
 */
public interface AdContainer {
}
