package com.hs.frmwk.algorithm.sorttable;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class SortTableRow  implements Serializable, HttpSessionBindingListener{

    private int columnCount = 0;
    private Object[] columns = null;

    /**
     * 생성자.
     */
    public SortTableRow(int columnCount) {
        columns = new Object[columnCount];
        this.columnCount = columnCount;
    }

    /**
     * 생성자.
     */
    public SortTableRow(Object[] columns) {
        this.columns = columns;
        this.columnCount = this.columns.length;
    }

    /**
     * 컬럼 값을 설정한다.
     *
     * @param columnIndex 0부터 시작하는 컬럼 번호
     * @param column 컬럼 값.
     */
    public void setColumn(int columnIndex, Object column) {
        columns[columnIndex] = column;
    }

    /**
     * 컬럼 값을 가져온다.
     *
     * @param columnIndex 0부터 시작하는 컬럼 번호.
     * @return Object 컬럼 값.
     */
    public Object getColumn(int columnIndex) {
        return columns[columnIndex];
    }

    /**
     * 전체 행을 스트링 형태로 반환한다.
     *
     * @return String 탭으로 구분된 스트링.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i != columnCount; ++i) {
            if (0 != i) sb.append('\t');
            sb.append(null != columns[i] ? columns[i].toString() : "(null)");
        }
        return sb.toString();
    }

    /**
     * 행 객체의 데이터를 바인드한다.
     *
     * @see SortTableRow#dispose
     */
    public void valueBound(HttpSessionBindingEvent e) {
    }

    /**
     * 더이상 필요하지 않은 데이터를 폐기한다.
     *
     * @see SortTableRow#valueUnbound
     */
    public void dispose() {
        columns = null;
    }

    /**
     * 행 객체의 데이터에서 다른 객체와의 연결을 끊는다.
     *
     * @see SortTableRow#valueBound
     */
    public void valueUnbound(HttpSessionBindingEvent e) {
        dispose();
    }
}
