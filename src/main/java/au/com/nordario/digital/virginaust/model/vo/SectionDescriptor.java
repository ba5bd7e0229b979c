/*
 * Serializable section record with a name and server version, both null until set.
 */
package au.com.nordario.digital.virginaust.model.vo;

import java.io.Serializable;

public class SectionDescriptor implements Serializable {
    public String name = null;
    public Integer serverVersion = null;
}
