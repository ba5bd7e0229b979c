/*
 * Extends folio metadata with local install state and with separate lists of article and section
 * install descriptors.
 */
package au.com.nordario.digital.virginaust.model.vo;

import java.util.ArrayList;
import java.util.List;

public class FolioInstallationDescriptor extends FolioDescriptor {
    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;

    /**
     * Start empty and are distinct from the inherited descriptor lists, which this class does not
     * fill.
     */
    public List<ArticleInstallationDescriptor> articleInstallationDescriptors = new ArrayList<>();
    public List<SectionInstallationDescriptor> sectionInstallationDescriptors = new ArrayList<>();
}
