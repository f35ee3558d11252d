package com.hs.frmwk.algorithm.sorttable;

import java.io.Serializable;
import java.util.Comparator;

public class StringComparator implements Comparator, Serializable {

    private boolean isAscending = true;
    private boolean ignoreCase = false;
    /**
     * 생성자
     * @param isAscending 오름차순 여부
     * @param ignoreCase true이면 대소문자를 구분하지 않는다.
     */
    public StringComparator(boolean isAscending, boolean ignoreCase){
        this.isAscending = isAscending;
        this.ignoreCase = ignoreCase;
    }

    /**
     * 두개의 오브젝트를 비교하여 큰지 작은지 동일한지 판단한다.
     * @param string1 비교 대상 1
     * @param string2 비교 대상 2
     * @return int 만일 o1의 값이 o2보다 크면 Ascending일 경우 양수값을 Descending의 경우
     * 음수값을 반환한다. 동일한 값인 경우 0을 반환한다. 
     */
    public int compare(Object string1, Object string2) {
        if(isAscending) {
            if(ignoreCase){
                return ((String) string1).compareToIgnoreCase(((String)string2));
            }else{
                return ((String) string1).compareTo(((String)string2));                
            }
        } else {
            if(ignoreCase){
                return ((String)string2).compareToIgnoreCase(((String) string1));                
            }else{
                return ((String)string2).compareTo(((String) string1));
            }
        }
    }
}
