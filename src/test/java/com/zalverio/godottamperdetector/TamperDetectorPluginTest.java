package com.zalverio.godottamperdetector;

import static com.zalverio.godottamperdetector.GodotHostExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TamperDetectorPluginTest {
  private static final byte[] CERTIFICATE = "certificate".getBytes(StandardCharsets.UTF_8);
  private static final String CERTIFICATE_SHA1 = "73:5A:D5:71:C1:89:D7:BA:84:46:4B:F4:A9:F1:D2:28:01:75:B1:28";
  private static final String CERTIFICATE_BASE64 = "c1rVccGJ17qERkv0qfHSKAF1sSg=";
  private static final String OTHER_SHA1 = "D0:94:1E:68:DA:8F:38:15:1F:F8:6A:61:FC:59:F7:C5:CF:9F:CA:A2";
  private static final String OTHER_BASE64 = "0JQeaNqPOBUf+Gph/Fn3xc+fyqI=";

  private Activity activity;
  private Godot godot;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /**
   * A fresh Godot per call means godot.signals holds only what the last started plug-in emitted,
   * so checkOne and checkThree can assert after each call without clearing. The first plug-in is
   * taken because the manifest registers exactly one.
   */
  private TamperDetectorPlugin start(String installer) throws Exception {
    GodotHostExample.installApp(activity, CERTIFICATE, installer);
    godot = new Godot();
    return (TamperDetectorPlugin) GodotHostExample.loadPlugins(activity, godot).get(0);
  }

  @Test
  public void manifestRegistersThePluginWithItsSignals() throws Exception {
    // No installApp runs here, so the manifest alone must register the plug-in.
    List<GodotPlugin> plugins = GodotHostExample.loadPlugins(activity, new Godot());
    assertEquals(1, plugins.size());
    GodotPlugin plugin = plugins.get(0);
    assertEquals("TamperDetector", plugin.getPluginName());
    assertEquals(9, plugin.getPluginSignals().size());
    assertNotNull(plugin.onMainCreate(activity));
    // The plug-in's network security config resource must resolve under the app's package name.
    assertEquals("com.zalverio.godottamperdetector:xml/network_security_config",
        activity.getResources().getResourceName(com.zalverio.godotappodeal.R.xml.network_security_config));
  }

  @Test
  public void getAndroidVersionAnswersTheRelease() throws Exception {
    assertEquals("15", call(start(null), "getAndroidVersion", null));
  }

  @Test
  public void checkGooglePlayInstallationAcceptsOnlyThePlayStore() throws Exception {
    assertEquals(true, call(start("com.android.vending"), "checkGooglePlayInstallation", null));
    assertEquals(false, call(start("com.example.store"), "checkGooglePlayInstallation", null));
  }

  @Test
  public void checkTwoEmitsInstallerValidation() throws Exception {
    call(start(null), "checkTwo", null);
    assertEquals(List.of("on_installer_validation"), godot.signals);
  }

  @Test
  public void validateSignatureComparesWithTheAppCertificate() throws Exception {
    TamperDetectorPlugin plugin = start(null);
    assertEquals(TamperDetectorPlugin.Result.VALID, plugin.validateSignature(activity, CERTIFICATE_BASE64));
    assertEquals(TamperDetectorPlugin.Result.INVALID, plugin.validateSignature(activity, OTHER_BASE64));
  }

  @Test
  public void checkOneChecksAFingerprint() throws Exception {
    call(start(null), "checkOne", CERTIFICATE_SHA1);
    assertEquals(List.of("sign_is_valid"), godot.signals);
    call(start(null), "checkOne", OTHER_SHA1);
    assertEquals(List.of("sign_is_invalid"), godot.signals);
  }

  @Test
  public void checkThreeFetchesSignaturesUntilAMatchOrA404() throws Exception {
    // Under match/ the first file holds another signature and the second holds the app's. Under
    // none/ only a non-matching file exists, so a second request gets a 404. Each body is a JSON
    // string literal.
    Map<String, String> files = Map.of(
        "/match/1.json", "\"" + OTHER_BASE64 + "\"",
        "/match/2.json", "\"" + CERTIFICATE_BASE64 + "\"",
        "/none/1.json", "\"" + OTHER_BASE64 + "\"");
    // Port 0 lets the system pick a free port, which is read back below to build the URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String body = files.get(exchange.getRequestURI().getPath());
      if (body == null) {
        // A length of -1 sends the 404 with no body.
        exchange.sendResponseHeaders(404, -1);
      } else {
        // The bodies are ASCII, so the character count equals the number of bytes sent.
        exchange.sendResponseHeaders(200, body.length());
        exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
      }
      exchange.close();
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    try {
      call(start("com.android.vending"), "checkThree", url + "match/");
      // Installed from the Play Store with a matching file, the plug-in reports signature
      // validation, then a valid signature, then a valid install.
      assertEquals(List.of("on_signature_validation", "sign_is_valid", "install_valid"), godot.signals);
      call(start("com.example.store"), "checkThree", url + "match/");
      assertEquals(List.of("on_signature_validation", "sign_is_valid", "install_invalid"), godot.signals);
      call(start("com.android.vending"), "checkThree", url + "none/");
      // When no file matches, no install signal is emitted at all.
      assertEquals(List.of("on_signature_validation", "sign_is_invalid"), godot.signals);
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      server.stop(0);
    }
  }
}
