package com.zalverio.godottamperdetector;

public final class R {
  private R() {}
}
