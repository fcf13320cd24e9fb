// Stand-in for libaums (com.github.mjdev.libaums): only the members the project calls.
package com.github.mjdev.libaums.fs;

import java.io.IOException;

public interface UsbFile {
    String getName();

    boolean isDirectory();

    long getLength();

    UsbFile createDirectory(String name) throws IOException;

    UsbFile createFile(String name) throws IOException;

    void delete() throws IOException;
}
