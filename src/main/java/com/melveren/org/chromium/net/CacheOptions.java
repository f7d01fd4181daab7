package com.melveren.org.chromium.net;

/**
 * HTTP cache settings handed to the network engine.
 */
public class CacheOptions {
}
