package com.zenbevio.melteno;

import com.melteno.common.ActivityLifecycleCallbacks;

/**
 * Application.ActivityLifecycleCallbacks with empty bodies (those of the common library), so a
 * listener overrides only the events it needs.
 */
public abstract class UnityActivityLifecycleCallbacks extends ActivityLifecycleCallbacks {
}
