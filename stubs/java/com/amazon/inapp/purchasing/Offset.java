// Stand-in for the Amazon in-app purchasing SDK's Offset (a paging cursor over purchase updates). Called members only.
package com.amazon.inapp.purchasing;

public class Offset
{
	public static final Offset BEGINNING = new Offset();
}
