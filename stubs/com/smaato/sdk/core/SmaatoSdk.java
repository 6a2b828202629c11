// Stand-in for the Smaato ad SDK's entry class, which the registries here don't serve.
package com.smaato.sdk.core;

public final class SmaatoSdk {}
