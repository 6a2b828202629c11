/*
 * Godot Android plugin that checks whether the running APK still carries its expected signing
 * certificate and came from Google Play, and reports the outcome through Godot signals. Expected
 * signatures reach the plugin either as a colon-separated hex fingerprint (checkOne) or as JSON
 * files fetched one by one over HTTP (checkThree). Either way the value is compared with the
 * Base64 SHA-1 digest of the app's first signer. The installer check runs only after a network
 * signature match. Every check reads godotActivity, so onMainCreate must run before Godot calls
 * any of them.
 */
package com.zalverio.godottamperdetector;

import static com.zalverio.godottamperdetector.TamperDetectorSignals.*;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import androidx.collection.ArraySet;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

public class TamperDetectorPlugin extends GodotPlugin {
  /**
   * Set only in onMainCreate. The checks dereference it as their Context, so a call made before
   * then fails with a NullPointerException.
   */
  private Activity godotActivity;

  private Godot godot;

  public TamperDetectorPlugin(Godot godot) {
    super(godot);
  }

  @Override
  @UsedByGodot
  public String getPluginName() {
    return "TamperDetector";
  }

  @Override
  public View onMainCreate(Activity activity) {
    godotActivity = activity;
    // The plugin shows nothing, so it hands Godot an empty FrameLayout as its view.
    return new FrameLayout(activity);
  }

  @Override
  public Set<SignalInfo> getPluginSignals() {
    // Declares every signal name this class emits, so that Godot scripts can connect to them.
    Set<SignalInfo> signalInfoSet = new ArraySet<>();
    signalInfoSet.add(new SignalInfo(ON_DEBUGGER_DETECTED));
    signalInfoSet.add(new SignalInfo(ON_DEBUGGER_UNDETECTED));
    signalInfoSet.add(new SignalInfo(SIGN_IS_VALID));
    signalInfoSet.add(new SignalInfo(SIGN_IS_INVALID));
    signalInfoSet.add(new SignalInfo(INSTALL_VALID));
    signalInfoSet.add(new SignalInfo(INSTALL_INVALID));
    signalInfoSet.add(new SignalInfo(ON_INSTALLER_VALIDATION));
    signalInfoSet.add(new SignalInfo(ON_SIGNATURE_VALIDATION));
    signalInfoSet.add(new SignalInfo(ON_DISABLE_REQUESTED));
    return signalInfoSet;
  }


  @UsedByGodot
  private void checkOne(String value){
    // value must be a hex fingerprint such as "0A:FF". A Result of UNKNOWN, when the app signature
    // cannot be read, is reported as SIGN_IS_INVALID as well.
    if (validateSignature(godotActivity, this.convertSHA1(value)) == Result.VALID) {
      emitSignal(SIGN_IS_VALID);
    } else {
      emitSignal(SIGN_IS_INVALID);
    }
  };

  @UsedByGodot
  private void checkTwo() {
    emitSignal(ON_INSTALLER_VALIDATION);
  }

  @UsedByGodot
  private void checkThree(String url) {
    emitSignal(ON_SIGNATURE_VALIDATION);
    // The number is appended directly to url, so url must end with its own separator; for "x/" the
    // requests go to "x/1.json", then "x/2.json", and so on.
    int attemptCount = 1; // Start attempting from the first file (1.json)
    boolean validSignFound = false;

    // The loop has no upper bound. It ends only at the first matching file or at the first
    // IOException.
    while (true) {
      String jsonUrl = url + attemptCount + ".json";

      try {
        String responseJson = makeGetRequest(jsonUrl);
        String cleanResponseJson = null;

        if (responseJson != null) {
          // Strips every double quote, so a body that is a JSON string literal compares as its
          // bare Base64 text.
          cleanResponseJson = responseJson.replace("\"", "");
        }

        if (cleanResponseJson != null && validateSignature(godotActivity, cleanResponseJson) == Result.VALID) {
          validSignFound = true;
          emitSignal(SIGN_IS_VALID);
          break;
        }

        attemptCount++;

      } catch (IOException e) {
        // A missing file, which HttpURLConnection reports for a 404 as FileNotFoundException,
        // emits SIGN_IS_INVALID. Any other I/O error ends the probe with neither signature signal.
        if (e instanceof FileNotFoundException) {
          emitSignal(SIGN_IS_INVALID);
        }
        break;
      }
    }

    // Without a signature match, neither install signal is emitted.
    if (validSignFound) {
      boolean installedFromPlayStore = checkGooglePlayInstallation();
      if (installedFromPlayStore) {
        emitSignal(INSTALL_VALID);
      } else {
        emitSignal(INSTALL_INVALID);
      }
    }
  }

  @UsedByGodot
  public String getAndroidVersion(){
    return  Build.VERSION.RELEASE;
  }

  @UsedByGodot
  public boolean checkGooglePlayInstallation() {
    Installer google = Installer.getGooglePlayInstaller();
    return verifyInstaller(google);
  }

  /**
   * Matches by prefix on the installer package name. A null name, meaning no installer is
   * recorded, returns false, and so does any exception.
   */
  public boolean verifyInstaller(Installer installer) {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            var installationSource = godotActivity.getPackageManager().getInstallerPackageName(godotActivity.getPackageName());
            if (installationSource != null && installationSource.startsWith(installer.getId())) {
                    return true;
            }
        } else {
            var installationSource = godotActivity.getPackageManager().getInstallerPackageName(godotActivity.getPackageName());
            if (installationSource != null && installationSource.startsWith(installer.getId())) {
                return true;
            }
        }
    } catch (Exception e) {
        return false;
    }
    return false;
  }

  /**
   * UNKNOWN means the app's own signature could not be read, as distinct from a mismatch.
   */
  public enum Result {
    VALID, INVALID, UNKNOWN
  }

  /**
   * Exact, case-sensitive string equality, so callers must pass Base64 of the raw SHA-1 digest
   * with no line wrapping, the format signatureToString produces.
   */
  public Result validateSignature(Context context, String signatureBase64) {
    String appSignatureB64 = getAppSignature(context);
    if (appSignatureB64 != null) {
        if (appSignatureB64.equals(signatureBase64)) {
            return Result.VALID;
        } else {
            return Result.INVALID;
        }
    }
    return Result.UNKNOWN;
  }

  public static class Installer {
    private final String id;

    public Installer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static Installer getGooglePlayInstaller() {
        // Package name of the Google Play Store app.
        return new Installer("com.android.vending");
    }
  }

  /**
   * Lines are joined with no separators, so a multi-line body arrives as one line. The connection
   * is closed in finally even when reading throws.
   */
  private String makeGetRequest(String urlString) throws IOException {
    HttpURLConnection connection = null;
    try {
      URL url = new URL(urlString);
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("GET");

      StringBuilder response = new StringBuilder();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
        String line;
        while ((line = reader.readLine()) != null) {
          response.append(line);
        }
      }

      return response.toString();
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  public String convertSHA1(String signatureSHA1) {
    return this.formatSignature(signatureSHA1);
  }

  /**
   * Each part is parsed as one hex byte: "0A:FF" gives 0x0A and 0xFF, which encode as "Cv8=". A
   * part that is not hex throws NumberFormatException, and the exception propagates to the caller.
   */
  private String formatSignature(String signatureHex) {
    // Separar la cadena hexadecimal por ':' y convertir cada parte en un byte
    String[] parts = signatureHex.split(":");
    byte[] byteArray = new byte[parts.length];
    for (int i = 0; i < parts.length; i++) {
        byteArray[i] = (byte) Integer.parseInt(parts[i], 16);
    }

    // Convertir a Base64
    return Base64.encodeToString(byteArray, Base64.NO_WRAP);
  }

  /**
   * Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: byte 0x0A becomes
   * "10a" and then "0a".
   */
  private String hashToString(byte[] hash) {
    StringBuilder hexString = new StringBuilder();
    for (byte b : hash) {
        String hex = Integer.toString((0xff & b) + 0x100, 16).substring(1);
        hexString.append(hex);
    }
    return hexString.toString();
  }

  /**
   * Only the first signer is used. Below API 28 it comes from GET_SIGNATURES, and from API 28 on
   * from the APK contents signers. If the package is not found, the method returns null.
   */
  private String getAppSignature(Context context) {
    Signature[] signatures;
    Signature firstSignature = null;

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
    /* Below API 28: GET_SIGNATURES */
      try {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES);
        signatures = packageInfo.signatures;
        firstSignature = signatures[0];
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    } else {
    /* API 28 and above: GET_SIGNING_CERTIFICATES */
      try {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNING_CERTIFICATES);
        SigningInfo signingInfo = packageInfo.signingInfo;
        signatures = signingInfo.getApkContentsSigners();
        firstSignature = signatures[0];
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }

    if (firstSignature != null) {
      return signatureToString(firstSignature);
    }
    return null;
  }

  /**
   * The "SHA" algorithm is SHA-1. Its digest is Base64-encoded with NO_WRAP, matching the output
   * of formatSignature.
   */
  private static String signatureToString(Signature signature) {
    MessageDigest md;
    try {
      byte[] signatureBytes = signature.toByteArray();
      md = MessageDigest.getInstance("SHA");
      byte[] digest = md.digest(signatureBytes);
      return Base64.encodeToString(digest, Base64.NO_WRAP);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Same digest as signatureToString, but returned as raw bytes.
   */
  private byte[] signatureToHash(Signature signature) {
    MessageDigest md;
    try {
        byte[] signatureBytes = signature.toByteArray();
        md = MessageDigest.getInstance("SHA");
        return md.digest(signatureBytes);
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
        return null;
      }
  }


}
