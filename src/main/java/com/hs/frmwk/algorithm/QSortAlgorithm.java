package com.hs.frmwk.algorithm;

import java.util.Comparator;
import java.util.List;

/**
 * This class provides several ways to implement the recursive Quick Sort
 * algorithm
 */

public class QSortAlgorithm {
  // Quick sort method for integer
  public static void sort(int[] array, int lowBound, int highBound)
      throws Exception {

    // pick the pivot
    int lo = lowBound;
    // Both bounds are inclusive, so a whole array is sorted with sort(array, 0, array.length - 1).
    // A range with highBound <= lowBound (empty or one element) is left unchanged.
    int hi = highBound;
    if (highBound > lowBound) {
      // The pivot is the value in the middle slot, copied before any swap. For example, bounds 2
      // and 7 pick index 4. Later swaps may move that element, but mid keeps its value.
      int mid = array[(lowBound + highBound) / 2];
      // Hoare-style partition. Every pass ends in a swap that moves both indexes, so lo and hi
      // always cross and the loop ends.
      while (lo <= hi) {
        // find the item on lo to swap
        while ((lo < highBound) && (array[lo] < mid)) {
          ++lo;
        }
        // find the item on hi to swap
        while ((hi > lowBound) && (array[hi] > mid)) {
          --hi;
        }
        // if the indexes have not crossed, swap pivot point
        if (lo <= hi) {
          int temp = array[lo];
          array[lo] = array[hi];
          array[hi] = temp;
          ++lo;
          --hi;
        }
      }
      // if the right index has not reached the left side of array
      // must now sort the left partition
      if (lowBound < hi) {
        sort(array, lowBound, hi);
      }
      // if the left index has not reached the right side of array
      // must now sort the right partition
      if (lo < highBound) {
        sort(array, lo, highBound);
      }
    }
  }

  // Quick sort method for character
  public static void sort(char[] array, int lowBound, int highBound)
      throws Exception {

    // pick the pivot
    int lo = lowBound;
    int hi = highBound;
    if (highBound > lowBound) {
      // Same scheme as the int version. chars compare by their unsigned UTF-16 code unit value.
      char mid = array[(lowBound + highBound) / 2];
      while (lo <= hi) {
        // find the item on lo to swap
        while ((lo < highBound) && (array[lo] < mid)) {
          ++lo;
        }
        // find the item on hi to swap
        while ((hi > lowBound) && (array[hi] > mid)) {
          --hi;
        }
        // if the indexes have not crossed, swap pivot point
        if (lo <= hi) {
          char temp = array[lo];
          array[lo] = array[hi];
          array[hi] = temp;
          ++lo;
          --hi;
        }
      }
      // if the right index has not reached the left side of array
      // must now sort the left partition
      if (lowBound < hi) {
        sort(array, lowBound, hi);
      }
      // if the left index has not reached the right side of array
      // must now sort the right partition
      if (lo < highBound) {
        sort(array, lo, highBound);
      }
    }
  }

  // Quick sort method for byte
  public static void sort(byte[] array, int lowBound, int highBound)
      throws Exception {

    // pick the pivot
    int lo = lowBound;
    int hi = highBound;
    if (highBound > lowBound) {
      // Same scheme. bytes compare as signed values, so -1 sorts before 0 and 127 is the largest.
      byte mid = array[(lowBound + highBound) / 2];
      while (lo <= hi) {
        // find the item on lo to swap
        while ((lo < highBound) && (array[lo] < mid)) {
          ++lo;
        }
        // find the item on hi to swap
        while ((hi > lowBound) && (array[hi] > mid)) {
          --hi;
        }
        // if the indexes have not crossed, swap pivot point
        if (lo <= hi) {
          byte temp = array[lo];
          array[lo] = array[hi];
          array[hi] = temp;
          ++lo;
          --hi;
        }
      }
      // if the right index has not reached the left side of array
      // must now sort the left partition
      if (lowBound < hi) {
        sort(array, lowBound, hi);
      }
      // if the left index has not reached the right side of array
      // must now sort the right partition
      if (lo < highBound) {
        sort(array, lo, highBound);
      }
    }
  }

  // Quick sort method for float
  public static void sort(float[] array, int lowBound, int highBound)
      throws Exception {

    // pick the pivot
    int lo = lowBound;
    int hi = highBound;
    if (highBound > lowBound) {
      // Same scheme, using the primitive < and > operators rather than Float.compare, so -0.0f and
      // 0.0f count as equal.
      float mid = array[(lowBound + highBound) / 2];
      while (lo <= hi) {
        // find the item on lo to swap
        while ((lo < highBound) && (array[lo] < mid)) {
          ++lo;
        }
        // find the item on hi to swap
        while ((hi > lowBound) && (array[hi] > mid)) {
          --hi;
        }
        // if the indexes have not crossed, swap pivot point
        if (lo <= hi) {
          float temp = array[lo];
          array[lo] = array[hi];
          array[hi] = temp;
          ++lo;
          --hi;
        }
      }
      // if the right index has not reached the left side of array
      // must now sort the left partition
      if (lowBound < hi) {
        sort(array, lowBound, hi);
      }
      // if the left index has not reached the right side of array
      // must now sort the right partition
      if (lo < highBound) {
        sort(array, lo, highBound);
      }
    }
  }

  // Quick sort method for double
  public static void sort(double[] array, int lowBound, int highBound)
      throws Exception {

    // pick the pivot
    int lo = lowBound;
    int hi = highBound;
    if (highBound > lowBound) {
      // Same scheme, using the primitive < and > operators rather than Double.compare, so -0.0 and
      // 0.0 count as equal.
      double mid = array[(lowBound + highBound) / 2];
      while (lo <= hi) {
        // find the item on lo to swap
        while ((lo < highBound) && (array[lo] < mid)) {
          ++lo;
        }
        // find the item on hi to swap
        while ((hi > lowBound) && (array[hi] > mid)) {
          --hi;
        }
        // if the indexes have not crossed, swap pivot point
        if (lo <= hi) {
          double temp = array[lo];
          array[lo] = array[hi];
          array[hi] = temp;
          ++lo;
          --hi;
        }
      }
      // if the right index has not reached the left side of array
      // must now sort the left partition
      if (lowBound < hi) {
        sort(array, lowBound, hi);
      }
      // if the left index has not reached the right side of array
      // must now sort the right partition
      if (lo < highBound) {
        sort(array, lo, highBound);
      }
    }
  }

  // method to sort String array
  public static void sort(String[] array, int lowBound, int highBound,
      boolean ignoreCase) throws Exception {
    // pick the pivot
    int lo = lowBound;
    int hi = highBound;
    // Every element in the range must be non-null, or compareTo throws NullPointerException. A
    // range of one element is never compared.
    if (highBound > lowBound) {
      String mid = array[(lowBound + highBound) / 2];
      // The ignoreCase test is made once per call, outside the scan loops. Strings that differ
      // only in case count as equal, so their final order is not fixed.
      if (ignoreCase) {
        while (lo <= hi) {
          // find the item on lo to swap
          while ((lo < highBound) && (array[lo].compareToIgnoreCase(mid) < 0)) {
            ++lo;
          }

          // find the item on hi to swap
          while ((hi > lowBound) && (array[hi].compareToIgnoreCase(mid) > 0)) {
            --hi;
          }
          // if the indexes have not crossed, swap pivot point
          if (lo <= hi) {
            String temp = array[lo];
            array[lo] = array[hi];
            array[hi] = temp;
            ++lo;
            --hi;
          }
        }
      } else {
        while (lo <= hi) {
          // find the item on lo to swap
          while ((lo < highBound) && (array[lo].compareTo(mid) < 0)) {
            ++lo;
          }
          // find the item on hi to swap
          while ((hi > lowBound) && (array[hi].compareTo(mid) > 0)) {
            --hi;
          }
          // if the indexes have not crossed, swap pivot point
          if (lo <= hi) {
            String temp = array[lo];
            array[lo] = array[hi];
            array[hi] = temp;
            ++lo;
            --hi;
          }
        }
      }
      // if the right index has not reached the left side of array
      // must now sort the left partition
      if (lowBound < hi) {
        sort(array, lowBound, hi, ignoreCase);
      }
      // if the left index has not reached the right side of array
      // must now sort the right partition
      if (lo < highBound) {
        sort(array, lo, highBound, ignoreCase);
      }
    }
    return;
  }

  // method to sort String List
  public static void sort(List stringList, int lowBound, int highBound,
      boolean ignoreCase) throws Exception {
    // pick the pivot
    int lo = lowBound;
    int hi = highBound;
    if (highBound > lowBound) {
      // Every element in the range must be a String, or the cast throws ClassCastException. Each
      // step uses get(int) and set(int, Object), so a List with slow index access, such as
      // LinkedList, makes this much slower.
      String mid = (String) stringList.get((lowBound + highBound) / 2);
      if (ignoreCase) {
        while (lo <= hi) {
          // find the item on lo to swap
          while ((lo < highBound)
              && (((String) stringList.get(lo)).compareToIgnoreCase(mid) < 0)) {
            ++lo;
          }

          // find the item on hi to swap
          while ((hi > lowBound)
              && (((String) stringList.get(hi)).compareToIgnoreCase(mid) > 0)) {
            --hi;
          }
          // if the indexes have not crossed, swap pivot point
          if (lo <= hi) {
            String temp = (String) stringList.get(lo);
            stringList.set(lo, stringList.get(hi));
            stringList.set(hi, temp);
            ++lo;
            --hi;
          }
        }
      } else {
        while (lo <= hi) {
          // find the item on lo to swap
          while ((lo < highBound) && (((String) stringList.get(lo)).compareTo(mid) < 0)) {
            ++lo;
          }
          // find the item on hi to swap
          while ((hi > lowBound) && (((String) stringList.get(hi)).compareTo(mid) > 0)) {
            --hi;
          }
          // if the indexes have not crossed, swap pivot point
          if (lo <= hi) {
            String temp = (String) stringList.get(lo);
            stringList.set(lo, stringList.get(hi));
            stringList.set(hi, temp);
            ++lo;
            --hi;
          }
        }
      }
      // if the right index has not reached the left side of array
      // must now sort the left partition
      if (lowBound < hi) {
        sort(stringList, lowBound, hi, ignoreCase);
      }
      // if the left index has not reached the right side of array
      // must now sort the right partition
      if (lo < highBound) {
        sort(stringList, lo, highBound, ignoreCase);
      }
    }
    return;
  }

  // method to sort Generic array with your own comparator
  public static void sort(Object[] array, int lowBound, int highBound,
      Comparator comparator) throws Exception {
    // pick the pivot
    int lo = lowBound;
    int hi = highBound;
    // The comparator is only used when the range has two or more elements. It must give a
    // consistent ordering for the partition to be correct.
    if (highBound > lowBound) {
      Object mid = array[(lowBound + highBound) / 2];
      while (lo <= hi) {
        // find the item on lo to swap
        while ((lo < highBound) && (comparator.compare(array[lo], mid) < 0)) {
          ++lo;
        }
        // find the item on hi to swap
        while ((hi > lowBound) && (comparator.compare(array[hi], mid) > 0)) {
          --hi;
        }
        // if the indexes have not crossed, swap pivot point
        if (lo <= hi) {
          Object temp = array[lo];
          array[lo] = array[hi];
          array[hi] = temp;
          ++lo;
          --hi;
        }
      }
      // if the right index has not reached the left side of array
      // must now sort the left partition
      if (lowBound < hi) {
        sort(array, lowBound, hi, comparator);
      }
      // if the left index has not reached the right side of array
      // must now sort the right partition
      if (lo < highBound) {
        sort(array, lo, highBound, comparator);
      }
    }
    return;
  }

  // method to sort Generic List with your own comparator
  public static void sort(List list, int lowBound, int highBound,
      Comparator comparator) throws Exception {
    // pick the pivot
    int lo = lowBound;
    int hi = highBound;
    if (highBound > lowBound) {
      // Same scheme as the Object[] version, applied through list.get and list.set.
      Object mid = list.get((lowBound + highBound) / 2);
      while (lo <= hi) {
        // find the item on lo to swap
        while ((lo < highBound) && (comparator.compare(list.get(lo), mid) < 0)) {
          ++lo;
        }
        // find the item on hi to swap
        while ((hi > lowBound) && (comparator.compare(list.get(hi), mid) > 0)) {
          --hi;
        }
        // if the indexes have not crossed, swap pivot point
        if (lo <= hi) {
          Object temp = list.get(lo);
          list.set(lo, list.get(hi));
          list.set(hi, temp);
          ++lo;
          --hi;
        }
      }
      // if the right index has not reached the left side of array
      // must now sort the left partition
      if (lowBound < hi) {
        sort(list, lowBound, hi, comparator);
      }
      // if the left index has not reached the right side of array
      // must now sort the right partition
      if (lo < highBound) {
        sort(list, lo, highBound, comparator);
      }
    }
    return;
  }

}
