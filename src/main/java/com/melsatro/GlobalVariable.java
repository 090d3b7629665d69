/*
 * Process-wide mutable flags that screens set and read to pass refresh and prompt requests to one
 * another, with no other coordination.
 */
package com.melsatro;

public class GlobalVariable {
    public static boolean shouldShowRateDialog = false;
    public static boolean isShouldRefreshPlaylist = false;
    public static boolean isShouldRefreshAllList = false;
    public static boolean isChangeTabOnSetting = false;
    public static boolean isUserChangeTheme = false;
}
