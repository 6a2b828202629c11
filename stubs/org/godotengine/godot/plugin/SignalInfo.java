// Stand-in for Godot's description of a plug-in signal: its name and parameter types.
package org.godotengine.godot.plugin;

public final class SignalInfo {
  private final String name;
  private final Class<?>[] paramTypes;

  public SignalInfo(String name, Class<?>... paramTypes) {
    this.name = name;
    this.paramTypes = paramTypes;
  }

  public String getName() {
    return name;
  }
}
