/*
 * Servlet that draws a 70×70 JPEG pie chart from request parameters. Each parameter named itemN
 * gives a slice value, colorN gives that slice's hex RGB colour, and an optional "background"
 * gives the fill colour. All parameters are first copied into a Hashtable. The item names are then
 * replayed into PieChart through setNum, appendValue and appendColor before paint. Any exception
 * ends the request quietly with no image.
 */
package com.hs.frmwk.web.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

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

public class DisplayPieChart extends HttpServlet {
    public void service(HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException {
        try {
            ServletOutputStream out = res.getOutputStream();
            res.setContentType("image/jpeg");
            BufferedImage img = new BufferedImage(70, 70, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Holds every parameter by name so each item's value and matching colour can be looked
            // up in the second pass.
            Hashtable itemHashtable = new Hashtable();
            Vector itemname = new Vector();
            Enumeration itemEname = req.getParameterNames();
            String p_name = "";

            int itemcount = 0;
            int i = 0;
            while (itemEname.hasMoreElements()) {  //파라미터를 해쉬테이블에 저장 하는 부분
                p_name = (String)itemEname.nextElement();
                itemHashtable.put(p_name, req.getParameter(p_name));
                // Any name starting with "item" counts as a slice, and slices follow the
                // enumeration's order.
                if (p_name.startsWith("item")) {
                    itemname.addElement(p_name);
                    itemcount++;
                }
                i++;
            }

            String itemcolor = (String)req.getParameter("background");
            if (itemcolor != null) {
                // Parsed as hex RGB: "ff0000" gives 0xFF0000, which is red. Text that is not hex
                // throws NumberFormatException, and no image is written.
                g.setColor(new Color(Integer.valueOf(itemcolor, 16).intValue()));
            } else {
                g.setColor(Color.white);
            }
            g.fillRect(0, 0, 70, 70);
            //차트 사이즈 정의 부분
            PieChart bar = new PieChart(0, 0, 70, 70);

            // Must run before the append calls, because it allocates the value and colour arrays
            // with itemcount entries.
            bar.setNum(itemcount);
            String itemvalue;
            itemEname = itemname.elements();
            while (itemEname.hasMoreElements()) {  // 차트에 보여줄 항목과 그 색상을 정의
                p_name = (String)itemEname.nextElement();
                itemvalue = (String)itemHashtable.get(p_name);
                // The colour name reuses the suffix after "item", so "item3" pairs with "color3".
                // If the colour is missing, Integer.valueOf gets null and throws, so no image is
                // produced.
                itemcolor = (String)itemHashtable.get("color" + p_name.substring(4, p_name.length()));
                bar.appendValue(Integer.parseInt(itemvalue));
                bar.appendColor(new Color(Integer.valueOf(itemcolor, 16).intValue()));
            }
            bar.paint(g);
            ImageWriter encoder = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = encoder.getDefaultWriteParam();
            // Explicit mode is required for setCompressionQuality to apply; 1.0 asks for the
            // highest quality.
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(1.0F);
            ImageOutputStream stream = ImageIO.createImageOutputStream(out);
            encoder.setOutput(stream);
            encoder.write(null, new IIOImage(img, null, null), param);
            // Closing the stream flushes the buffered JPEG data to the response.
            stream.close();
        } catch (Exception e) {
        }
    }
}
