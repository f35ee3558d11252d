package com.hs.frmwk.web.image;

import java.awt.Color;
import java.awt.Graphics;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/*
* Web용 기본 차트 모듈
* 
* 
* Bar 차트, Pie 차트에서 공통으로 사용하는 부분만 정의
*/

public abstract class Chart implements HttpSessionBindingListener {
    //문자열 출력시 Option Flags - RFU 상태임.
    public final static int NONE = 0;
    public final static int INSIDE = 1;
    public final static int LEGEND = 2;

    //차트의 원점 시작좌표.
    int x;
    int y;

    //차트의 가로, 세로 크기
    int width;
    int height;

    //차트의 시리즈 개수
    int num;

    //차트 시리즈 배열 포인트
    int vindex;
    int cindex;

    //차트 각 시리즈별 값과 칼라 정보
    int[] values;
    Color[] colors;

    /**
     * Fields already default to zero. values and colors stay null until setNum or setValue is
     * called.
     */
    public Chart() {
        num=0;
        vindex=0;
        cindex=0;
    }

    public Chart(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    //차트 Width 등록 Method.
    public void setWidth(int w) {
        width = w;
    }

    //차트 Height 등록 Method.
    public void setHeight(int h) {
        height = h;
    }
	
    //시리즈 개수를 정하고 값, 칼라 배열을 새로 만듦
    public void setNum(int n) {
        num = n;
        values = new int[num];
        colors = new Color[num];
    }

    // 값 배열을 한꺼번에 등록 하기 위한 Method.
    public void setValue(int[] value) {
        values = value;
        num = values.length;
    }

    // 칼라 배열을 한꺼번에 등록 하기 위한 Method.
    public void setColor(Color[] c) {
        colors = c;
    }

    // 값 배열을 한꺼번에 등록 하지 않고, 값을 하나씩 등록시키기 위한 Method.
    public void appendValue(int v) {
        // Writes at the cursor and wraps to 0 after num calls, so extra values overwrite from the
        // first. With num 0 the first call throws ArrayIndexOutOfBoundsException.
        values[vindex] = v;
        vindex++;
        if (vindex >= num) vindex = 0;
    }

    // 값 배열을 한꺼번에 등록 하지 않고, 칼라를 하나씩 등록 시키기 위한 Method.
    public void appendColor(Color c) {
        colors[cindex] = c;
        cindex++;
        if (cindex >= num) cindex = 0;
    }

    //그리기를 담당하는 Method. - 차트의 종류에 따라서 재정의 되도록 Abstract로 남겨 놓음.
    public abstract void paint(Graphics g);

    @Override
    public void valueBound(HttpSessionBindingEvent e) {

    }

    @Override
    public void valueUnbound(HttpSessionBindingEvent e) {
        dispose();
    }

    public void dispose() {
        values = null;
        colors = null;
    }
}
