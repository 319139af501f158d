/*
 * Builds the image page for one source type of the current company. When the request is multipart,
 * each non-empty file part goes to MongoOSS under a key inside getfolder, and a row is then added
 * to the enclosure table with the file's name, size and public URL. Every image of that company
 * and source type is then read, newest first, and rendered with an upload form that posts back to
 * ownerPage. The same table is written by SvrImage.append, which reads the table name from here.
 */
package site.obvoro.common.pdm.bo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoOSS;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import site.obvoro.common.core.ObvoroOss;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UISheetHelp;

/**
 * The image gallery of one source type of a company: uploaded pictures are stored and listed, each
 * kept as a row of the image table.
 */
public class ImageGather {
    /**
     * Also read by SvrImage.append, so both write their rows to the same table.
     */
    public static final String Table = "enclosure";
    private final AbstractForm form;
    private final int srcType;
    /**
     * Only the values are used, joined in the map's iteration order, so the caller's choice of Map
     * sets the order of the breadcrumb.
     */
    private final Map<String, String> menuPath;
    /**
     * Target of the upload form, so a submit comes back to the page that calls exec.
     */
    private final String ownerPage;

    public ImageGather(AbstractForm form, int srcType, Map<String, String> menuPath, String ownerPage) {
        this.form = form;
        this.srcType = srcType;
        this.menuPath = menuPath;
        this.ownerPage = ownerPage;
    }

    /** The storage folder of a company's images of one source type. */
    public static String getfolder(String corpNo, int srcType) {
        // Example: corpNo "C1" and srcType 3 give "C1/images/3".
        return String.format("%s/images/%d", corpNo, srcType);
    }

    public IPage exec() throws FileUploadException, IOException {
        UICustomPage page = new UICustomPage(form);
        page.getHeader().setPageTitle("图片管理");
        UISheetHelp help = new UISheetHelp(page.getToolBar(form));
        help.addLine(String.join(" / ", menuPath.values()));
        // A plain request skips the upload step and only lists the images.
        if (ServletFileUpload.isMultipartContent(form.getRequest())) {
            int count = 0;
            // Parses the whole multipart body with the factory's default settings, and this can
            // throw FileUploadException.
            for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(form.getRequest())) {
                // Ordinary fields and empty file inputs are skipped, so count covers only real
                // uploads.
                if (item.isFormField() || item.getSize() == 0)
                    continue;
                String name = item.getName();
                // A GUID gives each file a key of its own, and the extension is kept from the last
                // dot. For example, "a.v2.png" gives ".png", and a name with no dot gives no
                // extension.
                String key = getfolder(form.getCorpNo(), srcType) + "/" + Utils.getGuid()
                        + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
                // try-with-resources closes the stream even when the upload throws. Because the
                // upload comes first, a failed upload adds no row, while a failure in the insert
                // below leaves the stored file without a row.
                try (InputStream in = item.getInputStream()) {
                    MongoOSS.upload(key, in, null);
                }
                // setMaximum(0) opens an empty result, used only for appending the new row.
                MysqlQuery query = new MysqlQuery(form);
                query.add("select * from %s", Table);
                query.setMaximum(0);
                query.open();
                query.append();
                // Source_ is always 0 here, unlike SvrImage.append, which takes it from the
                // dataset head. FileUrl_ joins ObvoroOss.host() and the same key used for the
                // upload.
                query.setValue("CorpNo_", form.getCorpNo()).setValue("Source_", 0).setValue("SrcType_", srcType)
                        .setValue("FileName_", name).setValue("Size_", item.getSize())
                        .setValue("FileUrl_", ObvoroOss.host() + "/" + key);
                query.post();
                count++;
            }
            // Shown only after a multipart post; a post with no usable files gets the prompt to
            // choose pictures.
            page.setMessage(count > 0 ? String.format("已上传 %d 张图片", count) : "请选择需要上传的图片！");
        }
        MysqlQuery images = new MysqlQuery(form);
        images.add("select FileName_,FileUrl_ from %s", Table);
        // The filter does not look at Source_, so rows from SvrImage.append with the same SrcType_
        // are listed too.
        images.addWhere().eq("CorpNo_", form.getCorpNo()).eq("SrcType_", srcType).build();
        images.add("order by UID_ desc");
        images.openReadonly();
        // The anonymous component keeps images and ownerPage and renders them only when the page
        // is output, after exec has returned.
        new UIComponent(page.getContent()) {
            @Override
            public void output(HtmlWriter html) {
                html.println("<form method=\"post\" enctype=\"multipart/form-data\" action=\"%s\">",
                        HtmlWriter.escape(ownerPage));
                html.println("<input type=\"file\" name=\"file\" accept=\"image/*\" multiple> <button type=\"submit\">上传</button></form>");
                html.print("<div class=\"images\">");
                for (DataRow row : images)
                    html.print("<figure><img src=\"%s\" alt=\"%2$s\"><figcaption>%2$s</figcaption></figure>",
                            HtmlWriter.escape(row.getString("FileUrl_")), HtmlWriter.escape(row.getString("FileName_")));
                html.println("</div>");
            }
        };
        return page;
    }
}
