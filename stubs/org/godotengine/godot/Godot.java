// Stand-in for the Godot engine, which can't run here: it keeps, in order, the signals that plug-ins emit to it, for the host to read.
package org.godotengine.godot;

import java.util.ArrayList;
import java.util.List;

public class Godot {
  public final List<String> signals = new ArrayList<>();
}
