package com.mivorio.dev130378.app295280;

/**
 * An ad network slot of AdFallbackManager with no ad SDK behind it.
 */
final class EighthAdNetwork extends AdStrategy {
}
