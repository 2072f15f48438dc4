/*
 * Resolves resource ids by name at runtime within the context's own package, for strings and
 * drawables, and renders a named string resource as HTML.
 */
package com.honeywell.mobile.platform.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

public class ResourceUtils
{
	private static int getResourceId(Context context, String resourceName, String defType)
	{
		if (!StringUtils.isEmpty(resourceName))
		{
			String packageName = context.getPackageName();
			Resources resources = context.getResources();
			return resources.getIdentifier(resourceName, defType, packageName);
		}
		// An empty name gives 0, the same value getIdentifier returns when no resource matches.
		return 0;
	}

	public static int getStringId(Context context, String resourceName)
	{
		return getResourceId(context, resourceName, "string");
	}

	public static Spanned getHtmlString(Context context, String resourceName)
	{
		// The name must exist: a missing resource yields id 0, and getString then throws
		// Resources.NotFoundException.
		return Html.fromHtml(context.getString(getStringId(context, resourceName)));
	}

	public static int getDrawableId(Context context, String resourceName)
	{
		return getResourceId(context, resourceName, "drawable");
	}
}
