/*
 * Runtime-visible metadata for a provider class; PasteProvider reads its name.
 */
package com.melnovio.paste;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProviderInfo
{
	String name();
	String url();
	boolean hidden() default false;
}
