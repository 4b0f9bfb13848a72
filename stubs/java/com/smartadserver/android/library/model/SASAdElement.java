/*
 * Stand-in for the SmartAdServer ad description; the stand-in serves none.
 */
package com.smartadserver.android.library.model;

public class SASAdElement {
}
