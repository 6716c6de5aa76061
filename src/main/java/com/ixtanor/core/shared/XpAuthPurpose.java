/*
 * Two purposes with the codes LOGIN 1 and BIND 2.
 */
package com.ixtanor.core.shared;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Xp authentication purpose wire values. */
public enum XpAuthPurpose
{
	LOGIN(1), BIND(2);

	private static final EnumEntries<XpAuthPurpose> $ENTRIES = EnumEntriesKt.enumEntries(values());
	/**
	 * Stored apart from the ordinal, which would give 0 and 1, so the codes stay fixed if the
	 * constants are reordered.
	 */
	private final int code;

	XpAuthPurpose(int code)
	{
		this.code = code;
	}

	public static EnumEntries<XpAuthPurpose> getEntries()
	{
		return $ENTRIES;
	}

	public final int getCode()
	{
		return code;
	}
}
