// Stand-in for the ad-quality SDK's bg made from a String, which the registries here don't serve.
package com.ironsource.adqualitysdk.sdk.i;

public class bx extends bg {
  public bx(String value) {}
}
