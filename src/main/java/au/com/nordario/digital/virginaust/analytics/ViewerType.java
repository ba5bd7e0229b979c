/*
 * Distinguishes development and distribution viewer builds; toString returns the display label.
 */
package au.com.nordario.digital.virginaust.analytics;

public enum ViewerType {
	
	DEVELOPMENT ("Development"),
	DISTRIBUTION ("Distribution");

	String _type;

	private ViewerType(String type){
		this._type = type;
	}
	
	public String toString(){
		return this._type;
	}
}
