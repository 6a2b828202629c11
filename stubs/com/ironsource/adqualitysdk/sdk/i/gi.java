// Stand-in for the ad-quality SDK's base of its ad-network descriptions, which the registries here don't serve.
package com.ironsource.adqualitysdk.sdk.i;

public abstract class gi {
  public abstract String ﻐ();

  public abstract Class ｋ();

  public abstract bg ﾇ();

  public abstract String ﻛ();
}
