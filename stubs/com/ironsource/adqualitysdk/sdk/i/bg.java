// Stand-in for a type of the ad-quality SDK, which the registries here don't serve.
package com.ironsource.adqualitysdk.sdk.i;

public class bg {}
