package com.hs.bf.wf;

import java.sql.Timestamp;

public class Member {
    public String memberid ;//친구리스트 : 아이디
    public String type; //친구리스트 : 타입
    public char state; //친구리스트 : 상태값
    public char isabsent; //친구리스트 : 부재중표시
    public char lictype; //친구리스트 : 라이센스타입
    public char inherittype; //로그인리스트 : 서버타입
    public char changepasswd;//로그인리스트 : 변경여부
    public int disporder;//로그인리스트 : 디스플레이오더
    public int passwdfailcnt;
    public int etcinfo;
    public String memberinfoid; //사번
  	public String name; //이름
  	public Timestamp passwddtime;
  	public String loginid; //ID
  	public String jobtitleid;
  	public String svrid;
  	public String deptid;//로그인리스트 : 부서아이디
  	public String deptcode ;
  	public String deptname; //로그인리스트 : 슬릿변환된 부서명/조직명
  	public String jobtitlename;//로그인리스트 : 직위명
  	public String shortname;
  	public String parentdeptid ;
  	public String empno ;
  	public String alias ;
  	public String email ; //로그인리스트 : 이메일
  	public String managerid;
  	public String passwd;
  	public Timestamp absstartdtime;
  	public Timestamp absenddtime;
  	public String abssurrogater;
  	public String dscpt;
  	public String guid;
  	public String absmsg;
  	public String ldapdn;
  	public String memberpath; //로그인리스트 : 전체 부서경로
    
	
}
