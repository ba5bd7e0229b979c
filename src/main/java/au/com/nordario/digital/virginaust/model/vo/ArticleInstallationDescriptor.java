/*
 * Extends article metadata with local install state: installed flag, installed version and storage
 * id.
 */
package au.com.nordario.digital.virginaust.model.vo;

public class ArticleInstallationDescriptor extends ArticleDescriptor {
    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;
}
