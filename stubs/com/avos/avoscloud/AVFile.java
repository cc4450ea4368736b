// Stand-in for LeanCloud's AVFile (com.avos.avoscloud, not served): a local file. Nothing is
// uploaded; its url is the file's absolute path, which every client in the process can read.
package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;

public class AVFile {

    private final String path;

    private AVFile(String path) {
        this.path = path;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
        if (!new File(absoluteLocalPath).isFile()) {
            throw new FileNotFoundException(absoluteLocalPath);
        }
        return new AVFile(absoluteLocalPath);
    }

    public String getUrl() {
        return path;
    }
}
