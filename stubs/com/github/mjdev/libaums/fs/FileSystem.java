// Stand-in for libaums (com.github.mjdev.libaums): only the members the project calls.
package com.github.mjdev.libaums.fs;

public interface FileSystem {
    UsbFile getRootDirectory();

    String getVolumeLabel();
}
