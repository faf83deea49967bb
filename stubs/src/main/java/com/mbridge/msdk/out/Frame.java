// Stand-in for the Mintegral SDK: answers loads locally, no network.
package com.mbridge.msdk.out;

/** A frame of native campaigns (never delivered by this stand-in). */
public class Frame {
}
