/*
 * A value object made of four public string fields, any of which may be null. `equals`, `hashCode`
 * and `toString` all cover the same four fields. The fields can be changed, so changing one after
 * an Entitlement has been put in a hash set or used as a map key will stop it from being found
 * there.
 */
package au.com.nordario.digital.virginaust.entitlement;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * An entitlement.
 */
public class Entitlement {
    
    /**
     * Product ID that this entitlement relates to.
     */
    public String productId = null;
    
    /**
     * Entitlement type.
     */
    public String type = null;
    
    /**
     * Subscriber ID that this entitlement relates to.
     */
    public String subscriberId = null;
    
    /**
     * Subscriber type that this entitlement relates to.
     */
    public String subscriberType = null;
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Null fields are printed too, for example `Entitlement{productId=p1, type=null,
        // subscriberId=s9, subscriberType=null}`.
        return MoreObjects.toStringHelper(this)
                      .add("productId", this.productId)
                      .add("type", this.type)
                      .add("subscriberId", this.subscriberId)
                      .add("subscriberType", this.subscriberType)
                      .toString();
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same four fields as `equals`, so equal entitlements always give the same hash
        // code.
        return Objects.hashCode(this.productId, this.type, this.subscriberId, this.subscriberType);
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object otherObjects) {
        boolean result = false;
        
        // `instanceof` is false for null, so `equals(null)` returns false. A subclass instance can
        // still compare equal.
        if (otherObjects instanceof Entitlement) {
            Entitlement other = (Entitlement) otherObjects;
            
            // `Objects.equal` treats two nulls as equal, so two empty entitlements are equal.
            result = Objects.equal(this.productId, other.productId) &&
                     Objects.equal(this.type, other.type) &&
                     Objects.equal(this.subscriberId, other.subscriberId) &&
                     Objects.equal(this.subscriberType, other.subscriberType);
        }
        
        return result;
        
    }
    
}
