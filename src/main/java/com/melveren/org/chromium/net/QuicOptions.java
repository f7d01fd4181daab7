package com.melveren.org.chromium.net;

/**
 * QUIC settings handed to the network engine.
 */
public class QuicOptions {
}
