package com.hs.frmwk.algorithm.sorttable;

import java.io.Serializable;
import java.util.Comparator;

public class DoubleComparator implements Comparator, Serializable {

    private boolean isAscending = true;

    /**
     * 생성자
     */
    public DoubleComparator(boolean isAscending) {
        this.isAscending = isAscending;
    }

    /**
     * 두개의 오브젝트를 비교하여 큰지 작은지 동일한지 판단한다.
     *
     * @param doubleo1 비교 대상 1
     * @param doubleo2 비교 대상 2
     * @return int 만일 o1의 값이 o2보다 크면 Ascending일 경우 양수값을 Descending의 경우
     * 음수값을 반환한다. 동일한 값인 경우 0을 반환한다.
     */
    public int compare(Object doubleo1, Object doubleo2) {
        if (isAscending) {
            return ((Double) doubleo1).compareTo((Double) doubleo2);
        } else {
            return ((Double) doubleo2).compareTo((Double) doubleo1);
        }
    }
}
