package com.google.android.apps.inbox.overlay.pitchblack;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
