/*
 * Servlet that draws a square JPEG pie chart from one space-separated "values" parameter. The
 * parameter holds the image size, then alternating value and hex-colour pairs, then the background
 * colour. The size must be 1 to MAX_IMAGE_SIZE, or the request gets 400 Bad Request. The slices go
 * into PieChart through setNum and the append calls, the background is filled, and the chart is
 * painted and written at JPEG quality 1.0. serviceForTest walks the same token layout and prints
 * it without drawing.
 */
package com.hs.frmwk.web.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisplayPieChartForReport extends HttpServlet {
    private static final int MAX_IMAGE_SIZE = 4096;

    public void service(HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException {
        try {
            // If "values" is missing, the tokenizer gets null and throws; the exception is caught
            // and nothing is sent.
            String strParams = req.getParameter("values");
            StringTokenizer strTokenizer = new StringTokenizer(strParams, " ");
            // count includes the size and background tokens; "200 30 ff0000 70 0000ff ffffff" has
            // 6.
            int count = strTokenizer.countTokens();
            int imageSize = Integer.parseInt(strTokenizer.nextToken());
            // The size is checked before the response stream is opened or the image is allocated,
            // so sendError still works and the buffer is capped at 4096×4096.
            if (imageSize <= 0 || imageSize > MAX_IMAGE_SIZE) {
                res.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }

            ServletOutputStream out = res.getOutputStream();
            res.setContentType("image/jpeg");
            BufferedImage img = new BufferedImage(imageSize, imageSize, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            PieChart bar = new PieChart(0, 0, imageSize, imageSize);
            // With 6 tokens, (6-1)/2 = 2 slices.
            bar.setNum((count - 1) / 2); // ( 일력자료카운트 -1(사이즈) / 2(칼라,벨류 2==1))

            // i starts at 2, so even i reads a value token and odd i reads a colour. With count 6,
            // i runs 2 to 5 and reads four tokens, leaving only the background.
            for (int i = 2; i < count; i++) { //사이즈, 색상빼고 인데스 2 부터 루프돌며 값과 색정보
                if (i % 2 == 0) {
                    String value = strTokenizer.nextToken();
                    bar.appendValue(Integer.parseInt(value));
                } else {
                    String color = strTokenizer.nextToken();
                    bar.appendColor(new Color(Integer.valueOf(color, 16).intValue()));
                }
            }

            String backgroundColor = strTokenizer.nextToken();

            // The background fills the whole image before the pie is painted over it.
            g.setColor(new Color(Integer.valueOf(backgroundColor, 16).intValue()));

            g.fillRect(0, 0, imageSize, imageSize);
            bar.paint(g);

            ImageWriter encoder = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = encoder.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(1.0F);
            ImageOutputStream stream = ImageIO.createImageOutputStream(out);
            encoder.setOutput(stream);
            encoder.write(null, new IIOImage(img, null, null), param);
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Parses a "values" string the same way and prints each token. Colours are turned into Color
     * objects only so that bad hex throws, and the empty catch then ends the printing early.
     */
    public void serviceForTest(String strParams) {
        try {
            StringTokenizer strTokenizer = new StringTokenizer(strParams, " ");
            int count = strTokenizer.countTokens();
            System.out.println("Params : " + strParams);
            System.out.println("Count of Param : " + count);
            // The size token is parsed only to check that it is an integer; it is not
            // range-checked.
            Integer.parseInt(strTokenizer.nextToken());
            for (int i = 2; i < count; i++) { //사이즈, 색상빼고 인데스 2 부터 루프돌며 값과 색정보
                if (i % 2 == 0) {
                    System.out.println("Value " + i + " : " + strTokenizer.nextToken());
                } else {
                    String color = strTokenizer.nextToken();
                    System.out.println("color  : " + color);
                    new Color(Integer.valueOf(color, 16).intValue());

                }

            }
            // The last token is the background colour, as in service.
            String backgroundColor = strTokenizer.nextToken();
            System.out.println("backgroundColor : " + backgroundColor);
        } catch (Exception e) {
        }
    }
}
