/*
 * Three values naming a gesture's target: WEBVIEW, CENTRAL or UNKNOWN.
 */
package au.com.nordario.digital.virginaust.webview;

public enum GestureTarget
{
	WEBVIEW,
	CENTRAL,
	UNKNOWN;
}
