/*
 * Declares one abstract fetch that takes a URL and a Kotlin Continuation typed to deliver a pair
 * of a byte array and a string.
 */
package com.almenix.mightycall.managers.base.storage;

import kotlin.Pair;

import kotlin.coroutines.Continuation;

public abstract class BaseDownloader {
    public static final int $stable = 0;

    public abstract Object fetchFile(String url, Continuation<? super Pair<byte[], String>> continuation);
}
