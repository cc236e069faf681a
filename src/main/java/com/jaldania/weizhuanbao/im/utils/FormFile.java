/*
 * Holds a file to upload together with the form field name it is sent under; only those two values
 * are kept.
 */
package com.jaldania.weizhuanbao.im.utils;

import java.io.File;

/** 上传的文件 */
public class FormFile {

    private File file;
    private String parameterName;

    public FormFile(String fileName, File file, String parameterName, String contentType) {
        this.file = file;
        this.parameterName = parameterName;
    }

    public File getFile() {
        return file;
    }

    public String getParameterName() {
        return parameterName;
    }
}
