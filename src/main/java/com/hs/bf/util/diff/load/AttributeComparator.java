package com.hs.bf.util.diff.load;

import org.pageseeder.diffx.event.impl.AttributeEventImpl;
import org.pageseeder.diffx.event.impl.AttributeEventNSImpl;

import java.util.Comparator;

/**
 * Orders attribute events by name.
 */
final class AttributeComparator implements Comparator {

  /**
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public int compare(Object o1, Object o2) throws ClassCastException {

    // Only two events of the same implementation class are ordered. Any other pair compares as 0,
    // so a stable sort keeps their original order.
    if (o1 instanceof AttributeEventImpl && o2 instanceof AttributeEventImpl) {
      return compare((AttributeEventImpl) o1, (AttributeEventImpl) o2);
    } else if (o1 instanceof AttributeEventNSImpl && o2 instanceof AttributeEventNSImpl) {
      return compare((AttributeEventNSImpl) o1, (AttributeEventNSImpl) o2);
    }
    return 0;
  }

  /**
   * Compares it's two arguments for order.
   * 
   * @param att1
   *        The 1st attribute to compare.
   * @param att2
   *        The 2nd attribute to compare.
   * 
   * @return a negative integer, zero, or a positive integer as the first argument is less than,
   *         equal to, or greater than the second.
   */
  public int compare(AttributeEventImpl att1, AttributeEventImpl att2) {
    // Plain lexical order of names. A null name throws NullPointerException.
    return att1.getName().compareTo(att2.getName());
  }

  /**
   * Compares it's two arguments for order.
   * 
   * @param att1
   *        The 1st attribute to compare.
   * @param att2
   *        The 2nd attribute to compare.
   * 
   * @return a negative integer, zero, or a positive integer as the first argument is less than,
   *         equal to, or greater than the second.
   */
  public int compare(AttributeEventNSImpl att1, AttributeEventNSImpl att2) {
    return toCName(att1).compareTo(toCName(att2));
  }

  /**
   * Returns the C Name of the attribute event.
   * 
   * @param att
   *        The attribute.
   * 
   * @return The C Name version of the attribute.
   */
  private static String toCName(AttributeEventNSImpl att) {
    // The sort key is the URI, then ':', then the name, so URI "urn:x" with name "id" gives
    // "urn:x:id". Attributes without a URI sort by name alone.
    return (att.getURI() != null) ? att.getURI() + ':' + att.getName() : att.getName();
  }
}
