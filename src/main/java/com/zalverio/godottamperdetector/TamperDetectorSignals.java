/*
 * Signal names shared by the plugin's registration and emit calls. Godot scripts must connect to
 * these exact strings.
 */
package com.zalverio.godottamperdetector;

public class TamperDetectorSignals{
  public static final String ON_DEBUGGER_DETECTED = "on_debugger_detected";
  public static final String ON_DEBUGGER_UNDETECTED = "on_debugger_undetected";
  /**
   * Both checkOne and checkThree emit the signature pair.
   */
  public static final String SIGN_IS_VALID = "sign_is_valid";
  public static final String SIGN_IS_INVALID = "sign_is_invalid";
  public static final String INSTALL_VALID = "install_valid";
  public static final String INSTALL_INVALID = "install_invalid";
  public static final String ON_INSTALLER_VALIDATION = "on_installer_validation";
  public static final String ON_SIGNATURE_VALIDATION = "on_signature_validation";
  public static final String ON_DISABLE_REQUESTED = "on_disable_requested";
}
