// Stand-in for Godot's plug-in base class: hands emitted signals to its Godot when they are registered.
package org.godotengine.godot.plugin;

import android.app.Activity;
import android.view.View;
import java.util.Collections;
import java.util.Set;
import org.godotengine.godot.Godot;

public abstract class GodotPlugin {
  private final Godot godot;

  public GodotPlugin(Godot godot) {
    this.godot = godot;
  }

  public abstract String getPluginName();

  public Set<SignalInfo> getPluginSignals() {
    return Collections.emptySet();
  }

  public View onMainCreate(Activity activity) {
    return null;
  }

  // The engine ignores a signal that the plug-in did not register.
  protected void emitSignal(String signalName, Object... signalArgs) {
    for (SignalInfo signal : getPluginSignals()) {
      if (signal.getName().equals(signalName)) {
        godot.signals.add(signalName);
        return;
      }
    }
  }
}
