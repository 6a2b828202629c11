/*
 * Stands in for both the device and the Godot host, so the plug-in can be run in a Robolectric
 * test from the command line. installApp rewrites the package manager's record of the app.
 * loadPlugins then builds the plug-ins that the manifest names, and call invokes a script-callable
 * method on each one. Every plug-in shares one Godot, whose signal list collects what the plug-ins
 * emit and is printed last.
 */
package com.zalverio.godottamperdetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.UsedByGodot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: plays the device and the host, Godot, which can't run here, around the plug-in.
// mvn -q test -Dtest=GodotHostExample -Dcert=FILE -Dinstaller=PACKAGE -Dcall=METHOD -Darg=VALUE
@RunWith(RobolectricTestRunner.class)
public class GodotHostExample {
  /**
   * Manifest meta-data keys with this prefix mark a plug-in, and the key's value is the plug-in's
   * class name.
   */
  private static final String PLUGIN_PREFIX = "org.godotengine.plugin.v2.";

  // The device's part: signs the app with the certificate and records who installed it.
  static void installApp(Activity activity, byte[] certificate, String installer) throws Exception {
    PackageManager packageManager = activity.getPackageManager();
    if (certificate != null) {
      // The existing PackageInfo gets one signature and is reinstalled through the shadow, so
      // later package lookups report that certificate.
      PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
      packageInfo.signingInfo = new SigningInfo();
      shadowOf(packageInfo.signingInfo).setSignatures(new Signature[] {new Signature(certificate)});
      shadowOf(packageManager).installPackage(packageInfo);
    }
    // With a null installer, the recorded installer is left as it was.
    if (installer != null) {
      packageManager.setInstallerPackageName(activity.getPackageName(), installer);
    }
  }

  // Godot's part at start: creates each plug-in that the manifest registers.
  static List<GodotPlugin> loadPlugins(Activity activity, Godot godot) throws Exception {
    Bundle metaData = activity.getPackageManager()
        .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
    List<GodotPlugin> plugins = new ArrayList<>();
    for (String key : metaData.keySet()) {
      if (key.startsWith(PLUGIN_PREFIX)) {
        // The plug-in class needs a public constructor taking a Godot; reflection failures
        // propagate to the caller.
        GodotPlugin plugin = (GodotPlugin) Class.forName(metaData.getString(key))
            .getConstructor(Godot.class).newInstance(godot);
        plugin.onMainCreate(activity);
        plugins.add(plugin);
      }
    }
    return plugins;
  }

  // A script's call: Godot finds the plug-in's @UsedByGodot method by name.
  static Object call(GodotPlugin plugin, String method, String arg) throws Exception {
    // Only methods declared on the plug-in's own class are searched, and the first one matching
    // name, annotation and arity is used.
    for (Method candidate : plugin.getClass().getDeclaredMethods()) {
      if (candidate.getName().equals(method) && candidate.isAnnotationPresent(UsedByGodot.class)
          && candidate.getParameterCount() == (arg == null ? 0 : 1)) {
        candidate.setAccessible(true);
        return arg == null ? candidate.invoke(plugin) : candidate.invoke(plugin, arg);
      }
    }
    throw new NoSuchMethodException(method);
  }

  @Test
  public void run() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    String cert = System.getProperty("cert");
    installApp(activity, cert == null ? null : Files.readAllBytes(Path.of(cert)),
        System.getProperty("installer"));
    Godot godot = new Godot();
    for (GodotPlugin plugin : loadPlugins(activity, godot)) {
      // If -Dcall is unset, no name matches, so call throws NoSuchMethodException.
      Object result = call(plugin, System.getProperty("call"), System.getProperty("arg"));
      // A void method yields null through invoke, so it prints nothing.
      if (result != null) {
        System.out.println(result);
      }
    }
    godot.signals.forEach(System.out::println);
  }
}
