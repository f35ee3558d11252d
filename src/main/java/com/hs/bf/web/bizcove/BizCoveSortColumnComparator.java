package com.hs.bf.web.bizcove;

import java.util.Comparator;

/**
 * Sort Column 을 order 순서로 비교한다.
 */
public class BizCoveSortColumnComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        return ((BizCoveSortColumn) o1).getOrder() - ((BizCoveSortColumn) o2).getOrder();
    }
}
