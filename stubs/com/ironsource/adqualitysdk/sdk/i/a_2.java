// Stand-in for the ad-quality SDK's shared lock and counter of its table readers, which the registries here don't serve.
package com.ironsource.adqualitysdk.sdk.i;

public final class a_2 {
  public static final Object ﻛ = new Object();
  public static int ｋ;
}
