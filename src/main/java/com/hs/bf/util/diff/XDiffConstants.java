package com.hs.bf.util.diff;

/**
 * Definition of constants for the purpose of XDiff. Gathered here for sake of readability. 
 * 
 */
public final class XDiffConstants {

  /**
   * The default namespace URI.
   */
  public static final String DEFAULT_URI = "";

  /**
   * The URI of the base XDiff namespace.
   */
  public static final String BASE_NS = "http://www.xdiff-vendor.example/bizflow/XDiff";

  /**
   * The URI of the XDiff delete namespace.
   */
  public static final String DELETE_NS = "http://www.xdiff-vendor.example/bizflow/XDiff/Delete";

  /**
   * The URI of the XDiff insert namespace.
   */
  public static final String INSERT_NS = "http://www.xdiff-vendor.example/bizflow/XDiff/Insert";


  /**
   * The prefix of the base XDiff namespace.
   */
  public static final String BASE_NS_PREFIX = "xdf";

  /**
   * The prefix of the XDiff delete namespace.
   */
  public static final String DELETE_NS_PERFIX = "del";

  /**
   * The prefix of the XDiff insert namespace.
   */
  public static final String INSERT_NS_PERFIX = "ins";

  /**
   * The qualified name used to mark deletions.
   */
  public static final String BASE_NS_DELETE_PREFIX = "xdf:delete";
  
  /**
   * The qualified name used to mark insertions.
   */
  public static final String BASE_NS_INSERT_PREFIX = "xdf:insert";

  
  
  /**
   * No public constructor for that class.
   */
  private XDiffConstants() {
  }
}
