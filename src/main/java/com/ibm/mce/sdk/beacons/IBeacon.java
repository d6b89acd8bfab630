/*
 * A beacon location identified by proximity UUID, major and minor, extending MceLocation with a
 * fixed radius of 1000 for beacons built with an id and a position. equals and hashCode use only
 * those three fields, so two beacons with different ids or positions are still equal.
 */
package com.ibm.mce.sdk.beacons;

import com.ibm.mce.sdk.location.MceLocation;

public class IBeacon
  extends MceLocation
{
  private static final int BEACON_RADIUS = 1000;
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright IBM Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
  protected int major;
  protected int minor;
  protected String proximityUUID;
  
  IBeacon()
  {
    // The package-private constructor uses radius BEACON_RADIUS and a null id.
    super(null, 0.0F, 0.0F, BEACON_RADIUS, -1);
  }
  
  public IBeacon(String uuid, int major, int minor)
  {
    // Radius 0, with no id or position; only the fields that take part in equals are set.
    super(null, 0.0F, 0.0F, 0, -1);
    this.proximityUUID = uuid;
    this.major = major;
    this.minor = minor;
  }
  
  public IBeacon(String id, String uuid, int major, int minor, float latitude, float longitude, int acraResourceId)
  {
    super(id, latitude, longitude, BEACON_RADIUS, acraResourceId);
    this.proximityUUID = uuid;
    this.major = major;
    this.minor = minor;
  }
  
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    // Accepts any IBeacon, subclasses included. proximityUUID must be non-null on this object, or
    // equalsIgnoreCase throws.
    if ((o == null) || ((getClass() != o.getClass()) && (!(o instanceof IBeacon)))) {
      return false;
    }
    IBeacon iBeacon = (IBeacon)o;
    if (this.major != iBeacon.major) {
      return false;
    }
    if (this.minor != iBeacon.minor) {
      return false;
    }
    return this.proximityUUID.equalsIgnoreCase(iBeacon.proximityUUID);
  }
  
  public int getMajor()
  {
    return this.major;
  }
  
  public int getMinor()
  {
    return this.minor;
  }
  
  public String getProximityUUID()
  {
    return this.proximityUUID;
  }
  
  public int hashCode()
  {
    // Upper-casing matches the case-insensitive equals: "abc" and "ABC" with the same major and
    // minor give the same hash.
    int result = this.proximityUUID.toUpperCase().hashCode();
    result = 31 * result + this.major;
    result = 31 * result + this.minor;
    return result;
  }
  
  void setMajor(int major)
  {
    this.major = major;
  }
  
  void setMinor(int minor)
  {
    this.minor = minor;
  }
  
  void setProximityUUID(String proximityUUID)
  {
    this.proximityUUID = proximityUUID;
  }
  
  public String toString()
  {
    return "IBeacon{proximityUUID='" + this.proximityUUID + '\'' + ", major=" + this.major + ", minor=" + this.minor + ", location=" + super.toString() + '}';
  }
}
