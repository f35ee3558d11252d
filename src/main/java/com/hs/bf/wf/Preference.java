package com.hs.bf.wf;

/**
 * A plain holder. What param, ressection and resid mean depends on section, as the notes below
 * say.
 */
public class Preference {
	
	public String memberid;      //구성원id
	public String section;       //설정섹션값이나 여기서는 위임섹션의 타입 코드(BP00:전체프로세스, BP01:특정기안 프로세스, BP02:특정결재행위) 참조
	public String param;         //위임섹션머지코드  (위임섹션이 전체프로세스나 특정기안프로세스 타입이면 프로세스 아이디값)이 담긴
	                             //                  (위임섹션이 특정결재 행위 타입이면 행위 아이디값)이 담김
	public String value;         //위임상태값 위임대상자 구성원id값
	public String ressection;    //리소스 타입 (특정결재 행위에 위임 설정한 경우 행위의 테이블 타입 ( HWA_ACTIVITY or HWA_WORKITEM )
	public String resid;         //리소스 아이디 (특정결재 행위에 위임 설정한 경우 행위의 구분 - 결재(A)/기능수행(B)/협조(C)/합의(P)/참조(R) )
	
}
