package com.hs.frmwk.web.image;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;

//파이 형태의 차트 - Bar 차트와 비슷한 구조로 설계됨.
public class PieChart extends Chart {
    int lm,rm;
    int bm,tm;

    public PieChart() {

    }

    public PieChart(int x, int y, int w, int h) {
        super(x, y, w, h);
        tm = 10;
        bm = 10;
        rm = 10;
        lm = 10;
    }

    //여백을 하나씩 설정하는 Method. 기본 값은 10
    public void setLeft(int l) { lm = l;    }

    public void setTop(int l) { tm = l;    }

    public void setBottom(int l) { bm = l;    }

    public void setRight(int l) { rm = l;    }

    //한꺼번에 여백 설정하여 주기 위한 Method (top, left, bottom, right 순으로)
    public void setMargins(int t, int l, int b, int r) {
        tm = t;
        lm = l;
        bm = b;
        rm = r;
    }

    // 등록된 값과 칼라로 파이를 그려주는 Method
    public void paint(Graphics g) {

        int total=0;
        float start_angle=0;
        float end_angle=0;

        Graphics2D g2 = (Graphics2D)g;

        // Only values is checked here. colors must hold num entries, and num must not exceed
        // values.length.
        if (values == null || values.length == 0) return;
        Shape[] PieArc = new Arc2D[values.length];
        Color fg = g2.getColor();
        // Sums only the first num values. A total of 0 makes the float division below yield NaN
        // extents.
        for(int i=0; i<  num; i++) {
            total += values[i]; // 차트로 표시될 값중에 등록된 모든 변수의 값들을 더해서 전체의 값
        }

        // 각 변수들의 시작각과 점유될 각을 구하기 위해서 for loop 돌림
        for(int i=0; i< num; i++) {
            g2.setColor(colors[i]); // 각 변수값에 매칭되는 칼라값이 이미 등록된 상태
            // 시작 각 구하기
            if(i==0) start_angle=0;
            else start_angle +=  end_angle;

            // 변수가 점유하는 각 의미론 그 변수값이 차지하는 퍼센티지에 360을 곱한다.
            end_angle = ((float)values[i]/(float)total)*360;
            // Cell과 Cell의 사이에 흰색을 주기 위해 +0.5, -1(외곽선을 그리기 위한 부분)

            PieArc[i] = new Arc2D.Float(x + (float)0.5, y + (float)0.5, height-1, height-1, start_angle, end_angle, Arc2D.PIE);
            g2.fill(PieArc[i]); // Bar차트처럼 색을 채워 나간다. 사각형 대신 호
        }
        g2.setColor(fg);

    }
}
