/*
 * Works out which of three WIH styles applies (enhanced, accessible or basic) and whether
 * accessibility is on, using a system ini and a user ini. It then writes the three style flags to
 * the session as "true"/"false" strings. The constructor runs this resolution once, and the
 * getters return the results.
 */
package com.hs.bf.web.bizcove.util;

import com.hs.frmwk.common.ini.IniFile;

import javax.servlet.http.HttpSession;

public class WIHOption {

  /**
   * These defaults leave basic on and the others off, and they are what remains when thin-client
   * mode skips style resolution.
   */
  boolean useAccessibleWih = false;
  boolean useEnhancedWih = false;
  boolean useBasicWih = true;
  boolean useAccessibility = false;

  public WIHOption(IniFile hwiniSystem, IniFile hwini, HttpSession session) {
    setWIHOptionToSession(hwiniSystem, hwini, session);
  }

  public boolean isUseAccessibleWih() {
    return useAccessibleWih;
  }

  public boolean isUseBasicWih() {
    return useBasicWih;
  }

  public boolean isUseEnhancedWih() {
    return useEnhancedWih;
  }

  public boolean isUseAccessibility() {
    return useAccessibility;
  }

  public void setWIHOptionToSession(
      IniFile hwiniSystem,
      IniFile hwini,
      HttpSession session
  ) {
    // Both must hold: the system ini must define WIH_STYLE_CUSTOMIZABLE, and it must be true.
    boolean wihStyleCustomizable =
        hwiniSystem.containsKey("WORK_AREA_DEFAULT", "WIH_STYLE_CUSTOMIZABLE") &&
            hwiniSystem.getBoolValue("WORK_AREA_DEFAULT", "WIH_STYLE_CUSTOMIZABLE");
    boolean containsWihKeys = hwini.containsKey("GENERAL", "WIH_PLUGIN_WEB_STYLE") ||
        hwini.containsKey("GENERAL", "WIH_PLUGIN");

    //first handle accessibility
    if (hwini.containsKey("GENERAL", "ACCESSIBILITY")) {
      // The user's ACCESSIBILITY setting wins over the system DEFAULT_ACCESSIBILITY; with neither,
      // the field keeps its value. This flag is not written to the session.
      useAccessibility = hwini.getBoolValue("GENERAL", "ACCESSIBILITY");
    } else if (hwiniSystem.containsKey("WORK_AREA_DEFAULT", "DEFAULT_ACCESSIBILITY")) {
      useAccessibility = hwiniSystem.getBoolValue("WORK_AREA_DEFAULT", "DEFAULT_ACCESSIBILITY");
    }

    // In PURE_THIN_CLIENT_MODE the style fields keep their current values and are still written to
    // the session.
    if (!"PURE_THIN_CLIENT_MODE".equals(session.getAttribute("UserClientMode"))) {
      // Precedence: user keys when customizable, else a non-empty system DEFAULT_WIH_STYLE, else
      // user keys, else basic.
      if (wihStyleCustomizable && containsWihKeys) {
        //customizable check. now use user's value.
        useEnhancedWih = hwini.getBoolValue("GENERAL", "WIH_PLUGIN");
        useAccessibleWih = hwini.getBoolValue("GENERAL", "WIH_PLUGIN_WEB_STYLE");
        // Accessible wins over enhanced; WIH_PLUGIN true and WIH_PLUGIN_WEB_STYLE true give
        // accessible only, with basic off.
        if (useAccessibleWih) useEnhancedWih = false;
        useBasicWih = !useEnhancedWih && !useAccessibleWih; //only if both are false, use basic.
      } else {
        //check ini to see if default wih style is defined
        String defaultWihStyle = hwiniSystem.getValue("WORK_AREA_DEFAULT", "DEFAULT_WIH_STYLE");
        if (!"".equals(defaultWihStyle)) {
          // The match is exact and case-sensitive, so any other non-empty value, "enhanced"
          // included, gives basic.
          useEnhancedWih = "Enhanced".equals(defaultWihStyle);
          useAccessibleWih = "Accessible".equals(defaultWihStyle);
          if (useAccessibleWih) useEnhancedWih = false;
          useBasicWih = !useEnhancedWih && !useAccessibleWih;
        } else {
          //use user's setting if present, otherwise basic wih
          if (containsWihKeys) {
            useEnhancedWih = hwini.getBoolValue("GENERAL", "WIH_PLUGIN");
            useAccessibleWih = hwini.getBoolValue("GENERAL", "WIH_PLUGIN_WEB_STYLE");
            if (useAccessibleWih) useEnhancedWih = false;
            useBasicWih = !useEnhancedWih && !useAccessibleWih;
          } else {
            useEnhancedWih = false;
            useAccessibleWih = false;
            useBasicWih = true;
          }
        }
      }
      // Ensures at least one style is on before the flags are stored.
      if (!useEnhancedWih && !useAccessibleWih && !useBasicWih) {
        useBasicWih = true;

      }

    }

    session.setAttribute("useAccessibleWih", Boolean.toString(useAccessibleWih));
    session.setAttribute("useEnhancedWih", Boolean.toString(useEnhancedWih));
    session.setAttribute("useBasicWih", Boolean.toString(useBasicWih));

  }

}
