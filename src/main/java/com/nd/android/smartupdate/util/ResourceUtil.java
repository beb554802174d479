/*
 * Resolves resource ids by name and type in the given context's package through
 * Resources.getIdentifier, so resources are found without compile-time R constants. Each lookup
 * returns 0 when no resource of that name and type exists.
 */
package com.nd.android.smartupdate.util;

import android.content.Context;

public class ResourceUtil
{
    public ResourceUtil()
    {
    }

    public static int getLayoutId(Context context, String layoutName)
    {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String viewName)
    {
        return context.getResources().getIdentifier(viewName, "id", context.getPackageName());
    }

    public static int getStringId(Context context, String stringId)
    {
        return context.getResources().getIdentifier(stringId, "string", context.getPackageName());
    }
    
    public static int getDrawableId(Context context, String imageName)
    {
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }
}
