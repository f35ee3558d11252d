package com.hs.bf.web.bizcove;

import com.hs.frmwk.algorithm.QSortAlgorithm;
import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.ElementImpl;

import java.util.ArrayList;

/**
 * Sort Columns 엘리먼트에 대응되는 클래스
 * 
 */
public class BizCoveSortColumns extends BizCoveObject {
    //Sort Column 배열
    private ArrayList columns = null;
    
    /**
     * 빈 생성자
     */
    public BizCoveSortColumns() {
    }
    
    /**
     * BizCoveObject 인터페이스의 toElement 메소드가 
     * 생성한 element를 파라미터로 받는 생성자 
     * 
     * @param elem Sort Columns 엘리먼트에 대응되는 엘리먼트
     */
    BizCoveSortColumns(Element elem) {
        // A null element leaves the list null, so size, get, remove, clear and getSQLSortOrder
        // need at least one add call first.
        if ( null == elem ) {
            return;
        }
        
        columns = new ArrayList();
        for ( int i = 0 ; i < elem.getChildCount() ; i++ ) {
            columns.add(new BizCoveSortColumn(elem.childAt(i)));
        }
    }
    
    //Sort Column 추가
    public void add(BizCoveSortColumn column) {
        // The list is created here only when the empty constructor or a null element left it
        // unset.
        if ( null == columns ) {
            columns = new ArrayList();
        }
        columns.add(column);
    }
    
    //인덱스로 Sort Column을 리턴
    public BizCoveSortColumn get(int index) {
        return (BizCoveSortColumn) columns.get(index);
    }
    
    //인덱스의 Sort Column을 삭제하고 이를 리턴
    public BizCoveSortColumn remove(int index) {
        return (BizCoveSortColumn) columns.remove(index);
    }
    
    //Sort Column 개수 리턴
    public int size() {
        return columns.size();
    }
    
    public void clear() {
        columns.clear();
    }
    
    /**
     * 데이터 조회시 사용될 SQL 구문의 Sort Order 부분에 사용될 문자열을 리턴
     * @return 문자열
     */
    public String getSQLSortOrder()
        throws Exception {
        
        //순서대로 정렬
        QSortAlgorithm.sort(columns, 0, columns.size()-1, new BizCoveSortColumnComparator());
        
        
        // The sort above reorders the stored list itself, so get and remove by index afterwards
        // follow the sorted order.
        BizCoveSortColumn column = null;
        StringBuffer result = new StringBuffer(64);
        
        /* 
         * SQL SELECT문의 ORDER BY 구문에 삽입될 문자열을 생성
         * 문자열 구조 예: COLUMN1 ASC,COLUMN2 DESC
         */ 
        for ( int i = 0 ; i < columns.size() ; i++ ) {
            // Any direction other than 'A' becomes DESC. For example, sorted entries (NAME,'A')
            // and (REGDATE,'D') give "NAME ASC,REGDATE DESC".
            column = get(i);
            //column name ASC or DESC로 구성
            result.append(column.getName())
                  .append(" ")
                  .append('A' == column.getDirection() ? "ASC" : "DESC");
            //맨뒤가 아니면 ,삽입
            if ( i < columns.size() -1 ) {
                // The comma goes only between entries, so one column has no trailing comma and an
                // empty list gives "".
                result.append(",");
            }
        }
        
        return result.toString();
    }
    
    //BizCoveObject 구현 메소드
    public Element toElement() {
        Element elem = new ElementImpl("sortcolumns");
        
        // With no columns, this is an empty sortcolumns element.
        if ( null != columns ) {
            for ( int i = 0 ; i < columns.size() ; i++ ) {
                elem.addChild(get(i).toElement());
            }
        }
        
        return elem;
    }
}
