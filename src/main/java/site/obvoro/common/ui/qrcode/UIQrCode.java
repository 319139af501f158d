/*
 * Encodes the text as a 240 by 240 pixel QR matrix, writes it as PNG into memory and embeds it as
 * a base64 data URI in an img whose alt is the text.
 */
package site.obvoro.common.ui.qrcode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * A QR code image of the given text, written into the page as a PNG.
 */
public class UIQrCode extends UIComponent {
    private String code = "";
    private int size = 240;

    public UIQrCode(UIComponent owner) {
        super(owner);
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void output(HtmlWriter html) {
        try (ByteArrayOutputStream png = new ByteArrayOutputStream()) {
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size),
                    "PNG", png);
            html.println("<img class=\"qrCode\" alt=\"%s\" src=\"data:image/png;base64,%s\">", HtmlWriter.escape(code),
                    Base64.getEncoder().encodeToString(png.toByteArray()));
        } catch (WriterException | IOException e) {
            // On an encoding or write error the page shows the error message in place of the
            // image, instead of failing the whole output.
            html.println("<span>%s</span>", HtmlWriter.escape(e.getMessage()));
        }
    }
}
