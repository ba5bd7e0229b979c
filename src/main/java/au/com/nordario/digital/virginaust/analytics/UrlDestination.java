package au.com.nordario.digital.virginaust.analytics;

/**
 * An enum class that provides the tracker a type of destination 
 * where the URL landing page is set to.
 * 
 * The enum can be set to:
 * IN_APP_VIEWER if the viewer browse link through internal browser.
 * IN_DEVICE_BROWSER if the viewer browse link though device browser.
 * IN_WEB_VIEWER if the viewer browse link though a web viewer.
 *
 */
public enum UrlDestination {

	IN_APP_VIEWER	("InAppViewer"),
	IN_DEVICE_BROWSER	("InDeviceBrowser"),
	IN_WEB_VIEWER ("InWebViewer");
	
	private String _destination;
	UrlDestination(String destination){
		this._destination = destination;
	}
	
	/**
	 * Returns the reported label, e.g. IN_APP_VIEWER gives "InAppViewer", not the constant name.
	 */
	public String toString(){
		return this._destination;
	}
}
