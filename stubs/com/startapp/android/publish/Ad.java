/*
 * Stand-in for the StartApp SDK (no registry here serves it, and no ad service exists): an ad, as
 * AdDisplayListener reports it.
 */
package com.startapp.android.publish;

public class Ad {
}
