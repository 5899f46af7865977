package com.welrinix.dbz.uc;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
