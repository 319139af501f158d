/*
 * Parses a multipart request once, in the constructor, keeping its text fields as UTF-8 strings
 * and its non-empty files in memory. The caller may narrow the fields with setFieldName and sets
 * the folder and the allowed endings, then calls upload. upload stores each kept file under a
 * fresh GUID name and records its name, size and address by field. getFileList reads those
 * records, so it returns an empty list before upload.
 */
package site.obvoro.common.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoOSS;
import cn.cerc.mis.core.AbstractForm;

/**
 * A multipart post: its named text fields, and its files stored in a folder of the storage.
 */
public class FileUpload {
    private final AbstractForm form;
    private final Map<String, String> values = new HashMap<>();
    private final List<FileItem> files = new ArrayList<>();
    private final Map<String, List<FileInfo>> stored = new HashMap<>();
    private String folderName = "";
    private String[] fileType = new String[0];

    public FileUpload(AbstractForm form) throws FileUploadException {
        this.form = form;
        for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(form.getRequest())) {
            // A repeated field name keeps only its last value, and a file part of size zero is
            // dropped here.
            if (item.isFormField())
                values.put(item.getFieldName(), new String(item.get(), java.nio.charset.StandardCharsets.UTF_8));
            else if (item.getSize() > 0)
                files.add(item);
        }
    }

    /** The text fields that are read; the others are ignored. */
    public void setFieldName(String... names) {
        // Removes the other fields from the map, so a later getValue for them returns the empty
        // string.
        values.keySet().retainAll(List.of(names));
    }

    public String getValue(String field) {
        return values.getOrDefault(field, "");
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /** The file name endings that are stored. */
    public void setFileType(String[] fileType) {
        this.fileType = fileType;
    }

    public void upload() throws IOException {
        for (FileItem item : files) {
            String name = item.getName().toLowerCase();
            // The ending keeps its dot and is lower-cased, so "Photo.JPG" gives ".jpg"; allowed
            // endings must be written the same way.
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            // When the list of allowed endings is empty, every file is stored.
            if (fileType.length > 0 && !List.of(fileType).contains(ext))
                continue;
            // With folder "docs" the key is "docs/<guid>.jpg"; the default empty folder gives a
            // key that starts with "/".
            String key = folderName + "/" + Utils.getGuid() + ext;
            try (InputStream in = item.getInputStream()) {
                MongoOSS.upload(key, in, null);
            }
            // The record keeps the file name as sent, not lower-cased, together with an address
            // built from ObvoroOss.host().
            stored.computeIfAbsent(item.getFieldName(), k -> new ArrayList<>())
                    .add(new FileInfo(item.getName(), item.getSize(), ObvoroOss.host() + "/" + key));
        }
    }

    public List<FileInfo> getFileList(String field) {
        return stored.getOrDefault(field, List.of());
    }

    public static class FileInfo {
        private final String name;
        private final long size;
        private final String address;

        FileInfo(String name, long size, String address) {
            this.name = name;
            this.size = size;
            this.address = address;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        /** The address the stored file is served at. */
        public String getAddress() {
            return address;
        }
    }
}
