/*
 * Writes a button and a savePicture script. On click, the script finds the element named by the
 * button's data-selector and draws its span texts on a white canvas, centred, one per 24-pixel
 * line. It draws the element's first image below them and downloads the result under the data-name
 * plus .png.
 */
package site.obvoro.common.ui.qrcode;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * A button that saves the element of the selector as a PNG picture: its texts, line by line, and
 * its image below them.
 */
public class UISavePicture extends UIComponent {
    private String selector = "";
    /**
     * A download name without extension; the script appends .png.
     */
    private String pictureName = "picture";

    public UISavePicture(UIComponent owner) {
        super(owner);
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<button type=\"button\" class=\"savePicture\" data-selector=\"%s\" data-name=\"%s\""
                + " onclick=\"savePicture(this)\">保存图片</button>", HtmlWriter.escape(selector),
                HtmlWriter.escape(pictureName));
        // The canvas size uses the image's natural size plus a 20-pixel margin on each side: a 240
        // by 240 image with two texts gives a 280 by 328 canvas, with the texts at y 28 and 52 and
        // the image at (20, 68).
        html.println("<script>function savePicture(button) {"
                + " var box = document.querySelector(button.dataset.selector), img = box.querySelector('img');"
                + " var texts = Array.from(box.querySelectorAll('span')).map(function (s) { return s.textContent; });"
                + " var canvas = document.createElement('canvas'), ctx = canvas.getContext('2d');"
                + " canvas.width = img.naturalWidth + 40; canvas.height = img.naturalHeight + 40 + texts.length * 24;"
                + " ctx.fillStyle = '#fff'; ctx.fillRect(0, 0, canvas.width, canvas.height);"
                + " ctx.fillStyle = '#000'; ctx.font = '16px sans-serif'; ctx.textAlign = 'center';"
                + " texts.forEach(function (t, i) { ctx.fillText(t, canvas.width / 2, 28 + i * 24); });"
                + " ctx.drawImage(img, 20, 20 + texts.length * 24);"
                + " var link = document.createElement('a'); link.download = button.dataset.name + '.png';"
                + " link.href = canvas.toDataURL('image/png'); link.click(); }</script>");
    }
}
