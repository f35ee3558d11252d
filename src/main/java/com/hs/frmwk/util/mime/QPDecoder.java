package com.hs.frmwk.util.mime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Quoted-Printable 디코더.
 * 기본 CharacterDecoder 를 상속받아 정의함.
 *
 */
public class QPDecoder {

    /**
     *  3byte를 1atom으로 인식한다.
     */
    protected int bytesPerAtom() {
        return (3);
    }

    /**
     *  1줄은 최대 76바이트.
     */
    protected int bytesPerLine() {
        return (76);
    }

    /**
     * 전달 받은 문자열을 QP 형식으로 디코드하여 byte[]로 리턴
     * @param inputString Quoted-Printable 형식으로 인코드된 문자열
     * @exception IOException
     * @return 디코드된 byte[]배열을 리턴
     */
    public byte[] decodeBuffer(String inputString)
            throws java.io.IOException {
        int tmp;
        int space = 0;
        int b;

        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(inputString.getBytes());

        while ((tmp = inputStream.read()) != -1) {
            // = 가 있는 경우 soft break가 아니면 뒤의 두 글자를 HEXADECIMAL로 처리
            if (tmp == '=') {
                // space 가 앞에 있던 경우 space 처리
                while (space > 0) {
                    bStream.write(' ');
                    space--;
                }

                // 두 자리 읽고 줄넘김이 아니면 HEX로 보고 int로 바꿔 처리
                inputStream.mark(2);
                tmp = inputStream.read();
                if ((tmp == '\n') || (tmp == '\r' && inputStream.read() == '\n')) // soft break
                {
                    // line을 이어붙이고 이후로 더 읽지 않음. 줄넘김 CR LF를 무시하게됨
                    continue;
                } else {
                    inputStream.reset(); // = 바로 뒤 위치로 돌아감.
                    StringBuffer hex = new StringBuffer(2);
                    hex.append((char) inputStream.read());
                    hex.append((char) inputStream.read());
                    b = Integer.parseInt(hex.toString(), 16);
                    bStream.write(b);
                }
            } else if (tmp == ' ') // 공백의 경우 모아 두었다가 다음 문자가 올 때 씀
            {
                space++;
            } else if ((tmp == '\r') || (tmp == '\n')) { // 줄넘김 앞의 공백은 버리고 줄넘김은 그대로 씀
                space = 0;
                bStream.write(tmp);
            } else { // 일반 문자는 모아둔 공백 뒤에 씀
                while (space > 0) {
                    bStream.write(' ');
                    space--;
                }
                bStream.write(tmp);
            }
        }
        return bStream.toByteArray();
    }
}
