/*
 * Extends a section record with installed flag, installed version and local storage id.
 */
package au.com.nordario.digital.virginaust.model.vo;

public class SectionInstallationDescriptor extends SectionDescriptor {
    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;
}
