/*
 * Declares no methods, so any class can implement it with no code.
 */
package com.zenratra.auth;

public interface FetchUserInfosCallBack {
}
