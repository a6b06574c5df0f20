// Stand-in for Twitter Kit's TwitterSession (not served): the stand-in never creates one.
package com.twitter.sdk.android.core;

public class TwitterSession {
}
