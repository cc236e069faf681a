/*
 * Stand-in for the Umeng social SDK's UMSocialService (not served by any registry here).
 * The app only declares a field of this type and never uses it, so only the type exists.
 */
package com.umeng.socialize.controller;

public interface UMSocialService {
}
