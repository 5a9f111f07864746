/*
 * Holds fifteen static ad strategy slots and a shared fallback index, forwards lifecycle calls to
 * whichever slots are filled, and, as a FallbackListener, picks the next strategy to show in an ad
 * container. startNetworks, resumeNetworks and pauseNetworks each walk the slots in the same fixed
 * order and skip nulls, so with every slot empty they do nothing. All state is static, so every
 * instance shares the index and the slots. getNextFallbackNetwork advances the index and scans
 * upward to maxFallbackIndex. If it finds a strategy, it registers itself as that strategy's
 * listener, enables it, and shows it in the child view whose id equals the strategy's priority.
 * resetFallbackIndex sends the next search back to the start.
 */
package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackListener {
    /**
     * Because leadBoltEnabled is a compile-time constant false, this is max(0, 9) = 9 even though
     * that field is declared further down; it is the inclusive upper bound of the fallback scan.
     */
    private static final int maxFallbackIndex = Math.max(AdFallbackManager.leadBoltEnabled ? 1 : 0, 9);
    /**
     * Each slot starts null and is private and static, so only this class sets it and all
     * instances share it; the one assignment is the lazy creation of seventhNetwork inside
     * getNextFallbackNetwork.
     */
    private static FirstAdNetwork firstNetwork = null;
    private static SecondAdNetwork secondNetwork = null;
    private static NullAdStrategy thirdNetwork = null;
    private static EmptyAdStrategy fourthNetwork = null;
    private static DisabledFallbackNetwork fifthNetwork = null;
    private static FifthAdNetwork sixthNetwork = null;
    private static SixthAdNetwork seventhNetwork = null;
    private static AdNetworkSlot eighthNetwork = null;
    private static NoopFallbackNetwork ninthNetwork = null;
    private static SeventhAdNetwork tenthNetwork = null;
    private static BlankFallbackNetwork eleventhNetwork = null;
    private static EighthAdNetwork twelfthNetwork = null;
    private static StubFallbackNetwork thirteenthNetwork = null;
    private static EmptyFallbackNetwork fourteenthNetwork = null;
    private static NinthAdNetwork fifteenthNetwork = null;
    /**
     * Constant false: it gates the body of the only switch case in getNextFallbackNetwork and the
     * +1 term of maxFallbackIndex.
     */
    private static final boolean leadBoltEnabled = false;
    /**
     * This is the shared position of the fallback search. It is pre-incremented at the start of
     * each search, set to the chosen position when a case picks a strategy, and put back to 0 by
     * resetFallbackIndex.
     */
    private static int currentFallbackIndex = 0;
    private static int networkIndex1 = -1;
    private static int networkIndex3 = -1;
    private static int networkIndex2 = -1;
    private static int networkIndex4 = -1;
    private static int networkIndex5 = -1;
    private static int networkIndex6 = -1;
    private static int networkIndex7 = 0;
    private static int networkIndex8 = -1;
    private static int networkIndex9 = -1;
    private static int networkIndex10 = -1;
    private static int networkIndex11 = -1;
    private static int networkIndex12 = -1;
    private static int networkIndex13 = -1;
    private static int networkIndex14 = -1;
    private static int networkIndex15 = -1;
    private static int networkIndex16 = -1;
    private static int networkIndex17 = -1;
    private static int networkIndex18 = -1;
    private static int networkIndex19 = -1;
    private static int networkIndex20 = -1;
    private static int networkIndex21 = -1;
    private static int networkIndex22 = -1;
    private static int networkIndex23 = -1;
    private static int networkIndex24 = -1;
    private static int networkIndex25 = -1;
    private static int networkIndex26 = -1;
    private static int networkIndex27 = -1;
    private static int networkIndex28 = -1;
    private static int networkIndex29 = -1;
    private static int networkIndex30 = -1;
    private static boolean fallbackActive = false;
    private static final boolean fallbackEnabled = false;

    /**
     * Calls start on each filled slot in declaration order, first to fifteenth, passing the same
     * activity to all of them; empty slots are skipped.
     */
    static void startNetworks(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.start(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.start(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.start(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.start(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.start(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.start(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.start(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.start(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.start(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.start(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.start(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.start(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.start(activity);
        }
        if (fourteenthNetwork != null) {
            fourteenthNetwork.start(activity);
        }
        if (fifteenthNetwork != null) {
            fifteenthNetwork.start(activity);
        }
    }

    static void prepareNetworks() {
        if (firstNetwork != null) {
            FirstAdNetwork firstNetwork2 = firstNetwork;
        }
        if (secondNetwork != null) {
            SecondAdNetwork localRef2 = secondNetwork;
        }
        if (thirdNetwork != null) {
            NullAdStrategy localRef9 = thirdNetwork;
        }
        if (fourthNetwork != null) {
            EmptyAdStrategy localRef8 = fourthNetwork;
        }
        if (fifthNetwork != null) {
            DisabledFallbackNetwork localRef4 = fifthNetwork;
        }
        if (sixthNetwork != null) {
            FifthAdNetwork localRef1 = sixthNetwork;
        }
        if (seventhNetwork != null) {
            SixthAdNetwork localRef3 = seventhNetwork;
        }
        if (eighthNetwork != null) {
            AdNetworkSlot localRef5 = eighthNetwork;
        }
        if (ninthNetwork != null) {
            NoopFallbackNetwork localRef6 = ninthNetwork;
        }
        if (tenthNetwork != null) {
            SeventhAdNetwork localRef7 = tenthNetwork;
        }
        if (eleventhNetwork != null) {
            BlankFallbackNetwork localRef13 = eleventhNetwork;
        }
        if (twelfthNetwork != null) {
            EighthAdNetwork localRef16 = twelfthNetwork;
        }
        if (thirteenthNetwork != null) {
            StubFallbackNetwork localRef12 = thirteenthNetwork;
        }
        if (fourteenthNetwork != null) {
            EmptyFallbackNetwork localRef11 = fourteenthNetwork;
        }
        if (fifteenthNetwork != null) {
            NinthAdNetwork localRef14 = fifteenthNetwork;
        }
    }

    /**
     * Same walk and order as startNetworks, but calling resume on each filled slot.
     */
    static void resumeNetworks(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.resume(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.resume(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.resume(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.resume(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.resume(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.resume(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.resume(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.resume(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.resume(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.resume(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.resume(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.resume(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.resume(activity);
        }
        if (fourteenthNetwork != null) {
            fourteenthNetwork.resume(activity);
        }
        if (fifteenthNetwork != null) {
            fifteenthNetwork.resume(activity);
        }
    }

    static void releaseNetworks() {
        if (firstNetwork != null) {
            FirstAdNetwork firstNetwork2 = firstNetwork;
        }
        if (secondNetwork != null) {
            SecondAdNetwork localRef2 = secondNetwork;
        }
        if (thirdNetwork != null) {
            NullAdStrategy localRef9 = thirdNetwork;
        }
        if (fourthNetwork != null) {
            EmptyAdStrategy localRef8 = fourthNetwork;
        }
        if (fifthNetwork != null) {
            DisabledFallbackNetwork localRef4 = fifthNetwork;
        }
        if (sixthNetwork != null) {
            FifthAdNetwork localRef1 = sixthNetwork;
        }
        if (seventhNetwork != null) {
            SixthAdNetwork localRef3 = seventhNetwork;
        }
        if (eighthNetwork != null) {
            AdNetworkSlot localRef5 = eighthNetwork;
        }
        if (ninthNetwork != null) {
            NoopFallbackNetwork localRef6 = ninthNetwork;
        }
        if (tenthNetwork != null) {
            SeventhAdNetwork localRef7 = tenthNetwork;
        }
        if (eleventhNetwork != null) {
            BlankFallbackNetwork localRef13 = eleventhNetwork;
        }
        if (twelfthNetwork != null) {
            EighthAdNetwork localRef16 = twelfthNetwork;
        }
        if (thirteenthNetwork != null) {
            StubFallbackNetwork localRef12 = thirteenthNetwork;
        }
        if (fourteenthNetwork != null) {
            EmptyFallbackNetwork localRef11 = fourteenthNetwork;
        }
        if (fifteenthNetwork != null) {
            NinthAdNetwork localRef14 = fifteenthNetwork;
        }
    }

    /**
     * Same walk and order as startNetworks, but calling pause on each filled slot.
     */
    static void pauseNetworks(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.pause(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.pause(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.pause(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.pause(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.pause(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.pause(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.pause(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.pause(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.pause(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.pause(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.pause(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.pause(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.pause(activity);
        }
        if (fourteenthNetwork != null) {
            fourteenthNetwork.pause(activity);
        }
        if (fifteenthNetwork != null) {
            fifteenthNetwork.pause(activity);
        }
    }

    static void destroyNetworks() {
    }

    /**
     * After this, the next getNextFallbackNetwork call scans from index 1 again, because the index
     * is pre-incremented from 0.
     */
    @Override
    public final void resetFallbackIndex() {
        String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
        currentFallbackIndex = 0;
    }

    /**
     * Searches past the current index for a strategy and shows it inside adContainer. A null
     * container returns at once, leaving the index and the slots unchanged.
     */
    @Override
    public final void getNextFallbackNetwork(Activity activity, View adContainer) {
        if (adContainer != null) {
            String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
            String message2 = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
            AdStrategy network = null;
            // the index is advanced before the search starts
            for (int i = ++currentFallbackIndex; i <= maxFallbackIndex; i++) {
                // Only an index of -1 has a case; for any other i the switch does nothing, network
                // stays null, and the loop moves on.
                switch (i) {
                    case -1:
                        if (leadBoltEnabled) {
                            // Records the chosen position, so the next search resumes right after
                            // it.
                            currentFallbackIndex = i;
                            // Created once and then reused, so later picks return the same
                            // SixthAdNetwork instance held in seventhNetwork.
                            if (seventhNetwork == null) {
                                seventhNetwork = new SixthAdNetwork();
                            }
                            network = seventhNetwork;
                            String message3 = "chose LeadBolt, index: " + i;
                            break;
                        } else {
                            break;
                        }
                }
                // Stops at the first index that yields a strategy, so lower indexes win over
                // higher ones.
                if (network != null) {
                    break;
                }
            }
            // The chosen strategy reports back to this manager through its listener field and is
            // marked enabled before any attempt to show it.
            if (network != null) {
                network.listener = this;
                network.enabled = true;
            }
            AdStrategy current = network;
            if (current != null) {
                // The strategy's priority doubles as the id of the child view to look up inside
                // adContainer.
                View networkView = ViewFinder.findViewWithId(adContainer, current.getPriority());
                // If no view has that id, nothing is shown, yet the strategy stays enabled and the
                // index stays advanced.
                if (networkView != null) {
                    current.showInView(activity, networkView);
                }
            }
        }
    }
}
